/*
 * Dialog fragment that shows one gifted coupon, read from the "giveCouponEntity" argument: its
 * value, store name, use condition and validity date. onAttach reads the entity and dismisses when
 * it is missing. onCreateView makes a titleless, transparent window that only the buttons can
 * close, then fills the views. onStart then stretches the window to the screen width.
 */
package com.soldavan.soukuai.cart;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.soldavan.soukuai.R;
import com.soldavan.soukuai.cart.entity.GiveCouponEntity;
import com.soldavan.soukuai.utils.TextViewUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GiveCouponFragment extends DialogFragment implements View.OnClickListener
{
	private TextView givecoupon_expirydate, givecoupon_pricelimit, givecoupon_sitename, givecoupon_price, givecoupon_des;
	private Button btn_getCoupon, givecoupon_close;
	/**
	 * Set only in onAttach. showData dereferences it without a check.
	 */
	private GiveCouponEntity giveCouponEntity;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		setStyle(STYLE_NORMAL, android.R.style.Theme_Dialog);

		Bundle bundle = getArguments();
		if (bundle != null)
		{
			giveCouponEntity = (GiveCouponEntity) bundle.getSerializable("giveCouponEntity");
		}
		// A missing argument bundle or entity closes the dialog before any view is built.
		if (giveCouponEntity == null)
		{
			dismiss();
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The width becomes the full screen width in pixels, and the height stays whatever the
		// window already has.
		getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().setCanceledOnTouchOutside(false);
		View view = inflater.inflate(R.layout.ft_givecoupon, container, false);
		initUI(view);
		showData();
		return view;
	}

	private void initUI(View view)
	{
		givecoupon_expirydate = (TextView) view.findViewById(R.id.givecoupon_expirydate);
		givecoupon_pricelimit = (TextView) view.findViewById(R.id.givecoupon_pricelimit);
		givecoupon_sitename = (TextView) view.findViewById(R.id.givecoupon_sitename);
		givecoupon_price = (TextView) view.findViewById(R.id.givecoupon_price);
		givecoupon_des = (TextView) view.findViewById(R.id.givecoupon_des);
		btn_getCoupon = (Button) view.findViewById(R.id.btn_getCoupon);
		givecoupon_close = (Button) view.findViewById(R.id.givecoupon_close);

		btn_getCoupon.setOnClickListener(this);
		givecoupon_close.setOnClickListener(this);
	}

	public void showData()
	{
		// Type "0" shows the value followed by the currency sign, with the value's characters
		// enlarged and red. Type "1" shows the value with the discount suffix and makes the
		// description visible. Other types leave the price text untouched.
		String couponType = giveCouponEntity.getCouponType();
		if (couponType.equals("0"))
		{
			String priceText = giveCouponEntity.getCouponValDesc() + "￥";
			SpannableString spannableString = TextViewUtil.getSizeSpanUsePx(getActivity(), priceText, 0,
					giveCouponEntity.getCouponValDesc().length(), (int) getResources().getDimension(R.dimen.font_guide_large),
					getResources().getColor(R.color.font_red));
			givecoupon_price.setText(spannableString);
		} else if (couponType.equals("1"))
		{
			givecoupon_price.setText(giveCouponEntity.getCouponValDesc() + "折");
			givecoupon_des.setText("（" + giveCouponEntity.getCouponDsc() + "）");
			givecoupon_des.setVisibility(View.VISIBLE);
		}
		givecoupon_sitename.setText(giveCouponEntity.getSiteName());
		String useCondition = giveCouponEntity.getUseCondition();
		// The span runs from index 1 over as many characters as the condition has digits, so it
		// expects the digits to follow the first character. For a condition like "X100..." the
		// digits are "100", length 3, so characters 1 to 4 are styled.
		SpannableString spannableString = TextViewUtil.getSizeSpanUsePx(getActivity(), useCondition, 1, getNumString(useCondition).length() + 1,
				(int) getResources().getDimension(R.dimen.font_small), getResources().getColor(R.color.font_lightred));
		givecoupon_pricelimit.setText(spannableString);
		givecoupon_expirydate.setText(giveCouponEntity.getEffDateStr());
	}

	/**
	 * Removes every non-digit character; "a1b2" gives "12".
	 */
	public String getNumString(String str)
	{
		String regEx = "[^0-9]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("");
	}

	@Override
	public void onClick(View v)
	{
		// Both buttons only dismiss the dialog; nothing else happens here.
		if (v.getId() == R.id.btn_getCoupon)
		{
			dismiss();
		}else if (v.getId() == R.id.givecoupon_close)
		{
			dismiss();
		}
	}
}
