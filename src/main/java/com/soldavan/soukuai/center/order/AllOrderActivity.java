/*
 * Shows the store's orders in four tabs held by a FragmentTabHost and switched by a row of radio
 * buttons above them. Checking a button switches to the tab with the matching tag. It also slides
 * a cursor image, a quarter of the screen wide, under that button, starting from where the last
 * slide ended. On creation, and whenever the unpaid-orders fragment reports a visibility change,
 * it requests the selected store's order count and shows a tip image when that count is above
 * zero.
 */
package com.soldavan.soukuai.center.order;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.soldavan.soukuai.BaseActivity;
import com.soldavan.soukuai.MyApplication;
import com.soldavan.soukuai.R;
import com.soldavan.soukuai.center.entity.MessageCountEntity;
import com.soldavan.soukuai.center.order.fragement.AllOrderFragement;
import com.soldavan.soukuai.center.order.fragement.WeidayinOrderFragement;
import com.soldavan.soukuai.center.order.fragement.WeifukuanOrderFragement;
import com.soldavan.soukuai.center.order.fragement.YidayinOrderFragement;
import com.soldavan.soukuai.center.task.GetdzfOrderCountAsyncTask;
import com.soldavan.soukuai.home.entity.StoreEntity;
import com.soldavan.soukuai.task.AsyncTaskCallBack;
import com.soldavan.soukuai.utils.CommonUtils;
import com.soldavan.soukuai.widget.NestRadioGroup;

public class AllOrderActivity extends BaseActivity implements View.OnClickListener, NestRadioGroup.OnCheckedChangeListener, WeifukuanOrderFragement.OnOrderListener{
	
	private RadioButton rb_order_daifukuan;
	private ImageView iv_cursor;
	private NestRadioGroup rg_order;
	private FragmentTabHost mTabHost;
	
	/**
	 * Left x offset in pixels where the cursor's last slide ended. It starts at 0, under the first
	 * button, and is the start point of the next slide.
	 */
	float mCurrentCheckedRadioLeft;
	public boolean isFirst=true;
	
	private ImageView new_message_tips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_allorder);
		super.onCreate(savedInstanceState);
		// The tab host is built before initUI because initUI checks the first button, and a check
		// change switches tabs through mTabHost.
		setHostTab();
		initUI();
		orderCountRquest();
	}
	
	private void initUI() {
		setTitleName(R.string.allOrder);
		// 游标
		iv_cursor = (ImageView) findViewById(R.id.iv_cursor);
		rb_order_daifukuan = (RadioButton) findViewById(R.id.order_daifukuan);
		rg_order = (NestRadioGroup) findViewById(R.id.rg_order);
		rg_order.setOnCheckedChangeListener(this);
		// The listener is registered just above so that this initial check can move the cursor and
		// show the unpaid tab.
		rg_order.check(R.id.order_daifukuan);
		new_message_tips=(ImageView) findViewById(R.id.new_message_tips);
	}
	
	private void setHostTab() {
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realTabContent);
        // Buttons are matched to tabs only by these tag strings, so each tag must equal one used
        // in onCheckedChanged.
        mTabHost.addTab(buildTabSpec("daifukuan", R.string.about, R.drawable.feedback_left_btn_bg_press), WeifukuanOrderFragement.class, null);
        mTabHost.addTab(buildTabSpec("daichupiao", R.string.about, R.drawable.feedback_center_btn_bg_press), WeidayinOrderFragement.class, null); 
        mTabHost.addTab(buildTabSpec("yichupiao", R.string.about, R.drawable.feedback_center_btn_bg_press), YidayinOrderFragement.class, null); 
        mTabHost.addTab(buildTabSpec("quanbu",  R.string.about, R.drawable.feedback_right_btn_bg_press), AllOrderFragement.class, null); 
	}
	
    private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon) {
		// All four tabs pass the same label resource; only the drawable differs.
		return mTabHost.newTabSpec(tag).setIndicator(getString(resLabel),getResources().getDrawable(resIcon));
	}
    
	@Override
	public void onClick(View v) {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	

	@Override
	public void onCheckedChanged(NestRadioGroup group, int checkedId) {
		// The cursor moves first, then the tab switches; an unknown id leaves the current tab
		// unchanged.
		cursorPostion(group,checkedId);

		switch (checkedId) {
		case R.id.order_daifukuan:
			mTabHost.setCurrentTabByTag("daifukuan");
			break;
		case R.id.order_daichupiao:
			mTabHost.setCurrentTabByTag("daichupiao");
			break;
		case R.id.order_yichupiao:
			mTabHost.setCurrentTabByTag("yichupiao");
			break;
		case R.id.order_quanbu:
			mTabHost.setCurrentTabByTag("quanbu");
			break;
		default:
			break;
		
		}
	}
	
	public void cursorPostion(NestRadioGroup group, int checkedId){
		ViewGroup.LayoutParams layoutParams = iv_cursor.getLayoutParams();
		// Each of the four buttons is taken to span a quarter of the screen width, so the cursor
		// is sized to match.
		int textWidth = CommonUtils.getScreenWidthPx(AllOrderActivity.this) / 4;
		layoutParams.width = textWidth;
		iv_cursor.setLayoutParams(layoutParams);
		
		TranslateAnimation translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft,
				getCurrentCheckedRadioLeft(), 0f, 0f);
		translateAnimation.setFillAfter(true);
		translateAnimation.setDuration(200);
		iv_cursor.startAnimation(translateAnimation);
		// Saved so that the next slide starts where this one stopped.
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
	}
	
	/**
	 * Gives the checked button's left edge as its index times a quarter of the screen width. If
	 * the first button is checked, the result is 0. Otherwise the sum starts at one width and
	 * walks the children from index 1, adding a width for each unchecked child until it reaches
	 * the checked one. Example on a 1080 px screen (270 px each) with child 2 checked: start at
	 * 270, child 1 is unchecked so 540, child 2 is checked so it returns 540.
	 */
	private float getCurrentCheckedRadioLeft() {
		float currentCheckedRadioLeft=0f;
		int textWidth = CommonUtils.getScreenWidthPx(AllOrderActivity.this) / 4;
		if(!rb_order_daifukuan.isChecked()){
			currentCheckedRadioLeft+=textWidth;
			for (int i=0;i<rg_order.getChildCount();i++) {
				if(i!=0){
					if( ((RadioButton)rg_order.getChildAt(i)).isChecked()){
						return currentCheckedRadioLeft;
					}else{
						currentCheckedRadioLeft+=textWidth;
					}
				}
			}
		}
		return currentCheckedRadioLeft;
	} 
	
	/** 获取订单数量 */
	public void orderCountRquest(){
		StoreEntity storeEntity = MyApplication.getSelectedStore();
		// With no selected store, no request is sent and the tip keeps its current state.
		if (storeEntity != null) {
			GetdzfOrderCountAsyncTask task = new GetdzfOrderCountAsyncTask(this,storeEntity.getId());
			task.startAsyncTask(new AsyncTaskCallBack() {
				@Override
				public void onAsyncTaskSucces(Object result) {
					if (result != null) {
						MessageCountEntity entity = ((MessageCountEntity) result);
						// A null result or a failed request leaves the tip as it was.
						if(entity.dzfOrderCount>0){
							new_message_tips.setVisibility(View.VISIBLE);
						}else{
							new_message_tips.setVisibility(View.GONE);
						}
					}
				}
				@Override
				public void onAsyncTaskFailure(Throwable t, int errorNo,String strMsg) { }
			});
		}
	}

	@Override
	public void onChangeVisibility(int visibility) {
		orderCountRquest();
	}
	
}
