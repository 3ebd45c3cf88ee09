/*
 * Keeps its children in step with an adapter. setAdapter moves the observer from the old adapter
 * to the new one, and every change notification rebuilds all rows through bindViews.
 */
package com.soldavan.soukuai.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/** A vertical LinearLayout that shows every row of an adapter, for lists inside a ScrollView. */
public class LinearLayoutForListView extends LinearLayout {
	private BaseAdapter adapter;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			bindViews();
		}

		@Override
		public void onInvalidated() {
			bindViews();
		}
	};

	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(BaseAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		bindViews();
	}

	private void bindViews() {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			// No views are reused: convertView is null, so every notify creates each row anew, and
			// a null adapter leaves the layout empty.
			addView(adapter.getView(i, null, this));
		}
	}
}
