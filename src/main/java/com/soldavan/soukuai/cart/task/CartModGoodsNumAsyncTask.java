/*
 * Asks the server to change the quantity of one cart entry and hands the updated price string back
 * through an AsyncTaskCallBack. startAsyncTask stores the callback and calls sendRequest, which
 * posts siteId, num and cartId through the afinal client. The AjaxCallBack then either reports a
 * transport failure or parses the JSON reply, calling the callback only when the status is success
 * and a data object is present. A loading dialog is shown before the post and dismissed on every
 * path, and loginRequest sends the same request again after a successful login through
 * LoginAsyncTask.
 */
package com.soldavan.soukuai.cart.task;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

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

public class CartModGoodsNumAsyncTask  extends BaseAsyncTask{
	
	private AsyncTaskCallBack callback;
	/**上下文对象*/
	private Context context;
	private String siteId;
	private String cartId;
	private int num;
	
	/**
	 * The context must be a FragmentActivity, because sendRequest and both reply handlers cast it
	 * to show the loading dialog, the error dialog and the toasts.
	 */
	public CartModGoodsNumAsyncTask(Context context,String cartId,int num,String siteId){
		this.context=context;
		this.siteId=siteId;
		this.cartId=cartId;
		this.num=num;
	}

	/**
	 * The callback has to be stored before sendRequest runs, since both reply handlers call it.
	 */
	public void startAsyncTask(AsyncTaskCallBack callback) {
		this.callback = callback;
		sendRequest();
	}
	
	
	public void sendRequest(){
		showLoadingDialog((FragmentActivity)context);
		AjaxParams params = new AjaxParams();
		params.put("siteId", siteId);
		// The quantity travels as a decimal string, so 3 is sent as "3".
		params.put("num",String.valueOf(num));
		params.put("cartId",cartId);
		MyApplication.finalHttp.post("https://www.shop.example/sugou/front/content/addCartNum", params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissLoadingDialog();
				// The user sees the generic network-error text, while the callback receives the
				// raw throwable, error number and message from afinal.
				Utils.showCommonDialog((FragmentActivity)context, (String)context.getResources().getText(R.string.neterror));
				callback.onAsyncTaskFailure(t, errorNo, strMsg);
			}
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
//					{"status":"success","data":{"price":"388.00","num":"1","isChoose":"1"}}
					String jsonString = t.toString();
					// An empty body gets the network-error dialog but calls neither success nor
					// failure on the callback.
					if (jsonString.equals("")) {
						Utils.showCommonDialog((FragmentActivity)context, (String)context.getResources().getText(R.string.neterror));
					} else {
						JSONObject jsonObject = new JSONObject(jsonString);
						int statusCode=jsonObject.optInt("statusCode");
						String  status = jsonObject.optString("status");
						String message=jsonObject.optString("message");
						// Only a success status with a data object reaches the callback; error,
						// warning, notLogin and any other status just toast the server's message.
						if(status!=null&&status.equals("success")){
							JSONObject dataObject=jsonObject.optJSONObject("data");
							if(dataObject!=null){
								String price = dataObject.optString("price");
								// This local num shadows the field, so the field keeps the
								// requested quantity for a resend through loginRequest.
								String num = dataObject.optString("num");
								String isChoose = dataObject.optString("isChoose");
								
								// Only the price string is passed on, for example "388.00" from
								// the sample reply above.
								callback.onAsyncTaskSucces(price);
							}
						}else if(status!=null&&status.equals("error")){
							Toast.makeText((FragmentActivity)context, message+"", Toast.LENGTH_SHORT).show();
						}else if(status!=null&&status.equals("warning")){
							Toast.makeText((FragmentActivity)context, message+"", Toast.LENGTH_SHORT).show();
						}else if(status!=null&&status.equals("notLogin")){
							Toast.makeText((FragmentActivity)context, message+"", Toast.LENGTH_SHORT).show();
							
						}else{
							Toast.makeText((FragmentActivity)context, message+"", Toast.LENGTH_SHORT).show();
						}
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
	 * Once login succeeds, sendRequest is repeated with the stored fields and callback; a failed
	 * login does nothing.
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
