/*
 * WheelView calls this after each change with the old and new item indexes.
 */
package com.soldavan.soukuai.widget.wheelview;

/** Hears the wheel's current item change, while scrolling and on setCurrentItem. */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
