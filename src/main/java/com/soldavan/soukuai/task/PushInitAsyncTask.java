/*
 * Registers this device for push messages by posting the user id, the device IMEI, the push
 * channel id and the site id to pushInit. startAsyncTask stores the callback and calls
 * sendRequest. Only a network failure reaches the callback; server replies are handled here. Error
 * and warning show the message as a toast, success does nothing further, and notLogin triggers a
 * stored-credential login followed by a resend.
 */
package com.soldavan.soukuai.task;

import android.content.Context;
import android.widget.Toast;

import com.soldavan.soukuai.MyApplication;
import com.soldavan.soukuai.user.entity.UserEntity;
import com.soldavan.soukuai.utils.CommonUtils;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class PushInitAsyncTask extends BaseAsyncTask{

	/**
	 * No cast is applied here, but loginRequest passes this context to LoginAsyncTask, whose
	 * network-failure path casts it to FragmentActivity.
	 */
	private Context context;
	private String channel_id;
	private String siteId;
	private String userId;
	AsyncTaskCallBack callBack;
	
	public PushInitAsyncTask(Context ctx,String userId, String channel_id, String siteId) {
		context = ctx;
		this.channel_id = channel_id;
		this.siteId = siteId;
		this.userId = userId;
	}
	
	public void startAsyncTask(AsyncTaskCallBack callBack) {
		this.callBack = callBack;
		sendRequest();
	}
	
	public void sendRequest() {
		AjaxParams params = new AjaxParams();
		params.put("user_id", userId);
		// The IMEI is looked up again on every send, including resends after re-login.
		params.put("device_id", CommonUtils.getDeviceImei(context));
		params.put("channel_id", channel_id);
		params.put("siteId", siteId);
		params.put("device_type", "3");
		MyApplication.finalHttp.post("https://www.shop.example/sugou/front/member/pushInit", params, new AjaxCallBack<Object>(){
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// The only call into callBack, so a caller learns nothing of server-side outcomes.
				callBack.onAsyncTaskFailure(t, errorNo, strMsg);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					String result = t.toString();
					if (!result.equals("")) {
						JSONObject jsonObject = new JSONObject(result);
						int statusCode = jsonObject.optInt("statusCode");
						String status = jsonObject.optString("status");
						String message = jsonObject.optString("message");

						if (status != null && status.equals("success")) {						
						} else if (status != null && status.equals("error")) {
							// Concatenating with "" makes the toast text a String; optString has
							// already turned a missing message into "".
							Toast.makeText(context, ""+message, Toast.LENGTH_SHORT).show();
						} else if (status != null && status.equals("warning")) {
							Toast.makeText(context, ""+message, Toast.LENGTH_SHORT).show();
						} else if (status != null && status.equals("notLogin")) {
							loginRequest();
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
		// Login failure is not forwarded, so a failed re-login ends the registration silently.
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
	
	public interface RequestCallBack {
		void onSucces(Object result);
		void onFailure(Throwable t, int errorNo, String strMsg);
	}
}
