/*
 * Feeds a list of OrderEntity objects into an expandable list. Each order becomes a group row
 * showing its number, state, store, start time and real price, with expand, cancel and pay
 * controls. Each entry in the order's orderinfos becomes a child row with name, quantity and
 * prices. When the list is null or empty, one placeholder group shows a tips layout instead. Every
 * click goes through MyOnClickListener, which picks an OrderAdapterListener callback by the
 * clicked view's id and passes the group position and expansion state captured when the row was
 * bound.
 */
package com.soldavan.soukuai.center.order.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.soldavan.soukuai.R;
import com.soldavan.soukuai.cart.entity.OrderEntity;
import com.soldavan.soukuai.cart.entity.OrderInfoEntity;
import com.soldavan.soukuai.utils.CommonUtils;

import java.util.List;

public class WaitPayOrderAdapter extends BaseExpandableListAdapter {

	public Context context;
	public List<OrderEntity> list;
	public LayoutInflater inflater;
    private OrderAdapter.OrderAdapterListener adapterListener;
	
	public WaitPayOrderAdapter(Context context,List<OrderEntity> list,OrderAdapter.OrderAdapterListener adapterListener){
		this.context = context;
		this.list= list; 
		this.inflater = LayoutInflater.from(context);
		this.adapterListener = adapterListener;
	}
	
