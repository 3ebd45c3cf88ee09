/*
 * Creates an order from cart entries and hands the resulting OrderEntity, or null, to an
 * AsyncTaskCallBack. sendRequest posts the cart ids, payment config, site, coupon id and a device
 * identifier from CommonUtils. The afinal callback then either forwards a transport failure or
 * parses the JSON reply. On a success status the data object is copied field by field into an
 * OrderEntity, and every other status only shows a toast. The finally block reports success for
 * every reply, parsed or not, so callers must treat a null entity as no order.
 */
package com.soldavan.soukuai.cart.task;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.soldavan.soukuai.MyApplication;
import com.soldavan.soukuai.R;
import com.soldavan.soukuai.cart.entity.JsCartEntity;
import com.soldavan.soukuai.cart.entity.OrderEntity;
import com.soldavan.soukuai.task.AsyncTaskCallBack;
import com.soldavan.soukuai.task.BaseAsyncTask;
import com.soldavan.soukuai.task.LoginAsyncTask;
import com.soldavan.soukuai.user.entity.UserEntity;
import com.soldavan.soukuai.utils.CommonUtils;
import com.soldavan.soukuai.utils.Utils;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class CreateOrderAsyncTask  extends BaseAsyncTask{
	
	private AsyncTaskCallBack callback;
	/**上下文对象*/
	private Context context;
	private String siteId;
	private String spCartIds;
	private String payConfigId;
	private String memCouponId;
	
	/**
	 * The argument order differs from the field order: cart ids, pay config, site, then coupon id,
	 * all taken as strings, so swapped arguments compile without error.
	 */
	public CreateOrderAsyncTask(Context context,String spCartIds,String payConfigId,String siteId,String memCouponId){
		this.context=context;
		this.siteId=siteId;
		this.spCartIds=spCartIds;
		this.payConfigId=payConfigId;
		this.memCouponId=memCouponId;
	}

	public void startAsyncTask(AsyncTaskCallBack callback) {
		this.callback = callback;
		sendRequest();
	}
	
	
	public void sendRequest(){
		showLoadingDialog((FragmentActivity)context);
		AjaxParams params = new AjaxParams();
		params.put("spCartIds", spCartIds);
		params.put("payConfigId",payConfigId);
		params.put("siteId",siteId);
		// phoneUnique is read from the device through CommonUtils on every send, including a
		// resend after login.
		params.put("phoneUnique",CommonUtils.getDeviceImei(context));
		params.put("memCouponId",memCouponId);
		MyApplication.finalHttp.post("https://www.shop.example/sugou/front/memberOrder/createOrder_version_1", params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissLoadingDialog();
				callback.onAsyncTaskFailure(t, errorNo, strMsg);
			}
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// The dialog is closed before parsing, so it is already gone when the toasts or
				// the callback run.
				dismissLoadingDialog();
				// This stays null unless a success reply with data builds the entity, and the
				// finally block passes whatever value it ends with.
				OrderEntity orderEntity=null;
				try {
					String jsonString = t.toString();
					// An empty body shows the network-error dialog and still reaches the finally
					// block, which reports success with a null entity.
					if (jsonString.equals("")) {
						Utils.showCommonDialog((FragmentActivity)context, (String)context.getResources().getText(R.string.neterror));
					} else {
						JSONObject jsonObject = new JSONObject(jsonString);
						int statusCode=jsonObject.optInt("statusCode");
						String  status = jsonObject.optString("status");
						String message=jsonObject.optString("message");
						// Only the literal status success builds an order; error, warning and
						// notLogin toast the server message, and any other status toasts a fixed
						// unknown-error text.
						if(status!=null&&status.equals("success")){
							JSONObject dataObject = jsonObject.optJSONObject("data");
							if (dataObject != null) {
								/**alias表名*/
								String frameTableAlias = dataObject.optString("frameTableAlias");
								
								// Every field is read with optString, so a missing key yields an
								// empty string instead of an exception, and amounts such as
								// totalprice stay as text, for example "388.00".
								String id = dataObject.optString("id");
								/**站点id*/
								String siteId = dataObject.optString("siteId");
								/**站点名称*/
								String siteName = dataObject.optString("siteName");
								/**会员id*/
								String memberId = dataObject.optString("memberId");
								/**三方id*/
								String thirdPartId = dataObject.optString("thirdPartId");
								/**会员名*/
								String userName = dataObject.optString("userName");
								/**总数量*/
								String num = dataObject.optString("num");
								/**总价*/
								String totalprice = dataObject.optString("totalprice");
								/**优惠*/
								String rebate = dataObject.optString("rebate");
								/**实际支付总额*/
								String realprice = dataObject.optString("realprice");
								/**付款总额*/
								String paidprice = dataObject.optString("paidprice");
								/**汇率*/
								String rates = dataObject.optString("rates");
								/**邮费*/
								String postage = dataObject.optString("postage");
								/**积分*/
								String jifen = dataObject.optString("jifen");
								/**收货人*/
								String receiver = dataObject.optString("receiver");
								/**电话*/
								String phone = dataObject.optString("phone");
								/**地址*/
								String address = dataObject.optString("address");
								/**操作开始时间*/
								String startDate = dataObject.optString("startDate");
								/**操作结束时间*/
								String endDate = dataObject.optString("endDate");
								/**状态值*/
								String state = dataObject.optString("state");
								/**支付方式*/
								String fukuanType = dataObject.optString("fukuanType");
								/**支付号*/
								String fukuanId = dataObject.optString("fukuanId");
								/**备注*/
								String description = dataObject.optString("description");
								/**快递号*/
								String expressNo = dataObject.optString("expressNo");
								/**物流id*/
								String wuliuId = dataObject.optString("wuliuId");
								/**物流名称*/
								String wuliuName = dataObject.optString("wuliuName");
								/**交易号*/
								String transactionId = dataObject.optString("transactionId");
								/**优惠券id*/
								String yhqId = dataObject.optString("yhqId");
								/**确认时间*/
								String querenDate = dataObject.optString("querenDate");
								/**订单号*/
								String orderNo = dataObject.optString("orderNo");
								/**金币数额*/
								String jinbimoney = dataObject.optString("jinbimoney");
								/**金币*/
								String jinbi = dataObject.optString("jinbi");
								/**库存id*/
								String stockId = dataObject.optString("stockId");
								/**推荐人Id*/
								String recommendId = dataObject.optString("recommendId");
								String osType = dataObject.optString("osType");
								/**打印标志*/
								String print = dataObject.optString("print");
								/**订单类型*/
								String orderType = dataObject.optString("orderType");
								/**查询开始时间*/
								String sdate = dataObject.optString("sdate");
								/**查询结束时间*/
								String edate = dataObject.optString("edate");
								/**状态String*/
								String stateString = dataObject.optString("stateString");
								String giveCounpId = dataObject.optString("giveCounpId");
								String giveMoney = dataObject.optString("giveMoney");
								String isEvaluation = dataObject.optString("isEvaluation");
								/**IP地址*/
								String ip = dataObject.optString("ip");

								// The constructor takes 46 strings in a fixed order, with null in
								// the slot after orderType; since all are strings, a reordering
								// here would swap values without a compile error.
								try {
									orderEntity=new OrderEntity(frameTableAlias, id, siteId, siteName, memberId, thirdPartId, userName, num, totalprice, rebate, realprice, paidprice, rates, postage, jifen, receiver, phone, address, startDate, endDate, state, fukuanType, fukuanId, description, expressNo, wuliuId, wuliuName, transactionId, yhqId, querenDate, orderNo, jinbimoney, jinbi, stockId, recommendId, osType, print, orderType, null, sdate, edate, stateString, giveCounpId, giveMoney, isEvaluation, ip);
									
									orderEntity.setSjyhEntity(null);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}else if(status!=null&&status.equals("error")){
							Toast.makeText(context, message+"", Toast.LENGTH_SHORT).show();
						}else if(status!=null&&status.equals("warning")){
							Toast.makeText(context, message+"", Toast.LENGTH_SHORT).show();
						}else if(status!=null&&status.equals("notLogin")){
							Toast.makeText(context, message+"", Toast.LENGTH_SHORT).show();
							
						}else{
							Toast.makeText(context, "未知错误", Toast.LENGTH_SHORT).show();
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
				}finally {
					// For example, a reply with status error toasts its message and then calls
					// onAsyncTaskSucces(null), so success here only means a reply arrived.
					callback.onAsyncTaskSucces(orderEntity);
				}
			}
		});
	}
	
	/**
	 * Once login succeeds, the order request is sent again with the stored ids and callback; a
	 * failed login does nothing.
	 */
	public void loginRequest() {
		LoginAsyncTask loginAsyncTask = LoginAsyncTask.getInstance(context);
		loginAsyncTask.startAsyncTask(new LoginAsyncTask.LoginCallBack() {
			
			@Override
			public void onLoginTaskFailure(Throwable t, int errorNo, String strMsg) {
			}
			@Override
			public void onLoginSucces(UserEntity user) {
				sendRequest();
			}
		});
	}
	
	
	
	public interface JSCartlistCallBack {
		public void onSucces(JsCartEntity jsCartEntity);
		public void onFindCardNumFailure(Throwable t, int errorNo, String strMsg);
	}

}
