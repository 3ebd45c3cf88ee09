/*
 * Sends the coupon the user picked for a site and device to the server and returns the
 * recalculated prices as a JSJEEntity through an AsyncTaskCallBack. startAsyncTask stores the
 * callback, and sendRequest shows a loading dialog and posts siteId, the device IMEI and
 * memCouponId. The reply status then leads to a success callback, a toast for error or warning, or
 * a login followed by a resend for notLogin.
 */
package com.soldavan.soukuai.center.coupon.task;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.soldavan.soukuai.MyApplication;
import com.soldavan.soukuai.R;
import com.soldavan.soukuai.cart.entity.JSJEEntity;
import com.soldavan.soukuai.cart.entity.SalesPromotionEntity;
import com.soldavan.soukuai.task.AsyncTaskCallBack;
import com.soldavan.soukuai.task.BaseAsyncTask;
import com.soldavan.soukuai.task.LoginAsyncTask;
import com.soldavan.soukuai.user.entity.UserEntity;
import com.soldavan.soukuai.utils.CommonUtils;
import com.soldavan.soukuai.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @ClassName: SelectCouponAsyncTask
 * @Description: 选择优惠券接口异步连接类
 * 
 */
public class SelectCouponAsyncTask extends BaseAsyncTask {
	private Context context;
	private String siteId;
	/**
	 * Sent unchanged as the memCouponId parameter and reused on every resend after login.
	 */
	private String memCouponId;//选择的优惠券
	AsyncTaskCallBack callBack;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */

	public SelectCouponAsyncTask(Context context, String siteId,String memCouponId) {
		this.context = context;
		this.siteId = siteId;
		this.memCouponId = memCouponId;
	}

	/**
	 * 
	 * @ClassName: RequestCallBack
	 * @Description: 接口异步连接执行后的回调函数
	 * 
	 */
	public interface RequestCallBack {
		public void onSucces(Object sValue);

		public void onFailure(Throwable t, int errorNo, String strMsg);
	}

	/**
	 * 
	 * @Title: startAsyncTask
	 * @Description: 异步连接执行接口
	 * @param aCallBack 回调函数
	 */

	public void startAsyncTask(AsyncTaskCallBack aCallBack) {
		callBack = aCallBack;
		sendRequest();
	}

	public void sendRequest() {
		showLoadingDialog((FragmentActivity) context);
		AjaxParams params = new AjaxParams();
		params.put("siteId", siteId);
		params.put("phoneUnique", CommonUtils.getDeviceImei(context));
		params.put("memCouponId", memCouponId);

		MyApplication.finalHttp
				.post("https://www.shop.example/sugou/front/content/chooseCoupon", params, new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						dismissLoadingDialog();
						Utils.showCommonDialog((FragmentActivity) context, (String) context.getResources()
								.getText(R.string.neterror));
						callBack.onAsyncTaskFailure(t, errorNo, strMsg);
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						try {
							String result = t.toString();
							// An empty body returns without any callback, but the finally block
							// still dismisses the loading dialog.
							if (result.equals("")) {
								Utils.showCommonDialog((FragmentActivity) context, (String) context.getResources()
										.getText(R.string.neterror));
								return;
							}
							JSONObject jsonObject = new JSONObject(result);
							jsonObject.optInt("statusCode");
							String status = jsonObject.optString("status");
							String message = jsonObject.optString("message");
							if (status != null && status.equals("success")) {
								JSONObject mapJsonObject = jsonObject.optJSONObject("map");
								// Stays null when map or priceMap is missing, and the callback
								// below is still invoked with that null, so receivers must handle
								// it.
								JSJEEntity jsjeEntity = null;
								if (mapJsonObject != null) {
									JSONObject priceMapObject = mapJsonObject.optJSONObject("priceMap");
									if(priceMapObject != null){
										String zePrice = priceMapObject.optString("zePrice");//商品总金额
										String yfPrice = priceMapObject.optString("yfPrice");//商品运费
										String canUseCountDesc = priceMapObject.optString("canUseCountDesc");//使用优惠券说明
										// This local shadows the field and holds the coupon id
										// that the server returns in priceMap, which is what goes
										// into the entity.
										String memCouponId = priceMapObject.optString("memCouponId");//选择的优惠券Id
										String dyCouponDesc = priceMapObject.optString("dyCouponDesc");//优惠券说明
										
										JSONArray cxJsonArray = priceMapObject.optJSONArray("cxMaps");
										List<SalesPromotionEntity> cxList = new ArrayList<SalesPromotionEntity>();
										if (cxJsonArray != null) {
											// A missing cxMaps leaves the promotion list empty; an
											// element that is not an object makes optJSONObject
											// return null, the next call throws, and the catch
											// reports failure with error number 0.
											for (int s = 0; s < cxJsonArray.length(); s++) {
												JSONObject cxJSONObject = cxJsonArray.optJSONObject(s);
												String cxConDesc = cxJSONObject.optString("cxConDesc");//促销说明
												String cxConSoValue = cxJSONObject.optString("cxConSoValue");//促销金额
												String cxConTitle = cxJSONObject.optString("cxConTitle");//促销名称
												SalesPromotionEntity cxEntity = new SalesPromotionEntity(cxConDesc, cxConSoValue, cxConTitle);
												cxList.add(cxEntity);
											}
										}
										
										// The argument order follows the JSJEEntity constructor,
										// with the promotion list placed before dyCouponDesc.
										jsjeEntity = new JSJEEntity(zePrice, yfPrice, canUseCountDesc, memCouponId, cxList, dyCouponDesc);
									}
								}
								callBack.onAsyncTaskSucces(jsjeEntity);
							} else if (status != null && status.equals("error")) {
								Toast.makeText(context, "" + message, Toast.LENGTH_SHORT).show();
							} else if (status != null && status.equals("warning")) {
								Toast.makeText(context, "" + message, Toast.LENGTH_SHORT).show();
							} else if (status != null && status.equals("notLogin")) {
								loginRequest();
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Any exception, including a JSON parse error, is reported with error
							// number 0 and the exception message.
							callBack.onAsyncTaskFailure(e, 0, e.getMessage());
						} finally {
							dismissLoadingDialog();
						}
					}
				});
	}

	/**
	 * Only a successful login leads to a resend of this request; the failure handler does nothing.
	 */
	public void loginRequest() {
		LoginAsyncTask loginasynctask = LoginAsyncTask.getInstance(context);
		loginasynctask.startAsyncTask(new LoginAsyncTask.LoginCallBack() {

			@Override
			public void onLoginTaskFailure(Throwable t, int errorNo, String strMsg) {
			}

			@Override
			public void onLoginSucces(UserEntity userEntity) {
				sendRequest();
			}
		});
	}
}
