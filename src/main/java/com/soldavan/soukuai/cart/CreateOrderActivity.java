/*
 * Checkout screen that shows a cart passed in as a serialized extra (payment options, items,
 * coupon and price totals) and turns it into an order. Pressing the create button disables it and
 * starts store confirmation. With one store in the app-wide list, a location check decides between
 * ordering at once, a change-store dialog, or an offer to clear the cart. With several stores, a
 * confirmation dialog opens at once. createOrder collects the chosen cart ids, the first selected
 * payment option, the application's selected store and the coupon id, and the request's order goes
 * to startPay. Paths that stay on this screen enable the button again.
 */
package com.soldavan.soukuai.cart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldavan.soukuai.MainActivity;
import com.soldavan.soukuai.MyApplication;
import com.soldavan.soukuai.R;
import com.soldavan.soukuai.cart.adapter.CreateOrderAdapter;
import com.soldavan.soukuai.cart.adapter.MingxiAdapter;
import com.soldavan.soukuai.cart.adapter.PayconfigAdapter;
import com.soldavan.soukuai.cart.entity.JSJEEntity;
import com.soldavan.soukuai.cart.entity.JsCartEntity;
import com.soldavan.soukuai.cart.entity.JsCartItemEntity;
import com.soldavan.soukuai.cart.entity.OrderEntity;
import com.soldavan.soukuai.cart.entity.PayConfigEntity;
import com.soldavan.soukuai.cart.task.CreateOrderAsyncTask;
import com.soldavan.soukuai.center.coupon.SelectCouponActivity;
import com.soldavan.soukuai.dialog.ChangeOrderStoreDialog;
import com.soldavan.soukuai.dialog.CustomAlertDialog;
import com.soldavan.soukuai.dialog.DialogListener;
import com.soldavan.soukuai.home.entity.StoreEntity;
import com.soldavan.soukuai.task.AsyncTaskCallBack;
import com.soldavan.soukuai.task.DeletCartItemAsyncTask;
import com.soldavan.soukuai.task.LocationAsyncTask;
import com.soldavan.soukuai.task.LocationTaskCallback;
import com.soldavan.soukuai.utils.CommonUtils;
import com.soldavan.soukuai.utils.Utils;
import com.soldavan.soukuai.widget.LinearLayoutForListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CreateOrderActivity extends PayOrderBaseActivity implements
		View.OnClickListener, ChangeOrderStoreDialog.ChangeOrderStoreListener, LocationTaskCallback
{
	private TextView tv_storeName, pay_coupon_count, pay_coupon_des,
			tv_zeprice, tv_shifukuan;
	private LinearLayoutForListView payway_listview, products_listview,
			mingxi_listview;
	private Button btn_crateOrder;
	private RelativeLayout use_coupon_layout;
	/**
	 * Filled from the application in the several-stores branch of startLocation, or from the
	 * latest location result, and sent to OrderStoreListActivity by changeStore.
	 */
	private List<StoreEntity> storeList;
	/**
	 * Holds the cart from the intent. initUI and most methods dereference it, so it must be
	 * present. Its amount entity is replaced when a coupon result comes back.
	 */
	private JsCartEntity jsCartEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_createorder);
		super.onCreate(savedInstanceState);
		// This must be read before initUI, which builds both adapters from this entity.
		jsCartEntity = (JsCartEntity) getIntent().getSerializableExtra("jsCartEntity");
		initUI();
	}

	private void initUI()
	{
		setTitleName(R.string.createOrder);
		tv_storeName = (TextView) findViewById(R.id.tv_storeName);
		tv_zeprice = (TextView) findViewById(R.id.tv_zeprice);
		tv_shifukuan = (TextView) findViewById(R.id.tv_shifukuan);
		btn_crateOrder = (Button) findViewById(R.id.btn_crateOrder);
		pay_coupon_count = (TextView) findViewById(R.id.pay_coupon_count);
		pay_coupon_des = (TextView) findViewById(R.id.pay_coupon_des);
		use_coupon_layout = (RelativeLayout) findViewById(R.id.use_coupon_layout);
		use_coupon_layout.setOnClickListener(this);
		payway_listview = (LinearLayoutForListView) findViewById(R.id.payway_listview);
		products_listview = (LinearLayoutForListView) findViewById(R.id.products_listview);
		mingxi_listview = (LinearLayoutForListView) findViewById(R.id.mingxi_listview);
		btn_crateOrder.setOnClickListener(this);
		// The store name is filled only when a store has been located; otherwise the layout's own
		// text stays.
		if (Utils.isLocationedStore())
		{
			tv_storeName.setText(MyApplication.getSelectedStore().getName());
		}
		PayconfigAdapter payconfigAdapter = new PayconfigAdapter(this,
				jsCartEntity.getPayList(), payway_listview);
		payway_listview.setAdapter(payconfigAdapter);
		CreateOrderAdapter createOrderAdapter = new CreateOrderAdapter(this,
				jsCartEntity.getJsCartItemEntities());
		products_listview.setAdapter(createOrderAdapter);
		showCouponData();
	}

	/**
	 * Called from initUI and again after a coupon result, so every value is rewritten from the
	 * current amount entity. This includes a new promotion detail adapter.
	 */
	public void showCouponData()
	{
		pay_coupon_count.setText(jsCartEntity.getJsjeEntity().getCanUseCountDesc());
		String dyCouponDesc = jsCartEntity.getJsjeEntity().getDyCouponDesc();
		// A null or empty description shows the fixed "not used" label instead.
		if (dyCouponDesc != null && !dyCouponDesc.equals(""))
		{
			pay_coupon_des.setText(dyCouponDesc);
		} else
		{
			pay_coupon_des.setText("未使用");
		}
		// Prices are stored as longs and formatted by CommonUtils.Long2String before the currency
		// sign is put in front.
		tv_zeprice.setText("￥"
				+ CommonUtils.Long2String(String.valueOf(jsCartEntity.getJsjeEntity().getZePrice())));
		tv_shifukuan.setText("￥"
				+ CommonUtils.Long2String(String.valueOf(jsCartEntity.getJsjeEntity().getYfPrice())));
		MingxiAdapter adapter = new MingxiAdapter(this,
				jsCartEntity.getJsjeEntity().getPromotionEntities());
		mingxi_listview.setAdapter(adapter);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.btn_crateOrder)
		{
			// The button stays disabled until a location, dialog or request outcome enables it
			// again, so a second tap cannot start a second order.
			btn_crateOrder.setEnabled(false);
			startLocation();
		} else if (v.getId() == R.id.use_coupon_layout)
		{
			Intent intent = new Intent();
			intent.setClass(CreateOrderActivity.this, SelectCouponActivity.class);
			// The current coupon id goes to the selection screen. Its answer arrives in
			// onActivityResult with result code 100101.
			intent.putExtra("couponId", jsCartEntity.getJsjeEntity().getMemCouponId());
			startActivityForResult(intent, 0);
		}
	}

	public void startLocation()
	{
		// With one known store the position is checked by location first. With several, the user
		// confirms the store directly. A null or empty list only enables the button again.
		if (MyApplication.storeList != null && MyApplication.storeList.size() == 1)
		{
			LocationAsyncTask locationAsyncTask = LocationAsyncTask.getInstance(CreateOrderActivity.this,
					CreateOrderActivity.this);
			locationAsyncTask.startAsyncTask();
		} else if (MyApplication.storeList != null && MyApplication.storeList.size() > 1)
		{
			// This branch fills storeList from the application, but the inner listener's
			// changeStore below sends only the cart, unlike the activity's own changeStore.
			storeList = MyApplication.getStoreList();
			ChangeOrderStoreDialog dialog = ChangeOrderStoreDialog.getInstance("亲！请确认您当前所在的门店");
			dialog.setListener(new ChangeOrderStoreDialog.ChangeOrderStoreListener()
			{
				@Override
				public void confirm()
				{
					btn_crateOrder.setEnabled(true);
					createOrder();
				}

				@Override
				public void changeStore()
				{
					btn_crateOrder.setEnabled(true);
					Intent intent = new Intent();
					intent.setClass(CreateOrderActivity.this, OrderStoreListActivity.class);
					intent.putExtra("cartEntity", jsCartEntity);
					startActivityForResult(intent, 10110);
				}

				@Override
				public void cancel()
				{
					btn_crateOrder.setEnabled(true);
				}
			});
			dialog.show(getFragmentManager(), "changeOrderStore");
		} else
		{
			btn_crateOrder.setEnabled(true);
		}
	}

	/**
	 * The activity itself is the listener, so confirm, changeStore and cancel below handle this
	 * dialog.
	 */
	public void showChangeDialog(String des)
	{
		ChangeOrderStoreDialog dialog = ChangeOrderStoreDialog.getInstance(des);
		dialog.setListener(this);
		dialog.show(getFragmentManager(), "changeOrderStore");
	}

	@Override
	public void changeStore()
	{
		btn_crateOrder.setEnabled(true);
		Intent intent = new Intent();
		intent.setClass(CreateOrderActivity.this, OrderStoreListActivity.class);
		// storeList is a List, so it is cast to Serializable to fit putExtra.
		intent.putExtra("storeList", (Serializable) storeList);
		intent.putExtra("cartEntity", jsCartEntity);
		startActivityForResult(intent, 10110);
	}

	@Override
	public void cancel()
	{
		btn_crateOrder.setEnabled(true);
	}

	@Override
	public void confirm()
	{
		btn_crateOrder.setEnabled(true);
		createOrder();
	}

	/**
	 * Dispatch is on resultCode, not requestCode. 10110 closes this screen, 10111 creates the
	 * order with the store now selected, and 100101 carries a new amount entity. Any other code
	 * goes to the base class.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == 10110)
		{
			finish();
		} else if (resultCode == 10111)
		{
			createOrder();
		} else if (resultCode == 100101)
		{
			// For 100101, data must be non-null and carry an "entity" extra.
			JSJEEntity jsjeEntity = (JSJEEntity) data.getSerializableExtra("entity");
			jsCartEntity.setJsjeEntity(jsjeEntity);
			showCouponData();
		} else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Returns the chosen items in cart order, or an empty list when the cart has no item list.
	 */
	public List<JsCartItemEntity> getSelectedCarts()
	{
		List<JsCartItemEntity> list = new ArrayList<JsCartItemEntity>();
		List<JsCartItemEntity> cartList = jsCartEntity.getJsCartItemEntities();
		if (cartList != null)
		{
			for (int i = 0; i < cartList.size(); i++)
			{
				if (cartList.get(i).isChooseed())
				{
					list.add(cartList.get(i));
				}
			}
		}
		return list;
	}

	/**
	 * The payment is the first option flagged isSelected. The store id comes from the
	 * application's selected store, not from storeList.
	 */
	public void createOrder()
	{
		List<PayConfigEntity> payList = jsCartEntity.getPayList();
		PayConfigEntity payConfigEntity = null;
		if (payList != null)
		{
			for (int i = 0; i < payList.size(); i++)
			{
				if (payList.get(i).isSelected)
				{
					payConfigEntity = payList.get(i);
					break;
				}
			}
		}
		sendCreateOrderRequest(getCartIds(), payConfigEntity.getId(),
				MyApplication.getSelectedStore().getId(), jsCartEntity.getJsjeEntity().getMemCouponId());
	}

	/**
	 * Returns null for a missing or empty item list; otherwise the chosen ids joined by commas.
	 * Example with items A, B, C where A and B are chosen: after B the builder holds "A,B,". C is
	 * unchosen and last, so the last comma is cut, giving "A,B". With A and C chosen, C is last
	 * and appended without a comma, giving "A,C". With none chosen the builder stays empty and ""
	 * is returned.
	 */
	public String getCartIds()
	{
		String ids = null;
		List<JsCartItemEntity> cartList = jsCartEntity.getJsCartItemEntities();
		if (cartList == null || cartList.size() == 0)
			return ids;
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < cartList.size(); i++)
		{
			if (cartList.get(i).isChooseed())
			{
				if (i == cartList.size() - 1)
				{
					stringBuilder.append(cartList.get(i).getId());
				} else
				{
					stringBuilder.append(cartList.get(i).getId()).append(",");
				}
			} else
			{
				if (i == cartList.size() - 1)
				{
					if (stringBuilder.length() > 0)
					{
						stringBuilder.replace(stringBuilder.lastIndexOf(","),
								stringBuilder.length(), "");
					}
				}
			}
		}
		ids = stringBuilder.toString();
		return ids;
	}

	public void sendCreateOrderRequest(String spCartIds, String fukuanId,
			String siteId, String memCouponId)
	{
		CreateOrderAsyncTask createOrderAsyncTask = new CreateOrderAsyncTask(
				CreateOrderActivity.this, spCartIds, fukuanId, siteId, memCouponId);
		// On success a null result starts no payment. The payment option is looked up again the
		// same way as in createOrder. The button is enabled in both cases.
		createOrderAsyncTask.startAsyncTask(new AsyncTaskCallBack()
		{
			@Override
			public void onAsyncTaskSucces(Object object)
			{
				if (object != null)
				{
					List<PayConfigEntity> payList = jsCartEntity.getPayList();
					PayConfigEntity payConfigEntity = null;
					if (payList != null)
					{
						for (int i = 0; i < payList.size(); i++)
						{
							if (payList.get(i).isSelected)
							{
								payConfigEntity = payList.get(i);
								break;
							}
						}
					}
					startPay((OrderEntity) object, payConfigEntity);
				}
				btn_crateOrder.setEnabled(true);
			}

			@Override
			public void onAsyncTaskFailure(Throwable t, int errorNo, String strMsg)
			{
				btn_crateOrder.setEnabled(true);
				// Any request failure shows the generic network error text.
				Utils.showCommonDialog(CreateOrderActivity.this,
						(String) getResources().getText(R.string.neterror));
			}
		});
	}

	@Override
	public void onLocationTaskFailure(Throwable t, int errorNo, String strMsg)
	{
		btn_crateOrder.setEnabled(true);
	}

	/**
	 * A null list only enables the button again. One store matching the selected store orders at
	 * once, and one different store asks to confirm the change. Several stores ask which store
	 * applies. An empty list offers to clear the cart.
	 */
	@Override
	public void onLocationTaskSuccess(List<StoreEntity> list)
	{
		storeList = list;
		if (list == null)
		{
			btn_crateOrder.setEnabled(true);
		} else
		{
			if (list.size() == 1)
			{
				StoreEntity locStore = list.get(0);
				// MyApplication.selectedStore must be set here, since its id is read without a
				// check.
				if (MyApplication.selectedStore.getId().equals(locStore.getId()))
				{
					createOrder();
				} else
				{
					// The button stays disabled while the dialog is open; its confirm, changeStore
					// and cancel callbacks enable it.
					btn_crateOrder.setEnabled(false);
					showChangeDialog("亲！检测到您所在的位置有变化，请确认您是否在");
				}
			} else if (list.size() > 1)
			{
				btn_crateOrder.setEnabled(false);
				showChangeDialog("亲！请确认您当前所在的门店");
			} else
			{
				// 不在我们业务门店范围
				CustomAlertDialog customAlertDialog = new CustomAlertDialog(
						new DialogListener()
						{
							@Override
							public void go()
							{
								// Every item in the cart is deleted, chosen or not, for the
								// application's selected store.
								DeletCartItemAsyncTask task = new DeletCartItemAsyncTask(
										CreateOrderActivity.this,
										getAllCartItemsId(),
										MyApplication.getSelectedStore().getId());
								task.startAsyncTask(new DeletCartItemAsyncTask.DeleteCartItemCallBack()
								{

									@Override
									public <T> void onSuccess(String cartIds)
									{
										// The store selection and store list are reset only after
										// the delete succeeds. On failure nothing changes, the
										// user stays here and may submit again.
										MyApplication.setSelectedStore(null);
										MyApplication.setStoreList(null);
										// After the reset the user lands on the main screen's home
										// section, and this screen is closed.
										Intent intent = new Intent();
										intent.setClass(CreateOrderActivity.this,
												MainActivity.class);
										intent.putExtra("flag",
												MainActivity.SKIP_FRAGEMENT_HOME_FLAG);
										startActivity(intent);
										finish();
									}

									@Override
									public void onFailure(Throwable t, int errorNo,
											String strMsg)
									{
										btn_crateOrder.setEnabled(true);
									}
								});
							}

							@Override
							public void cancel()
							{
								btn_crateOrder.setEnabled(true);
							}
						}, "系统在您所在的位置未检测到门店\n 注：确定后会清空购物车");
				customAlertDialog.show(getFragmentManager(), "CustomAlertDialog");
			}
		}
	}

	/**
	 * Like getCartIds but with every item. For items A, B, C it returns "A,B,C". A missing or
	 * empty list gives null.
	 */
	public String getAllCartItemsId()
	{
		String ids = null;
		List<JsCartItemEntity> cartList = jsCartEntity.getJsCartItemEntities();
		if (cartList == null || cartList.size() == 0)
			return ids;
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < cartList.size(); i++)
		{
			if (i == cartList.size() - 1)
			{
				stringBuilder.append(cartList.get(i).getId());
			} else
			{
				stringBuilder.append(cartList.get(i).getId()).append(",");
			}
		}
		ids = stringBuilder.toString();
		return ids;
	}

	/**
	 * Called by the base class when payment fails. The user goes to the waiting-payment screen for
	 * that order number, and this screen closes.
	 */
	@Override
	public void payFailed(String orderNo)
	{
		Intent intent = new Intent();
		intent.putExtra("orderNo", orderNo);
		intent.setClass(this, WaitPayActivity.class);
		startActivity(intent);
		finish();
	}
}
