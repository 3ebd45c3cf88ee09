/*
 * Lists the stores an order can be placed at and lets the user keep or switch the current store.
 * The store list and the cart come in through the intent; when no list is passed, a location task
 * fills the list later through onLocationTaskSuccess. Tapping the current store returns result
 * 10111 at once. Tapping another one remembers it in selectStoreEntity and opens a change dialog
 * whose confirmation (go) calls clearCart. Only after the server deletes the cart items does the
 * chosen store become the selected one, the home screen open and result 10110 return.
 */
package com.soldavan.soukuai.cart;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.soldavan.soukuai.BaseActivity;
import com.soldavan.soukuai.MainActivity;
import com.soldavan.soukuai.MyApplication;
import com.soldavan.soukuai.R;
import com.soldavan.soukuai.cart.entity.JsCartEntity;
import com.soldavan.soukuai.cart.entity.JsCartItemEntity;
import com.soldavan.soukuai.dialog.ChangeStoreDialog;
import com.soldavan.soukuai.dialog.CustomAlertDialog;
import com.soldavan.soukuai.dialog.DialogListener;
import com.soldavan.soukuai.home.adapter.StoreListAdapter;
import com.soldavan.soukuai.home.entity.StoreEntity;
import com.soldavan.soukuai.task.DeletCartItemAsyncTask;
import com.soldavan.soukuai.task.LocationAsyncTask;
import com.soldavan.soukuai.task.LocationTaskCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own item-click, location and dialog listener; go and cancel are the DialogListener
 * methods, and this activity is what ChangeStoreDialog.getInstance receives.
 */
public class OrderStoreListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, LocationTaskCallback,DialogListener {

	private List<StoreEntity> list;
	private StoreListAdapter adapter;
	private ListView mListView;
	private JsCartEntity jsCartEntity;
	/**
	 * Store tapped in onItemClick; the success callback in clearCart makes it the selected store,
	 * and it is still null if no row was tapped.
	 */
	private StoreEntity selectStoreEntity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it is already in place when the base class's
		// onCreate runs.
		setContentView(R.layout.activity_storelist);
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * @function 当不需要请求定位任务时 直接使用 list集合和adapter集合 当需要请求定位任务时 先将list集合和adapter集合设为空
	 *           更新完毕后再进行实例化
	 */
	@SuppressWarnings("unchecked")
	private void init() {
		jsCartEntity = (JsCartEntity) getIntent().getSerializableExtra("cartEntity");
		list = (List<StoreEntity>) getIntent().getSerializableExtra("storeList");
		// A passed-in list is shown as is; otherwise an empty list backs the adapter until the
		// location task delivers stores.
		if (list != null && list.size() >= 0) {
			adapter = new StoreListAdapter(this, list);
		} else {
			list = new ArrayList<StoreEntity>();
			adapter = new StoreListAdapter(this, list);
			LocationAsyncTask.getInstance(this, this).startAsyncTask();
		}
		initUI();
	}

	private void initUI() {
		setTitleName(R.string.storeList);
		mListView = (ListView) findViewById(R.id.lv_storelist);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//如果点击的是当前选中的门店
		if(MyApplication.getSelectedStore() != null && MyApplication.getSelectedStore().getId().equals(list.get(position).getId())){
			// Same store as now: the incoming intent is sent back with result code 10111 and the
			// cart is left untouched.
			setResult(10111, getIntent());
			finish();
		}else{
			ChangeStoreDialog dialog = ChangeStoreDialog.getInstance(this);
			dialog.show(getFragmentManager(), "ChangeStoreDialog");
			// The tapped store is kept for clearCart, which applies it only after the cart has
			// been emptied.
			selectStoreEntity = list.get(position);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLocationTaskFailure(Throwable t, int errorNo, String strMsg) {

	}

	@Override
	public void onLocationTaskSuccess(List<StoreEntity> list) {
		// A non-empty result replaces both the list and the adapter, so later clicks index into
		// the new list.
		if (list != null && list.size() != 0) {
			this.list = list;
			adapter = new StoreListAdapter(this, this.list);
			mListView.setAdapter(adapter);
		} else {
			// No stores found: confirming this dialog empties the cart through the same clearCart
			// path.
			CustomAlertDialog customAlertDialog = new CustomAlertDialog(new DialogListener() {
				
				@Override
				public void go() {
					clearCart();
				}
				
				@Override
				public void cancel() {
					
				}
			},"系统在您所在的位置未检测到门店\n 注：确定后会清空购物车");
			customAlertDialog.show(getFragmentManager(), "CustomAlertDialog");
		}
	}

	@Override
	public void cancel() {
		
	}

	@Override
	public void go() {
		clearCart();
	}

	public void clearCart(){
		// Items are deleted for the store selected now, not for selectStoreEntity; with no store
		// selected no site is sent. The switch happens only in onSuccess.
		DeletCartItemAsyncTask task = new DeletCartItemAsyncTask(this, getAllCartItemsId(),
				MyApplication.getSelectedStore() == null ? null : MyApplication.getSelectedStore().getId());
		task.startAsyncTask(new DeletCartItemAsyncTask.DeleteCartItemCallBack() {
			@Override
			public <T> void onSuccess(String cartIds) {
				MyApplication.setSelectedStore(selectStoreEntity);
				Intent intent = new Intent();
				intent.setClass(OrderStoreListActivity.this, MainActivity.class);
				intent.putExtra("flag", MainActivity.SKIP_FRAGEMENT_HOME_FLAG);
				startActivity(intent);
				setResult(10110, getIntent());
				finish();
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				
			}
		});
	}
	
	/**
	 * Joins the cart item ids with commas, so ids 5, 7 and 9 give "5,7,9"; a null or empty item
	 * list gives null. Relies on the cart passed under "cartEntity".
	 */
	public String getAllCartItemsId(){
		List<JsCartItemEntity> cartList = jsCartEntity.getJsCartItemEntities();
		if(cartList != null && cartList.size() != 0){
			StringBuilder builder = new StringBuilder();
			for(int i=0;i<cartList.size();i++){
				if(i == cartList.size()-1){
					builder.append(cartList.get(i).getId()); 
				}else{
					builder.append(cartList.get(i).getId()).append(",");
				}
			}
			return builder.toString();
		}
		return null;
	}
}