	@Override
	public int getGroupCount() {
		// A null or empty list still reports one group so the tips row has a slot to render; for
		// example, an empty list gives 1 group with 0 children.
		return list!=null&&list.size()>0 ? list.size():1;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The list check runs before get(groupPosition), so the placeholder group of an empty list
		// gets 0 children without indexing into the list.
		return list!=null&&list.size()>0&&list.get(groupPosition).getOrderinfos()!=null ? list.get(groupPosition).getOrderinfos().size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view = null;
		// This test matches getGroupCount, so the single placeholder group is drawn with
		// bindTipsView rather than order data.
		if(list==null||list.size() == 0){
			view = bindTipsView(convertView, parent);
		}else{
			OrderEntity orderEntity = list.get(groupPosition);
			String orderState = orderEntity.getStateString();
			
			// bindWeifukuanOrderData inflates a new row on every call and does not reuse
			// convertView.
			view = bindWeifukuanOrderData(convertView,isExpanded,groupPosition, orderState);
		}
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder = null;
		// A recycled row already carries its ChildHolder in the tag, so view lookups happen only
		// when a row is first inflated.
		if(convertView==null){
			holder = new ChildHolder();
			convertView = inflater.inflate(R.layout.layout_order_child,null);
			holder.child_pos = (TextView) convertView.findViewById(R.id.child_pos);
			holder.goods_cuxiao = (TextView) convertView.findViewById(R.id.goods_cuxiao);
			holder.goods_name = (TextView) convertView.findViewById(R.id.goods_name);
			holder.goods_num = (TextView) convertView.findViewById(R.id.goods_num);
			holder.goods_originalcost = (TextView) convertView.findViewById(R.id.goods_originalcost);
			holder.goods_totalcost = (TextView) convertView.findViewById(R.id.goods_totalcost);
			holder.tv_sprice_name = (TextView) convertView.findViewById(R.id.tv_sprice_name);
			holder.goods_tuihuo = (TextView) convertView.findViewById(R.id.goods_tuihuo);
			convertView.setTag(holder);
		}else{
			holder = (ChildHolder)convertView.getTag();
		}
		
		OrderInfoEntity orderInfo = list.get(groupPosition).getOrderinfos().get(childPosition);
		// Numbering is 1-based, so childPosition 0 shows "1".
		holder.child_pos.setText(String.valueOf(childPosition+1));
		holder.goods_name.setText(orderInfo.getProductName());
		holder.goods_num.setText("X"+orderInfo.getNum());
		// Both prices are formatted by CommonUtils.Long2String, then given a " 元" suffix.
		holder.goods_originalcost.setText(CommonUtils.Long2String(orderInfo.getSp_price())+" 元");
		holder.goods_totalcost.setText(CommonUtils.Long2String(orderInfo.getSp_sum_price())+" 元");
		// The promotion text shows only when the name is non-null, non-empty and not the literal
		// string "null". Otherwise INVISIBLE hides it but keeps its space. Visibility is set in
		// both branches because a recycled row may still carry the previous row's state.
		if(orderInfo.getSp_favour_name() != null && !orderInfo.getSp_favour_name().equals("null") && !orderInfo.getSp_favour_name().equals("")){
			holder.goods_cuxiao.setVisibility(View.VISIBLE);
			holder.goods_cuxiao.setText(orderInfo.getSp_favour_name());
		}else{
			holder.goods_cuxiao.setVisibility(View.INVISIBLE);
		}
		
		// A full-width colon is appended, so a null name would show as "null：".
		holder.tv_sprice_name.setText(orderInfo.getSp_price_name()+"：");
		
		// Only "1" shows the return label; any other value hides it, also on a recycled row.
		if(orderInfo.getIfth()!=null&&orderInfo.getIfth().equals("1")){
			holder.goods_tuihuo.setVisibility(View.VISIBLE);
		}else{
			holder.goods_tuihuo.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	
	// 展示没有订单时的UI展示
	public View bindTipsView(View convertView, ViewGroup parent) {
		// Inflating against parent with attachToRoot false gives the tips view the parent's layout
		// params. The position 0 given to the listener does not matter, because the btn_2shopping
		// branch calls scanGoods without arguments.
		View item_view = LayoutInflater.from(context).inflate(R.layout.layout_waitpayorder_tips, parent, false);
		item_view.findViewById(R.id.btn_2shopping).setOnClickListener(new MyOnClickListener(0, false));
		return item_view;
	}
	
	public View bindWeifukuanOrderData(View convertView,boolean isExpanded,int position, String orderState) {
		// Each call builds a new holder and view. The tag is set but not read back here.
		final GroupHolder holder = new GroupHolder();
		final View item_view = inflater.inflate(R.layout.layout_order_weifukuan_item, null);
		holder.order_date = (TextView)item_view.findViewById(R.id.order_date);  
		holder.order_no = (TextView)item_view.findViewById(R.id.order_no);
		holder.order_price = (TextView)item_view.findViewById(R.id.order_price);
		holder.order_state = (TextView)item_view.findViewById(R.id.order_state);
		holder.order_store = (TextView)item_view.findViewById(R.id.order_store);
		
		holder.order_showstate = (TextView)item_view.findViewById(R.id.order_showstate);
		
		holder.order_cancel =  (Button)item_view.findViewById(R.id.order_cancel);
		holder.order_pay =  (Button)item_view.findViewById(R.id.order_pay);
		item_view.setTag(holder);
		// The arrow drawable follows the expansion state. setBounds is needed because
		// setCompoundDrawables draws with the bounds the drawable already has.
		if(isExpanded){
			Drawable drawable = context.getResources().getDrawable(R.drawable.order_open);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.order_showstate.setCompoundDrawables(null, null, drawable, null);
		}else{
			Drawable drawable = context.getResources().getDrawable(R.drawable.order_close);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.order_showstate.setCompoundDrawables(null, null, drawable, null);
		}
		// The expand and pay listeners use the two-argument constructor, so their orderFlag stays
		// 0; only cancel passes 1.
		holder.order_showstate.setOnClickListener(new MyOnClickListener(position,isExpanded));
		holder.order_cancel.setOnClickListener(new MyOnClickListener(position,isExpanded,1));
		holder.order_pay.setOnClickListener(new MyOnClickListener(position,isExpanded));
		
		//订 单 号：
		holder.order_no.setText(list.get(position).getOrderNo());
		// 订单状态
		holder.order_state.setText(orderState);
		// 超市
		holder.order_store.setText(list.get(position).getSiteName());
		
		// startDate must parse as a decimal long; Long.parseLong throws NumberFormatException for
		// null or non-numeric text.
		holder.order_date.setText(CommonUtils.time2DataFormat(Long.parseLong(list.get(position).getStartDate()), "yyyy-MM-dd HH:mm:ss"));
		 
		holder.order_price.setText(CommonUtils.Long2String(list.get(position).getRealprice())+"元");
		
		return item_view;
	}

	
	/**
	 * Caches the child row's views and is stored in that row's tag for reuse.
	 */
	class ChildHolder{
		TextView child_pos;
		TextView goods_num;
		TextView goods_cuxiao;
		TextView goods_originalcost;
		TextView goods_totalcost;
		TextView goods_name;
		TextView tv_sprice_name;
		TextView goods_tuihuo;
	}
	
	class GroupHolder{
		TextView order_date;
		TextView order_state;
		TextView order_no;
		TextView order_price;
		TextView order_store;
		TextView order_showstate;
		TextView tv_sprice_name;
		
		Button order_scan;
		Button order_cancel;
		Button order_pay;
		
	}
	
	/**
	 * Holds the group position and expansion state from bind time. With the two-argument
	 * constructor, orderFlag keeps its default of 0.
	 */
	class MyOnClickListener implements View.OnClickListener{
		int position;
		boolean isExpanded;
		int orderFlag;
		
		public MyOnClickListener(int position, boolean isExpanded) {
			this.position = position;
			this.isExpanded = isExpanded;
		}
		
		public MyOnClickListener(int position, boolean isExpanded, int orderFlag) {
			this.position = position;
			this.isExpanded = isExpanded;
			this.orderFlag = orderFlag;
		}
		
		@Override
		public void onClick(View v) {
			// The callback depends only on the clicked view's id, so one listener class serves
			// every button; a view with any other id triggers nothing.
			if(v.getId()==R.id.order_cancel){
				adapterListener.cancelOrder(position, orderFlag);
			}else if(v.getId() == R.id.order_showstate){
				// The listener receives the state as it was when the row was drawn and decides
				// from it whether to expand or collapse.
				adapterListener.onExpand(position, isExpanded);
			}else if(v.getId() == R.id.order_scan){
				adapterListener.printOrder(position);
			}else if(v.getId()==R.id.order_pay){
				adapterListener.payOrder(position);
			}else if(v.getId()==R.id.btn_2shopping){
				adapterListener.scanGoods();
			}
		}
		
	}
}
