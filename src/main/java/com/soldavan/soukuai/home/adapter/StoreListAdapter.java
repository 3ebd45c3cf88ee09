/*
 * Binds store names to list rows through a view holder. It reads the application-wide selected
 * store on every getView, so a notifyDataSetChanged after the selection changes moves the
 * highlight. The selected row gets a current-store suffix and the font_red color; every other row
 * gets the colors its TextView had when first inflated.
 */
package com.soldavan.soukuai.home.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldavan.soukuai.MyApplication;
import com.soldavan.soukuai.R;
import com.soldavan.soukuai.home.entity.StoreEntity;

import java.util.List;

/**
 * Store names to choose from; the currently selected store is shown in red with a mark.
 */
public class StoreListAdapter extends BaseAdapter {
	private Context context;
	private List<StoreEntity> list;
	private LayoutInflater inflater;

	public StoreListAdapter(Context context, List<StoreEntity> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_storelist_item, parent, false);
			holder = new Holder();
			holder.tv_storeName = (TextView) convertView.findViewById(R.id.tv_storeName);
			// Captured once per inflated row, so a recycled row that was highlighted can be reset
			// to its original colors.
			holder.defaultColors = holder.tv_storeName.getTextColors();
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		StoreEntity store = list.get(position);
		StoreEntity selected = MyApplication.getSelectedStore();
		// Rows match by id, and a selected store with a null id matches nothing. For example,
		// selected id "12" highlights only the row whose id is "12", even when several stores
		// share a name.
		if (selected != null && selected.getId() != null && selected.getId().equals(store.getId())) {
			holder.tv_storeName.setText(store.getName() + "（当前门店）");
			holder.tv_storeName.setTextColor(context.getResources().getColor(R.color.font_red));
		} else {
			holder.tv_storeName.setText(store.getName());
			holder.tv_storeName.setTextColor(holder.defaultColors);
		}
		return convertView;
	}

	class Holder {
		TextView tv_storeName;
		ColorStateList defaultColors;
	}
}
