/*
 * Loads the member's profile statistics, such as account, experience, grade and purchase totals,
 * into a UserInfoEntity. startAsyncTask does no login check of its own; the server's notLogin
 * status starts a LoginAsyncTask login, and a successful login repeats the request. Network errors
 * show the neterror dialog and pass the Throwable to the caller. Other server statuses pass
 * statusCode and message with a null Throwable.
 */
package com.soldavan.soukuai.task;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.soldavan.soukuai.MyApplication;
import com.soldavan.soukuai.R;
import com.soldavan.soukuai.center.entity.UserInfoEntity;
import com.soldavan.soukuai.user.entity.UserEntity;
import com.soldavan.soukuai.utils.Utils;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 获取用户等级、消费等信息
 */
public class GetUserInfoTask extends BaseAsyncTask {

	private Context context;
	/**
	 * Set by startAsyncTask; sendRequest and loginRequest depend on it being set first.
	 */
	private CommonCallBack callBack;

	public GetUserInfoTask(Context context) {
		this.context = context;
	}

	public void startAsyncTask(CommonCallBack callBack) {
		this.callBack = callBack;
		sendRequest();
	}

	public void sendRequest() {
		showLoadingDialog((FragmentActivity) context);
		// The request carries no parameters and does not name the member.
		MyApplication.finalHttp.post("https://www.shop.example/sugou/front/member/userInfo", new AjaxParams(), new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissLoadingDialog();
				Utils.showCommonDialog((FragmentActivity) context, (String) context.getResources().getText(R.string.neterror));
				callBack.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dismissLoadingDialog();
				try {
					String result = t.toString();
					if (result.equals("")) {
						Utils.showCommonDialog((FragmentActivity) context, (String) context.getResources().getText(R.string.neterror));
					} else {
						JSONObject jsonObject = new JSONObject(result);
						int statusCode = jsonObject.optInt("statusCode");
						String status = jsonObject.optString("status");
						String message = jsonObject.optString("message");
						if (status != null && status.equals("success")) {
							JSONObject dataJSONObject = jsonObject.optJSONObject("data");
							if (dataJSONObject != null) {
								// Every field is read with optString, so a key the server leaves
								// out becomes an empty string, never null; numeric values such as
								// buyMoney stay text.
								UserInfoEntity entity = new UserInfoEntity();
								entity.setAccount(dataJSONObject.optString("account"));
								entity.setExperience(dataJSONObject.optString("experience"));
								entity.setCurrExperience(dataJSONObject.optString("currExperience"));
								entity.setGradeId(dataJSONObject.optString("gradeId"));
								entity.setBuyCount(dataJSONObject.optString("buyCount"));
								entity.setBuyProductCount(dataJSONObject.optString("buyProductCount"));
								entity.setBuyMoney(dataJSONObject.optString("buyMoney"));
								entity.setRecommend_code(dataJSONObject.optString("recommend_code"));
								entity.setRecommendedCount(dataJSONObject.optString("recommendedCount"));
								// T is inferred at this call, so the callback receives the entity
								// as T and the implementing side has to cast it back to
								// UserInfoEntity.
								callBack.onSuccess(entity);
							}
						} else if (status != null && status.equals("notLogin")) {
							loginRequest();
						} else {
							callBack.onFailure(null, statusCode, message);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void loginRequest() {
		LoginAsyncTask loginAsyncTask = LoginAsyncTask.getInstance(context);
		loginAsyncTask.startAsyncTask(new LoginAsyncTask.LoginCallBack() {
			@Override
			public void onLoginTaskFailure(Throwable t, int errorNo, String strMsg) {
				callBack.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onLoginSucces(UserEntity user) {
				sendRequest();
			}
		});
	}

	/**
	 * onSuccess is a generic method, so an implementation cannot narrow its parameter type and
	 * must cast what it receives.
	 */
	public interface CommonCallBack {
		<T> void onSuccess(T t);

		void onFailure(Throwable t, int errorNo, String strMsg);
	}
}
