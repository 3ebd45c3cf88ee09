/*
 * Shows a paged, pull-to-refresh list of the logged-in member's orders, requested with state "1"
 * and print "0", and handles the row actions the adapter reports back. onCreateView inflates one
 * root view and reuses it, and initUI wires the pull listeners to sendRequest. sendRequest posts
 * the paging parameters, parses the JSON reply into OrderEntity objects with nested
 * OrderInfoEntity, SJYHEntity and CXEntity items, and fills the list that OrderAdapter renders.
 * The field pageIndex is shared by both pull directions and the request callbacks. Cancelling goes
 * through a confirmation dialog, then a separate POST that removes the row on success.
 */
package com.soldavan.soukuai.center.order.fragement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.soldavan.soukuai.MyApplication;
import com.soldavan.soukuai.R;
import com.soldavan.soukuai.cart.entity.CXEntity;
import com.soldavan.soukuai.cart.entity.OrderEntity;
import com.soldavan.soukuai.cart.entity.OrderInfoEntity;
import com.soldavan.soukuai.cart.entity.SJYHEntity;
import com.soldavan.soukuai.center.order.PrintOrderActivity;
import com.soldavan.soukuai.center.order.adapter.OrderAdapter;
import com.soldavan.soukuai.dao.UserHelper;
import com.soldavan.soukuai.home.ScanActivity;
import com.soldavan.soukuai.user.entity.UserEntity;
import com.soldavan.soukuai.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OrderAdapter.OrderAdapterListener so the adapter can report cancel, pay, print,
 * expand and scan actions, each with the row index into list.
 */
public class WeidayinOrderFragement extends OrderBaseFragment implements OrderAdapter.OrderAdapterListener{
	
	/**
	 * Kept across view re-creation, so the layout is inflated and initUI runs only once per
	 * fragment instance.
	 */
	private View rootView;
	private PullToRefreshExpandableListView mPullRefreshListView; 
	/**
	 * The same instance is handed to OrderAdapter and is never replaced, so every clear, add or
	 * remove here shows up after notifyDataSetChanged.
	 */
	private List<OrderEntity> list;
	private OrderAdapter adapter;
	private UserEntity user;
	
