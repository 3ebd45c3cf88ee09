/*
 * Feeds an ExpandableListView with orders using a single header layout: each OrderEntity is a
 * group showing number, store, date, price and a print button, and its order-info entries are
 * child rows. A null list gives zero groups, with no placeholder row. Clicks on the print button
 * and the expand indicator go through MyOnClickListener, which captures position and expanded
 * state at bind time and calls the OrderInfoAdapterListener.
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

public class OrderInfoAdapter extends BaseExpandableListAdapter{
	
	public LayoutInflater inflater;
	public List<OrderEntity> list;
	public Context context;
	private OrderInfoAdapterListener adapterListener;
	
	public OrderInfoAdapter(Context context,List<OrderEntity> list,OrderInfoAdapterListener adapterListener) {
		this.context=context;
		this.list=list;
		inflater=LayoutInflater.from(context);
		this.adapterListener = adapterListener ;
	}

	@Override
	public int getGroupCount() {
		// A null or empty list yields zero groups, so nothing is drawn and no tips row is shown.
		if (list!=null)
			return list.size();
		return 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// An order whose info list is null reports zero children, so getChildView is never asked
		// for it.
		if (list!=null&&list.get(groupPosition).getOrderinfos()!=null)
			return list.get(groupPosition).getOrderinfos().size();
		return 0;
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
		convertView=bindAdapterView(convertView,isExpanded,groupPosition);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// The entity is fetched before the view is prepared; it is only reached for positions
		// below getChildrenCount.
		OrderInfoEntity entity=list.get(groupPosition).getOrderinfos().get(childPosition);
		ChildHolder orderHolder;
		//优化listview的标准化写法
		if(convertView==null){
			orderHolder=new ChildHolder();
			convertView = inflater.inflate(R.layout.layout_order_child, null);
			orderHolder.child_pos=(TextView)convertView.findViewById(R.id.child_pos);
			orderHolder.goods_cuxiao=(TextView) convertView.findViewById(R.id.goods_cuxiao);
			orderHolder.goods_name=(TextView) convertView.findViewById(R.id.goods_name);
			orderHolder.goods_num=(TextView) convertView.findViewById(R.id.goods_num);
			orderHolder.goods_originalcost=(TextView) convertView.findViewById(R.id.goods_originalcost);
			orderHolder.goods_totalcost=(TextView) convertView.findViewById(R.id.goods_totalcost);
			convertView.setTag(orderHolder);
		}
		else
			orderHolder=(ChildHolder) convertView.getTag();
		
		orderHolder.child_pos.setText(String.valueOf(childPosition+1));
		orderHolder.goods_name.setText(entity.getProductName());
		orderHolder.goods_num.setText("X"+entity.getNum());
		// Prices are formatted by CommonUtils.Long2String with no unit suffix here.
		orderHolder.goods_originalcost.setText(CommonUtils.Long2String(entity.getSp_price()));
		orderHolder.goods_totalcost.setText(CommonUtils.Long2String(entity.getSp_sum_price()));
		// Same promotion rule as the order list: null, empty or the literal "null" hides the label
		// while keeping its space.
		if(entity.getSp_favour_name()!=null&&!entity.getSp_favour_name().equals("null")&&!entity.getSp_favour_name().equals("")){
			orderHolder.goods_cuxiao.setVisibility(View.VISIBLE);
			orderHolder.goods_cuxiao.setText(entity.getSp_favour_name());
		}
		else{
			orderHolder.goods_cuxiao.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	public View bindAdapterView(View convertView, boolean isExpanded,int position) {
		GroupHolder holder = new GroupHolder();
		// A fresh layout is inflated on every call, so the passed convertView is replaced rather
		// than reused.
		convertView = inflater.inflate(R.layout.layout_orderinfo_item, null);
		holder.order_date=(TextView) convertView.findViewById(R.id.order_date);
		holder.order_no=(TextView) convertView.findViewById(R.id.order_no);
		holder.order_price=(TextView) convertView.findViewById(R.id.order_price);
		holder.order_store=(TextView) convertView.findViewById(R.id.order_store);
		holder.btn_print_order=(Button) convertView.findViewById(R.id.btn_printorder);
		holder.order_showstate=(TextView) convertView.findViewById(R.id.order_showstate);
		convertView.setTag(holder);
		if (isExpanded) {
			//设置 holder.order_showstate 展开时的样式图片
			Drawable layer=context.getResources().getDrawable(R.drawable.order_open);
			// setCompoundDrawables draws with the drawable's existing bounds, so they are set to
			// its minimum size before it is attached.
			layer.setBounds(0, 0, layer.getMinimumWidth(), layer.getMinimumHeight());
			holder.order_showstate.setCompoundDrawables(null, null, layer, null);
		}else{
			//设置 holder.order_showstate 收起时的样式图片
			Drawable layer=context.getResources().getDrawable(R.drawable.order_close);
			layer.setBounds(0, 0, layer.getMinimumWidth(), layer.getMinimumHeight());
			holder.order_showstate.setCompoundDrawables(null, null, layer, null);
		}
		//打印标志的显示
		if(list.get(position).getPrint().equals("1"))
			holder.btn_print_order.setVisibility(View.GONE);
		else if(list.get(position).getPrint().equals("0"))
			holder.btn_print_order.setVisibility(View.VISIBLE);
		//设置 order_showstate 的响应事件
		holder.order_showstate.setOnClickListener(new MyOnClickListener(position,isExpanded));
		// The print button was hidden above for print flag "1" and shown for "0", and any other
		// value leaves the layout's visibility; getPrint() must be non-null, since equals is
		// called on it. A click passes the clicked view and this position to printOrder.
		holder.btn_print_order.setOnClickListener(new MyOnClickListener(position,isExpanded));
		holder.order_no.setText(list.get(position).getOrderNo());
		holder.order_store.setText(list.get(position).getSiteName());
		// getStartDate must hold a numeric string; it is parsed to a long and formatted as
		// yyyy-MM-dd HH:mm:ss, and a non-numeric value throws NumberFormatException.
		holder.order_date.setText(CommonUtils.time2DataFormat(Long.parseLong(list.get(position).getStartDate()), "yyyy-MM-dd HH:mm:ss"));
		holder.order_price.setText(CommonUtils.Long2String(list.get(position).getRealprice())+"元");
		return convertView;
	}
	
	class GroupHolder{
		public TextView order_date,order_no,order_price,order_store,order_showstate;
		public Button btn_print_order ;
	}
	
	class ChildHolder{
		TextView child_pos,goods_cuxiao,goods_name,goods_num,goods_originalcost,goods_totalcost;
	}
	
	public interface OrderInfoAdapterListener{
		
		//打印订单
		void printOrder(View view, int groupPosition) ;
		
		//点击展开或收起订单
		void onExpand(int groupPosition, boolean isExpanded);
	}
	
	/**
	 * 设置页面布局点击事件监听器
	 **/
	class MyOnClickListener implements View.OnClickListener {
		
		int position;
		boolean isExpanded;

		public MyOnClickListener(int position,boolean isExpanded) {
			this.position=position;
			this.isExpanded=isExpanded;
		}

		@Override
		public void onClick(View v) {
			// Routes by view id; ids other than the print button and the indicator are ignored.
			if (v.getId() == R.id.btn_printorder) {
				adapterListener.printOrder(v, position);
			}else if (v.getId() == R.id.order_showstate) {
				adapterListener.onExpand(position, isExpanded);
			}
		}
	}
	

}
