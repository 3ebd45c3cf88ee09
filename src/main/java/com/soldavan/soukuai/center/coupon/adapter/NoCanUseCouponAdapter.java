/*
 * Adapts a list of SelectCouponItemEntity to rows of layout_coupon_item for the coupons that can't
 * be used. Unlike the selectable adapter, it shows no selected state, and it sets the use
 * condition as plain text. getView reuses its child-view lookups through the inner Holder, which
 * is stored as the view's tag.
 */
package com.soldavan.soukuai.center.coupon.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldavan.soukuai.R;
import com.soldavan.soukuai.center.coupon.entity.SelectCouponItemEntity;
import com.soldavan.soukuai.utils.TextViewUtil;

import java.util.List;

public class NoCanUseCouponAdapter extends BaseAdapter {
	private List<SelectCouponItemEntity> list;
	private LayoutInflater mInflater;
	private Context context;

	public NoCanUseCouponAdapter(Context context, List<SelectCouponItemEntity> list) {
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		if (list == null) {
			return 0;
		}
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null; getView reads the list directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	class Holder {
		FrameLayout selectcoupon_contain_layout;
		ImageView coupon_flag;// 是折扣券：折 代金券：钱
		TextView coupon_price;// 代金券则显示代金券面额，折扣券则显示折扣
		TextView coupon_zk_condition;// 填充 （最高减15.0元（没有限制为空不写）
		TextView coupon_siteId;// 门店
		TextView coupon_usecondition;// 1-代金券：消费满2.0元、2-折扣券：消费满10.0元
		TextView coupon_expirydate;// 有效期
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Child views are looked up once for each new row; recycled rows take them from the tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.layout_coupon_item, null);
			holder.selectcoupon_contain_layout = (FrameLayout) convertView.findViewById(R.id.selectcoupon_contain_layout);
			holder.coupon_flag = (ImageView) convertView.findViewById(R.id.coupon_flag);
			holder.coupon_price = (TextView) convertView.findViewById(R.id.coupon_price);
			holder.coupon_zk_condition = (TextView) convertView.findViewById(R.id.coupon_zk_condition);
			holder.coupon_siteId = (TextView) convertView.findViewById(R.id.coupon_siteId);
			holder.coupon_usecondition = (TextView) convertView.findViewById(R.id.coupon_usecondition);
			holder.coupon_expirydate = (TextView) convertView.findViewById(R.id.coupon_expirydate);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		SelectCouponItemEntity item = list.get(position);
		// 0-代金券，1-折扣券
		if (item.getCouponType().equals("0")) {
			// For type "0", the value description is followed by a yen sign, and only the part
			// before the sign is enlarged. Unlike CouponAdapter, no color argument is passed here.
			holder.coupon_flag.setImageResource(R.drawable.coupon_quan);
			String price = item.getCouponValDesc() + "￥";
			SpannableString sp = TextViewUtil.getSizeSpanUsePx(context, price, 0, price.length() - 1, context.getResources().getDimensionPixelSize(
					R.dimen.font_coupon_large));
			holder.coupon_price.setText(sp);
			holder.coupon_zk_condition.setVisibility(View.GONE);
		} else if (item.getCouponType().equals("1")) {
			// For type "1", 折 is appended and left at normal size, and the maximum-deduction line
			// is shown.
			holder.coupon_flag.setImageResource(R.drawable.coupon_zhe);
			String couponValDesc = item.getCouponValDesc() + "折";
			SpannableString sp = TextViewUtil.getSizeSpanUsePx(context, couponValDesc, 0, couponValDesc.length() - 1, context.getResources()
					.getDimensionPixelSize(R.dimen.font_coupon_large));
			holder.coupon_price.setText(sp);
			holder.coupon_zk_condition.setVisibility(View.VISIBLE);
			holder.coupon_zk_condition.setText("（最高减" + item.getMoney() + "元）");
		}


		holder.coupon_siteId.setText(item.getSiteName());
		// Set unstyled, so no part of the condition is highlighted.
		holder.coupon_usecondition.setText(item.getUseCondition());
		holder.coupon_expirydate.setText(item.getEffDateStr());

		return convertView;
	}

}
