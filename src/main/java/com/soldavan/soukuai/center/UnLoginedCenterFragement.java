/*
 * Shows the personal center for a visitor with no login. Every entry except system settings opens
 * the login screen, and settings opens SettingActivity for a result. The host activity is reached
 * through two listener interfaces captured in onAttach. Each onResume checks the stored login
 * state, so when the user returns from the login screen with a saved user, control passes to the
 * host through onLogined.
 */
package com.soldavan.soukuai.center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldavan.soukuai.R;
import com.soldavan.soukuai.dao.UserHelper;
import com.soldavan.soukuai.home.NewHomeFragment;
import com.soldavan.soukuai.user.LoginActivity;

/**
 * 未登录的个人中心：登录入口和各项都去登录，系统设置照常打开；登录后由宿主换成已登录中心
 */
public class UnLoginedCenterFragement extends Fragment implements View.OnClickListener {

	private static final int SETTING_CODE = 1013;
	private LoginedCenterFragement.onCenterListener centerListener;
	private NewHomeFragment.onHomeListener homeListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement both listener interfaces; otherwise these casts throw
		// ClassCastException when the fragment attaches.
		homeListener = (NewHomeFragment.onHomeListener) activity;
		centerListener = (LoginedCenterFragement.onCenterListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ft_unlogincenter, container, false);
		view.findViewById(R.id.center_login).setOnClickListener(this);
		view.findViewById(R.id.layout_qbdd).setOnClickListener(this);
		view.findViewById(R.id.layout_yhq).setOnClickListener(this);
		view.findViewById(R.id.layout_cshy).setOnClickListener(this);
		view.findViewById(R.id.layout_xtsz).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Only the settings row is told apart here; the login entry and every other registered row
		// fall through to the login screen.
		if (v.getId() == R.id.layout_xtsz) {
			intent.setClass(getActivity(), SettingActivity.class);
			startActivityForResult(intent, SETTING_CODE);
		} else {
			intent.setClass(getActivity(), LoginActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including after LoginActivity closes: a saved user makes the host
		// switch centers, otherwise onChangeDotState receives 0.
		if (UserHelper.getInstance(getActivity()).getLoginedUser() != null) {
			centerListener.onLogined();
		} else {
			homeListener.onChangeDotState(0);
		}
	}
}
