/*
 * A small working replacement of the Android-PullToRefresh library (com.handmark.pulltorefresh),
 * written for this project: a vertical LinearLayout around a refreshable view that turns a drag
 * down at the top or up at the bottom into a refresh callback. No header or indicator is drawn.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private final T mRefreshableView;
	private final int mTouchSlop;
	private final int mRefreshDistance;
	private Mode mMode = Mode.PULL_FROM_START;
	private Mode mCurrentMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mOnRefreshListener;
	private boolean mRefreshing;
	private float mDownY;
	// The direction of the pull in progress, or null while not pulling.
	private Mode mPullMode;

	protected PullToRefreshBase(Context context, AttributeSet attrs, T refreshableView) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshDistance = mTouchSlop * 4;
		mRefreshableView = refreshableView;
		mRefreshableView.setId(View.generateViewId());
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
		mCurrentMode = mode == Mode.BOTH ? Mode.PULL_FROM_START : mode;
	}

	public Mode getCurrentMode() {
		return mCurrentMode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	/** true starts a refresh from the top (as a pull down would); false ends the refresh. */
	public void setRefreshing(boolean refreshing) {
		if (refreshing) {
			startRefresh(Mode.PULL_FROM_START);
		} else {
			onRefreshComplete();
		}
	}

	public void onRefreshComplete() {
		mRefreshing = false;
	}

	private void startRefresh(Mode mode) {
		mRefreshing = true;
		mCurrentMode = mode;
		if (mOnRefreshListener == null) {
			return;
		}
		if (mode == Mode.PULL_FROM_START) {
			mOnRefreshListener.onPullDownToRefresh(this);
		} else {
			mOnRefreshListener.onPullUpToRefresh(this);
		}
	}

	/** The pull a vertical move of dy (at least minDistance long) starts, or null. */
	private Mode pullFor(float dy, int minDistance) {
		if (mRefreshing) {
			return null;
		}
		if (dy >= minDistance && mMode.permitsPullFromStart() && isReadyForPullStart()) {
			return Mode.PULL_FROM_START;
		}
		if (-dy >= minDistance && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
			return Mode.PULL_FROM_END;
		}
		return null;
	}

	private boolean isReadyForPullStart() {
		if (!(mRefreshableView instanceof AbsListView)) {
			return !mRefreshableView.canScrollVertically(-1);
		}
		AbsListView list = (AbsListView) mRefreshableView;
		if (list.getCount() == 0 || list.getChildCount() == 0) {
			return true;
		}
		return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	private boolean isReadyForPullEnd() {
		if (!(mRefreshableView instanceof AbsListView)) {
			return !mRefreshableView.canScrollVertically(1);
		}
		AbsListView list = (AbsListView) mRefreshableView;
		int count = list.getCount();
		if (count == 0) {
			return true;
		}
		int lastIndex = count - 1 - list.getFirstVisiblePosition();
		if (list.getLastVisiblePosition() < count - 1 || lastIndex >= list.getChildCount()) {
			return false;
		}
		return list.getChildAt(lastIndex).getBottom() <= list.getHeight() - list.getPaddingBottom();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPullMode = null;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPullMode == null) {
				float dy = ev.getY() - mDownY;
				mPullMode = pullFor(dy, mTouchSlop + 1);
				if (mPullMode == null && Math.abs(dy) > mTouchSlop) {
					// The list scrolls itself; a pull counts from where it reaches its edge.
					mDownY = ev.getY();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// A release with no move in between (the list kept the gesture so far).
			if (mPullMode == null) {
				Mode mode = pullFor(ev.getY() - mDownY, mRefreshDistance);
				if (mode != null) {
					startRefresh(mode);
					return true;
				}
			}
			break;
		}
		return mPullMode != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - mDownY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPullMode = null;
			return mMode.permitsPullFromStart() || mMode.permitsPullFromEnd();
		case MotionEvent.ACTION_MOVE:
			if (mPullMode == null) {
				mPullMode = pullFor(dy, mTouchSlop + 1);
			}
			if (mPullMode == Mode.PULL_FROM_START) {
				scrollTo(0, -(int) Math.max(dy, 0) / 2);
			} else if (mPullMode == Mode.PULL_FROM_END) {
				scrollTo(0, (int) Math.max(-dy, 0) / 2);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			scrollTo(0, 0);
			Mode pulled = mPullMode != null ? mPullMode : pullFor(dy, mRefreshDistance);
			mPullMode = null;
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulled != null && !mRefreshing
					&& Math.abs(dy) >= mRefreshDistance && (dy > 0) == (pulled == Mode.PULL_FROM_START)) {
				startRefresh(pulled);
			}
			return true;
		}
		return true;
	}
}
