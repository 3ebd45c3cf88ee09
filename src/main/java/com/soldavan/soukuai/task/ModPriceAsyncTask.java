/*
 * Submits the price currently held on one cart line to the modifyConPrice endpoint and updates the
 * shared CartEntity from the reply. The flow matches the other cart tasks: startAsyncTask saves
 * the callback, sendRequest shows a loading dialog and posts, and the response handler dismisses
 * it. The price is read from the cart line itself, so the caller must write the new price into
 * that CartItemEntity before starting the task. Error and warning replies are shown to the user
 * and reported to the caller, and a failed re-login is forwarded as a failure.
 */
package com.soldavan.soukuai.task;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.soldavan.soukuai.MyApplication;
import com.soldavan.soukuai.R;
import com.soldavan.soukuai.cart.entity.CartEntity;
import com.soldavan.soukuai.cart.entity.CartItemEntity;
import com.soldavan.soukuai.user.entity.UserEntity;
import com.soldavan.soukuai.utils.Utils;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class ModPriceAsyncTask extends BaseAsyncTask {
	private Context context;
	private String siteId;
	private CartEntity cartEntity;
	private int position;
	private ModPriceCallBack modPriceCallBack;
	
	public ModPriceAsyncTask(Context context, String siteId, CartEntity entity, int position) {
		this.context = context;
		this.cartEntity = entity;
		this.siteId = siteId;
		this.position = position;
	}

	public void startAsyncTask(ModPriceCallBack modPriceCallBack) {
		this.modPriceCallBack = modPriceCallBack;
		sendRequest();
	}
	
	public void sendRequest() {
		showLoadingDialog((FragmentActivity)context);
		AjaxParams params = new AjaxParams();
		params.put("siteId", siteId);
		params.put("cartId",cartEntity.getCartList().get(position).getId());
		// Read from the line at send time, so a resend after re-login picks up any edit made in
		// between.
		params.put("blPrice", cartEntity.getCartList().get(position).getPrice());
		MyApplication.finalHttp.post("https://www.shop.example/sugou/front/content/modifyConPrice", params, new AjaxCallBack<Object>(){

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissLoadingDialog();
				Utils.showCommonDialog((FragmentActivity)context, (String)context.getResources().getText(R.string.neterror));
				modPriceCallBack.onFindCardNumFailure(t, errorNo, strMsg);
				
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
							JSONObject mapJSONObject = jsonObject.optJSONObject("map");
							// Only the line's moding flag and the cart total change; the line's
							// own price is left as the caller set it.
							cartEntity.getCartList().get(position).setModing(false);
							if (mapJSONObject != null) {
								String price = mapJSONObject.optString("price");
								String oldPrice = mapJSONObject.optString("oldPrice");
								String num = mapJSONObject.optString("num");
								String isChoose = mapJSONObject.optString("isChoose");
								cartEntity.setZongji(price);
							}
							
							// Hands back the same CartEntity instance that was passed to the
							// constructor.
							modPriceCallBack.onSucces(cartEntity);
						} else if (status != null && status.equals("error")) {
							// Error and warning are handled the same way: the server message goes
							// into a dialog, then to the caller with a null Throwable and the
							// server's statusCode.
							Utils.showCommonDialog((FragmentActivity)context, message);
							modPriceCallBack.onFindCardNumFailure(null, statusCode, message);
						} else if (status != null && status.equals("warning")) {
							Utils.showCommonDialog((FragmentActivity)context, message);
							modPriceCallBack.onFindCardNumFailure(null, statusCode, message);
						} else if (status != null && status.equals("notLogin")) {
							loginRequest();
						}
					} else {
						// An empty reply shows the network-error dialog without calling
						// modPriceCallBack.
						Utils.showCommonDialog((FragmentActivity)context, (String)context.getResources().getText(R.string.neterror));
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dismissLoadingDialog();
				}
			}
		});
	}
	
	public void loginRequest() {
		LoginAsyncTask loginAsyncTask = LoginAsyncTask.getInstance(context);
		loginAsyncTask.startAsyncTask(new LoginAsyncTask.LoginCallBack() {
			
			@Override
			public void onLoginTaskFailure(Throwable t, int errorNo, String strMsg) {
				// Passes the login's own Throwable, code and message through, so the caller cannot
				// tell a login failure from a price-request failure.
				modPriceCallBack.onFindCardNumFailure(t, errorNo, strMsg);
			}
			
			@Override
			public void onLoginSucces(UserEntity user) {
				sendRequest();
			}
		});
	}
	
	public interface ModPriceCallBack {
		void onSucces(CartEntity cartEntity);
		void onFindCardNumFailure(Throwable t, int errorNo, String strMsg);
	}
}
