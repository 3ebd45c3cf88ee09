/*
 * Fetches one page of orders for a mobile number, site, state and print filter, parses the JSON
 * reply into OrderEntity objects with nested OrderInfoEntity lines, and hands the list to a
 * WaitPrintListCallBack. The caller builds the task with the filter values and then calls
 * startAyncTask, which stores the callback, creates a fresh result list and sends the request.
 * sendRequest shows the loading dialog and posts the parameters. Its response handler fills the
 * list and reports success, starts loginRequest on a notLogin status, or reports failure. After a
 * successful login, loginRequest calls sendRequest again with the same stored fields, list and
 * callback.
 */
package com.soldavan.soukuai.task;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.soldavan.soukuai.MyApplication;
import com.soldavan.soukuai.R;
import com.soldavan.soukuai.cart.entity.OrderEntity;
import com.soldavan.soukuai.cart.entity.OrderInfoEntity;
import com.soldavan.soukuai.user.entity.UserEntity;
import com.soldavan.soukuai.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaitPrintListAsyncTask extends BaseAsyncTask {

	/**
	 * Page number sent with every request; the shown code never changes it, so each call asks for
	 * the first page of pageSize orders.
	 */
	private int pageIndex = 1;

	private int pageSize = 10;

	/**
	 * Must be a FragmentActivity at run time, because sendRequest and its failure handler cast it
	 * for the loading and error dialogs; any other Context throws ClassCastException there.
	 */
	private Context context;
	private String mobile;
	private String sitId;
	private String state;
	private String print;
	/**
	 * Created by startAyncTask and reused by a login retry, so sendRequest needs startAyncTask to
	 * have run first, or list and callBack are null when the reply arrives.
	 */
	private List<OrderEntity> list;
	private WaitPrintListCallBack callBack;

	public WaitPrintListAsyncTask(final Context context, String mobile,
			String sitId, String state, String print) {
		super();
		this.context = context;
		this.mobile = mobile;
		this.sitId = sitId;
		this.state = state;
		this.print = print;
	}

	/**
	 * Success delivers the List<OrderEntity> built in sendRequest, but T is chosen by the receiver
	 * and not tied to OrderEntity, so elements must be treated as OrderEntity. Failure carries the
	 * HTTP error, a null throwable with the server's statusCode and message, or a caught exception
	 * with code 0.
	 */
	public interface WaitPrintListCallBack {
		public <T> void onSuccess(List<T> t);

		public void onFailure(Throwable t, int errorNo, String strMsg);
	}

	/**
	 * Order matters: the callback and a new empty list must exist before the response handler uses
	 * them. Calling it again replaces both.
	 */
	public void startAyncTask(WaitPrintListCallBack callBack) {
		this.callBack = callBack;
		list = new ArrayList<OrderEntity>();
		sendRequest(mobile, sitId, state, print);
	}

	/**
	 * The parameters shadow the fields of the same names; loginRequest passes the fields back in,
	 * so a retry repeats the same filter.
	 */
	public void sendRequest(String mobile, String sitId, String state,
			String print) {
		showLoadingDialog((FragmentActivity) context);
		/**
		 * 获取订单列表
		 */
		AjaxParams params = new AjaxParams();
		params.put("pageIndex", String.valueOf(pageIndex));
		params.put("pageSize", String.valueOf(pageSize));
		params.put("mobile", mobile);
		params.put("sitId", sitId);
		params.put("state", state);
		params.put("print", print);
		MyApplication.finalHttp.post(
				"https://www.shop.example/sugou/front/memberOrder/orders_version_1",
				params, new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// Hides the dialog shown above, shows a generic network-error dialog, then
						// passes the HTTP error to the caller unchanged.
						dismissLoadingDialog();
						Utils.showCommonDialog((FragmentActivity) context,
								(String) context.getResources().getText(
										R.string.neterror));
						callBack.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						try {
							String result = t.toString();
							// An empty body shows the network-error dialog and returns without any
							// callback; the finally block still dismisses the loading dialog.
							if (result.equals("")) {
								Utils.showCommonDialog(
										(FragmentActivity) context,
										(String) context.getResources()
												.getText(R.string.neterror));
								return;
							}

							JSONObject jsonObject = new JSONObject(result);

							jsonObject.optInt("statusCode");
							String status = jsonObject.optString("status");
							jsonObject.optString("message");
							// Only the exact string success fills the list; optString gives an
							// empty string when status is missing, which falls through to the
							// failure branch.
							if (status != null && status.equals("success")) {

								JSONArray jsonArray = jsonObject
										.optJSONArray("data");

								// A missing or non-array data field leaves the list empty, and the
								// caller still gets onSuccess with zero orders.
								if (jsonArray != null) {
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject orderJSONObject = jsonArray
												.optJSONObject(i);
										// Array slots that are not JSON objects are skipped
										// instead of failing the whole page.
										if (orderJSONObject != null) {

											// Each field is read with optString, so an absent key
											// becomes an empty string and a number such as 12.5
											// becomes the text 12.5; the entity holds text only.
											String frameTableAlias = orderJSONObject
													.optString("frameTableAlias");
											String id = orderJSONObject
													.optString("id");
											String siteId = orderJSONObject
													.optString("siteId");
											String siteName = orderJSONObject
													.optString("siteName");
											String memberId = orderJSONObject
													.optString("memberId");
											String thirdPartId = orderJSONObject
													.optString("thirdPartId");
											String userName = orderJSONObject
													.optString("userName");
											String num = orderJSONObject
													.optString("num");
											String totalprice = orderJSONObject
													.optString("totalprice");
											String rebate = orderJSONObject
													.optString("rebate");
											String realprice = orderJSONObject
													.optString("realprice");
											String paidprice = orderJSONObject
													.optString("paidprice");
											String rates = orderJSONObject
													.optString("rates");
											String postage = orderJSONObject
													.optString("postage");
											String jifen = orderJSONObject
													.optString("jifen");
											String receiver = orderJSONObject
													.optString("receiver");
											String phone = orderJSONObject
													.optString("phone");
											String address = orderJSONObject
													.optString("address");
											String startDate = orderJSONObject
													.optString("startDate");
											String endDate = orderJSONObject
													.optString("endDate");
											// The locals state and print shadow the task's request
											// fields inside this loop; they hold the order's own
											// values, while a retry in loginRequest still uses the
											// fields.
											String state = orderJSONObject
													.optString("state");
											String fukuanType = orderJSONObject
													.optString("fukuanType");
											String fukuanId = orderJSONObject
													.optString("fukuanId");
											String description = orderJSONObject
													.optString("description");
											String expressNo = orderJSONObject
													.optString("expressNo");
											String wuliuId = orderJSONObject
													.optString("wuliuId");
											String wuliuName = orderJSONObject
													.optString("wuliuName");
											String transactionId = orderJSONObject
													.optString("transactionId");
											String yhqId = orderJSONObject
													.optString("yhqId");
											String querenDate = orderJSONObject
													.optString("querenDate");
											String orderNo = orderJSONObject
													.optString("orderNo");
											String jinbimoney = orderJSONObject
													.optString("jinbimoney");
											String jinbi = orderJSONObject
													.optString("jinbi");
											String stockId = orderJSONObject
													.optString("stockId");
											String recommendId = orderJSONObject
													.optString("recommendId");
											String osType = orderJSONObject
													.optString("osType");
											String print = orderJSONObject
													.optString("print");
											String orderType = orderJSONObject
													.optString("orderType");
											String sdate = orderJSONObject
													.optString("sdate");
											String edate = orderJSONObject
													.optString("edate");
											String stateString = orderJSONObject
													.optString("stateString");
											String giveCounpId = orderJSONObject
													.optString("giveCounpId");
											String giveMoney = orderJSONObject
													.optString("giveMoney");
											String isEvaluation = orderJSONObject
													.optString("isEvaluation");
											String ip = orderJSONObject
													.optString("ip");

											// A missing orderinfos array gives the order an empty
											// line list, not null.
											JSONArray jsonArrayInfo = orderJSONObject
													.optJSONArray("orderinfos");

											List<OrderInfoEntity> listinfo = new ArrayList<OrderInfoEntity>();
											if (jsonArrayInfo != null) {

												for (int j = 0; j < jsonArrayInfo
														.length(); j++) {
													JSONObject infoJsonObject = jsonArrayInfo
															.optJSONObject(j);

													String info_frameTableAlias = infoJsonObject
															.optString("frameTableAlias");
													String info_id = infoJsonObject
															.optString("id");
													String info_orderNo = infoJsonObject
															.optString("orderNo");
													String info_productId = infoJsonObject
															.optString("productId");
													String info_productName = infoJsonObject
															.optString("productName");
													String info_num = infoJsonObject
															.optString("num");
													String info_price = infoJsonObject
															.optString("price");
													String info_totalprice = infoJsonObject
															.optString("totalprice");
													String info_rebate = infoJsonObject
															.optString("rebate");
													String info_jifen = infoJsonObject
															.optString("jifen");
													String info_jinbi = infoJsonObject
															.optString("jinbi");
													String info_properties = infoJsonObject
															.optString("properties");
													String info_huiyuanPrice = infoJsonObject
															.optString("huiyuanPrice");
													String info_info = infoJsonObject
															.optString("info");
													String info_pictureUrl = infoJsonObject
															.optString("pictureUrl");
													String sp_price = infoJsonObject
															.optString("sp_price");
													String sp_sum_price = infoJsonObject
															.optString("sp_sum_price");
													String sp_favour_price = infoJsonObject
															.optString("sp_favour_price");
													String sp_favour_name = infoJsonObject
															.optString("sp_favour_name");
													String sp_price_name = infoJsonObject
															.optString("sp_price_name");
													String ifth = infoJsonObject
															.optString("ifth");

													// Arguments are positional Strings, so the compiler
													// cannot catch a swap; info_frameTableAlias is read
													// first but passed fifteenth, and the order must
													// match the OrderInfoEntity constructor.
													OrderInfoEntity orderInfoEntity = new OrderInfoEntity(
															info_id,
															info_orderNo,
															info_productId,
															info_productName,
															info_num,
															info_price,
															info_totalprice,
															info_rebate,
															info_jifen,
															info_jinbi,
															info_properties,
															info_huiyuanPrice,
															info_info,
															info_pictureUrl,
															info_frameTableAlias,
															sp_price,
															sp_sum_price,
															sp_favour_price,
															sp_favour_name,
															sp_price_name, ifth);

													listinfo.add(orderInfoEntity);
												}

											}

											// Positional String arguments again: listinfo sits
											// between orderType and sdate, and a swapped pair of
											// String values would compile unnoticed.
											OrderEntity entity = new OrderEntity(
													frameTableAlias, id,
													siteId, siteName,
													memberId, thirdPartId,
													userName, num, totalprice,
													rebate, realprice,
													paidprice, rates,
													postage, jifen, receiver,
													phone, address, startDate,
													endDate, state, fukuanType,
													fukuanId, description,
													expressNo, wuliuId,
													wuliuName, transactionId,
													yhqId, querenDate, orderNo,
													jinbimoney, jinbi, stockId,
													recommendId, osType, print,
													orderType, listinfo, sdate,
													edate, stateString,
													giveCounpId, giveMoney,
													isEvaluation, ip);
											list.add(entity);
										}

									}
								}
								callBack.onSuccess(list);
							} else if (status != null
									&& status.equals("notLogin")) {
								// No callback runs on this path until login succeeds and the
								// request is sent again, or the login fails. Any other status,
								// or a parse exception, ends in onFailure.
								loginRequest();
							} else {
								// Any other status reports a null throwable with the server's
								// statusCode and message; a missing statusCode gives 0 from
								// optInt.
								callBack.onFailure(null, jsonObject.optInt("statusCode"),
										jsonObject.optString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Parse errors end here with error number 0, and so does any exception
							// thrown by the caller's onSuccess, since that call sits inside the
							// try.
							callBack.onFailure(e, 0, e.getMessage());
						} finally {
							// Runs on every onSuccess path, including the early return and the
							// notLogin branch, so the dialog is hidden while login runs and
							// sendRequest shows it again on the retry.
							dismissLoadingDialog();
						}
					}

				});

	}

	/**
	 * Logs in again and, on success, repeats the original request with the stored fields. A login
	 * failure reaches the caller through onFailure.
	 */
	public void loginRequest() {
		LoginAsyncTask asyncTask = LoginAsyncTask.getInstance(context);
		asyncTask.startAsyncTask(new LoginAsyncTask.LoginCallBack() {

			@Override
			public void onLoginTaskFailure(Throwable t, int errorNo,
					String strMsg) {
				callBack.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onLoginSucces(UserEntity userEntity) {
				// A further notLogin reply to this retry starts another login round.
				sendRequest(mobile, sitId, state, print);
			}
		});

	}

}