	/**
	 * Page number sent with each list request. Pull-down sets it to 1, pull-up adds 1, a failed
	 * request steps it back, and onResume sets it to 0.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Read again on every view creation so a login or logout since the last one is seen; the
		// result may be null.
		user = UserHelper.getInstance(getActivity()).getLoginedUser();
		
		// A reused view may still be attached to its previous container, and Android throws if a
		// view with a parent is added again, so it is detached first.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			// attachToRoot is false because the fragment machinery attaches the returned view
			// itself.
			rootView = inflater.inflate(R.layout.ft_order_weidayin, container,
					false);
			initUI(rootView);
		}
		return rootView;
	}
	
	private void initUI(View view){
		mPullRefreshListView = (PullToRefreshExpandableListView) view.findViewById(R.id.orderlistview);
		// A null group indicator removes the default expand arrow from the groups.
		mPullRefreshListView.getRefreshableView().setGroupIndicator(null);
		list = new ArrayList<OrderEntity>();
		adapter = new OrderAdapter(getActivity(),list,this);
		
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ExpandableListView> refreshView) {
				// With no logged-in user there is no mobile number to send, so pull-down does
				// nothing.
				if (user == null) {
					return;
				}
				// Starting over at page 1 also makes the success callback clear the list before it
				// adds the new rows.
				pageIndex = 1;
				// The null site id is accepted by sendRequest but is never put into the request
				// parameters.
				sendRequest(user.getMobile(), null, "1", "0",refreshView.getCurrentMode());
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ExpandableListView> refreshView) {
				// Moves to the next page. If the request fails, onFailure steps back so the next
				// pull-up asks for the same page again.
				pageIndex = pageIndex + 1;
				sendRequest(user.getMobile(), null, "1", "0",refreshView.getCurrentMode());
			}
		});
	}
	
	@Override
	public void load() {
		super.load();
		// Refreshes the cached user and sends the user to login when nobody is logged in.
		user = UserHelper.getInstance(getActivity()).getLoginedUser();
		if(user == null){
			this.skip2LoginActivity();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		pageIndex = 0;
		// Switches the list into its refreshing state each time the fragment becomes visible.
		mPullRefreshListView.setRefreshing(true);
	}
	
	/**
	 * Posts one page request. The mode is the pull direction that triggered it and decides, with
	 * pageIndex, whether the reply replaces the rows or is appended to them.
	 */
	public void sendRequest(String mobile,String sitId,String orderState,String print,final PullToRefreshBase.Mode mode){
		AjaxParams params = new AjaxParams();
		params.put("pageIndex",String.valueOf(pageIndex));
		params.put("pageSize",String.valueOf(pageSize));
		params.put("mobile",mobile);
		params.put("state",orderState);
		params.put("print",print);
		
		MyApplication.finalHttp.post("https://www.app-server.example/sugou/front/memberOrder/orders_version_1", params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Undoes a pull-up increment: a failure at page 3 leaves pageIndex at 2. Values of
				// 1 or below are left as they are.
				if (pageIndex > 1) {
					pageIndex--;
				}
				// Stops the refresh spinner before the detach check, so it ends even when no
				// dialog can be shown.
				mPullRefreshListView.onRefreshComplete();
				// After the fragment is detached getActivity is null, and getResources would
				// throw, so the error dialog is skipped.
				if (getActivity() == null) {
					return;
				}
				Utils.showCommonDialog(getActivity(), (String) getResources().getText(R.string.neterror));
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					String result = t.toString();
			    	// An empty body is reported as a network error; the finally block still ends
			    	// the refresh.
			    	if(result.equals("")){
			    		Utils.showCommonDialog(getActivity(), (String) getResources().getText(R.string.neterror));
			    		return;
			    	}
					// Pull-down or page 1 discards the old rows before parsing, so the new page
					// replaces them. A pull-up to page 2 has mode PULL_FROM_END and pageIndex 2,
					// so its rows are appended. The clear runs before the status is checked.
					if(mode.equals(PullToRefreshBase.Mode.PULL_FROM_START) || pageIndex == 1){
						list.clear();
					}
			    	JSONObject jsonObject = new JSONObject(result);
			    	int stausCode = jsonObject.optInt("statusCode");
			    	String status = jsonObject.optString("status");
			    	String message = jsonObject.optString("message");
			    	// Rows are added only for a "success" status.
			    	if(status != null && status.equals("success")){
			    		JSONArray array = jsonObject.optJSONArray("data");
			    		if(array != null){
			    			for (int i=0;i<array.length();i++) {
			    				JSONObject object = array.optJSONObject(i);
			    				// Null array entries are skipped. optString yields an empty string
			    				// for missing keys, so absent fields become "" and not null.
			    				if(object != null){
			    					String frameTableAlias = object.optString("frameTableAlias");
			    					String id = object.optString("id");
			    					String siteId = object.optString("siteId");
			    					String siteName = object.optString("siteName");
			    					String memberId = object.optString("memberId");
			    					String thirdPartId = object.optString("thirdPartId");
			    					String userName = object.optString("userName");
			    					String num = object.optString("num");
			    					String totalprice = object.optString("totalprice");
			    					String rebate = object.optString("rebate");
			    					String realprice = object.optString("realprice");
			    					String paidprice = object.optString("paidprice");
			    					String rates = object.optString("rates");
			    					String postage = object.optString("postage");
			    					String jifen = object.optString("jifen");
			    					String receiver = object.optString("receiver");
			    					String phone = object.optString("phone");
			    					String address = object.optString("address");
			    					String startDate = object.optString("startDate");
			    					String endDate = object.optString("endDate");
			    					String state = object.optString("state");
			    					String fukuanType = object.optString("fukuanType");
			    					String fukuanId = object.optString("fukuanId");
			    					String description = object.optString("description");
			    					String expressNo = object.optString("expressNo");
			    					String wuliuId = object.optString("wuliuId");
			    					String wuliuName = object.optString("wuliuName");
			    					String transactionId = object.optString("transactionId");
			    					String yhqId = object.optString("yhqId");
			    					String querenDate = object.optString("querenDate");
			    					String orderNo = object.optString("orderNo");
			    					String jinbimoney = object.optString("jinbimoney");
			    					String jinbi = object.optString("jinbi");
			    					String stockId = object.optString("stockId");
			    					String recommendId = object.optString("recommendId");
			    					String osType = object.optString("osType");
			    					String print = object.optString("print");
			    					String orderType = object.optString("orderType");
			    					String sdate = object.optString("sdate");
			    					String edate = object.optString("edate");
			    					String stateString = object.optString("stateString");
			    					String giveCounpId = object.optString("giveCounpId");
			    					String giveMoney = object.optString("giveMoney");
			    					String isEvaluation = object.optString("isEvaluation");
			    					String ip = object.optString("ip");
			    					
			    					// Line items of the order. When "orderinfos" is absent,
			    					// infoList stays empty and the entity gets no items.
			    					JSONArray infoArray = object.optJSONArray("orderinfos");
			    					List<OrderInfoEntity> infoList = new ArrayList<OrderInfoEntity>();
			    					if(infoArray != null){
			    						for (int j=0;j<infoArray.length();j++) {
			    							JSONObject infoObject = infoArray.optJSONObject(j);
			    							String infoObject_frameTableAlias = infoObject.optString("frameTableAlias");
			    							String infoObject_id = infoObject.optString("id");
			    							String infoObject_orderNo = infoObject.optString("orderNo");
			    							String infoObject_productId = infoObject.optString("productId");
			    							String infoObject_productName = infoObject.optString("productName");
			    							String infoObject_num = infoObject.optString("num");
			    							String infoObject_price = infoObject.optString("price");
			    							String infoObject_totalprice = infoObject.optString("totalprice");
			    							String infoObject_rebate = infoObject.optString("rebate");
			    							String infoObject_jifen = infoObject.optString("jifen");
			    							String infoObject_jinbi = infoObject.optString("jinbi");
			    							String infoObject_properties = infoObject.optString("properties");
			    							String infoObject_huiyuanPrice = infoObject.optString("huiyuanPrice");
			    							String infoObject_info = infoObject.optString("info");
			    							String infoObject_pictureUrl = infoObject.optString("pictureUrl");
			    							String sp_price = infoObject.optString("sp_price");
			    							String sp_sum_price = infoObject.optString("sp_sum_price");
			    							String sp_favour_price = infoObject.optString("sp_favour_price");
			    							String sp_favour_name = infoObject.optString("sp_favour_name");
			    							String sp_price_name = infoObject.optString("sp_price_name");
			    							String ifth = infoObject.optString("ifth");
			    							
			    							OrderInfoEntity infoEntity = new OrderInfoEntity(infoObject_id,
			    									infoObject_orderNo,infoObject_productId,infoObject_productName,
			    									infoObject_num,infoObject_price,infoObject_totalprice,infoObject_rebate,
			    									infoObject_jifen,infoObject_jinbi,infoObject_properties,infoObject_huiyuanPrice,
			    									infoObject_info,infoObject_pictureUrl,infoObject_frameTableAlias,
			    									sp_price,sp_sum_price,sp_favour_price,sp_favour_name,sp_price_name,ifth);
			    							infoList.add(infoEntity);
			    						}
			    					}
			    					// The promotion summary is optional. Without "priceMap",
			    					// sjyhEntity stays null on the order.
			    					JSONObject priceObject = object.optJSONObject("priceMap");
			    					SJYHEntity sjyhEntity = null;
			    					if(priceObject != null){
			    						String cxSoKey = priceObject.optString("cxSoKey");
			    						String cxTitle = priceObject.optString("cxTitle");
			    						String zePrice = priceObject.optString("zePrice");
			    						String cxDesc = priceObject.optString("cxDesc");
			    						String cxGroup = priceObject.optString("cxGroup");
			    						String cxSoValue = priceObject.optString("cxSoValue");
			    						String yfPrice = priceObject.optString("yfPrice");
			    						String cxIfValue = priceObject.optString("cxIfValue");
			    						
			    						// Each promotion condition in "cxMaps" becomes a CXEntity
			    						// in the summary's list.
			    						JSONArray cxArray = priceObject.optJSONArray("cxMaps");
			    						List<CXEntity> cxList = new ArrayList<CXEntity>();
			    						if(cxArray != null){
			    							for (int s=0;s<cxArray.length();s++) {
			    								JSONObject cxObject = cxArray.optJSONObject(s);
			    								String cxConDesc = cxObject.optString("cxConDesc");
			    								String cxConSoValue = cxObject.optString("cxConSoValue");
			    								String cxConIfValue = cxObject.optString("cxConIfValue");
			    								String cxConTitle = cxObject.optString("cxConTitle");
			    								CXEntity cxEntity = new CXEntity(cxConDesc,cxConSoValue,cxConIfValue,cxConTitle);
			    								cxList.add(cxEntity);
			    							}
			    						}
			    						sjyhEntity = new SJYHEntity(cxSoKey,cxTitle,zePrice,cxDesc,cxGroup,cxSoValue,yfPrice,cxIfValue,cxList);
			    					}
			    					OrderEntity entity = new OrderEntity(frameTableAlias, id, siteId, siteName, memberId,
			    								thirdPartId, userName, num, totalprice, rebate, realprice, paidprice,
												rates, postage, jifen, receiver, phone, address, startDate, endDate,
												state, fukuanType, fukuanId, description, expressNo, wuliuId,
												wuliuName, transactionId, yhqId, querenDate, orderNo, jinbimoney, jinbi,
												stockId, recommendId, osType, print, orderType, infoList, sdate, edate,
												stateString, giveCounpId, giveMoney, isEvaluation, ip);
			    					// The promotion summary is set after construction because the
			    					// OrderEntity constructor takes no such argument.
			    					entity.setSjyhEntity(sjyhEntity);
			    					list.add(entity);
			    				}
			    			}
			    		}
			    		
			    		JSONObject mapObject = jsonObject.optJSONObject("map");
			    		if(mapObject != null){
			    			int notPay = mapObject.optInt("notPay");
			    			int notPrint = mapObject.optInt("notPrint");
			    		}
			    		// A 1-pixel divider is drawn only when there are rows, so an empty list
			    		// shows no stray lines.
			    		if(list.size() > 0){
			    			mPullRefreshListView.getRefreshableView().setDivider(new ColorDrawable(getResources().getColor(R.color.cart_line_bg)));
			        	    mPullRefreshListView.getRefreshableView().setDividerHeight(1);
			    		}else{
			    			mPullRefreshListView.getRefreshableView().setDivider(new ColorDrawable(Color.TRANSPARENT));
			        	    mPullRefreshListView.getRefreshableView().setDividerHeight(0);
			    		}
			    		// The adapter is attached while the list holds at most one page. For
			    		// example, 10 rows after a first load attach it, while 20 rows after a
			    		// pull-up keep the existing adapter and only notify it.
			    		if(list.size() <= pageSize){
			    			mPullRefreshListView.getRefreshableView().setAdapter(adapter);
			    		}
			    		adapter.notifyDataSetChanged();
			    	}else if(status != null && status.equals("error")){
			    		
			    	}else if(status != null && status.equals("warning")){
			    		
			    	}else if(status != null && status.equals("notLogin")){
			    		skip2LoginActivity();
			    	}
				} catch (Exception e) {
					e.printStackTrace();
					adapter.notifyDataSetChanged();
					onFailure(e, 0, e.toString());
				}finally{
					// Runs on every path, including the early return for an empty body, so the
					// refresh indicator always stops.
					mPullRefreshListView.onRefreshComplete();
				}
			}
		});
	}

	@Override
	public void cancelOrder(int position,int orderFlag) {
		// Asks for confirmation before anything is sent; the orderFlag is passed through to the
		// cancel request unchanged.
		cancelOrderDialog(position,orderFlag);
	}

	@Override
	public void payOrder(int position) {
	}
	
	@Override
	public void printOrder(int position) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), PrintOrderActivity.class);
		// The whole OrderEntity at this row goes to PrintOrderActivity as an intent extra,
		// together with the flag that marks the print-order entry point.
		intent.putExtra("entity", list.get(position));
		intent.putExtra("flag", PrintOrderActivity.FROM_PRINTORDER_FLAG);
		startActivity(intent);
	}
	
	@Override
	public void onExpand(int position,boolean isExpanded) {
		// Toggles the group: an expanded one is collapsed, otherwise it is expanded and the list
		// view's content is scrolled to a 50-pixel vertical offset.
		if(isExpanded){
			mPullRefreshListView.getRefreshableView().collapseGroup(position);
		}else{
			mPullRefreshListView.getRefreshableView().expandGroup(position);
			mPullRefreshListView.getRefreshableView().scrollTo(0, 50); 
		}
	}
	
	/**
	 * 弹出确认框，确认后取消订单
	 * @param position
	 * @param orderFlag
	 */
	public void cancelOrderDialog(final int position,final int orderFlag){
		// The dialog cannot be dismissed by back or outside touch, so only the two buttons close
		// it.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("确认取消订单吗？")
		       .setCancelable(false)
		       .setPositiveButton("确认", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   // The order number is read from the list when the user confirms, using the
		        	   // index captured when the dialog was opened.
		        	   sendCancelOrderRequest(list.get(position).getOrderNo(),position,orderFlag);
		           }
		       })
		       .setNegativeButton("取消", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public void sendCancelOrderRequest(String orderNo,final int position,final int orderFlag){
		// The loading dialog stays up until onFailure or the finally block in onSuccess dismisses
		// it.
		showLoadingDialog();
		AjaxParams params = new AjaxParams();
		params.put("orderNo",orderNo);
		params.put("orderFlag",String.valueOf(orderFlag));
		MyApplication.finalHttp.post("https://www.app-server.example/sugou/front/memberOrder/cancelOrder", params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissLoadingDialog();
				if (getActivity() == null) {
					return;
				}
				Utils.showCommonDialog(getActivity(), (String) getResources().getText(R.string.neterror));
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					String result = t.toString();
			    	if(result.equals("")){
			    		Utils.showCommonDialog(getActivity(), (String) getResources().getText(R.string.neterror));
			    		return;
			    	}
			    	JSONObject jsonObject = new JSONObject(result);
			    	int stausCode = jsonObject.optInt("statusCode");
			    	String status = jsonObject.optString("status");
			    	String message = jsonObject.optString("message");
			    	if(status != null && status.equals("success")){
			    		Toast.makeText(getActivity(), message + "", Toast.LENGTH_SHORT).show();
			    		// The row is removed locally at the captured index without reloading the
			    		// page, and pageIndex is left unchanged.
			    		list.remove(position);
			    		// When the last row is removed the divider is hidden, matching the
			    		// empty-list case in sendRequest.
			    		if(list.size() == 0){
			    			mPullRefreshListView.getRefreshableView().setDivider(new ColorDrawable(Color.TRANSPARENT));
			        	    mPullRefreshListView.getRefreshableView().setDividerHeight(0);
			    		}
			    		adapter.notifyDataSetChanged();
			    	}else if(status != null && status.equals("error")){
			    		Toast.makeText(getActivity(), message + "", Toast.LENGTH_SHORT).show();
			    	}else if(status != null && status.equals("warning")){
			    		Toast.makeText(getActivity(), message + "", Toast.LENGTH_SHORT).show();
			    	}else if(status != null && status.equals("notLogin")){
			    		Toast.makeText(getActivity(), message + "", Toast.LENGTH_SHORT).show();
			    	}else{
			    		Toast.makeText(getActivity(), "未知错误", Toast.LENGTH_SHORT).show();
			    	}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					dismissLoadingDialog();
				}
			}
		});
	}
	
	@Override
	public void scanGoods() {
		// Scanning needs a selected store. Without one a toast explains this and ScanActivity is
		// not opened.
		if(MyApplication.getSelectedStore() == null){
			Toast.makeText(getActivity(), "亲！检测到超市后才可使用扫一扫", Toast.LENGTH_LONG).show();
		}else{
			Intent intent = new Intent();
			intent.putExtra("flag",ScanActivity.FROM_SCANCODE_FLAG);
			intent.setClass(getActivity(), ScanActivity.class);
			startActivity(intent);
		}
	}
}
