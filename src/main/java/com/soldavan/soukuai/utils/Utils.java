/*
 * Static helpers shared by activities: a message dialog in one-button and two-button forms built
 * from one layout, navigation to the login screen, version lookups, storage and unit checks, and a
 * mobile number check. Both dialog methods get their Dialog from createCommonDialog and return
 * without showing anything when it gives null.
 */
package com.soldavan.soukuai.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.soldavan.soukuai.MyApplication;
import com.soldavan.soukuai.R;
import com.soldavan.soukuai.dialog.DialogListener;
import com.soldavan.soukuai.user.LoginActivity;

public class Utils {

	/**
	 * 只有确定按钮的提示框
	 */
	public static void showCommonDialog(FragmentActivity activity, String msg) {
		final Dialog dialog = createCommonDialog(activity, msg);
		if (dialog == null) {
			return;
		}
		// Hides the cancel button so only confirm remains; the back key still closes this dialog,
		// with no callback.
		dialog.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
		dialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 确定调用go()，取消或返回键调用cancel()
	 */
	public static void showCommonDialog(FragmentActivity activity, String msg, final DialogListener listener) {
		final Dialog dialog = createCommonDialog(activity, msg);
		if (dialog == null) {
			return;
		}
		// The back key and the cancel button both end up here, since the cancel button calls
		// dialog.cancel(). Touching outside does not, because createCommonDialog turns that off.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				listener.cancel();
			}
		});
		View btn_cancel = dialog.findViewById(R.id.btn_cancel);
		btn_cancel.setVisibility(View.VISIBLE);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss, unlike cancel, does not fire the OnCancelListener, so confirming calls
				// go() only, never cancel().
				dialog.dismiss();
				listener.go();
			}
		});
		dialog.show();
	}

	// null when the activity is gone or finishing, so nothing is shown on a dead window
	private static Dialog createCommonDialog(FragmentActivity activity, String msg) {
		if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
			return null;
		}
		Dialog dialog = new Dialog(activity, R.style.DialogStyle);
		dialog.setContentView(R.layout.dialog_neterror);
		dialog.setCanceledOnTouchOutside(false);
		((TextView) dialog.findViewById(R.id.tv_reminderContent)).setText(msg);
		return dialog;
	}

	public static void skip2LoginActivity(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		// Starting an activity from a non-Activity context such as the application needs
		// FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static boolean isLocationedStore() {
		return MyApplication.getSelectedStore() != null;
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Returns 0 when the package lookup fails; getVersionName returns "" in the same case.
			return 0;
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static boolean isExistSD() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static int dp2px(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 is 4.5, which
		// becomes 5 px instead of 4.
		return (int) (dp * density + 0.5f);
	}

	public static boolean verifyPhoneNo(String phone) {
		// Accepts exactly 11 digits starting with 1; null, spaces, a leading + or any other length
		// give false.
		return phone != null && phone.matches("^1\\d{10}$");
	}
}
