/*
 * Fetches one page of a member's coupons by posting mobile, pageIndex, pageSize and isUse, then
 * parses the JSON reply into CouponItemEntity objects and a counter map, and passes a CouponEntity
 * to a RequestCallBack. Callers build one task per page and call startAsyncTask, which stores the
 * callback before sending because every outcome is reported through it. A loading dialog is shown
 * when the request is sent and dismissed in both HTTP callbacks. A "notLogin" reply runs an
 * automatic login and, once that succeeds, sends the same request again.
 */
package com.soldavan.soukuai.center.coupon.task;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.soldavan.soukuai.MyApplication;
import com.soldavan.soukuai.R;
import com.soldavan.soukuai.center.coupon.entity.CouponEntity;
import com.soldavan.soukuai.center.coupon.entity.CouponItemEntity;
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

public class CouponlistAsyncTask extends BaseAsyncTask {

	/**
	 * Used as a FragmentActivity for the loading dialog and error dialogs, so it must be one or
	 * the casts fail.
	 */
	private Context	context;
	private String mobile;//会员手机号
	private int pageIndex;
	/**
	 * Public so that callers can compare their merged list size against it when deciding whether
	 * to scroll.
	 */
	public int pageSize = 10;
	private String isUse;
	private RequestCallBack couponListCallBack;

	public CouponlistAsyncTask(Context context, String mobile, int pageIndex, String isUse){

		this.context = context;
		this.mobile = mobile;
		this.pageIndex = pageIndex;
		this.isUse = isUse;
	}

	/**
	 * The callback must be set before sendRequest, because every response path, including a
	 * re-send after login, calls couponListCallBack.
	 */
	public void startAsyncTask(RequestCallBack couponListCallBack) {
		this.couponListCallBack = couponListCallBack;
		sendRequest();
	}

	public void sendRequest() {
		showLoadingDialog((FragmentActivity)context);
		AjaxParams params = new AjaxParams();
		params.put("mobile", mobile);
		params.put("pageIndex", String.valueOf(pageIndex));
		params.put("pageSize", String.valueOf(pageSize));
		params.put("isUse", isUse);
		MyApplication.finalHttp.post("https://www.coupon-shop.example/sugou/front/memberCoupon/getCouponList", params, 
				new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Network failure: the dialog is dismissed, a network-error dialog is shown, and
				// the caller's onFailure gets the library's throwable, code and message.
				dismissLoadingDialog();
				Utils.showCommonDialog((FragmentActivity)context,(String) context.getResources().getText(
						R.string.neterror));
				couponListCallBack.onFailure(
						t, errorNo, strMsg);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					String result = t.toString();
					// An empty body counts as a network error and is reported with a null
					// throwable, code 0 and a null message.
					if (result.equals("")) {
						Utils.showCommonDialog((FragmentActivity)context,(String) context.getResources().getText(
								R.string.neterror));
						couponListCallBack.onFailure(null, 0, null);
						return;
					}
					//解析json
					JSONObject jsonObject = new JSONObject(result);

					jsonObject.optInt("statusCode");
					String status = jsonObject.optString("status");
					String message  = jsonObject.optString("message");
					// Only "success" can produce an entity. The comparisons put status first, and
					// optString returns an empty string rather than null for a missing key.
					if (status != null && status.equals("success")) {//成功
						CouponEntity couponEntity = null;
						List<CouponItemEntity> list = new ArrayList<CouponItemEntity>();
						JSONArray dataArray = jsonObject.optJSONArray("data");
						// A missing "data" array gives an empty item list rather than a failure,
						// and array entries that are not objects are skipped.
						if (dataArray != null) {
							for (int i = 0; i < dataArray.length(); i++) {
								JSONObject dataObject = dataArray.optJSONObject(i);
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
									String memberCouponFrom = dataObject.optString("memberCouponFrom");

									CouponItemEntity couponItemEntity = new CouponItemEntity(id, membreAccount, createDate, couponId, isUse, useDate, useOrderNo, siteId, memberId, bak, couponName, allmoney, money, startDate, endDate, siteName, useCondition, effDateStr, zePrice, phoneUnique, ifStOrder, ifValid, couponType, couponValue, couponDsc, restrictVal, restrictDsc, ifBinding, couponValDesc, source_type, memberCouponFrom);
									list.add(couponItemEntity);
								}
							}
						} 

						// The entity is built only when "map" is present. Missing counters default
						// to 0 and are stored as strings, so {"expired":3} gives "3", "0", "0".
						// Without "map", even a successful reply is reported as a failure carrying
						// the server message.
						JSONObject mapJSONObject = jsonObject.optJSONObject("map");
						if (mapJSONObject != null) {
							int expired = mapJSONObject.optInt("expired", 0);
							int not_used = mapJSONObject.optInt("notUsed", 0);
							int used = mapJSONObject.optInt("used", 0);
							couponEntity = new CouponEntity(String.valueOf(expired), String.valueOf(not_used), String.valueOf(used), list);
						}

						if (couponEntity != null) {
							couponListCallBack.onSucces(couponEntity);
						} else {
							couponListCallBack.onFailure(null, 0, message);
						}

					} else if (status != null && status.equals("error")) {//错误
						// For "error" and "warning", the server message is shown as a toast and
						// then passed to onFailure.
						Toast.makeText(context, message + "", Toast.LENGTH_SHORT).show();
						couponListCallBack.onFailure(null, 0, message);
					} else if (status != null && status.equals("warning")) {//警告
						Toast.makeText(context, message + "", Toast.LENGTH_SHORT).show();
						couponListCallBack.onFailure(null, 0, message);
					} else if (status != null && status.equals("notLogin")) {//未登录，重新登录
						// No callback fires here; loginRequest reports the outcome later, either
						// through the re-sent request or through onFailure. A status that matches
						// none of these branches calls neither callback method.
						loginRequest();
					}
				} catch (Exception e) {
					// Invalid JSON, and any exception thrown by the caller's own onSucces, ends
					// here and is reported as a failure with all-null details.
					e.printStackTrace();
					couponListCallBack.onFailure(null, 0, null);
				} finally {
					// Runs on every path of onSuccess, including the early return for an empty
					// body; after a login the re-sent request shows its own dialog again.
					dismissLoadingDialog();
				}
			}

		});

	}
	

	/**
	 * @MethodName: loginRequest
	 * @Description: 自动登录请求
	 */
	public void loginRequest() {
		LoginAsyncTask loginAsyncTask = LoginAsyncTask.getInstance(this.context);
		loginAsyncTask.startAsyncTask(new LoginAsyncTask.LoginCallBack() {
			
			@Override
			public void onLoginTaskFailure(Throwable t, int errorNo, String strMsg) {
				couponListCallBack.onFailure(t, errorNo, strMsg);
			}
			
			@Override
			public void onLoginSucces(UserEntity userEntity) {
				// Re-sends with the mobile, page and isUse stored in this task, not with data from
				// the user returned by the login.
				sendRequest();
			}
		});
	}
	
	 /**
	  * onSucces receives a CouponEntity. Failures that are not network errors arrive with a null
	  * throwable, errorNo 0 and possibly a null message.
	  */
	 public interface RequestCallBack {
	        void onSucces(Object value);
	        void onFailure(Throwable t, int errorNo, String strMsg);
	    }

}
