/*
 * Fetches the details of one unpaid order from the server by its order number, turns the JSON
 * reply into a WaitPayEntity, and hands it to an AsyncTaskCallBack. The caller builds the task
 * with a context and order number, then calls startAsyncTask, which stores the callback and fires
 * sendRequest. The POST's success handler parses three parts of the reply's map: the price summary
 * with its promotions, the list of payment options, and the order with its line items. A notLogin
 * status runs a login and, on success, sends the same request again; error and warning statuses
 * only show a toast.
 */
package com.soldavan.soukuai.cart.task;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.soldavan.soukuai.MyApplication;
import com.soldavan.soukuai.R;
import com.soldavan.soukuai.cart.entity.JSJEEntity;
import com.soldavan.soukuai.cart.entity.JsCartEntity;
import com.soldavan.soukuai.cart.entity.OrderEntity;
import com.soldavan.soukuai.cart.entity.OrderInfoEntity;
import com.soldavan.soukuai.cart.entity.PayConfigEntity;
import com.soldavan.soukuai.cart.entity.SalesPromotionEntity;
import com.soldavan.soukuai.cart.entity.WaitPayEntity;
import com.soldavan.soukuai.task.AsyncTaskCallBack;
import com.soldavan.soukuai.task.BaseAsyncTask;
import com.soldavan.soukuai.task.LoginAsyncTask;
import com.soldavan.soukuai.user.entity.UserEntity;
import com.soldavan.soukuai.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 待支付订单信息异步请求类（数据请求，数据解析）
 */
public class OrderInfoAsyncTask extends BaseAsyncTask {
	/**
	 * Used both as a plain Context for toasts and resources and cast to FragmentActivity for
	 * dialogs, so it must be a FragmentActivity.
	 */
	private Context context;
	private String orderNo;//订单号
	
	/**
	 * Set only by startAsyncTask and read from the network callbacks, so sendRequest must not run
	 * before startAsyncTask has been called.
	 */
	private AsyncTaskCallBack callback;
	
	public OrderInfoAsyncTask( Context context,String orderNo) {
		this.context=context;
		this.orderNo=orderNo;
	}
	/**
	 * Stores the callback before sending, because both the failure and success handlers of the
	 * request call it.
	 */
	public void startAsyncTask(AsyncTaskCallBack callback){
		this.callback=callback;
		sendRequest();
	}
	
