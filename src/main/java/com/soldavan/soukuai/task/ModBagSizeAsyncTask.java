/*
 * Sends a new gwd_flag value for one cart line to the modifyGwd endpoint and writes the server's
 * updated line and total back into the shared CartEntity. The constructor fixes the cart, the line
 * index, the site and the flag. startAsyncTask stores the callback and calls sendRequest, which
 * shows a loading dialog, posts the form, and leaves dismissal to the response handler. On success
 * the item at position is replaced by a freshly parsed CartItemEntity and the cart total is taken
 * from the map object before onSucces fires. A notLogin reply triggers a stored-credential login,
 * and a successful login reruns sendRequest with the same fields.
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

public class ModBagSizeAsyncTask extends BaseAsyncTask{
	private Context context;
	private String siteId;
	private String gwd_flag;
	private ModBagSizeCallBack modBagSizeCallBack;
	/**
	 * Mutated in place rather than returned, so a caller reads the updated line and total from its
	 * own reference after the no-argument onSucces.
	 */
	private CartEntity cartEntity;
	/**
	 * Index into getCartList, read when sending and written when the reply arrives; it must be
	 * valid at both times and must still point to the same line.
	 */
	private int position;
	
	public ModBagSizeAsyncTask(Context ctx ,CartEntity entity, String sitId, String flag ,int positon) {
		context = ctx;
		cartEntity = entity;
		gwd_flag = flag;
		siteId = sitId;
		this.position = positon;
	}
	
	
	public void startAsyncTask(ModBagSizeCallBack modBagSizeCallBack) {
		this.modBagSizeCallBack = modBagSizeCallBack;
		sendRequest();
	}
	
	public void sendRequest() {
		// Requires an Activity context because of the cast; every later exit from the request
		// dismisses this dialog.
		showLoadingDialog((FragmentActivity)context);
		AjaxParams params = new AjaxParams();
		params.put("siteId", siteId);
		params.put("gwd_flag", gwd_flag);
		params.put("cartId",cartEntity.getCartList().get(position).getId());
		MyApplication.finalHttp.post("https://www.shop.example/sugou/front/content/modifyGwd", params, new AjaxCallBack<Object>(){

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// The finally block below only covers onSuccess, so the failure path has to
				// dismiss the dialog itself.
				dismissLoadingDialog();
				Utils.showCommonDialog((FragmentActivity)context, (String)context.getResources().getText(R.string.neterror));
				modBagSizeCallBack.onFindCardNumFailure(t, errorNo, strMsg);
				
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
							JSONObject dataJSONObject = jsonObject.optJSONObject("data");
							
							if (dataJSONObject != null) {
								String frameTableAlias = dataJSONObject.optString("frameTableAlias");
								String id = dataJSONObject.optString("id");
								// This local shadows the siteId field, so the rebuilt item carries
								// the server's siteId while the field keeps the value used for any
								// resend.
								String siteId = dataJSONObject.optString("siteId");
								String productId = dataJSONObject.optString("productId");
								String num = dataJSONObject.optString("num");
								String properties = dataJSONObject.optString("properties");
								String memberId = dataJSONObject.optString("memberId");
								String createDate = dataJSONObject.optString("createDate");
								String bak = dataJSONObject.optString("bak");
								String type = dataJSONObject.optString("type");
								String price = dataJSONObject.optString("price");
								String oldPrice = dataJSONObject.optString("oldPrice");
								String jieshengPrice = dataJSONObject.optString("jieshengPrice");
								String productName = dataJSONObject.optString("productName");
								String yunfei = dataJSONObject.optString("yunfei");
								String pictureUrl = dataJSONObject.optString("pictureUrl");
								String info = dataJSONObject.optString("info");
								String choose = dataJSONObject.optString("choose");
								String hidden = dataJSONObject.optString("hidden");
								String priceTitle = dataJSONObject.optString("priceTitle");
								String ifConFlag = dataJSONObject.optString("ifConFlag");
								
								boolean isChooseed = false;
								// Only the exact string "1" marks the line as chosen; a missing
								// key gives "" and therefore false.
								if (choose != null && choose.equals("1")) {
									isChooseed = true;
								}
								CartItemEntity cartItemEntity = new CartItemEntity(frameTableAlias, id, siteId,
										productId, num, properties, memberId, createDate, bak, type, price, oldPrice,
										jieshengPrice, productName, yunfei, pictureUrl, info, isChooseed,
										hidden, priceTitle, ifConFlag);
								
								// set replaces the line at the same index, so the list size and
								// the other lines' positions stay unchanged.
								cartEntity.getCartList().set(position, cartItemEntity);
							}
							
							// The total is read even when data is absent; of the map fields, only
							// price is applied, as the new cart total.
							JSONObject mapJSONObject = jsonObject.optJSONObject("map");
							if (mapJSONObject != null) {
								String price = mapJSONObject.optString("price");
								String oldPrice = mapJSONObject.optString("oldPrice");
								String num = mapJSONObject.optString("num");
								String isChoose = mapJSONObject.optString("isChoose");
								cartEntity.setZongji(price);
							}
							// Fires for every success status, even when neither data nor map was
							// present.
							modBagSizeCallBack.onSucces();
						} else if (status != null && status.equals("error")) {
							
						} else if (status != null && status.equals("warning")) {
							
						} else if (status != null && status.equals("notLogin")) {
							// The callback is held back until the resent request replies;
							// meanwhile finally closes this dialog and the resend opens it again.
							loginRequest();
						}
					} else {
						// An empty reply shows the network-error dialog but does not notify the
						// callback.
						Utils.showCommonDialog((FragmentActivity)context, (String)context.getResources().getText(R.string.neterror));
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs on every onSuccess path, including a parse exception, so the dialog
					// cannot stay open after a reply.
					dismissLoadingDialog();
				}
			}
		});
	}
	
	
	public void loginRequest() {
		// The LoginCallBack is given an empty failure handler, so a failed login never reaches
		// modBagSizeCallBack.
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

	public interface ModBagSizeCallBack {
		void onSucces();
		void onFindCardNumFailure(Throwable t, int errorNo, String strMsg);
	}
}
