/*
 * Fetches the coupon list for one site and device, splitting it into coupons that can and cannot
 * be used, and hands the result to an AsyncTaskCallBack. startAsyncTask stores the callback and
 * calls sendRequest. sendRequest shows a loading dialog, posts siteId and the device IMEI, and
 * parses the JSON reply. A success status yields a SelectCouponEntity, error and warning statuses
 * show the server message as a toast, and notLogin runs loginRequest, which calls sendRequest
 * again after a successful login so that the same stored callback gets the later result. The
 * loading dialog is dismissed on each failure, success or parse path.
 */
package com.soldavan.soukuai.center.coupon.task;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.soldavan.soukuai.MyApplication;
import com.soldavan.soukuai.R;
import com.soldavan.soukuai.center.coupon.entity.SelectCouponEntity;
import com.soldavan.soukuai.center.coupon.entity.SelectCouponItemEntity;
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
 * @ClassName: KsyCouponlistAsyncTask
 * @Description: 优惠券列表接口异步连接类
 * 
 */
public class KsyCouponlistAsyncTask extends BaseAsyncTask {
	/**
	 * Must be a FragmentActivity, because sendRequest and the dialogs cast it; any other Context
	 * throws ClassCastException as soon as the request starts.
	 */
	private Context context;
	/**
	 * Sent as the siteId form parameter; inside the parse loops a local siteId read from each
	 * coupon shadows this field.
	 */
	private String siteId;
	/**
	 * Assigned by startAsyncTask and read only from the HTTP callbacks, so it has to be set before
	 * sendRequest runs; both the reply and any resend after login report through it.
	 */
	AsyncTaskCallBack callBack;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */

	public KsyCouponlistAsyncTask(Context context, String siteId) {
		this.context = context;
		this.siteId = siteId;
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
		// Stored before sending because the response handlers and the post-login resend all report
		// through this field rather than a parameter.
		callBack = aCallBack;
		sendRequest();
	}

