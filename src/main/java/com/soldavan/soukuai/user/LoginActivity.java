/*
 * Collects a phone number and password, checks only that neither is empty, and starts
 * LoginAsyncTask with this activity as its callback. A successful login closes the screen without
 * a result code. A failure closes the loading dialog and shows a toast only when it carries no
 * Throwable, meaning the server sent a message; network failures show nothing from here.
 */
package com.soldavan.soukuai.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.soldavan.soukuai.BaseActivity;
import com.soldavan.soukuai.R;
import com.soldavan.soukuai.task.LoginAsyncTask;
import com.soldavan.soukuai.user.entity.UserEntity;

/**
 * Logs the member in with phone and password through LoginAsyncTask's request, which stores
 * the member; the screens that sent the user here check the login again in onResume.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
		LoginAsyncTask.LoginCallBack {
	/** 手机号码 */
	private EditText et_telno;
	/** 密码 */
	private EditText et_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, as in ModPasswordActivity, so BaseActivity's
		// onCreate runs with the content view already in place.
		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);
		setTitleName(R.string.login);
		et_telno = (EditText) findViewById(R.id.et_telno);
		et_password = (EditText) findViewById(R.id.et_password);
		findViewById(R.id.v_clear).setOnClickListener(this);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.tv_wjmm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.v_clear:
			// Only the phone field is cleared; the password stays.
			et_telno.setText("");
			break;
		case R.id.btn_login:
			String phone = et_telno.getText().toString();
			String password = et_password.getText().toString();
			// Emptiness is the only check; whitespace or a malformed number is passed to the
			// server as typed.
			if (phone.equals("")) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			} else if (password.equals("")) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			} else {
				// The dialog opened here is closed in both callbacks, so every path through
				// LoginAsyncTask must end in one of them.
				showLoadingDialog();
				LoginAsyncTask.getInstance(this).startAsyncTask(phone, password, this);
			}
			break;
		case R.id.tv_wjmm:
			startActivity(new Intent(this, FindPasswordActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoginSucces(UserEntity user) {
		dismissLoadingDialog();
		finish();
	}

	@Override
	public void onLoginTaskFailure(Throwable t, int errorNo, String strMsg) {
		dismissLoadingDialog();
		if (t == null) {
			Toast.makeText(this, strMsg, Toast.LENGTH_SHORT).show();
		}
	}
}
