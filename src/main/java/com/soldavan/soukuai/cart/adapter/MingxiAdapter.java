/*
 * Feeds the price detail rows from a list of SalesPromotionEntity. getView reuses row views
 * through a Holder and writes one label and one amount per promotion. getItem and getItemId return
 * no real data, so rows cannot be looked up through them.
 */
package com.soldavan.soukuai.cart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldavan.soukuai.R;
import com.soldavan.soukuai.cart.entity.SalesPromotionEntity;
import com.soldavan.soukuai.utils.CommonUtils;

import java.util.List;

/**
 * Price details: one row per promotion, its title (and description) and the amount it takes off.
 */
public class MingxiAdapter extends BaseAdapter {
	private List<SalesPromotionEntity> list;
	private LayoutInflater inflater;

	public MingxiAdapter(Context context, List<SalesPromotionEntity> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows no rows instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_pay_cxitem, parent, false);
			holder = new Holder();
			holder.tv_cx_label = (TextView) convertView.findViewById(R.id.tv_cx_label);
			holder.tv_cx_price = (TextView) convertView.findViewById(R.id.tv_cx_price);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		SalesPromotionEntity entity = list.get(position);
		String label = entity.getCxConTitle();
		String desc = entity.getCxConDesc();
		// "null" is what optString gives for a JSON null
		if (desc != null && !desc.equals("") && !desc.equals("null")) {
			// For title A and description B the label becomes A（B）. An empty, null or "null"
			// description leaves just A.
			label = label + "（" + desc + "）";
		}
		holder.tv_cx_label.setText(label);
		// The saving is shown as a negative amount with the yuan sign. CommonUtils.Long2String
		// turns the stored value into display text.
		holder.tv_cx_price.setText("-￥" + CommonUtils.Long2String(entity.getCxConSoValue()));
		return convertView;
	}

	class Holder {
		TextView tv_cx_label;
		TextView tv_cx_price;
	}
}