	public void sendRequest() {
		// Shown on every call, so a resend after login shows it again; it is dismissed either in
		// onFailure or in the finally block of onSuccess.
		showLoadingDialog((FragmentActivity) context);
		AjaxParams params = new AjaxParams();
		params.put("siteId", siteId);
		params.put("phoneUnique", CommonUtils.getDeviceImei(context));

		MyApplication.finalHttp
				.post("https://www.shop.example/sugou/front/memberCoupon/queryKsyCouponList", params, new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// This failure path has no finally block, so it dismisses the dialog
						// itself, then shows the generic network error dialog and passes the
						// library's error number and message on to the caller.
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
							// An empty body shows the network error dialog and returns without
							// calling callBack; the finally block still dismisses the loading
							// dialog.
							if (result.equals("")) {
								Utils.showCommonDialog((FragmentActivity) context, (String) context.getResources()
										.getText(R.string.neterror));
								return;
							}
							// Malformed JSON throws here and ends in the catch, which reports a
							// failure with error number 0.
							JSONObject jsonObject = new JSONObject(result);
							jsonObject.optInt("statusCode");
							// optString gives an empty string for a missing key, so a reply
							// without a status matches none of the branches below and only the
							// dialog is dismissed.
							String status = jsonObject.optString("status");
							String message = jsonObject.optString("message");
							if (status != null && status.equals("success")) {
								// The callback fires only when map is present; both counts are
								// kept as the strings the server sent and are never compared with
								// the list sizes.
								JSONObject mapJsonObject = jsonObject.optJSONObject("map");
								if (mapJsonObject != null) {
									String notCanUseCount = mapJsonObject.optString("notCanUseCount");
									String canUseCount = mapJsonObject.optString("canUseCount");

									// A missing array leaves the list empty rather than null, and
									// entries that are not JSON objects are skipped, so a list can
									// be shorter than the array.
									JSONArray canUseCouponsArray = mapJsonObject.optJSONArray("canUseCoupons");
									List<SelectCouponItemEntity> canUseCouponList = new ArrayList<SelectCouponItemEntity>();
									if (canUseCouponsArray != null) {
										for (int i = 0; i < canUseCouponsArray.length(); i++) {
											JSONObject dataObject = canUseCouponsArray.optJSONObject(i);
											if (dataObject != null) {

												String id = dataObject.optString("id");
												String membreAccount = dataObject.optString("membreAccount");
												String createDate = dataObject.optString("createDate");
												String couponId = dataObject.optString("couponId");
												String isUse = dataObject.optString("isUse");
												String useDate = dataObject.optString("useDate");
												String useOrderNo = dataObject.optString("useOrderNo");
												// This local shadows the siteId field inside the
												// loop, so the entity gets the coupon's own siteId;
												// any key missing from the coupon becomes an empty
												// string.
												String siteId = dataObject.optString("siteId");
												String memberId = dataObject.optString("memberId");
												String bak = dataObject.optString("bak");
												String couponName = dataObject.optString("couponName");
												String allmoney = dataObject.optString("allmoney");
												String money = dataObject.optString("money");
												String startDate = dataObject.optString("startDate");
												String endDate = dataObject.optString("endDate");
												String siteName = dataObject.optString("siteName");
												String useCondition = dataObject.optString("useCondition");
												String effDateStr = dataObject.optString("effDateStr");
												String zePrice = dataObject.optString("zePrice");
												String phoneUnique = dataObject.optString("phoneUnique");
												String ifStOrder = dataObject.optString("ifStOrder");
												String ifValid = dataObject.optString("ifValid");
												String couponType = dataObject.optString("couponType");
												String couponValue = dataObject.optString("couponValue");
												String couponDsc = dataObject.optString("couponDsc");
												String restrictVal = dataObject.optString("restrictVal");
												String restrictDsc = dataObject.optString("restrictDsc");
												String ifBinding = dataObject.optString("ifBinding");
												String couponValDesc = dataObject.optString("couponValDesc");
												String source_type = dataObject.optString("source_type");
												String couponCount = dataObject.optString("couponCount");
												String remindDays = dataObject.optString("remindDays");
												String memberCouponFrom = dataObject.optString("memberCouponFrom");

												// The argument order must match the
												// SelectCouponItemEntity constructor; every value is
												// a String, so a swapped pair still compiles and
												// goes unnoticed.
												SelectCouponItemEntity selectCouponItemEntity = new SelectCouponItemEntity(
														id, membreAccount, createDate, couponId, isUse, useDate,
														useOrderNo, siteId, memberId, bak, couponName, allmoney, money,
														startDate, endDate, siteName, useCondition, effDateStr, zePrice,
														phoneUnique, ifStOrder, ifValid, couponType, couponValue,
														couponDsc, restrictVal, restrictDsc, ifBinding, couponValDesc,
														source_type, couponCount, remindDays, memberCouponFrom);

												canUseCouponList.add(selectCouponItemEntity);
											}
										}
									}
									// Parsed field for field like the usable list, so a change to
									// the field set has to be made in both loops.
									JSONArray notCanUseCouponsArray = mapJsonObject.optJSONArray("notCanUseCoupons");
									List<SelectCouponItemEntity> noCanUseCouponList = new ArrayList<SelectCouponItemEntity>();
									if (notCanUseCouponsArray != null) {
										for (int i = 0; i < notCanUseCouponsArray.length(); i++) {
											JSONObject dataObject = notCanUseCouponsArray.optJSONObject(i);
											if (dataObject != null) {
												String id = dataObject.optString("id");
												String membreAccount = dataObject.optString("membreAccount");
												String createDate = dataObject.optString("createDate");
												String couponId = dataObject.optString("couponId");
												String isUse = dataObject.optString("isUse");
												String useDate = dataObject.optString("useDate");
												String useOrderNo = dataObject.optString("useOrderNo");
												String siteId = dataObject.optString("siteId");
												String memberId = dataObject.optString("memberId");
												String bak = dataObject.optString("bak");
												String couponName = dataObject.optString("couponName");
												String allmoney = dataObject.optString("allmoney");
												String money = dataObject.optString("money");
												String startDate = dataObject.optString("startDate");
												String endDate = dataObject.optString("endDate");
												String siteName = dataObject.optString("siteName");
												String useCondition = dataObject.optString("useCondition");
												String effDateStr = dataObject.optString("effDateStr");
												String zePrice = dataObject.optString("zePrice");
												String phoneUnique = dataObject.optString("phoneUnique");
												String ifStOrder = dataObject.optString("ifStOrder");
												String ifValid = dataObject.optString("ifValid");
												String couponType = dataObject.optString("couponType");
												String couponValue = dataObject.optString("couponValue");
												String couponDsc = dataObject.optString("couponDsc");
												String restrictVal = dataObject.optString("restrictVal");
												String restrictDsc = dataObject.optString("restrictDsc");
												String ifBinding = dataObject.optString("ifBinding");
												String couponValDesc = dataObject.optString("couponValDesc");
												String source_type = dataObject.optString("source_type");
												String couponCount = dataObject.optString("couponCount");
												String remindDays = dataObject.optString("remindDays");
												String memberCouponFrom = dataObject.optString("memberCouponFrom");
												SelectCouponItemEntity selectCouponItemEntity = new SelectCouponItemEntity(
														id, membreAccount, createDate, couponId, isUse, useDate,
														useOrderNo, siteId, memberId, bak, couponName, allmoney, money,
														startDate, endDate, siteName, useCondition, effDateStr, zePrice,
														phoneUnique, ifStOrder, ifValid, couponType, couponValue,
														couponDsc, restrictVal, restrictDsc, ifBinding, couponValDesc,
														source_type, couponCount, remindDays, memberCouponFrom);
												noCanUseCouponList.add(selectCouponItemEntity);
											}
										}
									}
									// The constructor takes the not-usable count before the usable
									// count, the reverse of the order in which they are read
									// above.
									SelectCouponEntity selectCouponEntity = new SelectCouponEntity(notCanUseCount,
											canUseCount, canUseCouponList, noCanUseCouponList);
									callBack.onAsyncTaskSucces(selectCouponEntity);
								}
							} else if (status != null && status.equals("error")) {
								// Error and warning both show the server message as a short toast
								// and do not call callBack.
								Toast.makeText(context, "" + message, Toast.LENGTH_SHORT).show();
							} else if (status != null && status.equals("warning")) {
								Toast.makeText(context, "" + message, Toast.LENGTH_SHORT).show();
							} else if (status != null && status.equals("notLogin")) {
								// After a successful login the whole request is repeated with the
								// same siteId and the same stored callback.
								loginRequest();
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Any exception thrown while parsing or building the entities is
							// reported with error number 0 and the exception message, which may be
							// null.
							callBack.onAsyncTaskFailure(e, 0, e.getMessage());
						} finally {
							dismissLoadingDialog();
						}
					}
				});
	}

	/**
	 * Uses the shared instance from LoginAsyncTask.getInstance; only a successful login continues,
	 * by resending this request, and the failure handler is empty.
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
