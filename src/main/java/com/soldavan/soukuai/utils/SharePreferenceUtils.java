/*
 * Reads and writes the tuisong on/off flag in a private preferences file; both methods open the
 * same file by name on each call, so they always see the same value.
 */
package com.soldavan.soukuai.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtils {
	private static final String PREF_NAME = "sugou_settings";
	private static final String KEY_TUISONG = "tuisong_state";

	/**
	 * 推送是否开启，默认开启
	 */
	public static boolean getTuisongState(Context context) {
		return getPreferences(context).getBoolean(KEY_TUISONG, true);
	}

	public static void setTuisongState(Context context, boolean open) {
		// commit writes to storage before returning, on the calling thread.
		getPreferences(context).edit().putBoolean(KEY_TUISONG, open).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
}
