/*
 * Base for order-list fragments. Each resume checks for a stored logged-in user and, when there is
 * none, opens LoginActivity at most once per resume. A spinner ProgressDialog is created in
 * onCreate and shown and hidden by subclasses around their requests. Subclasses override load(),
 * call super.load() first and may repeat the login check, which the loginStarted flag turns into a
 * single launch.
 */
package com.soldavan.soukuai.center.order.fragement;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.soldavan.soukuai.R;
import com.soldavan.soukuai.dao.UserHelper;
import com.soldavan.soukuai.user.LoginActivity;

/**
 * 订单列表Fragment的基类: 登录检查和Loading对话框
 */
public class OrderBaseFragment extends Fragment implements LoadInterface {
	private ProgressDialog progressDialog;
	/** LoginActivity was already started since the last onResume */
	private boolean loginStarted;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate, so showLoadingDialog and dismissLoadingDialog must not run before
		// it; the dialog is built on the host activity.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getResources().getString(R.string.loadingmessage));
	}

	/**
	 * load() runs here, before the subclass's own onResume body.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Cleared before load() so that each new resume may open login once again, e.g. after the
		// user backs out of the login screen.
		loginStarted = false;
		load();
	}

	@Override
	public void onDestroy() {
		// Dismissed before super.onDestroy so a visible dialog does not outlive the fragment.
		dismissLoadingDialog();
		super.onDestroy();
	}

	@Override
	public void load() {
		if (UserHelper.getInstance(getActivity()).getLoginedUser() == null) {
			skip2LoginActivity();
		}
	}

	public void showLoadingDialog() {
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void dismissLoadingDialog() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void skip2LoginActivity() {
		// Subclasses repeat the login check of load() after super.load(), so one
		// resume would otherwise open two login screens.
		if (loginStarted) {
			return;
		}
		loginStarted = true;
		Intent intent = new Intent();
		intent.setClass(getActivity(), LoginActivity.class);
		startActivity(intent);
	}
}
