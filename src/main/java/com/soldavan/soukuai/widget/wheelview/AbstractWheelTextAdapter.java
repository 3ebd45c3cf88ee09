/*
 * Supplies rows to WheelView: subclasses give the count and text, and getItem binds one index into
 * a reused or inflated row. WheelView sets the current index before binding rows, so the size
 * choice matches its middle row. Every TextView bound is remembered in textViews, without
 * duplicates.
 */
package com.soldavan.soukuai.widget.wheelview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Makes the wheel's rows from an item layout and the text of each item. The current item is
 * shown at maxsize, the others at minsize; indexes outside the items give an empty row.
 */
public abstract class AbstractWheelTextAdapter {
	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;
	private int currentIndex;
	private int maxsize;
	private int minsize;
	private ArrayList<View> textViews = new ArrayList<View>();

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource,
			int currentItem, int maxsize, int minsize) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		this.currentIndex = currentItem;
		this.maxsize = maxsize;
		this.minsize = minsize;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	public View getItem(int index, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with the parent for layout params but not attached; the caller adds the
			// row.
			convertView = inflater.inflate(itemResourceId, parent, false);
		}
		// An id of 0 means the item layout itself is the TextView.
		TextView textView = (TextView) (itemTextResourceId == 0 ? convertView
				: convertView.findViewById(itemTextResourceId));
		if (!textViews.contains(textView)) {
			textViews.add(textView);
		}
		textView.setText(index >= 0 && index < getItemsCount() ? getItemText(index) : "");
		// The one-argument setTextSize takes sp, so maxsize and minsize are sp values; with
		// currentIndex 3, only the row for index 3 gets maxsize.
		textView.setTextSize(index == currentIndex ? maxsize : minsize);
		return convertView;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	/** The item text views created so far. */
	public ArrayList<View> getTextViews() {
		return textViews;
	}
}
