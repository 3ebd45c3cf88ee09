/*
 * An EditText with no added behavior; it only gives the layouts a type of its own to reference.
 */
package com.soldavan.soukuai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The field where a goods barcode is typed by hand on the scan screen. */
public class InputCodeView extends EditText {

	public InputCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
