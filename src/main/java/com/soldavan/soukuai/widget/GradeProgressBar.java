/*
 * Draws an experience bar in three layers: a full-width rounded track, a rounded fill whose width
 * is currentCount/maxCount of the track, and centered text. Both counts start at 0 and each setter
 * triggers a redraw, so they can be set in any order.
 */
package com.soldavan.soukuai.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.soldavan.soukuai.R;

/** The experience bar: filled by current/max, with the text "current/max" in the middle. */
public class GradeProgressBar extends View {
	private float maxCount;
	private float currentCount;
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public GradeProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyProgressBar);
		textPaint.setColor(a.getColor(R.styleable.MyProgressBar_pbTextColor, Color.WHITE));
		textPaint.setTextSize(a.getDimension(R.styleable.MyProgressBar_pbTextSize,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics())));
		a.recycle();
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setMaxCount(float maxCount) {
		this.maxCount = maxCount;
		invalidate();
	}

	public void setCurrentCount(float currentCount) {
		this.currentCount = currentCount;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Asks for exactly one text line plus vertical padding; resolveSize keeps that height
		// unless the layout fixes it or caps it lower.
		int wanted = (int) Math.ceil(fm.descent - fm.ascent) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(wanted, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = getWidth() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom();
		// A radius of half the height gives fully round ends.
		float radius = (bottom - top) / 2f;
		rect.set(left, top, right, bottom);
		barPaint.setColor(0xFFDDDDDD);
		canvas.drawRoundRect(rect, radius, radius, barPaint);
		// Clamped to 0..1, and 0 when maxCount is not positive, so no fill is drawn instead of
		// dividing by zero. For example, 30 of 120 fills a quarter of the track and shows
		// "30/120".
		float fraction = maxCount > 0 ? Math.max(0f, Math.min(1f, currentCount / maxCount)) : 0f;
		if (fraction > 0) {
			rect.set(left, top, left + (right - left) * fraction, bottom);
			barPaint.setColor(0xFFFF7A00);
			canvas.drawRoundRect(rect, radius, radius, barPaint);
		}
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Shifts the baseline by the midpoint of ascent and descent so the glyphs, not the
		// baseline, sit on the vertical center.
		float baseline = (top + bottom) / 2f - (fm.ascent + fm.descent) / 2f;
		canvas.drawText(format(currentCount) + "/" + format(maxCount), (left + right) / 2f, baseline, textPaint);
	}

	private static String format(float value) {
		// Whole values print without a decimal (30.0 as "30"); fractional ones keep it (2.5 as
		// "2.5").
		return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
	}
}
