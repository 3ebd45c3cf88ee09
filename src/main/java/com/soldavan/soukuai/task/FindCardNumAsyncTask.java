/*
 * Fetches the number of items in the member's cart for one store. startAsyncTask answers 0 at
 * once, with no request, when there is no store or no logged-in member. Otherwise sendRequest
 * posts the store id and reports the data.num value. A notLogin reply runs LoginAsyncTask and,
 * after a successful login, sends the same request again with the same callback. The context must
 * be a FragmentActivity, because the loading dialog and the error dialogs are cast to one.
 */
package com.soldavan.soukuai.task;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.soldavan.soukuai.MyApplication;
import com.soldavan.soukuai.R;
import com.soldavan.soukuai.dao.UserHelper;
import com.soldavan.soukuai.home.entity.StoreEntity;
import com.soldavan.soukuai.user.entity.UserEntity;
import com.soldavan.soukuai.utils.Utils;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 查询门店购物车中的商品件数
 */
public class FindCardNumAsyncTask extends BaseAsyncTask {

	private Context context;
	private StoreEntity store;
	/**
	 * This field is set only by startAsyncTask, so call startAsyncTask before sendRequest or
	 * loginRequest; otherwise every callback path hits a null reference.
	 */
	private FindCardNumCallBack findCardNumCallBack;

	public FindCardNumAsyncTask(Context context, StoreEntity store) {
		this.context = context;
		this.store = store;
	}

	public void startAsyncTask(FindCardNumCallBack findCardNumCallBack) {
		this.findCardNumCallBack = findCardNumCallBack;
		if (store == null || UserHelper.getInstance(context).getLoginedUser() == null) {
			// 未选门店或未登录，购物车为空
			findCardNumCallBack.onSucces(0);
		} else {
			sendRequest();
		}
	}

	public void sendRequest() {
		// The cast throws ClassCastException if the task was built with a Context that is not a
		// FragmentActivity.
		showLoadingDialog((FragmentActivity) context);
		AjaxParams params = new AjaxParams();
		params.put("siteId", store.getId());
		MyApplication.finalHttp.post("https://www.shop.example/sugou/front/content/findCartNum", params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissLoadingDialog();
				Utils.showCommonDialog((FragmentActivity) context, (String) context.getResources().getText(R.string.neterror));
				// On a network failure the user sees the generic neterror dialog and the caller
				// gets the Throwable. On a server-side failure (see below) t is null and no dialog
				// is shown.
				findCardNumCallBack.onFindCardNumFailure(t, errorNo, strMsg);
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
							// optInt gives 0 when num is absent, and a missing data object also
							// counts as 0. For example, a reply whose data holds no num reports 0
							// items.
							int num = dataJSONObject == null ? 0 : dataJSONObject.optInt("num");
							findCardNumCallBack.onSucces(num);
						} else if (status != null && status.equals("notLogin")) {
							// Each notLogin reply leads to one login attempt and then one fresh
							// sendRequest, which shows its own loading dialog again.
							loginRequest();
						} else {
							// The server's statusCode and message go to the caller unchanged, so
							// it can tell this case from a network error because t is null.
							findCardNumCallBack.onFindCardNumFailure(null, statusCode, message);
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
				findCardNumCallBack.onFindCardNumFailure(t, errorNo, strMsg);
			}

			@Override
			public void onLoginSucces(UserEntity user) {
				sendRequest();
			}
		});
	}

	public interface FindCardNumCallBack {
		void onSucces(int num);

		void onFindCardNumFailure(Throwable t, int errorNo, String strMsg);
	}
}
