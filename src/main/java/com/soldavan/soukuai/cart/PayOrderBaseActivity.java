/*
 * Payment flow for order screens. startPay asks PaymentService for a transaction id synchronously
 * and, if it gets one, sendPayOrderRequest posts the order id, payment config id and transaction
 * id to the server. A success status opens the pay success screen with any coupon from the reply
 * and finishes this screen. A notLogin status logs in again and resends the same three values.
 * Every other outcome ends in payFailed with the order number.
 */
package com.soldavan.soukuai.cart;

import android.content.Intent;

import com.soldavan.soukuai.BaseActivity;
import com.soldavan.soukuai.R;
import com.soldavan.soukuai.cart.entity.GiveCouponEntity;
import com.soldavan.soukuai.cart.entity.OrderEntity;
import com.soldavan.soukuai.cart.entity.PayConfigEntity;
import com.soldavan.soukuai.task.LoginAsyncTask;
import com.soldavan.soukuai.user.entity.UserEntity;
import com.soldavan.soukuai.utils.Utils;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

import payment.PaymentService;

/**
 * 支付基类: 调用支付服务, 支付成功后向服务器确认订单已支付并进入支付成功界面
 */
public abstract class PayOrderBaseActivity extends BaseActivity {

	/** 未支付或确认失败, 订单仍为待付款 */
	public abstract void payFailed(String orderNo);

	public void startPay(OrderEntity order, PayConfigEntity pay) {
		// A null pay config passes a null pay type to the service. A null transaction id is taken
		// as no payment, so the server is never told.
		String transactionId = PaymentService.pay(order.getOrderNo(),
				pay == null ? null : pay.getPayType(), order.getRealprice());
		if (transactionId == null) {
			payFailed(order.getOrderNo());
			return;
		}
		// Without a pay config, an empty config id is sent.
		sendPayOrderRequest(order, pay == null ? "" : pay.getId(), transactionId);
	}

	/**
	 * @function 通知服务器订单已支付
	 */
	public void sendPayOrderRequest(final OrderEntity order, final String payConfigId,
			final String transactionId) {
		// Every path below dismisses this dialog before showing a message or moving on. The
		// notLogin retry shows it again through the recursive call.
		showLoadingDialog();
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("orderId", order.getId());
		ajaxParams.put("payConfigId", payConfigId);
		ajaxParams.put("transactionId", transactionId);
		finalHttp.post("https://www.shop.example/sugou/front/memberOrder/payOrder", ajaxParams,
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						dismissLoadingDialog();
						Utils.showCommonDialog(PayOrderBaseActivity.this,
								(String) getResources().getText(R.string.neterror));
						payFailed(order.getOrderNo());
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						dismissLoadingDialog();
						try {
							String result = t.toString();
							// An empty body is treated like onFailure: a network error dialog and
							// payFailed.
							if (result.equals("")) {
								Utils.showCommonDialog(PayOrderBaseActivity.this,
										(String) getResources().getText(R.string.neterror));
								payFailed(order.getOrderNo());
								return;
							}
							JSONObject jsonObject = new JSONObject(result);
							String status = jsonObject.optString("status");
							String message = jsonObject.optString("message");
							if (status.equals("success")) {
								paySuccess(order, jsonObject.optJSONObject("map"));
							} else if (status.equals("notLogin")) {
								// 重新登录后再次确认
								LoginAsyncTask.getInstance(PayOrderBaseActivity.this).startAsyncTask(
										new LoginAsyncTask.LoginCallBack() {
											@Override
											public void onLoginTaskFailure(Throwable t, int errorNo,
													String strMsg) {
												payFailed(order.getOrderNo());
											}

											@Override
											public void onLoginSucces(UserEntity user) {
												// Resends the same order and transaction id, so only
												// the confirmation is repeated, not the payment.
												// Another notLogin would log in again.
												sendPayOrderRequest(order, payConfigId, transactionId);
											}
										});
							} else {
								Utils.showCommonDialog(PayOrderBaseActivity.this, message);
								payFailed(order.getOrderNo());
							}
						} catch (Exception e) {
							e.printStackTrace();
							payFailed(order.getOrderNo());
						}
					}
				});
	}

	private void paySuccess(OrderEntity order, JSONObject map) {
		Intent intent = new Intent();
		intent.setClass(this, PaySucessActivity.class);
		intent.putExtra("orderId", order.getId());
		// The reply map or its giveCoupon object may be absent. Then the success screen receives
		// only the orderId extra.
		JSONObject giveCoupon = map == null ? null : map.optJSONObject("giveCoupon");
		if (giveCoupon != null) {
			// Every field is read with optString, so a missing key becomes an empty string instead
			// of failing the payment.
			GiveCouponEntity giveCouponEntity = new GiveCouponEntity(
					giveCoupon.optString("id"),
					giveCoupon.optString("membreAccount"),
					giveCoupon.optString("couponId"),
					giveCoupon.optString("couponName"),
					giveCoupon.optString("useCondition"),
					giveCoupon.optString("effDateStr"),
					giveCoupon.optString("couponType"),
					giveCoupon.optString("restrictDsc"),
					giveCoupon.optString("couponValDesc"),
					giveCoupon.optString("siteName"),
					giveCoupon.optString("ifBinding"),
					giveCoupon.optString("couponDsc"));
			intent.putExtra("giveCouponEntity", giveCouponEntity);
		}
		startActivity(intent);
		// Finishes so this screen is not left underneath the success screen.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 支付服务同步返回结果, 这里没有支付界面的结果
		super.onActivityResult(requestCode, resultCode, data);
	}
}
