/*
 * Base for screens that share a title bar and a spinner dialog. Because subclasses call
 * setContentView before super.onCreate, onCreate can find the title views in the layout that is
 * already set and build the dialog once. tv_more stays hidden until showMoreBtn is called, and the
 * back view finishes the screen. onDestroy dismisses the dialog before the window goes. Both
 * dialog methods check isShowing first, so a repeated or unmatched call does nothing.
 */
package com.soldavan.soukuai;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.soldavan.soukuai.user.LoginActivity;

import net.tsz.afinal.FinalHttp;

/**
 * 带公共标题栏的Activity基类
 * 子类在 super.onCreate 之前调用 setContentView, 这里从已设置的布局中绑定标题栏
 */
public class BaseActivity extends FragmentActivity {
	/** http请求工具类 */
	protected FinalHttp finalHttp = MyApplication.finalHttp;
	/** 标题栏右侧按钮, 默认隐藏 */
	protected TextView tv_more;
	private TextView tv_back, tv_title_name;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run after setContentView. In a layout without the title views, findViewById returns
		// null, and the null checks in initTitleBar allow for that.
		initTitleBar();
		initLoadingDialog();
	}

	private void initTitleBar() {
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_more = (TextView) findViewById(R.id.tv_more);
		if (tv_more != null) {
			tv_more.setVisibility(View.GONE);
		}
		tv_back = (TextView) findViewById(R.id.tv_back);
		if (tv_back != null) {
			// An own listener, so subclasses' onClick(View) never has to handle tv_back.
			tv_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	private void initLoadingDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The dialog is built once per screen and reused by every show and dismiss, so callers
		// never create their own.
		progressDialog.setMessage(getResources().getString(R.string.loadingmessage));
	}

	@Override
	protected void onDestroy() {
		// A request answering after the screen is gone must not find the dialog still showing.
		dismissLoadingDialog();
		super.onDestroy();
	}

	public void setTitleName(int resId) {
		tv_title_name.setText(resId);
	}

	public void showMoreBtn() {
		tv_more.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示Loading对话框
	 */
	public void showLoadingDialog() {
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/**
	 * 隐藏 Loading对话框
	 */
	public void dismissLoadingDialog() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Opens the login screen on top of this one without finishing it, so going back from login
	 * returns here.
	 */
	public void skip2LoginActivity() {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
	}
}
