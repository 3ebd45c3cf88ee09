/*
 * Shows a paid order and offers to print it. onCreate reads the order id and an optional coupon
 * entity from the intent and, on a fresh start, adds a coupon fragment; every onResume posts the
 * order id to the server. The success callback parses the JSON reply field by field into an
 * OrderEntity with its OrderInfoEntity lines, stores it in orderEntity and calls showData to fill
 * the views. The print button hands orderEntity to PrintOrderActivity, so it carries whatever the
 * latest reply produced, or null before any reply has been parsed.
 */
package com.soldavan.soukuai.cart;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldavan.soukuai.BaseActivity;
import com.soldavan.soukuai.R;
import com.soldavan.soukuai.cart.adapter.PaySuccessAdapter;
import com.soldavan.soukuai.cart.entity.GiveCouponEntity;
import com.soldavan.soukuai.cart.entity.OrderEntity;
import com.soldavan.soukuai.cart.entity.OrderInfoEntity;
import com.soldavan.soukuai.center.order.PrintOrderActivity;
import com.soldavan.soukuai.utils.CommonUtils;
import com.soldavan.soukuai.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 
 * @function 支付成功界面
 */
public class PaySucessActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Coupon data from the intent; when it is null no coupon fragment is added.
	 */
	private GiveCouponEntity giveCouponEntity;
	private ListView productListView;
	/**
	 * Set only by the reply parser in sendOrderInfoRequest, and read by showData and the print
	 * button.
	 */
	private OrderEntity orderEntity;
	private TextView order_store, order_date, tv_orderno, tv_orderneedpay;
	/**
	 * Shown or hidden from the order's print flag in showData.
	 */
	private LinearLayout print_layout;
	private Button btn_scan;
	/**
	 * Read once from the intent and sent with each request made in onResume.
	 */
	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it exists when the base class's onCreate
		// runs.
		setContentView(R.layout.activity_paysuccess);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderId");
		giveCouponEntity=(GiveCouponEntity) intent.getSerializableExtra("giveCouponEntity");
		initUI();
		// A recreated screen gets its coupon fragment back from the fragment manager.
		if (savedInstanceState == null) {
			addGiveCoupon();
		}
	}
	private void initUI() {
		setTitleName(R.string.paysuccess);
		print_layout=(LinearLayout) findViewById(R.id.print_layout);
		order_store = (TextView) findViewById(R.id.order_store);
		order_date = (TextView) findViewById(R.id.order_date);
		tv_orderno = (TextView) findViewById(R.id.tv_orderno);
		tv_orderneedpay = (TextView) findViewById(R.id.tv_orderneedpay);
		productListView = (ListView) findViewById(R.id.product_listview);
		btn_scan = (Button) findViewById(R.id.btn_scan);
		btn_scan.setOnClickListener(this);
	}
	
	/**
	 * Adds the coupon fragment without a container view, under the tag "giveCouponFragment", with
	 * the entity passed as its argument.
	 */
	public void addGiveCoupon(){
		if(giveCouponEntity!=null){
			GiveCouponFragment giveCouponFragment=new GiveCouponFragment();
			Bundle bundle=new Bundle();
			bundle.putSerializable("giveCouponEntity", giveCouponEntity);
			giveCouponFragment.setArguments(bundle);
			FragmentManager fragmentManager = this.getSupportFragmentManager();  
	        FragmentTransaction transaction = fragmentManager.beginTransaction();  
	        transaction.add(giveCouponFragment, "giveCouponFragment");
	        // commitAllowingStateLoss lets the transaction go through even after the activity
	        // state was saved, in which case the change can be lost on restore.
	        transaction.commitAllowingStateLoss();
		}
		
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_scan) {
			//添加打印接口
			v.setEnabled(false);
			Intent intent = new Intent();
			intent.setClass(this, PrintOrderActivity.class);
			intent.putExtra("entity", orderEntity);
			intent.putExtra("flag", PrintOrderActivity.FROM_PRINTORDER_FLAG);
			startActivity(intent);
			v.setEnabled(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A request is sent on every resume, including the return from the print screen, so the
		// shown order is refreshed each time.
		sendOrderInfoRequest(orderId);
	}

	public void showData() {
		// Does nothing until a reply has been parsed into orderEntity.
		if (orderEntity != null) {
			PaySuccessAdapter adapter = new PaySuccessAdapter(this,
					orderEntity.getOrderinfos());
			productListView.setAdapter(adapter);

			order_store.setText(orderEntity.getSiteName());
			// startDate must be numeric: Long.parseLong throws otherwise, and because showData
			// runs inside the reply's try block, that ends in the network-error dialog.
			order_date
					.setText(CommonUtils
							.time2DataFormat(
									Long.parseLong(orderEntity
											.getStartDate()),
									"yyyy-MM-dd HH:mm:ss"));
			tv_orderno.setText(orderEntity.getOrderNo());
			// The real price goes through CommonUtils.Long2String and gets the yuan sign appended.
			tv_orderneedpay.setText(CommonUtils.Long2String(orderEntity.getRealprice()) + "元");
		    // Print flag "1" hides the print area and "0" shows it; any other value, including the
		    // empty string a missing key gives, leaves it as it was.
		    if(orderEntity.getPrint().equals("1")){
		    	print_layout.setVisibility(View.GONE);
		    }else if(orderEntity.getPrint().equals("0")){
		    	print_layout.setVisibility(View.VISIBLE);
		    }

		}
	}
	
	
	/**
	 * 
	 * @funtion 往服务器发送订单详情请求 
	 */
	public void sendOrderInfoRequest(final String orderId) {
		// The loading dialog shown here is closed on failure and, through the finally block, after
		// every success reply, including the early return for an empty body.
		showLoadingDialog();  
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("orderId", orderId);

		finalHttp.post("https://www.shop-server.example/sugou/front/memberOrder/json", ajaxParams,
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// A transport failure closes the loading dialog and shows the common
						// network-error dialog; orderEntity keeps its last value.
						super.onFailure(t, errorNo, strMsg);
						dismissLoadingDialog();
						Utils.showCommonDialog(
								PaySucessActivity.this,
								(String) getResources().getText(
										R.string.neterror));
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);

						try {
							String result = t.toString();
							// An empty body counts as a network error; the return still runs the
							// finally block, which closes the loading dialog.
							if (result.equals("")) {
								Utils.showCommonDialog(
										PaySucessActivity.this,
										(String) getResources().getText(
												R.string.neterror));
								return;
							}
							JSONObject jsonObject = new JSONObject(result);

							// 解析status和message
							jsonObject.optInt("statusCode");
							// optString returns an empty string for a missing key, so status and
							// message are never null here.
							String status = jsonObject.optString("status");
							String message = jsonObject.optString("message");
							// Only "success" leads to parsing; every other status, named or not,
							// shows the server's message as a short toast.
							if (status != null && status.equals("success")) {

								JSONObject dataObject = jsonObject
										.optJSONObject("data");
								// A success reply without a data object changes nothing on screen,
								// and the loading dialog is still closed.
								if (dataObject != null) {
									// 订单界面所需要返回的JSON串中的字段。
									String frameTableAlias = dataObject
											.optString("frameTableAlias");
									// Every field is read with optString, so missing keys reach
									// OrderEntity as empty strings rather than null.
									String id = dataObject.optString("id");
									String siteId = dataObject
											.optString("siteId");
									String siteName = dataObject
											.optString("siteName");
									String memberId = dataObject
											.optString("memberId");
									String thirdPartId = dataObject
											.optString("thirdPartId");
									String userName = dataObject
											.optString("userName");

									String num = dataObject.optString("num");

									String totalprice = dataObject
											.optString("totalprice");

									String rebate = dataObject
											.optString("rebate");

									String realprice = dataObject
											.optString("realprice");

									String paidprice = dataObject
											.optString("paidprice");

									String rates = dataObject.optString("rates");

									String postage = dataObject
											.optString("postage");

									String jifen = dataObject.optString("jifen");

									String receiver = dataObject
											.optString("receiver");

									String phone = dataObject.optString("phone");

									String address = dataObject
											.optString("address");

									String startDate = dataObject
											.optString("startDate");

									String endDate = dataObject
											.optString("endDate");

									String state = dataObject.optString("state");

									String fukuanType = dataObject
											.optString("fukuanType");

									String fukuanId = dataObject
											.optString("fukuanId");

									String description = dataObject
											.optString("description");

									String expressNo = dataObject
											.optString("expressNo");

									String wuliuId = dataObject
											.optString("wuliuId");

									String wuliuName = dataObject
											.optString("wuliuName");

									String transactionId = dataObject
											.optString("transactionId");

									String yhqId = dataObject.optString("yhqId");

									String querenDate = dataObject
											.optString("querenDate");

									String orderNo = dataObject
											.optString("orderNo");

									String jinbimoney = dataObject
											.optString("jinbimoney");

									String jinbi = dataObject.optString("jinbi");

									String stockId = dataObject
											.optString("stockId");

									String recommendId = dataObject
											.optString("recommendId");

									String osType = dataObject
											.optString("osType");

									String print = dataObject
											.optString("print");

									String orderType = dataObject
											.optString("orderType");

									String sdate = dataObject.optString("sdate");

									String edate = dataObject.optString("edate");

									String stateString = dataObject
											.optString("stateString");

									String giveCounpId = dataObject
											.optString("giveCounpId");

									String giveMoney = dataObject
											.optString("giveMoney");

									String isEvaluation = dataObject
											.optString("isEvaluation");

									String ip = dataObject.optString("ip");

									JSONArray orderinfos = dataObject
											.optJSONArray("orderinfos");

									// The line list stays empty when the reply has no orderinfos
									// array.
									List<OrderInfoEntity> orderinfoList = new ArrayList<OrderInfoEntity>();
									if (orderinfos != null) {
										for (int j = 0; j < orderinfos.length(); j++) {
											// optJSONObject gives null for an element that is not
											// an object; the optString call that follows then
											// throws, and the catch block shows the network-error
											// dialog.
											JSONObject orderInfoObject = orderinfos
													.optJSONObject(j);

											// 订单详情的JSON串
											String orderinfo_frameTableAlias = orderInfoObject
													.optString("frameTableAlias");
											String orderinfo_id = orderInfoObject
													.optString("id");
											String orderinfo_orderNo = orderInfoObject
													.optString("orderNo");
											String orderinfo_productId = orderInfoObject
													.optString("productId");
											String orderinfo_productName = orderInfoObject
													.optString("productName");
											String orderinfo_num = orderInfoObject
													.optString("num");
											String orderinfo_price = orderInfoObject
													.optString("price");
											String orderinfo_totalprice = orderInfoObject
													.optString("totalprice");
											String orderinfo_rebate = orderInfoObject
													.optString("rebate");
											String orderinfo_jifen = orderInfoObject
													.optString("jifen");

											String orderinfo_jinbi = orderInfoObject
													.optString("jinbi");

											String orderinfo_properties = orderInfoObject
													.optString("properties");

											String orderinfo_huiyuanPrice = orderInfoObject
													.optString("huiyuanPrice");

											String orderinfo_info = orderInfoObject
													.optString("info");

											String orderinfo_pictureUrl = orderInfoObject
													.optString("pictureUrl");

											// 商品促销信息
							          String sp_price = orderInfoObject.optString("sp_price");
							          String sp_sum_price = orderInfoObject.optString("sp_sum_price");
							          String sp_favour_price = orderInfoObject.optString("sp_favour_price");
							          String sp_favour_name = orderInfoObject.optString("sp_favour_name");
							          String sp_price_name = orderInfoObject.optString("sp_price_name");
							          String ifth = orderInfoObject.optString("ifth");
							          
											// 添加到列表中
											OrderInfoEntity orderInfoEntity = new OrderInfoEntity(
													orderinfo_id,
													orderinfo_orderNo,
													orderinfo_productId,
													orderinfo_productName,
													orderinfo_num,
													orderinfo_price,
													orderinfo_totalprice,
													orderinfo_rebate,
													orderinfo_jifen,
													orderinfo_jinbi,
													orderinfo_properties,
													orderinfo_huiyuanPrice,
													orderinfo_info,
													orderinfo_pictureUrl,orderinfo_frameTableAlias,
													sp_price,sp_sum_price,sp_favour_price,sp_favour_name,sp_price_name,ifth);
											// The constructor above takes only Strings in a fixed
											// order, with frameTableAlias after pictureUrl here,
											// so the compiler will not catch an argument placed in
											// the wrong position.
											orderinfoList.add(orderInfoEntity);
										}
									}

									// All OrderEntity arguments except the line list are
									// positional Strings, with frameTableAlias first here, so a
									// new field must go in at the matching constructor position.
									orderEntity = new OrderEntity(
											frameTableAlias, id, siteId,
											siteName, memberId, thirdPartId,
											userName, num, totalprice, rebate,
											realprice, paidprice, rates,
											postage, jifen, receiver, phone,
											address, startDate, endDate, state,
											fukuanType, fukuanId, description,
											expressNo, wuliuId, wuliuName,
											transactionId, yhqId, querenDate,
											orderNo, jinbimoney, jinbi,
											stockId, recommendId, osType,
											print, orderType, orderinfoList,
											sdate, edate, stateString,
											giveCounpId, giveMoney,
											isEvaluation, ip);

									// A failure before this point leaves the old orderEntity in
									// place; a failure inside showData comes after orderEntity has
									// already been replaced.
									showData();
								}
							} else if (status != null
									&& status.equals("error")) {
								Toast.makeText(
										PaySucessActivity.this,
										String.valueOf(message),
										Toast.LENGTH_SHORT).show();

							} else if (status != null
									&& status.equals("warning")) {
								Toast.makeText(
										PaySucessActivity.this,
										String.valueOf(message),
										Toast.LENGTH_SHORT).show();
							} else if (status != null
									&& status.equals("notLogin")) {
								Toast.makeText(
										PaySucessActivity.this,
										String.valueOf(message),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(
										PaySucessActivity.this,
										String.valueOf(message),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							// A parse failure is printed and shown as a network error, and the
							// screen keeps whatever it showed before.
							e.printStackTrace();
							Utils.showCommonDialog(PaySucessActivity.this, (String) getResources().getText(R.string.neterror));
						} finally {
							dismissLoadingDialog();
						}
					}
				});

	}
}
