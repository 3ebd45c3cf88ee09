/*
 * Feeds an ExpandableListView with orders: each OrderEntity in list becomes a group row, and each
 * of its order-info entries becomes a child row. getGroupView picks one of three header layouts
 * from the order's state and print flag. An empty or null list instead yields one group, drawn as
 * a tips view, with no children. Header buttons and the expand indicator get a MyOnClickListener
 * that captures the group position and expanded state at bind time. On click, it routes by view id
 * to the OrderAdapterListener given to the constructor. The list is held by reference, not copied,
 * and is read on every callback.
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

public class OrderAdapter extends BaseExpandableListAdapter{
	
	public LayoutInflater inflater;
	public List<OrderEntity> list;
	public Context context;
	/**
	 * Target of every click routed by MyOnClickListener; onClick calls it without a null check, so
	 * the constructor must receive a non-null listener.
	 */
	private OrderAdapterListener adapterListener;
	
	public OrderAdapter(Context context,List<OrderEntity> list,OrderAdapterListener adapterListener) {
		this.context=context;
		this.list=list;
		inflater=LayoutInflater.from(context);
		this.adapterListener = adapterListener ;
	}
    
	/**
	 * 常规代码的覆写
	 * 1.子元素和头元素的数量和对应位置的获取,也就是头元素和子元素的位置下标的最大值获取
	 * */
	@Override
	public int getGroupCount() {
		// Returns 1 rather than 0 for a null or empty list so the view still has one group for
		// getGroupView to turn into the tips view; an empty list gives one group with zero
		// children, and three orders give three groups.
		if (list==null||list.size()<=0)
			return 1;
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The empty-list test comes first, so list.get is never reached for the lone tips group;
		// orders whose info list is null also report zero children.
		if (list==null||list.size()<=0||list.get(groupPosition).getOrderinfos()==null)
			return 0;
		return list.get(groupPosition).getOrderinfos().size();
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
		// Every group and child reports id 0, so ids cannot tell rows apart, which matches
		// hasStableIds returning false.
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

	/**
	 * 主体代码的覆写
	 * 1.根据订单的的不同状态,去加载不同的布局(头元素)
	 * */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Mirrors getGroupCount: the single group reported for an empty or null list is rendered
		// as the tips view.
		if (list==null || list.size()==0) {
			convertView=bindTipsView(convertView,parent);
		}
		else {
			OrderEntity entity = list.get(groupPosition);
			// State "1" splits on the print flag: printed orders use the completed layout and
			// unprinted ones the layout with the print button. States "7", "8", "9" and any other
			// share the completed layout, and "0" gets the cancel and pay buttons. getState and getPrint
			// must be non-null, since equals is called on them.
			if (entity.getState().equals("1")) {
				if (entity.getPrint().equals("1")) {//已打印
					convertView = bindCompletedOrderData(convertView,
							isExpanded, groupPosition,entity.getStateString());
				} else if (entity.getPrint().equals("0")) {//代表还未打印
					convertView = bindWeidayinOrderData(convertView, isExpanded,
							groupPosition,entity.getStateString());
				}
			}
			else if (entity.getState().equals("0")) {//等待付款状态
				convertView = bindWeifukuanOrderData(convertView, isExpanded,
						groupPosition,entity.getStateString());
			}
			else if (entity.getState().equals("7")) {
				convertView = bindCompletedOrderData(convertView, isExpanded,
						groupPosition,entity.getStateString());
			}
			else if (entity.getState().equals("8")) {
				convertView = bindCompletedOrderData(convertView, isExpanded,
						groupPosition,entity.getStateString());
			}
			else if (entity.getState().equals("9")) {
				convertView = bindCompletedOrderData(convertView, isExpanded,
						groupPosition,entity.getStateString());
			}
			else
				convertView = bindCompletedOrderData(convertView, isExpanded,
						groupPosition,entity.getStateString());
		}
		return convertView;
	}
	
	/**
	 * 子元素布局
	 * 1.加载配置各子布局
	 * 2.获取子项数据,配置布局
	 * */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A recycled convertView already carries its ChildHolder as its tag, so findViewById runs
		// only when a row is first inflated.
		ChildHolder orderHolder;
		//优化listview的标准化写法
		if(convertView==null){
			//viewholder与convertView关联
			orderHolder=new ChildHolder();
			//加载配置各子数据布局
			convertView = inflater.inflate(R.layout.layout_order_child, null);
			orderHolder.child_pos=(TextView)convertView.findViewById(R.id.child_pos);
			orderHolder.goods_cuxiao=(TextView) convertView.findViewById(R.id.goods_cuxiao);
			orderHolder.goods_name=(TextView) convertView.findViewById(R.id.goods_name);
			orderHolder.goods_num=(TextView) convertView.findViewById(R.id.goods_num);
			orderHolder.goods_originalcost=(TextView) convertView.findViewById(R.id.goods_originalcost);
			orderHolder.goods_totalcost=(TextView) convertView.findViewById(R.id.goods_totalcost);
			//子订单显示的销售价格名字
			orderHolder.tv_sprice_name = (TextView) convertView.findViewById(R.id.tv_sprice_name);
			orderHolder.goods_tuihuo=(TextView) convertView.findViewById(R.id.goods_tuihuo);
			//设置标签
			convertView.setTag(orderHolder);
		}
		else{
			orderHolder=(ChildHolder) convertView.getTag();
		}
		
		//获取子订单项数据集合
		OrderInfoEntity entity=list.get(groupPosition).getOrderinfos().get(childPosition);
		// Row numbers are 1-based: childPosition 0 shows "1", childPosition 4 shows "5".
		orderHolder.child_pos.setText(String.valueOf(childPosition+1));
		orderHolder.goods_name.setText(entity.getProductName());
		// Quantity is prefixed with "X", so a num of 3 shows "X3".
		orderHolder.goods_num.setText("X"+entity.getNum());
		// Unit price and line total are both formatted by CommonUtils.Long2String and suffixed
		// with " 元".
		orderHolder.goods_originalcost.setText(CommonUtils.Long2String(entity.getSp_price())+" 元");
		orderHolder.goods_totalcost.setText(CommonUtils.Long2String(entity.getSp_sum_price())+" 元");
		// The promotion label is shown only when the name is non-null, non-empty and not the
		// literal text "null"; otherwise INVISIBLE hides it but keeps its space in the layout.
		if(entity.getSp_favour_name()!=null&&!entity.getSp_favour_name().equals("null")&&!entity.getSp_favour_name().equals("")){
			orderHolder.goods_cuxiao.setVisibility(View.VISIBLE);
			orderHolder.goods_cuxiao.setText(entity.getSp_favour_name());
		}
		else{
			orderHolder.goods_cuxiao.setVisibility(View.INVISIBLE);
		}
		// The price-type label is followed by a full-width colon, e.g. a name "会员价" shows "会员价：".
		orderHolder.tv_sprice_name.setText(entity.getSp_price_name()+"：");
		//根据ifth字段显示退货标签
		if (entity.getIfth()!=null&&entity.getIfth().equals("1")) {
			// Both branches set visibility, so a recycled row never keeps the return tag of the
			// item it showed before; GONE also removes the tag's space.
			orderHolder.goods_tuihuo.setVisibility(View.VISIBLE);
		}else{
			orderHolder.goods_tuihuo.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 子数据是否可选中 
	 * */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * 订单状态为 "已完成"
	 * 1.初始化拓展项 view 的布局
	 * 2.找到订单数据展示需要的序列控件
	 * 3.设置订单数据状态
	 * 4.配置订单的基本信息
	 * 
	 * */
	public View bindCompletedOrderData(View convertView, boolean isExpanded,
			int position,String orderState) {
		// Each call builds a new GroupHolder and inflates a fresh layout, replacing the passed
		// convertView instead of reusing it; the tag is set, but nothing in this class reads it
		// back.
		OrderAdapter.GroupHolder holder = new GroupHolder();
		convertView = inflater.inflate(R.layout.layout_order_completed_item, null);
		holder.order_date=(TextView) convertView.findViewById(R.id.order_date);
		holder.order_no=(TextView) convertView.findViewById(R.id.order_no);
		holder.order_price=(TextView) convertView.findViewById(R.id.order_price);
		holder.order_state=(TextView) convertView.findViewById(R.id.order_state);
		holder.order_store=(TextView) convertView.findViewById(R.id.order_store);
		holder.order_showstate=(TextView) convertView.findViewById(R.id.order_showstate);
		
		holder.order_cancel=(Button) convertView.findViewById(R.id.order_cancel);
		
		convertView.setTag(holder);
		
		// isExpanded picks the indicator icon: order_open while the group is expanded, order_close
		// while it is collapsed.
		if (isExpanded) {
			//设置 holder.order_showstate 展开时的样式图片
			Drawable layer=context.getResources().getDrawable(R.drawable.order_open);
			// setCompoundDrawables draws with the drawable's current bounds, so the bounds are set
			// to its minimum size first; a drawable's bounds start empty, and the icon would
			// otherwise not show.
			layer.setBounds(0, 0, layer.getMinimumWidth(), layer.getMinimumHeight());
			holder.order_showstate.setCompoundDrawables(null, null, layer, null);
		}else{
			//设置 holder.order_showstate 收起时的样式图片
			Drawable layer=context.getResources().getDrawable(R.drawable.order_close);
			layer.setBounds(0, 0, layer.getMinimumWidth(), layer.getMinimumHeight());
			holder.order_showstate.setCompoundDrawables(null, null, layer, null);
		}
		//设置 order_showstate 的响应事件
		holder.order_showstate.setOnClickListener(new MyOnClickListener(position,isExpanded));
		// orderFlag 0 marks this cancel as coming from the completed layout, and cancelOrder
		// receives it along with the position.
		holder.order_cancel.setOnClickListener(new MyOnClickListener(position,isExpanded,0));
		holder.order_no.setText(list.get(position).getOrderNo());
		holder.order_state.setText(orderState);
		holder.order_store.setText(list.get(position).getSiteName());
		// getStartDate must be a numeric string; it is parsed to a long and formatted as
		// yyyy-MM-dd HH:mm:ss, so a non-numeric value throws NumberFormatException.
		holder.order_date.setText(CommonUtils.time2DataFormat(Long.parseLong(list.get(position).getStartDate()), "yyyy-MM-dd HH:mm:ss"));
		holder.order_price.setText(CommonUtils.Long2String(list.get(position).getRealprice())+"元");
		return convertView;
	}
	
	/**
	 * 订单状态为 "未打印"
	 * 1.初始化拓展项 view 的布局
	 * 2.找到订单数据展示需要的序列控件
	 * 3.设置订单数据状态(打印)
	 * 4.配置订单的基本信息
	 * 
	 * */
	public View bindWeidayinOrderData(View convertView, boolean isExpanded,
			int position,String orderState) {
		OrderAdapter.GroupHolder holder = new GroupHolder();
		convertView = inflater.inflate(R.layout.layout_order_weidayin_item, null);
		holder.order_date=(TextView) convertView.findViewById(R.id.order_date);
		holder.order_no=(TextView) convertView.findViewById(R.id.order_no);
		holder.order_price=(TextView) convertView.findViewById(R.id.order_price);
		holder.order_state=(TextView) convertView.findViewById(R.id.order_state);
		holder.order_store=(TextView) convertView.findViewById(R.id.order_store);
		holder.order_showstate=(TextView) convertView.findViewById(R.id.order_showstate);
		
		// order_scan is the print button; onClick maps its id to printOrder.
		holder.order_scan=(Button) convertView.findViewById(R.id.order_scan);
		
		convertView.setTag(holder);
		
		if (isExpanded) {
			//设置 holder.order_showstate 展开时的样式图片
			Drawable layer=context.getResources().getDrawable(R.drawable.order_open);
			layer.setBounds(0, 0, layer.getMinimumWidth(), layer.getMinimumHeight());
			holder.order_showstate.setCompoundDrawables(null, null, layer, null);
		}else{
			//设置 holder.order_showstate 收起时的样式图片
			Drawable layer=context.getResources().getDrawable(R.drawable.order_close);
			layer.setBounds(0, 0, layer.getMinimumWidth(), layer.getMinimumHeight());
			holder.order_showstate.setCompoundDrawables(null, null, layer, null);
		}
		//设置 order_showstate 的响应事件
		holder.order_showstate.setOnClickListener(new MyOnClickListener(position,isExpanded));
		// The two-argument listener leaves orderFlag at 0, which onClick reads only for cancel
		// clicks.
		holder.order_scan.setOnClickListener(new MyOnClickListener(position,isExpanded));
		
		holder.order_no.setText(list.get(position).getOrderNo());
		holder.order_state.setText(orderState);
		holder.order_store.setText(list.get(position).getSiteName());
		holder.order_date.setText(CommonUtils.time2DataFormat(Long.parseLong(list.get(position).getStartDate()), "yyyy-MM-dd HH:mm:ss"));
		holder.order_price.setText(CommonUtils.Long2String(list.get(position).getRealprice())+"元");
		// The print button is hidden when getIp() is "1"; any other value, including null, leaves
		// it at the visibility the layout declares.
		if(list.get(position).getIp()!=null&& list.get(position).getIp().equals("1")){
			holder.order_scan.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * 订单状态为 未付款
	 * 1.初始化拓展项 view 的布局
	 * 2.找到订单数据展示需要的序列控件
	 * 3.设置订单数据状态(取消订单,支付订单)
	 * 4.配置订单的基本信息
	 * 
	 * */
	public View bindWeifukuanOrderData(View convertView, boolean isExpanded,
			int position,String orderState) {
		OrderAdapter.GroupHolder holder = new GroupHolder();
		convertView = inflater.inflate(R.layout.layout_order_weifukuan_item, null);
		holder.order_date=(TextView) convertView.findViewById(R.id.order_date);
		holder.order_no=(TextView) convertView.findViewById(R.id.order_no);
		holder.order_price=(TextView) convertView.findViewById(R.id.order_price);
		holder.order_state=(TextView) convertView.findViewById(R.id.order_state);
		holder.order_store=(TextView) convertView.findViewById(R.id.order_store);
		holder.order_showstate=(TextView) convertView.findViewById(R.id.order_showstate);
		holder.order_cancel=(Button) convertView.findViewById(R.id.order_cancel);
		// order_pay is looked up only in this layout, so in the other header layouts the holder's
		// order_pay stays null.
		holder.order_pay=(Button) convertView.findViewById(R.id.order_pay);
		convertView.setTag(holder);
		
		if (isExpanded) {
			//设置 holder.order_showstate 展开时的样式图片
			Drawable layer=context.getResources().getDrawable(R.drawable.order_open);
			layer.setBounds(0, 0, layer.getMinimumWidth(), layer.getMinimumHeight());
			holder.order_showstate.setCompoundDrawables(null, null, layer, null);
		}else{
			//设置 holder.order_showstate 收起时的样式图片
			Drawable layer=context.getResources().getDrawable(R.drawable.order_close);
			layer.setBounds(0, 0, layer.getMinimumWidth(), layer.getMinimumHeight());
			holder.order_showstate.setCompoundDrawables(null, null, layer, null);
		}
		//设置 order_showstate 的响应事件
		holder.order_showstate.setOnClickListener(new MyOnClickListener(position,isExpanded));
		// orderFlag 1 tells cancelOrder the request came from an unpaid order.
		holder.order_cancel.setOnClickListener(new MyOnClickListener(position,isExpanded,1));
		// A click on order_pay reaches payOrder with this group's position.
		holder.order_pay.setOnClickListener(new MyOnClickListener(position,isExpanded));
		
		holder.order_no.setText(list.get(position).getOrderNo());
		holder.order_state.setText(orderState);
		holder.order_store.setText(list.get(position).getSiteName());
		holder.order_date.setText(CommonUtils.time2DataFormat(Long.parseLong(list.get(position).getStartDate()), "yyyy-MM-dd HH:mm:ss"));
		holder.order_price.setText(CommonUtils.Long2String(list.get(position).getRealprice())+"元");
		
		return convertView;
	}
	
	
	
	public  View bindTipsView(View convertView,ViewGroup parent){
		//加载tips提醒页面
		convertView=LayoutInflater.from(context).inflate(R.layout.layout_waitpayorder_tips, parent, false);
		//设置控件个监听事件
		convertView.findViewById(R.id.btn_2shopping).setOnClickListener(new MyOnClickListener(0,false));
		return convertView;
	}
	
	/**
	 * Header view references for all three header layouts; a field whose view a layout lacks stays
	 * null.
	 */
	class GroupHolder{
		
		public TextView order_date,order_no,order_price,
		                order_state,order_store,order_showstate,tv_sprice_name;
		//订单操作按钮
		public Button order_cancel,order_scan,order_pay;
		
	}
	
	class ChildHolder{
		
		/**
		 * child_pos        子订单项显示位置
		 * goods_cuxiao     商品的 促销名称显示
		 * goods_name       商品的 名字显示
		 * goods_num        商品的 数量显示
		 * goods_originalcost 商品的 单价
		 * goods_totalcost    商品的 总价
		 * tv_sprice_name     商品销售价格类型的名字
		 * goods_tuihuo       商品标签   退货商品
		 * */
		TextView child_pos,goods_cuxiao,goods_name,goods_num,goods_originalcost,goods_totalcost,goods_tuihuo,tv_sprice_name;
		
	}
	
	/**
	 * Receives every click from the header buttons and the tips page, each with the group position
	 * captured when the header was bound.
	 */
	public interface OrderAdapterListener{
		/**
		 * @param groupPosition 展开位置
		 * @param isExpanded    标识
		 * 点击展开或收起订单
		 * */
		void onExpand(int groupPosition, boolean isExpanded);
		
		
		/**
		 * @param groupPosition 
		 * 取消订单
		 * orderFlag : 订单标志 0 来自已完成订单布局 1 来自未付款订单布局
		 * 
		 * */
		void cancelOrder(int groupPosition,int orderFlag);
		
		/**
		 * @param groupPosition
		 * 点击打印订单
		 * 
		 * */
		void printOrder(int groupPosition);
		
		/**
		 * @param groupPosition
		 * 支付订单
		 * 
		 * */
		void payOrder(int groupPosition);
		
		
		/**
		 * 当订单列表为空时  点击提示页按钮
		 * 
		 * */
		void scanGoods();
	}
	
	/**
	 * 设置页面布局点击事件监听器
	 **/
	class MyOnClickListener implements View.OnClickListener {
		
		/**
		 * Group index captured at bind time and passed back unchanged to the listener.
		 */
		int position;
		/**
		 * Expanded state at the moment the header was bound, which onExpand uses to decide whether
		 * to expand or collapse the group.
		 */
		boolean isExpanded;
		int orderFlag;

		public MyOnClickListener(int position,boolean isExpanded) {
			this.position=position;
			this.isExpanded=isExpanded;
		}
		public MyOnClickListener(int position,boolean isExpanded,int orderFlag) {
			this.position=position;
			this.isExpanded=isExpanded;
			this.orderFlag=orderFlag;
		}

		@Override
		public void onClick(View v) {
			// Routes by the clicked view's id; a view whose id matches none of these is ignored.
			if (v.getId() == R.id.order_cancel) {
				adapterListener.cancelOrder(position,orderFlag);
			}else if (v.getId() == R.id.order_showstate) {
				adapterListener.onExpand(position, isExpanded);
			}else if (v.getId() == R.id.order_scan) {
				adapterListener.printOrder(position);
			}else if (v.getId() == R.id.order_pay) {
				adapterListener.payOrder(position);
			}else if(v.getId() == R.id.btn_2shopping){
				adapterListener.scanGoods();
			}
		}
	}

}
