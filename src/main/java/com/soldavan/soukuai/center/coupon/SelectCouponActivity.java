/*
 * Shows the coupons that can and can't be used at the selected store as two tabs, plus a popup
 * with usage instructions. onCreate sets up the title bar and starts the coupon list request. Only
 * its success callback stores the SelectCouponEntity, marks the coupon whose id came in the intent
 * as selected, and then wires the tabs and counts, because the tab handler reads that entity.
 * Checking a tab slides a half-screen-wide cursor under it and swaps in a fragment holding that
 * tab's list. The title's more button fetches the instruction text into a popup that dims the
 * window; the back key closes the popup first.
 */
package com.soldavan.soukuai.center.coupon;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.soldavan.soukuai.BaseActivity;
import com.soldavan.soukuai.MyApplication;
import com.soldavan.soukuai.R;
import com.soldavan.soukuai.center.coupon.entity.SelectCouponEntity;
import com.soldavan.soukuai.center.coupon.entity.SelectCouponItemEntity;
import com.soldavan.soukuai.center.coupon.fragment.CanUseCouponFragment;
import com.soldavan.soukuai.center.coupon.fragment.CouponInstructionsView;
import com.soldavan.soukuai.center.coupon.fragment.NoCanUseCouponFragment;
import com.soldavan.soukuai.center.coupon.task.KsyCouponlistAsyncTask;
import com.soldavan.soukuai.center.task.CouponUseDscAsyncTask;
import com.soldavan.soukuai.home.entity.StoreEntity;
import com.soldavan.soukuai.task.AsyncTaskCallBack;
import com.soldavan.soukuai.utils.CommonUtils;
import com.soldavan.soukuai.utils.TextViewUtil;

import java.io.Serializable;

/**
 * 选择优惠券
 *
 */
public class SelectCouponActivity extends BaseActivity implements OnClickListener, OnCheckedChangeListener {
	private RadioGroup radiogroup;
	/**
	 * Tab buttons; showCount writes the counts into their labels, so they must be looked up before
	 * it runs.
	 */
	private RadioButton rb_ky, rb_bky;
	// 默认选中的卡券id
	private String couponId;
	// 访问全部list实体
	private SelectCouponEntity couponEntity;
	/**
	 * Underline image under the checked tab; onCheckedChanged sizes and moves it.
	 */
	private ImageView iv_cursor;
	// 说明界面
	private CouponInstructionsView instructionsView;

