/*
 * A small working replacement of the Android-PullToRefresh library (com.handmark.pulltorefresh),
 * written for this project: PullToRefreshBase around an ExpandableListView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs, new ExpandableListView(context));
	}
}
