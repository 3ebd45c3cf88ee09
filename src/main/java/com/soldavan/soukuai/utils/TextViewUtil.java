/*
 * Builds SpannableStrings that change the size, and optionally the color, of one character range.
 * All three methods pass their range through clamp, so a bad index gives plain text instead of an
 * exception. The sp version converts to pixels and reuses the pixel version, which lays a color
 * span over the size span.
 */
package com.soldavan.soukuai.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;

public class TextViewUtil {

	/**
	 * [start,end) 设为 sizePx 像素大小
	 */
	public static SpannableString getSizeSpanUsePx(Context context, String str, int start, int end, int sizePx) {
		SpannableString sp = new SpannableString(str);
		int[] range = clamp(str, start, end);
		if (range != null) {
			sp.setSpan(new AbsoluteSizeSpan(sizePx), range[0], range[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return sp;
	}

	/**
	 * [start,end) 设为 sizePx 像素大小和 color 颜色
	 */
	public static SpannableString getSizeSpanUsePx(Context context, String str, int start, int end, int sizePx, int color) {
		SpannableString sp = getSizeSpanUsePx(context, str, start, end, sizePx);
		int[] range = clamp(str, start, end);
		if (range != null) {
			sp.setSpan(new ForegroundColorSpan(color), range[0], range[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return sp;
	}

	/**
	 * 同上，大小以 sp 给出
	 */
	public static SpannableString getSizeSpanSpToPx(Context context, String str, int start, int end, int sizeSp, int color) {
		// Scaled by the user's font-size setting and truncated: 14 sp at a scale of 2.75 is 38.5,
		// stored as 38 px.
		int sizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp,
				context.getResources().getDisplayMetrics());
		return getSizeSpanUsePx(context, str, start, end, sizePx, color);
	}

	// end of -1 (indexOf found nothing) or past the text means the end of the text; null = empty range
	private static int[] clamp(String str, int start, int end) {
		int len = str.length();
		// For "¥12.34" (length 6) with start 1 and end -1, end becomes 6 and the styled range is
		// [1,6).
		if (end < 0 || end > len) {
			end = len;
		}
		if (start < 0) {
			start = 0;
		}
		if (start >= end) {
			return null;
		}
		return new int[] { start, end };
	}
}
