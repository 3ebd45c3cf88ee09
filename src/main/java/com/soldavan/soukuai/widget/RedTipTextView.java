/*
 * Adds a dot drawn after the text in onDraw. Its visibility comes from the redTipsVisibility
 * attribute at construction, and later from setVisibility, which reuses the values 0 and 1 for the
 * dot.
 */
package com.soldavan.soukuai.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.soldavan.soukuai.R;

/**
 * A TextView with a red dot at its top-right corner. setVisibility(1) shows the dot and
 * setVisibility(0) hides it; in both cases the text stays visible. INVISIBLE and GONE act as usual.
 */
public class RedTipTextView extends TextView {
	public static final int RED_TIP_INVISIBLE = 0;
	public static final int RED_TIP_VISIBLE = 1;

	private boolean tipVisible;
	private Paint tipPaint;

	public RedTipTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RedTipTextView);
		tipVisible = a.getInt(R.styleable.RedTipTextView_redTipsVisibility, RED_TIP_INVISIBLE) == RED_TIP_VISIBLE;
		a.recycle();
	}

	@Override
	public void setVisibility(int visibility) {
		// View.VISIBLE is also 0, so a plain setVisibility(View.VISIBLE) shows the view and hides
		// the dot; INVISIBLE and GONE pass through unchanged.
		if (visibility == RED_TIP_VISIBLE || visibility == RED_TIP_INVISIBLE) {
			tipVisible = visibility == RED_TIP_VISIBLE;
			super.setVisibility(VISIBLE);
			invalidate();
		} else {
			super.setVisibility(visibility);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (tipVisible) {
			if (tipPaint == null) {
				tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				tipPaint.setColor(Color.RED);
			}
			// The canvas is shifted by the scroll offset, so adding getScrollX/Y keeps the dot at
			// the visible corner. At density 2 the radius is 8 px, centered 8 px in from the right
			// and top edges.
			float radius = 4 * getResources().getDisplayMetrics().density;
			canvas.drawCircle(getScrollX() + getWidth() - radius, getScrollY() + radius, radius, tipPaint);
		}
	}
}
