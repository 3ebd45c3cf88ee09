/*
 * Drives a two-child TextSwitcher. setFactory makes both TextViews through makeView, and setText
 * always writes into the child not on screen and flips to it. next() installs the slide animations
 * once, so every later flip animates. Until next() is called the switch is instant, since no in or
 * out animation is set.
 */
package com.soldavan.soukuai.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.soldavan.soukuai.R;

/**
 * The notice marquee. setText shows a text; after next() every setText scrolls the old text up and
 * the new one in from below. A text too long for one line scrolls sideways.
 */
public class AutoTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {
	private static final long DURATION = 400;
	private final float textSize;
	private final int textColor;

	public AutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.auto3d);
		// Attribute dimensions come back in pixels, and the fallback is 14 sp converted with the
		// current display metrics; that is why makeView sets the size in COMPLEX_UNIT_PX.
		textSize = a.getDimension(R.styleable.auto3d_auto3d_textSize,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
		textColor = a.getColor(R.styleable.auto3d_auto3d_textColor, Color.BLACK);
		a.recycle();
		setFactory(this);
	}

	@Override
	public View makeView() {
		TextView textView = new TextView(getContext());
		textView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		textView.setTextColor(textColor);
		textView.setSingleLine(true);
		textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 repeats the marquee forever. setSelected(true) is what starts it, because a marquee
		// TextView only scrolls while selected or focused.
		textView.setMarqueeRepeatLimit(-1);
		textView.setSelected(true);
		return textView;
	}

	/**
	 * Puts the text into the hidden child and shows it. Written with get/setDisplayedChild rather
	 * than TextSwitcher's getNextView, so it also works where only those two are shadowed.
	 */
	@Override
	public void setText(CharSequence text) {
		// With child 0 on screen the text goes to child 1 and the other way round, so the outgoing
		// text stays intact during the out animation.
		int next = getDisplayedChild() == 0 ? 1 : 0;
		((TextView) getChildAt(next)).setText(text);
		setDisplayedChild(next);
	}

	/** Arms the upward scroll for the text that the following setText brings in. */
	public void next() {
		// Guarded so that repeated calls keep the first animations instead of creating new ones
		// each time.
		if (getInAnimation() == null) {
			setInAnimation(slide(1f, 0f));
			setOutAnimation(slide(0f, -1f));
		}
	}

	private static Animation slide(float fromY, float toY) {
		// Offsets are fractions of the child's own height: in moves from 1 (one height below) to
		// 0, out moves from 0 to -1 (one height above), each over 400 ms.
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, fromY,
				Animation.RELATIVE_TO_SELF, toY);
		animation.setDuration(DURATION);
		return animation;
	}
}
