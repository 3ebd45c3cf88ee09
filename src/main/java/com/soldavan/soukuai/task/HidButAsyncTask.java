/*
 * Sends a request to hide or show a cart bag for one store. The caller supplies the cart id, the
 * store id and the hidden value, which are posted as-is. On success the optional data object is
 * turned into a CartItemEntity and the optional map.price is read, and both go to onSucces
 * together with the status. A notLogin reply logs in through LoginAsyncTask and resends the same
 * parameters. Any other status shows the server's message and reports failure. The context must be
 * a FragmentActivity.
 */
package com.soldavan.soukuai.task;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.soldavan.soukuai.MyApplication;
import com.soldavan.soukuai.R;
import com.soldavan.soukuai.cart.entity.CartItemEntity;
import com.soldavan.soukuai.user.entity.UserEntity;
import com.soldavan.soukuai.utils.Utils;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 显示/隐藏购物袋（没有购物袋时由服务器新建）
 */
public class HidButAsyncTask extends BaseAsyncTask {

	private Context context;
	private String cartId;
	private String siteId;
	/**
	 * Passed to the server unchanged; this class neither checks nor converts the value.
	 */
	private String hidden;
	/**
	 * Assigned by startAsyncTask, which must run before sendRequest or loginRequest.
	 */
	private HidButCallBack hidButCallBack;

	public HidButAsyncTask(Context context, String cartId, String siteId, String hidden) {
		this.context = context;
		this.cartId = cartId;
		this.siteId = siteId;
		this.hidden = hidden;
	}

	public void startAsyncTask(HidButCallBack hidButCallBack) {
		this.hidButCallBack = hidButCallBack;
		sendRequest();
	}

	public void sendRequest() {
		showLoadingDialog((FragmentActivity) context);
		AjaxParams params = new AjaxParams();
		params.put("siteId", siteId);
		params.put("cartId", cartId);
		params.put("hidden", hidden);
		MyApplication.finalHttp.post("https://www.shop.example/sugou/front/content/hiddenGwd", params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissLoadingDialog();
				Utils.showCommonDialog((FragmentActivity) context, (String) context.getResources().getText(R.string.neterror));
				hidButCallBack.onHidButTaskFailure(t, errorNo, strMsg);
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
							// Stays null when the reply has no data object, and onSucces still
							// runs with a null item.
							CartItemEntity cartItemEntity = null;
							JSONObject dataJSONObject = jsonObject.optJSONObject("data");
							if (dataJSONObject != null) {
								String frameTableAlias = dataJSONObject.optString("frameTableAlias");
								String id = dataJSONObject.optString("id");
								// This local siteId, and the local hidden below, shadow the fields
								// of the same name. The item therefore carries the values the
								// server returned, not the ones this task sent.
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

								// Only the exact string "1" selects the item. "0", any other
								// value, or an empty string from a missing key gives false.
								boolean isChooseed = false;
								if (choose != null && choose.equals("1")) {
									isChooseed = true;
								}
								// The constructor takes its arguments by position, and all are
								// strings except the boolean; when a field is added, keep this
								// order matching CartItemEntity's constructor.
								cartItemEntity = new CartItemEntity(frameTableAlias, id, siteId,
										productId, num, properties, memberId, createDate, bak, type, price, oldPrice,
										jieshengPrice, productName, yunfei, pictureUrl, info, isChooseed,
										hidden, priceTitle, ifConFlag);
							}
							// price is null when there is no map object, but an empty string when
							// map exists without a price key, because optString returns "" for
							// missing keys.
							String price = null;
							JSONObject mapJSONObject = jsonObject.optJSONObject("map");
							if (mapJSONObject != null) {
								price = mapJSONObject.optString("price");
							}
							// status is always "success" on this path.
							hidButCallBack.onSucces(cartItemEntity, status, price);
						} else if (status != null && status.equals("notLogin")) {
							loginRequest();
						} else {
							// Unlike a network error, this path shows the server's own message,
							// and the caller gets a null Throwable with the server's statusCode.
							Utils.showCommonDialog((FragmentActivity) context, message);
							hidButCallBack.onHidButTaskFailure(null, statusCode, message);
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
				// A failed login ends the request and reports the login error through the same
				// failure callback as the request.
				hidButCallBack.onHidButTaskFailure(t, errorNo, strMsg);
			}

			@Override
			public void onLoginSucces(UserEntity user) {
				sendRequest();
			}
		});
	}

	public interface HidButCallBack {
		void onHidButTaskFailure(Throwable t, int errorNo, String strMsg);

		void onSucces(CartItemEntity data, String status, String price);
	}
}
