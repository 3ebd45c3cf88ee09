/*
 * Rows show each payment option's name, its logo loaded by FinalBitmap, and a check box mirroring
 * its isSelected flag. The adapter changes the caller's list in place, so the chosen option is
 * read back from those same entity objects. The constructor reduces the list to one selection, and
 * each row tap moves it.
 */
package com.soldavan.soukuai.cart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldavan.soukuai.R;
import com.soldavan.soukuai.cart.entity.PayConfigEntity;
import com.soldavan.soukuai.widget.LinearLayoutForListView;

import net.tsz.afinal.FinalBitmap;

import java.util.List;

/**
 * Payment options, single choice: exactly one entry has isSelected. A tap on a row selects it;
 * notifyDataSetChanged makes the LinearLayoutForListView draw the rows again.
 */
public class PayconfigAdapter extends BaseAdapter {
	private List<PayConfigEntity> list;
	private LayoutInflater inflater;
	private FinalBitmap finalBitmap;

	public PayconfigAdapter(Context context, List<PayConfigEntity> list,
			LinearLayoutForListView listView) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		finalBitmap = FinalBitmap.create(context);
		// keep the first selected entry, or select the first one when none is
		if (list != null && list.size() > 0) {
			boolean found = false;
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).isSelected) {
					if (found) {
						list.get(i).isSelected = false;
					}
					found = true;
				}
			}
			if (!found) {
				list.get(0).isSelected = true;
			}
		}
	}

	@Override
	public int getCount() {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_createorder_payconfig_item, parent, false);
			holder = new Holder();
			holder.pay_image = (ImageView) convertView.findViewById(R.id.pay_image);
			holder.pay_name = (TextView) convertView.findViewById(R.id.pay_name);
			holder.cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);
			// the row takes the tap, so the box cannot toggle on its own
			holder.cb_select.setClickable(false);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		PayConfigEntity entity = list.get(position);
		holder.pay_name.setText(entity.getName());
		holder.cb_select.setChecked(entity.isSelected);
		finalBitmap.display(holder.pay_image, entity.getLogourl());
		// A new listener is set on every bind and replaces the old one, so a recycled row always
		// selects the position it currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < list.size(); i++) {
					// Clears every other entry so exactly one stays selected.
					list.get(i).isSelected = (i == position);
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	class Holder {
		ImageView pay_image;
		TextView pay_name;
		CheckBox cb_select;
	}
}
