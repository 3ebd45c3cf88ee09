/*
 * Adapts the usable-coupon list to rows of layout_selectcoupon_ky_item, which adds a bottom strip
 * to the common coupon row. Each row's body and bottom strip switch backgrounds on the item's
 * selected flag, which SelectCouponActivity sets for the coupon id it was started with. Value,
 * type and use-condition styling follow the same rules as CouponAdapter, but the value comes from
 * getCouponValDesc.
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

public class SelectCouponAdapter extends BaseAdapter {
	private List<SelectCouponItemEntity> list;
	private LayoutInflater mInflater;
	private Context context;

	public SelectCouponAdapter(Context context, List<SelectCouponItemEntity> list) {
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
		FrameLayout selectcoupon_buttom_layout;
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
		// Looks up the bottom strip as well as the common views, once for each new row.
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.layout_selectcoupon_ky_item, null);
			holder.selectcoupon_contain_layout = (FrameLayout) convertView.findViewById(R.id.selectcoupon_contain_layout);
			holder.selectcoupon_buttom_layout = (FrameLayout) convertView.findViewById(R.id.selectcoupon_buttom_layout);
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
			// For type "0", everything except the trailing yen sign is enlarged, so "5.0￥" styles
			// "5.0"; the maximum-deduction line is hidden.
			holder.coupon_flag.setImageResource(R.drawable.coupon_quan);
			String price = item.getCouponValDesc() + "￥";
			SpannableString sp = TextViewUtil.getSizeSpanUsePx(context, price, 0, price.length() - 1, context.getResources().getDimensionPixelSize(
					R.dimen.font_coupon_large));
			holder.coupon_price.setText(sp);
			holder.coupon_zk_condition.setVisibility(View.GONE);
		} else if (item.getCouponType().equals("1")) {
			// For type "1", 折 is appended and kept at normal size, and the maximum-deduction line
			// shows getMoney.
			holder.coupon_flag.setImageResource(R.drawable.coupon_zhe);
			String couponValDesc = item.getCouponValDesc() + "折";
			SpannableString sp = TextViewUtil.getSizeSpanUsePx(context, couponValDesc, 0, couponValDesc.length() - 1, context.getResources()
					.getDimensionPixelSize(R.dimen.font_coupon_large));
			holder.coupon_price.setText(sp);
			holder.coupon_zk_condition.setVisibility(View.VISIBLE);
			holder.coupon_zk_condition.setText("（最高减" + item.getMoney() + "元）");
		}

		// 如果选择的情况下用这个背景色
		if (item.isSelected()) {
			// Both branches set a background, so a recycled row never keeps the previous item's
			// highlight.
			holder.selectcoupon_contain_layout.setBackgroundResource(R.drawable.coupon_select_item_bg);
		} else {
			holder.selectcoupon_contain_layout.setBackgroundResource(R.drawable.coupon_wsy_bg);
		}
		// 如果选择的情况下用这个背景色
		if (item.isSelected()) {
			// The bottom strip follows the same selected flag as the row body.
			holder.selectcoupon_buttom_layout.setBackgroundResource(R.drawable.coupon_select_buttom_bg);
		} else {
			holder.selectcoupon_buttom_layout.setBackgroundResource(R.drawable.coupon_buttom_bg);
		}

		String useCondition = item.getUseCondition();
		// 找到第一个出现的“元”位置
		int endPostion = useCondition.indexOf("元");
		// Styles from index 1 up to the first 元. For example, "满100元" has 元 at index 4, so "100"
		// is drawn small and light red.
		SpannableString sp = TextViewUtil.getSizeSpanUsePx(context, useCondition, 1, endPostion, context.getResources().getDimensionPixelSize(
				R.dimen.font_small), context.getResources().getColor(R.color.font_lightred));
		holder.coupon_siteId.setText(item.getSiteName());
		holder.coupon_usecondition.setText(sp);
		holder.coupon_expirydate.setText(item.getEffDateStr());

		return convertView;
	}

}
