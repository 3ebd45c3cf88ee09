// A plain stand-in for the Baidu push service's PushManager (a host service, not rebuilt here):
// it remembers whether push work is started and, when started, reports a bind to the app as the
// service does: a broadcast ACTION_RECEIVE to the app's package with "method" = METHOD_BIND,
// "error_msg" 0 and the "user_id" / "channel_id" it made for this process.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.Random;

public class PushManager {

	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String METHOD_BIND = "method_bind";

	public static boolean started;
	public static final String userId = String.valueOf(Math.abs(new Random().nextLong()));
	public static final String channelId = String.valueOf(Math.abs(new Random().nextLong()));

	public static void startWork(Context context, int loginType, String apiKey) {
		started = true;
		context.sendBroadcast(new Intent(ACTION_RECEIVE).setPackage(context.getPackageName())
				.putExtra("method", METHOD_BIND).putExtra("error_msg", 0)
				.putExtra("user_id", userId).putExtra("channel_id", channelId));
	}

	public static void stopWork(Context context) {
		started = false;
	}
}
