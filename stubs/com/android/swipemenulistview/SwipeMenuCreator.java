/*
 * A small working replacement of the SwipeMenuListView library (com.android.swipemenulistview),
 * written for this project: fills the menu that a row shows when it is swiped left.
 */
package com.android.swipemenulistview;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
