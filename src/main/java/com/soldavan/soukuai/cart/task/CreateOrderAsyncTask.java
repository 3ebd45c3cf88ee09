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
				dismissLoadingDialog();
				OrderEntity orderEntity=null;
				try {
					String jsonString = t.toString();
					if (jsonString.equals("")) {
						Utils.showCommonDialog((FragmentActivity)context, (String)context.getResources().getText(R.string.neterror));
					} else {
						JSONObject jsonObject = new JSONObject(jsonString);
						int statusCode=jsonObject.optInt("statusCode");
						String  status = jsonObject.optString("status");
						String message=jsonObject.optString("message");
						if(status!=null&&status.equals("success")){
							JSONObject jatasObject = jsonObject.optJSONObject("data");
							if (jatasObject != null) {
								/**alias表名*/
								String frameTableAlias = jatasObject.optString("frameTableAlias");
								
								String id = jatasObject.optString("id");
								/**站点id*/
								String siteId = jatasObject.optString("siteId");
								/**站点名称*/
								String siteName = jatasObject.optString("siteName");
								/**会员id*/
								String memberId = jatasObject.optString("memberId");
								/**三方id*/
								String thirdPartId = jatasObject.optString("thirdPartId");
								/**会员名*/
								String userName = jatasObject.optString("userName");
								/**总数量*/
								String num = jatasObject.optString("num");
								/**总价*/
								String totalprice = jatasObject.optString("totalprice");
								/**优惠*/
								String rebate = jatasObject.optString("rebate");
								/**实际支付总额*/
								String realprice = jatasObject.optString("realprice");
								/**付款总额*/
								String paidprice = jatasObject.optString("paidprice");
								/**汇率*/
								String rates = jatasObject.optString("rates");
								/**邮费*/
								String postage = jatasObject.optString("postage");
								/**积分*/
								String jifen = jatasObject.optString("jifen");
								/**收货人*/
								String receiver = jatasObject.optString("receiver");
								/**电话*/
								String phone = jatasObject.optString("phone");
								/**地址*/
								String address = jatasObject.optString("address");
								/**操作开始时间*/
								String startDate = jatasObject.optString("startDate");
								/**操作结束时间*/
								String endDate = jatasObject.optString("endDate");
								/**状态值*/
								String state = jatasObject.optString("state");
								/**支付方式*/
								String fukuanType = jatasObject.optString("fukuanType");
								/**支付号*/
								String fukuanId = jatasObject.optString("fukuanId");
								/**备注*/
								String description = jatasObject.optString("description");
								/**快递号*/
								String expressNo = jatasObject.optString("expressNo");
								/**物流id*/
								String wuliuId = jatasObject.optString("wuliuId");
								/**物流名称*/
								String wuliuName = jatasObject.optString("wuliuName");
								/**交易号*/
								String transactionId = jatasObject.optString("transactionId");
								/**优惠券id*/
								String yhqId = jatasObject.optString("yhqId");
								/**确认时间*/
								String querenDate = jatasObject.optString("querenDate");
								/**订单号*/
								String orderNo = jatasObject.optString("orderNo");
								/**金币数额*/
								String jinbimoney = jatasObject.optString("jinbimoney");
								/**金币*/
								String jinbi = jatasObject.optString("jinbi");
								/**库存id*/
								String stockId = jatasObject.optString("stockId");
								/**推荐人Id*/
								String recommendId = jatasObject.optString("recommendId");
								String osType = jatasObject.optString("osType");
								/**打印标志*/
								String print = jatasObject.optString("print");
								/**订单类型*/
								String orderType = jatasObject.optString("orderType");
								/**查询开始时间*/
								String sdate = jatasObject.optString("sdate");
								/**查询结束时间*/
								String edate = jatasObject.optString("edate");
								/**状态String*/
								String stateString = jatasObject.optString("stateString");
								String giveCounpId = jatasObject.optString("giveCounpId");
								String giveMoney = jatasObject.optString("giveMoney");
								String isEvaluation = jatasObject.optString("isEvaluation");
								/**IP地址*/
								String ip = jatasObject.optString("ip");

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
					callback.onAsyncTaskSucces(orderEntity);
				}
			}
		});
	}
	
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