	/**
	 * Anchor that the instruction popup drops down from.
	 */
	private RelativeLayout activity_toptitle_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_selectcoupon);
		super.onCreate(savedInstanceState);
		// initUI runs before the request so couponId is already read from the intent when the
		// success callback compares ids.
		initUI();
		sendRequest();
	}

	private void initUI() {
		setTitleName(R.string.selectcoupon);
		showMoreBtn();
		tv_more.setText(R.string.sysm);
		tv_more.setOnClickListener(this);
		// Null when no coupon is preselected; then no item is marked selected.
		couponId = getIntent().getStringExtra("couponId");
		activity_toptitle_layout = (RelativeLayout) findViewById(R.id.activity_toptitle_layout);
	}

	public void initConentUI() {
		iv_cursor = (ImageView) findViewById(R.id.iv_cursor);
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		radiogroup.setOnCheckedChangeListener(this);
		// The listener is set before this click so the click reaches onCheckedChanged, which sizes
		// the cursor and shows the usable list; iv_cursor must already be found by then.
		radiogroup.getChildAt(0).performClick();
		rb_ky = (RadioButton) findViewById(R.id.rb_ky);
		rb_bky = (RadioButton) findViewById(R.id.rb_bky);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_more:
			// Skips the request while the popup is showing, so repeated taps don't stack popups.
			if (instructionsView == null || !instructionsView.isShowing()) {
				sendUseDscRequest();
			}
			break;
		default:
			break;
		}
	}

	// 默认移动距离
	float mCurrentCheckedRadioLeft;

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		RadioButton rb = (RadioButton) group.findViewById(checkedId);
		ViewGroup.LayoutParams lp = iv_cursor.getLayoutParams();
		// The cursor takes half the screen width, the width of one of the two tabs.
		int rbWidth = CommonUtils.getScreenWidthPx(this) / 2;
		lp.width = rbWidth;
		iv_cursor.setLayoutParams(lp);
		// 动画效果
		TranslateAnimation animation = new TranslateAnimation(mCurrentCheckedRadioLeft, getCurrentCheckedRadioLeft(), 0f, 0f);
		// The animation runs from the previous offset to the checked tab's offset, and fillAfter
		// keeps the cursor at the end point. For example, on a 1080 px screen, switching to the
		// second tab moves it from 0 to 540.
		animation.setFillAfter(true);
		animation.setDuration(200);
		iv_cursor.startAnimation(animation);
		// Saved so the next switch starts from where this one ended.
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();

		// 切换Tab
		if (checkedId == R.id.rb_ky) {
			// A new fragment is built on every switch and gets its list through its arguments
			// under the key "list".
			CanUseCouponFragment caf = new CanUseCouponFragment();
			// 传递数据
			Bundle args = new Bundle();
			args.putSerializable("list", (Serializable) couponEntity.getCanUseList());
			caf.setArguments(args);
			FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
			trans.replace(R.id.layout_content, caf);
			// commitAllowingStateLoss lets the swap go through even after state is saved, which
			// can happen when the first click fires from the async callback.
			trans.commitAllowingStateLoss();
		} else if (checkedId == R.id.rb_bky) {
			NoCanUseCouponFragment ncuf = new NoCanUseCouponFragment();
			// 传递数据
			Bundle args = new Bundle();
			args.putSerializable("list", (Serializable) couponEntity.getNoCanUseList());
			ncuf.setArguments(args);
			FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
			trans.replace(R.id.layout_content, ncuf);
			trans.commitAllowingStateLoss();
		}

	}

	/**
	 * Adds one tab width for each child before the first checked one, so the first tab gives 0 and
	 * the second gives rbWidth. If no child is checked, the result is the whole group's width.
	 */
	private float getCurrentCheckedRadioLeft() {
		float left = 0;
		int rbWidth = CommonUtils.getScreenWidthPx(this) / 2;
		for (int i = 0; i < radiogroup.getChildCount(); i++) {
			if (((RadioButton) radiogroup.getChildAt(i)).isChecked()) {
				break;
			}
			left += rbWidth;
		}
		return left;
	}

	// 显示数量
	public void showCount() {
		// 可用优惠券
		String kyText = "可用优惠券（" + couponEntity.getCanUseCount() + "）";
		// The label is five characters, so index 5 is the opening full-width parenthesis; the
		// count and both parentheses are drawn at the small font size.
		SpannableString sp = TextViewUtil.getSizeSpanUsePx(this, kyText, 5, kyText.length(), getResources().getDimensionPixelSize(R.dimen.font_small));
		rb_ky.setText(sp);
		// 不可用优惠券
		String bkyText = "不可用优惠券（" + couponEntity.getNotCanUseCount() + "）";
		// Same as above, but the span starts at 6 because this label is one character longer.
		SpannableString bkySpan = TextViewUtil.getSizeSpanUsePx(this, bkyText, 6, bkyText.length(), getResources().getDimensionPixelSize(R.dimen.font_small));
		rb_bky.setText(bkySpan);

	}

	public void sendRequest() {
		// 门店
		StoreEntity store = MyApplication.getSelectedStore();
		// Without a store there is nothing to request; a toast asks the user to choose one, and
		// the tabs are never built.
		if (store == null) {
			Toast.makeText(this, "请选择门店", Toast.LENGTH_SHORT).show();
			return;
		}
		KsyCouponlistAsyncTask ksyCouponlistAsyncTask = new KsyCouponlistAsyncTask(this, store.getId());
		ksyCouponlistAsyncTask.startAsyncTask(new AsyncTaskCallBack() {

			@Override
			public void onAsyncTaskSucces(Object object) {
				couponEntity = (SelectCouponEntity) object;
				if (couponId != null) {
					// Walks the usable list up to the count the server reports and flags each
					// entry whose id equals couponId; SelectCouponAdapter then draws that entry
					// with the selected background.
					for (int j = 0; j < Integer.parseInt(couponEntity.getCanUseCount()); j++) {
						SelectCouponItemEntity item = couponEntity.getCanUseList().get(j);
						if (item.getId().equals(couponId)) {
							// 设置默认选择
							item.setSelected(true);
						}
					}
				}
				// Called only here, after couponEntity is set, because the tab handler and
				// showCount both read it.
				initConentUI();
				showCount();
			}

			@Override
			public void onAsyncTaskFailure(Throwable error, int errno, String strMsg) {
			}

		});

	}

	public void sendUseDscRequest() {
		CouponUseDscAsyncTask asyncTask = new CouponUseDscAsyncTask(this);
		asyncTask.startAsyncTask(new AsyncTaskCallBack() {

			@Override
			public void onAsyncTaskSucces(Object object) {
				// A null result shows nothing.
				if (object != null) {
					String data = (String) object;
					showInstructions(data);
				}
			}

			@Override
			public void onAsyncTaskFailure(Throwable error, int errno, String strMsg) {
			}

		});
	}

	// 显示说明
	public void showInstructions(String data) {
		// A new popup is made for each request; the field keeps it so onClick and the back key can
		// check and close it.
		instructionsView = new CouponInstructionsView(this, data);
		instructionsView.showAsDropDown(activity_toptitle_layout);
		// 设置背景，否则点击外边不会消失
		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		instructionsView.setBackgroundDrawable(cd);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims the activity window behind the popup to 40% opacity.
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
		// 窗口消失的时候把透明度改回来
		instructionsView.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open popup and consumes the key; clearing the field lets the
			// next tap fetch the instructions again. Otherwise the usual back handling runs.
			if (instructionsView != null && instructionsView.isShowing()) {
				instructionsView.dismiss();
				instructionsView = null;
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
