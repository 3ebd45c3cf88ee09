/*
 * Settings screen. Rows open the account and safety, about and feedback screens, a toggle stores
 * and applies the push preference, and logout ends the session. Both logout and a finished account
 * change set result ACCOUNT_CODE and finish, so the calling screen gets the same code for both.
 */
package com.soldavan.soukuai.center;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.baidu.android.pushservice.PushManager;
import com.soldavan.soukuai.BaseActivity;
import com.soldavan.soukuai.R;
import com.soldavan.soukuai.dao.UserHelper;
import com.soldavan.soukuai.utils.SharePreferenceUtils;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 系统设置：账号与安全、关于、意见反馈、推送开关、退出登录
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	public static final int ACCOUNT_CODE = 1013;
	private ToggleButton tbutton_tuisong;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting);
		super.onCreate(savedInstanceState);
		initUI();
	}

	private void initUI() {
		setTitleName(R.string.setting);
		findViewById(R.id.zhaq_layout).setOnClickListener(this);
		findViewById(R.id.gysk_layout).setOnClickListener(this);
		findViewById(R.id.yjfk_layout).setOnClickListener(this);
		findViewById(R.id.tv_logout).setOnClickListener(this);
		tbutton_tuisong = (ToggleButton) findViewById(R.id.tbutton_tuisong);
		// The saved state is applied before the listener is attached, so opening the screen does
		// not start or stop the push service.
		tbutton_tuisong.setChecked(SharePreferenceUtils.getTuisongState(this));
		tbutton_tuisong.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zhaq_layout:
			startActivityForResult(new Intent(this, AccountAndSafetyActivity.class), ACCOUNT_CODE);
			break;
		case R.id.gysk_layout:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.yjfk_layout:
			startActivity(new Intent(this, FeedBackActivity.class));
			break;
		case R.id.tv_logout:
			logout();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Saved on every change, so the next visit shows the toggle in the same position.
		SharePreferenceUtils.setTuisongState(this, isChecked);
		if (isChecked) {
			// Started with the application context, which outlives this screen.
			PushManager.startWork(getApplicationContext(), 0, "YOUR_BAIDU_PUSH_API_KEY");
		} else {
			PushManager.stopWork(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// AccountAndSafety returns 1013 after the password was changed: back to the centre.
		if (resultCode == ACCOUNT_CODE) {
			setResult(ACCOUNT_CODE);
			finish();
		}
	}

	/**
	 * Ends the server session; the local user is logged out whatever the answer.
	 */
	public void logout() {
		// The dialog stays until either callback runs, and loggedOut dismisses it on both paths.
		showLoadingDialog();
		finalHttp.post("https://www.shop.example/sugou/front/member/logout", null, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				loggedOut();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				loggedOut();
			}
		});
	}

	private void loggedOut() {
		// Dismissed before finish so the dialog goes with the window. onDestroy would also dismiss
		// it.
		dismissLoadingDialog();
		UserHelper.getInstance(this).logout();
		// The same code as an account change, so the caller handles both alike.
		setResult(ACCOUNT_CODE);
		finish();
	}
}
