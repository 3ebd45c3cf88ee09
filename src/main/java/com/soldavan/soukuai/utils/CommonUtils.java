/*
 * Small static helpers for money text, date text, screen width and a device identifier; none of
 * them keep state between calls.
 */
package com.soldavan.soukuai.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtils {

	/**
	 * 分转元："1234" → "12.34"。The number is always read as cents, fraction included
	 * ("388.00" → "3.88"); null, "" or anything unparsable gives "0.00".
	 */
	public static String Long2String(String cents) {
		BigDecimal value;
		try {
			value = new BigDecimal(cents.trim());
		} catch (Exception e) {
			value = BigDecimal.ZERO;
		}
		// movePointLeft divides by 100 exactly, and rounding half up to two places then trims
		// extra digits: "12.345" becomes 0.12345 and prints "0.12". toPlainString avoids exponent
		// notation for large values.
		return value.movePointLeft(2).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/**
	 * 毫秒转时间字符串，pattern为null时用 yyyy-MM-dd HH:mm:ss
	 */
	public static String time2DataFormat(long ms, String pattern) {
		if (pattern == null) {
			pattern = "yyyy-MM-dd HH:mm:ss";
		}
		// A new SimpleDateFormat is built on every call, using the device's default locale and
		// time zone; an invalid pattern throws IllegalArgumentException.
		return new SimpleDateFormat(pattern).format(new Date(ms));
	}

	public static int getScreenWidthPx(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 设备标识：IMEI，取不到时用 ANDROID_ID
	 */
	public static String getDeviceImei(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (id == null || id.length() == 0) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id;
	}
}
