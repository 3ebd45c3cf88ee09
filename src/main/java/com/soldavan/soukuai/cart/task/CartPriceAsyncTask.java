/*
 * Tells the server whether one cart entry is chosen and passes the returned price string to an
 * AsyncTaskCallBack. startAsyncTask stores the callback, and sendRequest shows a loading dialog
 * and posts siteId, a choose flag and the entry id. The afinal callback either reports the
 * transport failure or parses the reply. The reply is read as a flat object with no status check,
 * so any non-empty JSON object ends in onAsyncTaskSucces.
 */
package com.soldavan.soukuai.cart.task;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.soldavan.soukuai.MyApplication;
import com.soldavan.soukuai.R;
import com.soldavan.soukuai.cart.entity.JsCartEntity;
import com.soldavan.soukuai.task.AsyncTaskCallBack;
import com.soldavan.soukuai.task.BaseAsyncTask;
import com.soldavan.soukuai.task.LoginAsyncTask;
import com.soldavan.soukuai.user.entity.UserEntity;
import com.soldavan.soukuai.utils.Utils;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class CartPriceAsyncTask  extends BaseAsyncTask{
	
	private AsyncTaskCallBack callback;
	/**上下文对象*/
	private Context context;
	private String siteId;
	private String cartId;
	private boolean isChoosed;
	
	public CartPriceAsyncTask(Context context,String cartId,boolean isChoosed,String siteId){
		this.context=context;
		this.siteId=siteId;
		this.cartId=cartId;
		this.isChoosed=isChoosed;
	}

	public void startAsyncTask(AsyncTaskCallBack callback) {
		this.callback = callback;
		sendRequest();
	}
	
	
	public void sendRequest(){
		showLoadingDialog((FragmentActivity)context);
		AjaxParams params = new AjaxParams();
		params.put("siteId", siteId);
		// The boolean becomes the string flag "1" for chosen and "0" otherwise.
		if(isChoosed){
			params.put("choose","1");
		}else{
			params.put("choose","0");
		}
		// The entry id is sent under the form key cardId.
		params.put("cardId",cartId);
		MyApplication.finalHttp.post("https://www.shop.example/sugou/front/content/chooseCard", params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissLoadingDialog();
				Utils.showCommonDialog((FragmentActivity)context, (String)context.getResources().getText(R.string.neterror));
				callback.onAsyncTaskFailure(t, errorNo, strMsg);
			}
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					String jsonString = t.toString();
					// An empty body shows the network-error dialog and calls neither callback
					// method.
					if (jsonString.equals("")) {
						Utils.showCommonDialog((FragmentActivity)context, (String)context.getResources().getText(R.string.neterror));
					} else {
						JSONObject jsonObject = new JSONObject(jsonString);
						String isChoose=jsonObject.optString("isChoose");
						String num=jsonObject.optString("num");
						// price is read from the top level of the reply; if the key is absent,
						// optString yields an empty string, which is still passed to the callback.
						String price=jsonObject.optString("price");
						
						callback.onAsyncTaskSucces(price);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}finally {
					dismissLoadingDialog();
				}
			}
		});
	}
	
	/**
	 * A successful login resends this selection change with the stored values; a failed login does
	 * nothing.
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
