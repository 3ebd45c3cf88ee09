/*
 * Shows returned orders in a list fragment and loads them from the server. onAttach stores the
 * host activity as an OrderChangeListener. onCreateView inflates the layout and creates an empty
 * order list. sendRequest posts paging and filter fields, parses each order in the JSON reply's
 * "data" array (with its nested "orderinfos" lines) into entities, appends them to that list and
 * notifies the adapter. A loading dialog is shown before the post and dismissed on every exit
 * path, and sendRequest relies on initUI having already created the list.
 */
package com.soldavan.soukuai.center.order.fragement;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.soldavan.soukuai.MyApplication;
import com.soldavan.soukuai.R;
import com.soldavan.soukuai.cart.entity.OrderEntity;
import com.soldavan.soukuai.cart.entity.OrderInfoEntity;
import com.soldavan.soukuai.home.adapter.PrintOrderAdapter;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 退货订单
 * 
 */
public class TuihuoOrderFragement extends OrderBaseFragment {

	/**
	 * Assigned in onAttach from the host activity; holds the host under the OrderChangeListener
	 * type.
	 */
	private OrderChangeListener changeListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException at attach time if the host activity does not
		// implement OrderChangeListener.
		changeListener = (OrderChangeListener) activity;
	}

	private ListView mListView;
	private PrintOrderAdapter adapter;
	private List<OrderEntity> list;
	/**
	 * Paging values are sent as decimal strings, so as set here the first request asks for page
	 * "1" with "10" rows.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflating with a null parent returns the layout unattached, leaving the fragment manager
		// to add it to the container; the root's layout_ attributes are then not applied.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.ft_order, null);
		initUI(view);
		return view;
	}

	private void initUI(View view) {
		mListView = (ListView) view.findViewById(R.id.orderlistview);
		// A new empty list is made every time the view is built, so orders loaded into an earlier
		// view are dropped; sendRequest appends into whichever list is current.
		list = new ArrayList<OrderEntity>();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Takes the four filter values as strings and passes them through unchanged, alongside the
	 * current pageIndex and pageSize.
	 */
	public void sendRequest(String mobile, String sitId, String state,
			String print) {
		// Shown before the post; onFailure and the finally block in onSuccess are the places that
		// dismiss it.
		showLoadingDialog();
		AjaxParams params = new AjaxParams();
		params.put("pageIndex", String.valueOf(pageIndex));
		params.put("pageSize", String.valueOf(pageSize));
		params.put("mobile", mobile);
		params.put("sitId", sitId);
		params.put("state", state);
		params.put("print", print);

		// The post returns at once; exactly one of the two callbacks below later handles the
		// outcome.
		MyApplication.finalHttp.post("https://www.shop.example/sugou/front/memberOrder/orders_version_1",
				params, new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// On a transport failure the dialog is closed and a network-error toast is
						// shown; the list and adapter are left untouched.
						dismissLoadingDialog();
						Toast.makeText(getActivity(), "网络连接异常",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						try {
							String result = t.toString();
							// An empty body is treated like a network failure; the early return
							// still passes through the finally block, which dismisses the dialog
							// again.
							if (result.equals("")) {
								Toast.makeText(getActivity(), "网络连接异常",
										Toast.LENGTH_SHORT).show();
								dismissLoadingDialog();
								return;
							}

							// Malformed text makes this constructor throw JSONException, which the
							// catch below only prints, so the user sees no message in that case.
							JSONObject jsonObject = new JSONObject(result);
							jsonObject.optInt("statusCode");
							// optString gives an empty string, not null, for a missing key, so a
							// reply without "status" falls through to the final unknown-error
							// branch.
							String status = jsonObject.optString("status");
							jsonObject.optString("message");
							if (status != null && status.equals("success")) {
								JSONArray dataArray = jsonObject
										.optJSONArray("data");

								// optJSONArray yields null when "data" is absent or not an array;
								// no rows are added then, but the adapter is still notified.
								if (dataArray != null) {

									for (int i = 0; i < dataArray.length(); i++) {

										JSONObject dataObject = dataArray
												.optJSONObject(i);

										// Elements that are not JSON objects come back null from
										// optJSONObject and are skipped without error.
										if (dataObject != null) {
											// Every field is read with optString, so a missing key
											// becomes an empty string and a number becomes its
											// text form, for example 12.5 becomes "12.5".
											String frameTableAlias = dataObject
													.optString("frameTableAlias");
											String id = dataObject
													.optString("id");
											String siteId = dataObject
													.optString("siteId");
											String siteName = dataObject
													.optString("siteName");
											String memberId = dataObject
													.optString("memberId");
											String thirdPartId = dataObject
													.optString("thirdPartId");
											String userName = dataObject
													.optString("userName");
											String num = dataObject
													.optString("num");
											String totalprice = dataObject
													.optString("totalprice");
											String rebate = dataObject
													.optString("rebate");
											String realprice = dataObject
													.optString("realprice");
											String paidprice = dataObject
													.optString("paidprice");

											String rates = dataObject
													.optString("rates");
											String postage = dataObject
													.optString("postage");
											String jifen = dataObject
													.optString("jifen");
											String receiver = dataObject
													.optString("receiver");
											String phone = dataObject
													.optString("phone");

											String address = dataObject
													.optString("address");
											String startDate = dataObject
													.optString("startDate");

											String endDate = dataObject
													.optString("endDate");
											String state = dataObject
													.optString("state");
											String fukuanType = dataObject
													.optString("fukuanType");
											String fukuanId = dataObject
													.optString("fukuanId");
											String description = dataObject
													.optString("description");
											String expressNo = dataObject
													.optString("expressNo");

											String wuliuId = dataObject
													.optString("wuliuId");
											String wuliuName = dataObject
													.optString("wuliuName");
											String transactionId = dataObject
													.optString("transactionId");
											String yhqId = dataObject
													.optString("yhqId");
											String querenDate = dataObject
													.optString("querenDate");
											String orderNo = dataObject
													.optString("orderNo");

											String jinbimoney = dataObject
													.optString("jinbimoney");
											String jinbi = dataObject
													.optString("jinbi");
											String stockId = dataObject
													.optString("stockId");
											String recommendId = dataObject
													.optString("recommendId");
											String osType = dataObject
													.optString("osType");
											String print = dataObject
													.optString("print");
											String orderType = dataObject
													.optString("orderType");

											String sdate = dataObject
													.optString("sdate");
											String edate = dataObject
													.optString("edate");
											String stateString = dataObject
													.optString("stateString");

											String giveCounpId = dataObject
													.optString("giveCounpId");
											String giveMoney = dataObject
													.optString("giveMoney");
											String isEvaluation = dataObject
													.optString("isEvaluation");
											String ip = dataObject
													.optString("ip");

											// Each order carries its own product lines; a missing
											// or non-array "orderinfos" leaves the order with an
											// empty line list rather than null.
											JSONArray orderinfos = dataObject
													.optJSONArray("orderinfos");
											List<OrderInfoEntity> orderinfoList = new ArrayList<OrderInfoEntity>();
											if (orderinfos != null) {
												for (int j = 0; j < orderinfos
														.length(); j++) {
													JSONObject orderInfoObject = orderinfos
															.optJSONObject(j);

													String orderinfo_frameTableAlias = orderInfoObject
															.optString("frameTableAlias");
													String orderinfo_id = orderInfoObject
															.optString("id");
													String orderinfo_orderNo = orderInfoObject
															.optString("orderNo");
													String orderinfo_productId = orderInfoObject
															.optString("productId");
													String orderinfo_productName = orderInfoObject
															.optString("productName");
													String orderinfo_num = orderInfoObject
															.optString("num");
													String orderinfo_price = orderInfoObject
															.optString("price");
													String orderinfo_totalprice = orderInfoObject
															.optString("totalprice");
													String orderinfo_rebate = orderInfoObject
															.optString("rebate");
													String orderinfo_jifen = orderInfoObject
															.optString("jifen");
													String orderinfo_jinbi = orderInfoObject
															.optString("jinbi");
													String orderinfo_properties = orderInfoObject
															.optString("properties");
													String orderinfo_huiyuanPrice = orderInfoObject
															.optString("huiyuanPrice");
													String orderinfo_info = orderInfoObject
															.optString("info");
													String orderinfo_pictureUrl = orderInfoObject
															.optString("pictureUrl");
													String sp_price = orderInfoObject
															.optString("sp_price");
													String sp_sum_price = orderInfoObject
															.optString("sp_sum_price");
													String sp_favour_price = orderInfoObject
															.optString("sp_favour_price");
													String sp_favour_name = orderInfoObject
															.optString("sp_favour_name");
													String sp_price_name = orderInfoObject
															.optString("sp_price_name");
													String ifth = orderInfoObject
															.optString("ifth");

													// The constructor is positional and its order
													// differs from the read order above (productName
													// comes before productId, frameTableAlias comes
													// after pictureUrl), so any change must follow
													// OrderInfoEntity's parameter order.
													OrderInfoEntity orderInfoEntity = new OrderInfoEntity(
															orderinfo_id,
															orderinfo_orderNo,
															orderinfo_productName,
															orderinfo_productId,
															orderinfo_num,
															orderinfo_price,
															orderinfo_totalprice,
															orderinfo_rebate,
															orderinfo_jifen,
															orderinfo_jinbi,
															orderinfo_properties,
															orderinfo_huiyuanPrice,
															orderinfo_info,
															orderinfo_pictureUrl,
															orderinfo_frameTableAlias,
															sp_price,
															sp_sum_price,
															sp_favour_price,
															sp_favour_name,
															sp_price_name, ifth);
													orderinfoList
															.add(orderInfoEntity);

												}

											}

											// Also positional: orderinfoList sits between
											// orderType and sdate, and ip is last, matching
											// OrderEntity's constructor.
											OrderEntity entity = new OrderEntity(
													frameTableAlias, id,
													siteId, siteName, memberId,
													thirdPartId, userName, num,
													totalprice, rebate,
													realprice, paidprice,
													rates, postage, jifen,
													receiver, phone, address,
													startDate, endDate, state,
													fukuanType, fukuanId,
													description, expressNo,
													wuliuId, wuliuName,
													transactionId, yhqId,
													querenDate, orderNo,
													jinbimoney, jinbi, stockId,
													recommendId, osType, print,
													orderType, orderinfoList,
													sdate, edate, stateString,
													giveCounpId, giveMoney,
													isEvaluation,ip);
											// Nothing clears the list here, so each call adds its
											// rows after those from earlier calls.
											list.add(entity);

										}

									}

								}
								// Called once after the whole array is parsed, so the list view
								// refreshes a single time per reply.
								adapter.notifyDataSetChanged();

							} else if (status != null
									&& status.equals("error")) {
								// 错误
								Toast.makeText(getActivity(), "错误",
										Toast.LENGTH_SHORT).show();
							} else if (status != null
									&& status.equals("warning")) {
								// 警告
								Toast.makeText(getActivity(), "警告",
										Toast.LENGTH_SHORT).show();
							} else if (status != null
									&& status.equals("notLogin")) {
								// 未登陆
								Toast.makeText(getActivity(), "未登录",
										Toast.LENGTH_SHORT).show();
								// After the not-logged-in toast, control passes to
								// skip2LoginActivity; the list is not changed.
								skip2LoginActivity();
							} else {
								// 未知
								Toast.makeText(getActivity(), "未知错误",
										Toast.LENGTH_SHORT).show();
							}

						} catch (Exception e) {
							// Any exception while parsing or building entities stops the loop
							// where it occurred; rows already appended stay in the list, but the
							// adapter is not notified for them.
							e.printStackTrace();
						} finally {
							// Runs on every path through onSuccess, including the early return, so
							// the loading dialog never stays open after a reply.
							dismissLoadingDialog();
						}

					}

				});

	}

}
