/*
 * Shows a window of adapter rows as its children and moves currentItem in whole steps.
 * setCurrentItem is the single path that changes the item: it clamps, rebinds the rows through
 * rebuild and notifies listeners. Both dragging and the fling runnable go through moveBy into it.
 * A fling is a count of steps, run one per posted callback and stopped by a new touch or by
 * reaching either end.
 */
package com.soldavan.soukuai.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel: getVisibleItems rows around the current item, which sits in the middle row
 * between two lines. Dragging moves one item per row height; a fling keeps stepping and slows down.
 */
public class WheelView extends LinearLayout {
	private AbstractWheelTextAdapter adapter;
	/**
	 * Odd counts keep the current item in the exact middle row; 5 gives two rows above and two
	 * below.
	 */
	private int visibleItems = 5;
	private int currentItem;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint linePaint = new Paint();
	private VelocityTracker velocityTracker;
	private float lastY;
	private int flingSteps;

	private final Runnable flingRunnable = new Runnable() {
		@Override
		public void run() {
			int step = flingSteps > 0 ? 1 : -1;
			flingSteps -= step;
			if (!moveBy(step)) {
				flingSteps = 0;
			}
			if (flingSteps != 0) {
				// The delay lengthens as the steps run out, which gives the slowing effect: 60 ms
				// with 9 left, 180 ms with 1 left.
				postDelayed(this, 30 + 300 / (Math.abs(flingSteps) + 1));
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuild();
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		this.adapter = adapter;
		// Old rows are dropped so the new adapter inflates its own instead of reusing another
		// layout's views.
		removeAllViews();
		rebuild();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		rebuild();
		// Iterates over a copy so a listener may add listeners while being notified.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, currentItem);
		}
	}

	private boolean moveBy(int delta) {
		int old = currentItem;
		setCurrentItem(currentItem + delta);
		return currentItem != old;
	}

	/** Binds row i to item currentItem - visibleItems / 2 + i, reusing the existing rows. */
	private void rebuild() {
		if (adapter == null) {
			return;
		}
		adapter.setCurrentIndex(currentItem);
		// With currentItem 0 and 5 rows, first is -2, so rows bind items -2..2 and the two top
		// rows get empty text.
		int first = currentItem - visibleItems / 2;
		for (int i = 0; i < visibleItems; i++) {
			View cached = getChildAt(i);
			View row = adapter.getItem(first + i, cached, this);
			if (row != cached) {
				if (cached != null) {
					removeViewAt(i);
				}
				addView(row, i);
			}
		}
		// Trims rows left over after visibleItems shrank.
		while (getChildCount() > visibleItems) {
			removeViewAt(getChildCount() - 1);
		}
	}

	/**
	 * Lines are drawn after the children so they stay on top of the rows.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View middle = getChildAt(visibleItems / 2);
		if (middle != null) {
			canvas.drawLine(0, middle.getTop(), getWidth(), middle.getTop(), linePaint);
			canvas.drawLine(0, middle.getBottom(), getWidth(), middle.getBottom(), linePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		// One item per row height, for example 250 px over 5 rows gives 50 px; the max calls
		// prevent a division by zero before layout.
		int itemHeight = Math.max(1, getHeight() / Math.max(1, visibleItems));
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(flingRunnable);
			flingSteps = 0;
			lastY = event.getY();
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int steps = (int) ((event.getY() - lastY) / itemHeight);
			if (steps != 0) {
				// Only whole steps are consumed: a 120 px drag with 50 px rows moves 2 items and
				// keeps 20 px toward the next step.
				lastY += steps * itemHeight;
				// Dragging down brings the earlier items into the middle.
				moveBy(-steps);
			}
			break;
		case MotionEvent.ACTION_UP:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getYVelocity();
			if (Math.abs(velocity) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
				// Velocity is in px per second: 2000 px/s downward with 50 px rows gives -10, ten
				// steps toward earlier items.
				flingSteps = -(int) (velocity / 4 / itemHeight);
				if (flingSteps != 0) {
					post(flingRunnable);
				}
			}
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		return true;
	}
}
