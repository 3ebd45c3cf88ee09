/*
 * Adapts the list inside a CouponEntity to rows of layout_coupon_item, showing the voucher or
 * discount value, the store, the use condition and the validity. The entity comes in through the
 * constructor or through setData, which also triggers a redraw. getCount asks the entity for its
 * list each time, while getView reads rows from the list cached when the entity was set. Rows
 * reuse their child-view lookups through the inner Holder, which is stored as the view's tag.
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
import com.soldavan.soukuai.center.coupon.entity.CouponEntity;
import com.soldavan.soukuai.center.coupon.entity.CouponItemEntity;
import com.soldavan.soukuai.utils.TextViewUtil;

import java.util.List;

public class CouponAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<CouponItemEntity> list;
	private CouponEntity couponEntity;

	public CouponAdapter(Context context, CouponEntity couponEntity) {
		this.context = context;
		this.couponEntity = couponEntity;
		// A null entity leaves list null; getCount then returns 0, so getView is never asked for a
		// row.
		if (couponEntity != null) {
			this.list = couponEntity.getList();
		}
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Returns zero when either the entity or its list is null.
		if (couponEntity != null && couponEntity.getList() != null) {
			return couponEntity.getList().size();
		}
		return 0;
	}

	public void setData(CouponEntity couponEntity) {
		this.couponEntity = couponEntity;
		// Passing null keeps the old cached list, but getCount drops to 0, so the redraw shows no
		// rows.
		if (couponEntity != null) {
			this.list = couponEntity.getList();
		}
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {

		// Always null; rows are reached only by position inside getView.
		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Inflates the row and looks up its child views once for each new row; recycled rows get
		// them back from the tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.layout_coupon_item, null);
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

		CouponItemEntity item = list.get(position);
		// 0-代金券，1-折扣券
		if (item.getCouponType().equals("0")) {
			// Type "0" shows the amount followed by a yen sign. The span from 0 to length-1
			// enlarges and reddens everything except the sign: "5.0￥" has length 4, so "5.0" is
			// styled. The maximum-deduction line is hidden.
			holder.coupon_flag.setImageResource(R.drawable.coupon_quan);
			String price = item.getMoney() + "￥";
			SpannableString sp = TextViewUtil.getSizeSpanUsePx(context, price, 0, price.length() - 1, context.getResources().getDimensionPixelSize(
					R.dimen.font_coupon_large), context.getResources().getColor(R.color.font_red));
			holder.coupon_price.setText(sp);
			holder.coupon_zk_condition.setVisibility(View.GONE);
		} else if (item.getCouponType().equals("1")) {
			// Type "1" shows the value with 折 appended, enlarged except for that last character,
			// and shows the maximum-deduction line built from getMoney.
			holder.coupon_flag.setImageResource(R.drawable.coupon_zhe);
			String couponValDesc = item.getCouponValue() + "折";
			SpannableString sp = TextViewUtil.getSizeSpanUsePx(context, couponValDesc, 0, couponValDesc.length() - 1, context.getResources()
					.getDimensionPixelSize(R.dimen.font_coupon_large));
			holder.coupon_price.setText(sp);
			holder.coupon_zk_condition.setVisibility(View.VISIBLE);
			holder.coupon_zk_condition.setText("（最高减" + item.getMoney() + "元）");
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

	class Holder {
		FrameLayout selectcoupon_contain_layout;
		ImageView coupon_flag;// 是折扣券：折 代金券：钱
		TextView coupon_price;// 代金券则显示代金券面额，折扣券则显示折扣
		TextView coupon_zk_condition;// 填充 （最高减15.0元（没有限制为空不写）
		TextView coupon_siteId;// 门店
		TextView coupon_usecondition;// 1-代金券：消费满2.0元、2-折扣券：消费满10.0元
		TextView coupon_expirydate;// 有效期
	}
}
