/*
 * Logs a member in at the server's login endpoint and reports the result through a LoginCallBack.
 * Callers get an instance from getInstance and then call one of the two startAsyncTask overloads.
 * One replays the credentials stored for the logged-in user; the other takes a mobile number and
 * password directly. Both store the callback before handing off to sendLoginRequest, whose
 * response handler parses the JSON reply, saves the returned member through UserHelper and then
 * calls back. The cart and push tasks use the stored-credential overload to log in again after a
 * notLogin reply, and they resend their own request once the login succeeds.
 */
package com.soldavan.soukuai.task;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;

import com.soldavan.soukuai.MyApplication;
import com.soldavan.soukuai.R;
import com.soldavan.soukuai.dao.UserHelper;
import com.soldavan.soukuai.user.entity.UserEntity;
import com.soldavan.soukuai.utils.Utils;

import java.io.UnsupportedEncodingException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class LoginAsyncTask extends BaseAsyncTask{

	/**
	 * Used for the UserHelper lookup, for string resources and for dialogs; the network-failure
	 * path casts it to FragmentActivity, so it must be one whenever that path can run.
	 */
	private Context context;
	private FinalHttp finalHttp;
	/**
	 * Read only inside the asynchronous response handler, so it must be set before a reply
	 * arrives; calling the public sendLoginRequest directly skips the assignment.
	 */
	private LoginCallBack callBack;
	private static LoginAsyncTask asyncTask;
	
	
	private LoginAsyncTask(Context ctx) {
		context = ctx;
		finalHttp = MyApplication.finalHttp;
	}
	
	/**
	 * Builds a fresh instance on every call and overwrites the static field with it, so each
	 * caller holds its own callBack and one caller's login cannot replace another caller's
	 * callback.
	 */
	public synchronized static  LoginAsyncTask getInstance(Context context) {
		asyncTask = new LoginAsyncTask(context);
		return asyncTask;
	}
	
	public void startAsyncTask(LoginCallBack callBack) {
		this.callBack = callBack;
		try {
			UserEntity user = UserHelper.getInstance(context).getLoginedUser();
			if (user != null) {
				// The stored password is Base64 text, so it is decoded to bytes and rebuilt as a
				// UTF-8 string before being sent in clear form, the same form the other overload
				// expects.
				byte[] passwordBytes = Base64.decode(user.getPassword().getBytes("UTF-8"), Base64.DEFAULT);
				String passwordString = new String(passwordBytes,"UTF-8");
				
				sendLoginRequest(user.getMobile(), passwordString);
			} else {
				// With no stored user there are no credentials to replay, so the login screen is
				// opened and the callback never fires.
				Utils.skip2LoginActivity(context);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The password is posted exactly as given, with no Base64 decoding.
	 */
	public void startAsyncTask(String mobile, String password, LoginCallBack callBack) {
		this.callBack = callBack;
		sendLoginRequest(mobile, password);
	}

	public void sendLoginRequest(final String mobile, String password) {
		AjaxParams params = new AjaxParams();
		params.put("account", mobile);
		params.put("password", password);
		
		finalHttp.post("https://www.shop.example/sugou/front/member/login", params, new AjaxCallBack<Object>(){

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// The generic network-error dialog is shown before the caller is notified.
				Utils.showCommonDialog((FragmentActivity)context, (String)context.getResources().getText(R.string.neterror));
				callBack.onLoginTaskFailure(t, errorNo, strMsg);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					String result = t.toString();
					
					// An empty body ends the handler without any callback.
					if (!result.equals("")) {
						JSONObject jsonObject = new JSONObject(result);
						// optInt yields 0 and optString yields "" for missing keys, so a reply
						// without a status falls through every branch.
						int statusCode = jsonObject.optInt("statusCode");
						String status = jsonObject.optString("status");
						String message = jsonObject.optString("message");
						
						if (status != null && status.equals("success")) {
							JSONObject dataJSONObject = jsonObject.optJSONObject("data");
							if (dataJSONObject != null) {
								if (dataJSONObject != null) {
									String frameTableAlias = dataJSONObject.optString("frameTableAlias");
									String id = dataJSONObject.optString("id");
									String name = dataJSONObject.optString("name");
									String account = dataJSONObject.optString("account");
									String password = dataJSONObject.optString("password");
									String age = dataJSONObject.optString("age");
									String sex = dataJSONObject.optString("sex");
									String phone = dataJSONObject.optString("phone");
									String mobile = dataJSONObject.optString("mobile");
									String email = dataJSONObject.optString("email");
									String gradeId = dataJSONObject.optString("gradeId");
									String description = dataJSONObject.optString("description");
									String state = dataJSONObject.optString("state");
									String headimgsrc = dataJSONObject.optString("headimgsrc");
									String hasThird = dataJSONObject.optString("hasThird");
									String score = dataJSONObject.optString("score");
									String siteId = dataJSONObject.optString("siteId");
									String frozenMoney = dataJSONObject.optString("frozenMoney");
									String jifen = dataJSONObject.optString("jifen");
									String money = dataJSONObject.optString("money");
									String tag = dataJSONObject.optString("tag");
									String continuousNum = dataJSONObject.optString("continuousNum");
									String random = dataJSONObject.optString("random");
									
									// The entity is built from the server's data, not from the
									// credentials that were sent.
									UserEntity entity = new UserEntity(frameTableAlias, id, name, account, password, age, sex, phone, mobile, email, gradeId, 
											description, state, headimgsrc, hasThird, score, siteId, frozenMoney, jifen, money, tag, continuousNum, random,true);
									// The user is saved before onLoginSucces runs, so code
									// reacting to the callback can already read it back through
									// UserHelper.
									UserHelper.getInstance(context).addUser(entity);
									callBack.onLoginSucces(entity);
								}
							}
						} else if (status != null && status.equals("error")) {
							// Server-side rejections pass a null Throwable along with the server's
							// statusCode and message; unlike the network-failure path, no dialog
							// is shown here.
							callBack.onLoginTaskFailure(null, statusCode, message);
						} else if (status != null && status.equals("warning")) {
							
						} else if (status != null && status.equals("notLogin")) {
							
						} else {
							
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
    public interface LoginCallBack {
    	void onLoginTaskFailure(Throwable t, int errorNo, String strMsg);
    	void onLoginSucces(UserEntity user);
    }
}