	/**
	 * 待支付订单详情请求
	 */
	public void sendRequest() {
		// The dialog shown here is closed on every path: in onFailure, and in the finally block of
		// onSuccess, including the early return for an empty body.
		showLoadingDialog((FragmentActivity)context);
		AjaxParams params = new AjaxParams();
		params.put("orderNo", orderNo);
		// The only parameter sent is the order number given to the constructor; the reply is
		// handled on the two AjaxCallBack methods below.
		MyApplication.finalHttp.post("https://www.shop.example/sugou/front/memberOrder/orderDetail", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						dismissLoadingDialog();
						// Network failures go straight to the caller's failure callback with the
						// library's error number and message.
						callback.onAsyncTaskFailure(t, errorNo, strMsg);//请求的错误回调
					}
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						try {
						        String result = t.toString();
								// An empty body counts as a network error: a common dialog is
								// shown with the neterror text and neither callback is called.
								if (result.equals("")) {
									Utils.showCommonDialog((FragmentActivity)context, (String) context.getResources()
													.getText(R.string.neterror));
									return;
								}

								JSONObject jsonObject = new JSONObject(result);

								jsonObject.optInt("statusCode");
								// The status string decides the branch below; a status other than
								// success, error, warning or notLogin falls through with no
								// callback and no message.
								String status = jsonObject.optString("status");
								String message = jsonObject.optString("message");
								if (status != null && status.equals("success")) {// 请求成功

									// If map is missing, the nested block is skipped and a
									// WaitPayEntity is still delivered, holding a null order, an
									// empty payment list and a null price entity.
									JSONObject mapObject = jsonObject.optJSONObject("map");
									
									// These three start as null and the list starts empty, so any
									// part absent from the reply reaches WaitPayEntity in that
									// state rather than failing the request.
									WaitPayEntity waitPayEntity=null;//待支付订单信息管理实体类
									
									OrderEntity orderEntity=null;//待支付订单实信息体
									
									JSJEEntity jsjeEntity=null;//价格数据
									
									List<PayConfigEntity> list=new ArrayList<PayConfigEntity>();//支付信息
									
									if(mapObject!=null){
							
									   // The price entity is built only when priceMap exists;
									   // without it, jsjeEntity stays null.
									   JSONObject priceMapObject=mapObject.optJSONObject("priceMap");
								        if(priceMapObject!=null){
								        	
								        	// The values are kept as strings exactly as sent;
								        	// optString gives an empty string for a missing key,
								        	// so absent amounts arrive as "" rather than null.
								        	String zePrice=priceMapObject.optString("zePrice");//价格总额
								        	String yfPrice=priceMapObject.optString("yfPrice");//运费金额
								        	String canUseCountDesc=priceMapObject.optString("canUseCountDesc");//优惠券
								        	String couponId=priceMapObject.optString("couponId");
								        	String dyCouponDesc=priceMapObject.optString("dyCouponDesc");
								        	
								        	// Each element of cxMaps becomes one
								        	// SalesPromotionEntity, in array order; a missing
								        	// cxMaps leaves the promotion list empty, not null.
								        	JSONArray cxJsonArray=priceMapObject.optJSONArray("cxMaps");
									        List<SalesPromotionEntity> cxList=new ArrayList<SalesPromotionEntity>();
									        if(cxJsonArray!=null){
									        	for (int s = 0; s < cxJsonArray.length(); s++) {
													JSONObject cxJSONObject=cxJsonArray.optJSONObject(s);
									        	    //促销活动实体
									        	    String cxConDesc=cxJSONObject.optString("cxConDesc");
									        	    String cxConSoValue=cxJSONObject.optString("cxConSoValue");
									        	    String cxConTitle=cxJSONObject.optString("cxConTitle");
									        	    // Description, value and title are passed in that
									        	    // order to the constructor.
									        	    SalesPromotionEntity cxEntity=new SalesPromotionEntity(cxConDesc, cxConSoValue, cxConTitle);
									        	    cxList.add(cxEntity);
									        	}
									        }
								        	 // The promotion list is always passed, even when
								        	 // empty, so consumers of jsjeEntity need not check it
								        	 // for null.
								        	 jsjeEntity=new JSJEEntity(zePrice, yfPrice, canUseCountDesc, couponId, cxList, dyCouponDesc);
								        }
								       
									 
									    // Payment options are appended in the order the server
									    // sends them, so the list order follows the reply.
									    JSONArray payListArray=mapObject.optJSONArray("payList");
									    if(payListArray!=null){
									    	 for (int i = 0; i < payListArray.length(); i++) {
												JSONObject dataObject=payListArray.optJSONObject(i);
												// Null elements of payList are skipped, so the list
												// may be shorter than the array.
												if(dataObject!=null){
													if(dataObject!=null){
														String frameTableAlias=dataObject.optString("frameTableAlias");
														String id=dataObject.optString("id");
														String name=dataObject.optString("name");
														String payType=dataObject.optString("payType");
														String url=dataObject.optString("url");
														String icNo=dataObject.optString("icNo");
														String logourl=dataObject.optString("logourl");
														String keyNo=dataObject.optString("keyNo");
														String partner=dataObject.optString("partner");
														String returnUrl=dataObject.optString("returnUrl");
														String notifyUrl=dataObject.optString("notifyUrl");
														String state=dataObject.optString("state");
														String paymentConfigType=dataObject.optString("paymentConfigType");
														String paymentFeeType=dataObject.optString("paymentFeeType");
														String paymentFee=dataObject.optString("paymentFee");
														String description=dataObject.optString("description");
														String siteId=dataObject.optString("siteId");
														String pc=dataObject.optString("pc");
														String app=dataObject.optString("app");
														String mobile=dataObject.optString("mobile");
														String merchantUrl=dataObject.optString("merchantUrl");
														String spPayTypes=dataObject.optString("spPayTypes");
														
														// ifChoose marks the preselected payment option. For
														// example "1" gives isSelected true, while "0" or a
														// missing key (which optString turns into "") gives
														// false.
														String ifChoose=dataObject.optString("ifChoose");//点击选中
														
														boolean isSelected=false;
														if(ifChoose!=null&&ifChoose.equals("1")){
															isSelected=true;
														}
														
														// The constructor takes frameTableAlias near the
														// end, after spPayTypes, not first as read above, so
														// the argument order must match PayConfigEntity's
														// parameter order.
														PayConfigEntity payConfigEntity=new PayConfigEntity(id,name,payType, url, icNo, logourl, keyNo, partner, returnUrl, notifyUrl, state, paymentConfigType, paymentFeeType, paymentFee, description, siteId, pc, app, mobile, merchantUrl, spPayTypes,frameTableAlias,isSelected);
														list.add(payConfigEntity);
														
														
													}
												}									
											}
									    }
									    
									    //订单实体类
									    JSONObject orderJsonObject=mapObject.optJSONObject("order");
									    // If order is absent, orderEntity stays null and the line
									    // items are not read at all.
									    if(orderJsonObject!=null){
									    	String frameTableAlias=orderJsonObject.optString("frameTableAlias");
									    	String id=orderJsonObject.optString("id");
                                               String siteId = orderJsonObject.optString("siteId");
                                               String siteName = orderJsonObject.optString("siteName");
                                               String memberId = orderJsonObject.optString("memberId");
                                               String thirdPartId = orderJsonObject.optString("thirdPartId");
                                               String userName = orderJsonObject.optString("userName");
                                               String num = orderJsonObject.optString("num");
                                               String totalprice = orderJsonObject.optString("totalprice");
                                               String rebate = orderJsonObject.optString("rebate");
                                               String realprice = orderJsonObject.optString("realprice");
									    	String paidprice=orderJsonObject.optString("paidprice");
									    	 String rates = orderJsonObject.optString("rates");
                                               String postage = orderJsonObject.optString("postage");
                                               String jifen = orderJsonObject.optString("jifen");
                                               String receiver = orderJsonObject.optString("receiver");
                                               String phone = orderJsonObject.optString("phone");
                                               String address = orderJsonObject.optString("address");
                                               String startDate = orderJsonObject.optString("startDate");
                                               String endDate = orderJsonObject.optString("endDate");
									    	String state=orderJsonObject.optString("state");
									        String fukuanType = orderJsonObject.optString("fukuanType");
                                               String fukuanId = orderJsonObject.optString("fukuanId");
                                               String description = orderJsonObject.optString("description");
                                               String expressNo = orderJsonObject.optString("expressNo");
                                               String wuliuId = orderJsonObject.optString("wuliuId");
                                               String wuliuName = orderJsonObject.optString("wuliuName");
                                               String transactionId = orderJsonObject.optString("transactionId");
                                               String yhqId = orderJsonObject.optString("yhqId");
									    	String querenDate = orderJsonObject.optString("querenDate");
									    	// This local orderNo is the one returned inside the
									    	// order object; it shadows the field within this block
									    	// and is the value passed to OrderEntity.
									    	String orderNo=orderJsonObject.optString("orderNo");
									    	 String jinbimoney = orderJsonObject.optString("jinbimoney");
                                               String jinbi = orderJsonObject.optString("jinbi");
                                               String stockId = orderJsonObject.optString("stockId");
                                               String recommendId = orderJsonObject.optString("recommendId");
                                               String osType = orderJsonObject.optString("osType");
                                               String print = orderJsonObject.optString("print");
                                               String orderType = orderJsonObject.optString("orderType");
                                               String sdate = orderJsonObject.optString("sdate");
                                               String edate = orderJsonObject.optString("edate");
                                               String stateString = orderJsonObject.optString("stateString");
                                               String giveCounpId = orderJsonObject.optString("giveCounpId");
                                               String giveMoney = orderJsonObject.optString("giveMoney");
                                               String isEvaluation = orderJsonObject.optString("isEvaluation");
                                               String ip = orderJsonObject.optString("ip");

									    	
									    	// Line items are collected into their own list and
									    	// passed to OrderEntity; a missing orderinfos array
									    	// gives an empty list.
									    	JSONArray orderinfos=orderJsonObject.optJSONArray("orderinfos");
									    	List<OrderInfoEntity> orderinfoList=new ArrayList<OrderInfoEntity>(); 
									    		 if(orderinfos!=null){
									    			 // Each line item's fields are read by key; any
									    			 // exception thrown while parsing is caught below and
									    			 // reported as a failure for the whole request.
									    			 for (int j = 0; j < orderinfos.length(); j++) {
														JSONObject orderInfoObject=orderinfos.optJSONObject(j);
														
														String orderinfo_frameTableAlias=orderInfoObject.optString("frameTableAlias");
														String orderinfo_id=orderInfoObject.optString("id");
														String orderinfo_orderNo=orderInfoObject.optString("orderNo");
														String orderinfo_productId=orderInfoObject.optString("productId");
														String orderinfo_productName=orderInfoObject.optString("productName");
														String orderinfo_num=orderInfoObject.optString("num");
														String orderinfo_price=orderInfoObject.optString("price");
														String orderinfo_totalprice=orderInfoObject.optString("totalprice");
														String orderinfo_rebate=orderInfoObject.optString("rebate");
														String orderinfo_jifen=orderInfoObject.optString("jifen");
														String orderinfo_jinbi=orderInfoObject.optString("jinbi");
														String orderinfo_properties=orderInfoObject.optString("properties");
														String orderinfo_huiyuanPrice=orderInfoObject.optString("huiyuanPrice");
														String orderinfo_info=orderInfoObject.optString("info");
														String orderinfo_pictureUrl=orderInfoObject.optString("pictureUrl");
														
														// sp_price is the original price and sp_sum_price
														// the total selling price, per the field comments;
														// the favour and price-name fields are passed
														// through unchanged.
														String sp_price=orderInfoObject.optString("sp_price");//原价
														String sp_sum_price=orderInfoObject.optString("sp_sum_price");//总卖出价格
														String sp_favour_price=orderInfoObject.optString("sp_favour_price");
														String sp_favour_name=orderInfoObject.optString("sp_favour_name");
														String sp_price_name=orderInfoObject.optString("sp_price_name");
														String ifth=orderInfoObject.optString("ifth");
														
														// Argument order matters: frameTableAlias is passed
														// after pictureUrl, and the sp_ fields and ifth come
														// last.
														OrderInfoEntity orderInfoEntity=new OrderInfoEntity(orderinfo_id, orderinfo_orderNo, orderinfo_productId, orderinfo_productName, orderinfo_num, orderinfo_price,
																			 orderinfo_totalprice, orderinfo_rebate, orderinfo_jifen, orderinfo_jinbi, orderinfo_properties, 
																			 orderinfo_huiyuanPrice, orderinfo_info, orderinfo_pictureUrl, orderinfo_frameTableAlias,sp_price,sp_sum_price,sp_favour_price,sp_favour_name,sp_price_name,ifth);
														 orderinfoList.add(orderInfoEntity);
														
											}
									    		 }
										// Here frameTableAlias is the first argument, and the
										// line-item list sits between orderType and sdate, so
										// changes to OrderEntity's constructor must keep this
										// positional order.
										orderEntity=new OrderEntity(frameTableAlias, id, siteId, siteName, memberId, thirdPartId, userName,
									                                           num, totalprice, rebate, realprice, paidprice, rates, postage, jifen, receiver, 
									                                           phone, address, startDate, endDate, state, fukuanType, fukuanId, description, expressNo, wuliuId, wuliuName, transactionId, yhqId, querenDate, orderNo,jinbimoney,jinbi,stockId,recommendId,osType,print,orderType, orderinfoList,sdate,edate,stateString,giveCounpId,giveMoney,isEvaluation,ip);
										
									    }
									}
									    // Built once per successful reply, from whatever parts
									    // were present; the success callback runs only for the
									    // success status.
									    waitPayEntity=new WaitPayEntity(orderEntity, list, jsjeEntity);
									    callback.onAsyncTaskSucces(waitPayEntity);
									    
								}else if (status != null && status.equals("error")) {
									// Error and warning messages are only shown to the user; the
									// caller gets neither callback, so it must not wait for one on
									// these statuses.
									Toast.makeText(context, message + "", Toast.LENGTH_SHORT).show();
								} else if (status != null && status.equals("warning")) {
									Toast.makeText(context, message + "", Toast.LENGTH_SHORT).show();
								} else if (status != null && status.equals("notLogin")) {
									// A notLogin status starts a login; the loading dialog is
									// still closed by the finally block, and a new one is shown
									// when the request is resent.
									loginRequest();
								}
						} catch (Exception e) {
							e.printStackTrace();
							callback.onAsyncTaskFailure(e, 0, e.getMessage());
						} finally {
							// Runs after every branch above, including the early return for an
							// empty body, so the dialog never stays open after a reply.
							dismissLoadingDialog();
						}
						
						
					}
				});
	}
	
	/**
	 * 未登录请求
	 */
	public void loginRequest() {
		// Uses the shared LoginAsyncTask instance for this context rather than creating a new one.
		LoginAsyncTask loginAsyncTask=LoginAsyncTask.getInstance(context);
		loginAsyncTask.startAsyncTask(new LoginAsyncTask.LoginCallBack() {
			
			@Override
			public void onLoginTaskFailure(Throwable t, int errorNo, String strMsg) {
				
			}
			
			@Override
			public void onLoginSucces(UserEntity userEntity) {
				// Resends with the same order number and the callback already stored, so the
				// caller gets its result through the original callback once login succeeds.
				sendRequest();//登录成功后重新请求订单详情
			}
		});
	}
	
	/**
	 * Declares a failure method and a success method that takes a JsCartEntity; the order-detail
	 * flow in this class reports through AsyncTaskCallBack instead.
	 */
	public interface JSCartlistCallBack{
		public void onFindCardNumFailure(Throwable t, int errorNo, String strMsg);
		public void onSucces(JsCartEntity jsCartEntity);
	}
}
