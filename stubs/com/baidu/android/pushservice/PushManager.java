// A plain stand-in for the Baidu push service's PushManager (a host service, not rebuilt here):
// it only remembers whether push work is started.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	public static boolean started;

	public static void startWork(Context context, int loginType, String apiKey) {
		started = true;
	}

	public static void stopWork(Context context) {
		started = false;
	}
}
