/*
 * Lists the logged-in member's orders in a pull-to-refresh expandable list and handles the row
 * actions the adapter forwards to it. Pulling either way calls sendRequest, which posts the page
 * number and member mobile, turns the JSON reply into OrderEntity objects (each with its line
 * items and optional promotion data) and puts them into the one list the OrderAdapter shows.
 * pageIndex is shared state: the refresh callbacks set it before a request, and the failure path
 * rolls it back. Cancel, print, expand and scan actions come back through OrderAdapterListener;
 * cancelling removes the row locally once the server confirms.
 */
package com.soldavan.soukuai.center.order.fragement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.soldavan.soukuai.MyApplication;
import com.soldavan.soukuai.R;
import com.soldavan.soukuai.cart.entity.CXEntity;
import com.soldavan.soukuai.cart.entity.OrderEntity;
import com.soldavan.soukuai.cart.entity.OrderInfoEntity;
import com.soldavan.soukuai.cart.entity.SJYHEntity;
import com.soldavan.soukuai.center.order.adapter.OrderAdapter;
import com.soldavan.soukuai.dao.UserHelper;
import com.soldavan.soukuai.home.ScanActivity;
import com.soldavan.soukuai.user.entity.UserEntity;
import com.soldavan.soukuai.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class YidayinOrderFragement extends OrderBaseFragment implements
		OrderAdapter.OrderAdapterListener {
	/**
	 * Built once in initUI around the same list instance that the parsing code mutates, so changes
	 * only appear after notifyDataSetChanged.
	 */
	private OrderAdapter adapter;
	/**
	 * Holds every loaded page in order; row positions passed to the listener methods index into
	 * it.
	 */
	private List<OrderEntity> list;
	private PullToRefreshExpandableListView mPullRefreshListView;
	/**
	 * 1-based page number sent to the server; pull-down resets it, pull-up advances it, and a
	 * failed request steps it back.
	 */
	private int pageIndex = 1;
	/**
	 * Also used in onSuccess to tell whether the list holds only a first page, so changing it
	 * alters when the adapter is re-bound.
	 */
	private int pageSize = 10;
	private UserEntity user;
	/**
	 * Kept across view recreations so the inflated layout, list and adapter are built only once.
	 */
	private View rootView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The user is looked up on every view creation, so a login made since the last visit is
		// picked up here.
		super.onCreateView(inflater, container, savedInstanceState);
		user = UserHelper.getInstance(getActivity()).getLoginedUser();
		// A reused view may still be attached to its previous container; removing it first avoids
		// the IllegalStateException that adding a child which already has a parent would raise.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
		} else {
			rootView = inflater.inflate(R.layout.ft_order, container, false);
			initUI(rootView);
		}
		return rootView;

	}

	/**
	 * Wires the list view, the adapter and the refresh listener; it runs only the first time the
	 * view is inflated.
	 */
	private void initUI(View rootView) {
		mPullRefreshListView = (PullToRefreshExpandableListView) rootView
				.findViewById(R.id.orderlistview);
		// A null indicator hides the default group arrow of the ExpandableListView.
		mPullRefreshListView.getRefreshableView().setGroupIndicator(null);
		list = new ArrayList<OrderEntity>();
		adapter = new OrderAdapter(getActivity(), list, this);
		// BOTH lets the user pull down to reload from page 1 and pull up to fetch the next page.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ExpandableListView> refreshView) {
						// Without a logged-in user there is no mobile to send, so a pull-down does
						// nothing.
						if (user == null) {
							return;
						}
						pageIndex = 1;
						// The filter arguments are fixed to state "1" and print "1"; the current
						// mode is passed so onSuccess can tell a reload from an append.
						sendRequest(user.getMobile(), null, "1", "1",
								refreshView.getCurrentMode());
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ExpandableListView> refreshView) {
						// Advances to the next page before the request; if it fails, onFailure
						// moves it back so the same page is asked for again.
						pageIndex++;
						sendRequest(user.getMobile(), null, "1", "1",
								refreshView.getCurrentMode());
					}

				});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void load() {
		super.load();
		user = UserHelper.getInstance(getActivity()).getLoginedUser();
		if (user == null) {
			this.skip2LoginActivity();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resets paging and starts a refresh through the library. Either refresh callback then
		// sends page 1: pull-down sets pageIndex to 1, and pull-up turns 0 into 1.
		pageIndex = 0;
		mPullRefreshListView.setRefreshing(true);
	}

	/**
	 * Posts one page request and, on reply, rebuilds or extends the list; the sitId argument is
	 * not put into the parameters.
	 */
	public void sendRequest(String mobile, String sitId, String state,
			String print, final PullToRefreshBase.Mode mode) {
		AjaxParams params = new AjaxParams();
		// Page number and size go to the server as strings because AjaxParams takes string values.
		params.put("pageIndex", String.valueOf(pageIndex));
		params.put("pageSize", String.valueOf(pageSize));
		params.put("mobile", mobile);
		params.put("state", state);
		params.put("print", print);
		MyApplication.finalHttp.post("https://www.shop.example/sugou/front/memberOrder/orders_version_1",
				params, new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// Undoes the pull-up increment so paging stays in step with what is
						// loaded: if page 3 fails, pageIndex goes back to 2 and the next pull-up
						// asks for 3 again. It never drops below 1.
						if (pageIndex > 1) {
							pageIndex--;
						}
						// The reply can arrive after the fragment has left its activity; without
						// an activity there is nothing to show a dialog on.
						if (getActivity() == null) {
							return;
						}
						Utils.showCommonDialog(getActivity(),
								(String) getResources().getText(
										R.string.neterror));
						// Ends the spinner so the list can be pulled again.
						mPullRefreshListView.onRefreshComplete();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);

						try {
							String result = t.toString();
							// An empty body is treated as a network error; the finally block still
							// ends the refresh after this return.
							if (result.equals("")) {
								Utils.showCommonDialog(getActivity(),
										(String) getResources().getText(
												R.string.neterror));
								return;
							}

							// A pull-down or a first-page request replaces the list, and any later
							// page is appended. For example, after pages 1 and 2 (20 rows), a
							// pull-down clears them before the new 10 are added.
							if (mode.equals(PullToRefreshBase.Mode.PULL_FROM_START)
									|| pageIndex == 1) {
								list.clear();
							}

							JSONObject jsonObject = new JSONObject(result);
							int statusCode = jsonObject.optInt("statusCode");
							String status = jsonObject.optString("status");
							String message = jsonObject.optString("message");

							// Only a "success" status is parsed; every other status shows a toast
							// and leaves the list as already cleared or appended.
							if (status != null && status.equals("success")) {

								JSONArray dataArray = jsonObject
										.optJSONArray("data");
								if (dataArray != null) {
									for (int j = 0; j < dataArray.length(); j++) {
										JSONObject dataObject = dataArray
												.optJSONObject(j);
										if (dataObject != null) {
											// optString returns an empty string for a missing key,
											// so absent fields become "" rather than null.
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

											JSONArray orderinfos = dataObject
													.optJSONArray("orderinfos");
											// Line items for this order; an order without an
											// "orderinfos" array gets an empty list, not null.
											List<OrderInfoEntity> orderinfoList = new ArrayList<OrderInfoEntity>();
											if (orderinfos != null) {
												for (int k = 0; k < orderinfos
														.length(); k++) {
													JSONObject orderInfoObject = orderinfos
															.optJSONObject(k);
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
													OrderInfoEntity orderInfoEntity = new OrderInfoEntity(
															orderinfo_id,
															orderinfo_orderNo,
															orderinfo_productId,
															orderinfo_productName,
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

											JSONObject mapObject = dataObject
													.optJSONObject("priceMap");
											// Stays null when the order has no "priceMap" object,
											// so holders of the entity must allow for a missing
											// promotion block.
											SJYHEntity sjyhEntity = null;
											if (mapObject != null) {
												String cxSoKey = mapObject
														.optString("cxSoKey");
												String cxTitle = mapObject
														.optString("cxTitle");
												String zePrice = mapObject
														.optString("zePrice");
												String cxDesc = mapObject
														.optString("cxDesc");
												String cxGroup = mapObject
														.optString("cxGroup");
												String cxSoValue = mapObject
														.optString("cxSoValue");
												String yfPrice = mapObject
														.optString("yfPrice");
												String cxIfValue = mapObject
														.optString("cxIfValue");
												JSONArray cxJsonArray = mapObject
														.optJSONArray("cxMaps");

												// Promotion conditions from "cxMaps"; this list is
												// empty when that array is absent.
												List<CXEntity> cxList = new ArrayList<CXEntity>();
												if (cxJsonArray != null) {
													for (int m = 0; m < cxJsonArray
															.length(); m++) {
														JSONObject cxJSONObject = cxJsonArray
																.optJSONObject(m);
														String cxConDesc = cxJSONObject
																.optString("cxConDesc");
														String cxConSoValue = cxJSONObject
																.optString("cxConSoValue");
														String cxConIfValue = cxJSONObject
																.optString("cxConIfValue");
														String cxConTitle = cxJSONObject
																.optString("cxConTitle");
														CXEntity cxEntity = new CXEntity(
																cxConDesc,
																cxConSoValue,
																cxConIfValue,
																cxConTitle);
														cxList.add(cxEntity);
													}
												}

												// Groups the order-level promotion fields with their
												// conditions into one object that is set on the
												// order below.
												sjyhEntity = new SJYHEntity(
														cxSoKey, cxTitle,
														zePrice, cxDesc,
														cxGroup, cxSoValue,
														yfPrice, cxIfValue,
														cxList);

											}

											OrderEntity entity = new OrderEntity(
													frameTableAlias,
													id,
													siteId,
													siteName,
													memberId,
													thirdPartId,
													userName,
													num,
													totalprice,
													rebate,
													realprice,
													paidprice,
													rates,
													postage,
													jifen,
													receiver,
													phone,
													address,
													startDate,
													endDate,
													state,
													fukuanType,
													fukuanId,
													description,
													expressNo,
													wuliuId,
													wuliuName,
													transactionId,
													yhqId,
													querenDate,
													orderNo,
													jinbimoney,
													jinbi,
													stockId,
													recommendId,
													osType,
													print,
													orderType,
													orderinfoList,
													sdate,
													edate,
													stateString,
													giveCounpId,
													giveMoney,
													isEvaluation,
													ip);
											// The promotion block is set after construction
											// because the OrderEntity constructor does not take
											// it.
											entity.setSjyhEntity(sjyhEntity);
											list.add(entity);
										}

									}

								}

								JSONObject mapJsonObject = jsonObject
										.optJSONObject("map");
								if (mapJsonObject != null) {
									int notPay = mapJsonObject
											.optInt("notPay");
									int notPrint = mapJsonObject
											.optInt("notPrint");
								}
								// Dividers are drawn only between real rows; with an empty list
								// they are made transparent and zero-high so the empty view shows
								// no stray line.
								if (list.size() > 0) {
									mPullRefreshListView
											.getRefreshableView()
											.setDivider(new ColorDrawable(
													getResources()
															.getColor(
																	R.color.cart_line_bg)));
									mPullRefreshListView
											.getRefreshableView()
											.setDividerHeight(1);
								} else {
									mPullRefreshListView
											.getRefreshableView()
											.setDivider(new ColorDrawable(Color.TRANSPARENT));
									mPullRefreshListView
											.getRefreshableView()
											.setDividerHeight(0);
								}
								// The adapter is re-bound only while the list holds at most one
								// page. For example, page 1 returning 10 rows gives 10 ≤ 10, so it
								// is bound; page 2 bringing the total to 20 only triggers the
								// notify below, which keeps the scroll position.
								if (list.size() <= pageSize) {
									mPullRefreshListView
											.getRefreshableView()
											.setAdapter(adapter);
								}

								// Pushes the changed shared list to the adapter.
								adapter.notifyDataSetChanged();

							} else if (status != null
									&& status.equals("error")) {
								Toast.makeText(getActivity(), "错误",
										Toast.LENGTH_SHORT).show();
							} else if (status != null
									&& status.equals("warning")) {
								Toast.makeText(getActivity(), "警告",
										Toast.LENGTH_SHORT).show();
							} else if (status != null
									&& status.equals("notLogin")) {
								Toast.makeText(getActivity(), "未登录",
										Toast.LENGTH_SHORT).show();
								// An expired session sends the member back to the login screen as
								// well as showing the toast.
								skip2LoginActivity();
							} else {
								Toast.makeText(getActivity(), "未知错误",
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							// A parse failure can leave the list half-filled, so the adapter is
							// refreshed before failure handling rolls back the page and shows the
							// network-error dialog.
							adapter.notifyDataSetChanged();
							onFailure(e, 0, e.toString());
						} finally {
							// Runs on every path, including the early return for an empty body, so
							// the spinner always stops.
							mPullRefreshListView.onRefreshComplete();
						}

					}

				});

	}

	@Override
	public void cancelOrder(final int position, final int orderFlag) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("确认要删除此订单吗？")
				.setCancelable(false)
				.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The order number is read when the button is pressed, so position
								// must still match the same row at that moment.
								sendCancelOrderRequest(
										list.get(position).getOrderNo(),
										position, orderFlag);
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void payOrder(int position) {

	}

	@Override
	public void printOrder(int position) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), ScanActivity.class);
		intent.putExtra("entity", list.get(position));
		intent.putExtra("flag", ScanActivity.FROM_PRINTORDER_FLAG);
		startActivity(intent);
	}

	@Override
	public void onExpand(int position, boolean isExpanded) {
		if (isExpanded) {
			mPullRefreshListView.getRefreshableView().collapseGroup(position);
		} else {
			mPullRefreshListView.getRefreshableView().expandGroup(position);
			// After expanding, the list view is scrolled 50 pixels to move the newly shown
			// children into view.
			mPullRefreshListView.getRefreshableView().scrollTo(0, 50);
		}

	}

	/**
	 * Cancels one order on the server and, when it reports success, drops that row from the list
	 * without reloading.
	 */
	public void sendCancelOrderRequest(String orderNo, final int position,
			final int orderFlag) {
		// The loading dialog is closed in both onFailure and the finally block, so each outcome
		// removes it.
		showLoadingDialog();
		AjaxParams params = new AjaxParams();
		params.put("orderNo", orderNo);
		params.put("orderFlag", String.valueOf(orderFlag));
		MyApplication.finalHttp.post("https://www.shop.example/sugou/front/memberOrder/cancelOrder",
				params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissLoadingDialog();
				if (getActivity() == null) {
					return;
				}
				Utils.showCommonDialog(getActivity(),(String) getResources()
						                .getText(R.string.neterror));
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					String result = t.toString();
					if (result.equals("")) {
						Utils.showCommonDialog(getActivity(),
								(String) getResources().getText(
										R.string.neterror));
						return;
					}
					JSONObject jsonObject = new JSONObject(result);
					int statusCode = jsonObject.optInt("statusCode");
					String status = jsonObject.optString("status");
					String message = jsonObject.optString("message");

					if (status != null && status.equals("success")) {
						Toast.makeText(getActivity(), message + "",
								Toast.LENGTH_SHORT).show();
						// Removes the row locally so the list matches the server without a new
						// page request; later positions shift down by one.
						list.remove(position);
						// Repeats the empty-list divider rule used when loading, so no divider
						// line is left after the last order goes.
						if(list.size()==0){
							mPullRefreshListView.getRefreshableView().setDivider(new ColorDrawable(Color.TRANSPARENT));
							mPullRefreshListView.getRefreshableView().setDividerHeight(0);
						}
						adapter.notifyDataSetChanged();
					} else if (status != null && status.equals("error")) {
						// For every non-success status the server's message is shown as is and the
						// list is left unchanged.
						Toast.makeText(getActivity(), message + "",
								Toast.LENGTH_SHORT).show();
					} else if (status != null && status.equals("warning")) {
						Toast.makeText(getActivity(), message + "",
								Toast.LENGTH_SHORT).show();
					} else if (status != null && status.equals("notLogin")) {
						Toast.makeText(getActivity(), message + "",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), "未知错误",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dismissLoadingDialog();
				}
			}
		});
	}

	@Override
	public void scanGoods() {
		if (MyApplication.getSelectedStore() == null) {
			Toast.makeText(getActivity(), "亲！检测到超市后才可使用扫一扫",
					Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent();
			// The flag tells ScanActivity to run in plain code-scanning mode rather than the print
			// mode used by printOrder.
			intent.putExtra("flag", ScanActivity.FROM_SCANCODE_FLAG);
			intent.setClass(getActivity(), ScanActivity.class);
			startActivity(intent);
		}
	}

}
