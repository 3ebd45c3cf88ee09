/*
 * A small working replacement of the SwipeMenuListView library (com.android.swipemenulistview),
 * written for this project: a ListView whose data rows reveal a menu of buttons at their right
 * when swiped left. Header and footer rows get no menu.
 */
package com.android.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.List;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private final int mTouchSlop;
	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private float mDownX;
	private float mDownY;
	// The row under the finger while the gesture may still become a swipe.
	private MenuRow mTouchRow;
	private boolean mSwiping;
	// The gesture only closed an open menu and is not passed on.
	private boolean mSwallowing;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			mTouchRow = rowAt(ev.getX(), ev.getY());
			mSwallowing = closeMenusExcept(mTouchRow);
			if (mSwallowing) {
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			if (mSwallowing) {
				return true;
			}
			if (!mSwiping && mTouchRow != null && mTouchRow.hasMenu()) {
				float dx = ev.getX() - mDownX;
				float dy = ev.getY() - mDownY;
				if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
					mSwiping = true;
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
					if (dx < 0) {
						mTouchRow.open();
					} else {
						mTouchRow.close();
					}
				} else if (Math.abs(dy) > mTouchSlop) {
					// The list scrolls vertically; this gesture is no swipe.
					mTouchRow = null;
				}
			}
			if (mSwiping) {
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mSwallowing || mSwiping) {
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private MenuRow rowAt(float x, float y) {
		int position = pointToPosition((int) x, (int) y);
		if (position == INVALID_POSITION) {
			return null;
		}
		View child = getChildAt(position - getFirstVisiblePosition());
		return child instanceof MenuRow ? (MenuRow) child : null;
	}

	/** Closes every open menu but the one of keep; returns whether one was closed. */
	private boolean closeMenusExcept(MenuRow keep) {
		boolean closed = false;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != keep && child instanceof MenuRow && ((MenuRow) child).isOpen()) {
				((MenuRow) child).close();
				closed = true;
			}
		}
		return closed;
	}

	/** A data row: the app's view at full width, then the menu strip, shown by scrolling left. */
	private class MenuRow extends LinearLayout {

		private View mContent;
		private LinearLayout mMenuView;
		private SwipeMenu mMenu;
		private int mMenuWidth;
		private int mPosition;

		MenuRow(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
		}

		void bind(int position, View content) {
			mPosition = position;
			if (content != mContent) {
				if (mContent != null) {
					removeView(mContent);
				}
				ViewGroup.LayoutParams lp = content.getLayoutParams();
				addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT,
						lp != null ? lp.height : LayoutParams.WRAP_CONTENT));
				mContent = content;
			}
			if (mMenuView == null && mMenuCreator != null) {
				buildMenu();
			}
			close();
		}

		private void buildMenu() {
			mMenu = new SwipeMenu(getContext());
			mMenuCreator.create(mMenu);
			mMenuView = new LinearLayout(getContext());
			mMenuView.setOrientation(HORIZONTAL);
			List<SwipeMenuItem> items = mMenu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				SwipeMenuItem item = items.get(i);
				ImageView button = new ImageView(mMenu.getContext());
				button.setBackground(item.getBackground());
				if (item.getIcon() != 0) {
					button.setImageResource(item.getIcon());
				}
				button.setScaleType(ImageView.ScaleType.CENTER);
				final int index = i;
				button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						close();
						if (mOnMenuItemClickListener != null) {
							mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index);
						}
					}
				});
				mMenuView.addView(button, new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
				mMenuWidth += item.getWidth();
			}
			mMenuView.setVisibility(GONE);
			addView(mMenuView, new LayoutParams(mMenuWidth, LayoutParams.MATCH_PARENT));
		}

		View getContent() {
			return mContent;
		}

		boolean hasMenu() {
			return mMenuView != null;
		}

		boolean isOpen() {
			return mMenuView != null && mMenuView.getVisibility() == VISIBLE;
		}

		void open() {
			if (mMenuView != null) {
				mMenuView.setVisibility(VISIBLE);
				scrollTo(mMenuWidth, 0);
			}
		}

		void close() {
			if (mMenuView != null) {
				mMenuView.setVisibility(GONE);
			}
			scrollTo(0, 0);
		}
	}

	/** Shows each row of the app's adapter inside a MenuRow; everything else passes through. */
	private class MenuAdapter implements WrapperListAdapter {

		private final ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : new MenuRow(getContext());
			row.bind(position, mAdapter.getView(position, row.getContent(), parent));
			return row;
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}
	}
}
