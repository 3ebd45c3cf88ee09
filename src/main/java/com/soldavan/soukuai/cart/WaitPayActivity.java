/*
 * Shows an unpaid order and starts its payment. onCreate reads the order number from the intent
 * and runs OrderInfoAsyncTask, whose result becomes waitPayEntity and fills the store, date,
 * number, totals, payment methods, product lines and promotion details. The pay button picks the
 * first payment method marked selected and passes it with the order to startPay from
 * PayOrderBaseActivity. The dialog and location callbacks re-enable that button.
 */
package com.soldavan.soukuai.cart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soldavan.soukuai.R;
import com.soldavan.soukuai.cart.adapter.MingxiAdapter;
import com.soldavan.soukuai.cart.adapter.PayconfigAdapter;
import com.soldavan.soukuai.cart.adapter.WaitpayAdapter;
import com.soldavan.soukuai.cart.entity.PayConfigEntity;
import com.soldavan.soukuai.cart.entity.WaitPayEntity;
import com.soldavan.soukuai.cart.task.OrderInfoAsyncTask;
import com.soldavan.soukuai.dialog.ChangeOrderStoreDialog;
import com.soldavan.soukuai.home.entity.StoreEntity;
import com.soldavan.soukuai.task.AsyncTaskCallBack;
import com.soldavan.soukuai.task.LocationTaskCallback;
import com.soldavan.soukuai.utils.CommonUtils;
import com.soldavan.soukuai.widget.LinearLayoutForListView;

import java.util.List;

public class WaitPayActivity extends PayOrderBaseActivity implements
		View.OnClickListener, ChangeOrderStoreDialog.ChangeOrderStoreListener,
		LocationTaskCallback {

	private Button btn_crateOrder;
	private String orderNo;
	private LinearLayoutForListView payway_listview,products_listview,mingxi_listview;
	/**
	 * Null until the detail task succeeds; onClick and showData both depend on it.
	 */
	private WaitPayEntity waitPayEntity;
	private TextView tv_orderno,order_store,order_date,tv_zeprice,tv_shifukuan;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_waitpay);
		super.onCreate(savedInstanceState);
		// The order number is read as a serializable extra and cast to String.
		orderNo = (String) getIntent().getSerializableExtra("orderNo");
		initUI();
		sendOrderInfoRequest();
	}

	/**
	 * 
	 * @functjon 请求订单详细信息接口
	 */
	public void sendOrderInfoRequest(){
			OrderInfoAsyncTask infoAsyncTask=new OrderInfoAsyncTask(this,orderNo);
			infoAsyncTask.startAsyncTask(new AsyncTaskCallBack() {
				@Override
				public void onAsyncTaskSucces(Object object) {
					waitPayEntity = (WaitPayEntity) object;	
					// showData is called only from this success callback; on failure the screen
					// keeps the layout's initial contents.
					showData();
				}
				@Override
				public void onAsyncTaskFailure(Throwable t, int errorNo,
						String strMsg) {
					
				}
			});
	}
	
	private void initUI() {
		setTitleName(R.string.createOrder);
		order_store=(TextView)findViewById(R.id.order_store);
		order_date=(TextView)findViewById(R.id.order_date);
		tv_orderno=(TextView) findViewById(R.id.tv_orderno);
		tv_zeprice=(TextView) findViewById(R.id.tv_zeprice);
		tv_shifukuan=(TextView)findViewById(R.id.tv_shifukuan);
		btn_crateOrder = (Button) findViewById(R.id.btn_crateOrder);
		payway_listview=(LinearLayoutForListView)findViewById(R.id.payway_listview);
		products_listview=(LinearLayoutForListView)findViewById(R.id.products_listview);
		mingxi_listview=(LinearLayoutForListView)findViewById(R.id.mingxi_listview);
		btn_crateOrder.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_crateOrder && waitPayEntity != null) {
			 // A tap does nothing until the detail request has succeeded, because waitPayEntity is
			 // null until then.
			 List<PayConfigEntity> payList  = waitPayEntity.getPayList();
			 // Stays null when the list is null or no method is selected, and startPay then
			 // receives null. With methods 0 to 2 where 1 and 2 are selected, the loop stops at 1.
			 PayConfigEntity payConfigEntity = null;
			 if(payList != null ){
				 for(int i=0;i<payList.size();i++){
					 if(payList.get(i).isSelected){
						 payConfigEntity = payList.get(i);
						 break;
					 }
				 }
			 }
			startPay(waitPayEntity.getOrderEntity(),payConfigEntity);
		}
	}
	
	public void showData(){
		order_store.setText(waitPayEntity.getOrderEntity().getSiteName());
		// startDate is parsed as a long before formatting, so a non-numeric value throws here.
		order_date.setText(CommonUtils.time2DataFormat(Long.parseLong(waitPayEntity.getOrderEntity().getStartDate()), "yyyy-MM-dd HH:mm:ss"));
		tv_orderno.setText(waitPayEntity.getOrderEntity().getOrderNo());
		tv_zeprice.setText("\uffe5" + CommonUtils.Long2String(String.valueOf(waitPayEntity.getJsjeEntity().getZePrice())));
		tv_shifukuan.setText("\uffe5" + CommonUtils.Long2String(String.valueOf(waitPayEntity.getJsjeEntity().getYfPrice())));
		// PayconfigAdapter also receives the payment list view itself, and onClick later reads
		// isSelected from the same payment list given here.
		PayconfigAdapter payconfigAdapter=new PayconfigAdapter(this, waitPayEntity.getPayList(),payway_listview);
		payway_listview.setAdapter(payconfigAdapter);
		WaitpayAdapter waitpayAdapter=new WaitpayAdapter(this, waitPayEntity.getOrderEntity().getOrderinfos());
		products_listview.setAdapter(waitpayAdapter);
		MingxiAdapter adapter =new MingxiAdapter(this, waitPayEntity.getJsjeEntity().getPromotionEntities());
		mingxi_listview.setAdapter(adapter);
	}
	
	
	
	@Override
	public void payFailed(String orderNo) {
		
	}

	public void showChangeDialog(String text){
		ChangeOrderStoreDialog dialog = ChangeOrderStoreDialog.getInstance(text);
		// Registering this activity as listener routes the dialog's changeStore and cancel back
		// here, and both re-enable the pay button.
		dialog.setListener(this);
		dialog.show(getFragmentManager(), "changeOrderStore");
	}
	
	@Override
	public void changeStore() {
		btn_crateOrder.setEnabled(true);
	}

	@Override
	public void cancel() {
		btn_crateOrder.setEnabled(true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void sendCreateOrderRequest(String spCartIds,String fukuanId,String siteId,String memCouponId){
		
	}
	
	@Override
	public void confirm() {

	}

	@Override
	public void onLocationTaskFailure(Throwable t, int errorNo, String strMsg) {
		// A failed location lookup also re-enables the pay button.
		btn_crateOrder.setEnabled(true);
	}

	@Override
	public void onLocationTaskSuccess(List<StoreEntity> list) {
	}

}
