/*
 * Reacts to push-service broadcasts, but only to bind results while a member is logged in. It
 * sends the user_id and channel_id extras, together with the id of the store currently selected in
 * MyApplication, to PushInitAsyncTask. The task's outcome is ignored.
 */
package com.soldavan.soukuai.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushManager;
import com.soldavan.soukuai.MyApplication;
import com.soldavan.soukuai.dao.UserHelper;
import com.soldavan.soukuai.home.entity.StoreEntity;
import com.soldavan.soukuai.task.AsyncTaskCallBack;
import com.soldavan.soukuai.task.PushInitAsyncTask;

/**
 * 推送绑定结果：已登录时把 user_id、channel_id 和当前门店交给服务器（未登录时 pushInit 会打开登录界面，故不发送）
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Every broadcast other than a bind result is dropped, and so is every broadcast that
		// arrives while no member is stored.
		if (!PushManager.METHOD_BIND.equals(intent.getStringExtra("method"))
				|| UserHelper.getInstance(context).getLoginedUser() == null) {
			return;
		}
		// When no store is selected the task still runs, with a null store id.
		StoreEntity store = MyApplication.getSelectedStore();
		new PushInitAsyncTask(context, intent.getStringExtra("user_id"), intent.getStringExtra("channel_id"),
				store == null ? null : store.getId()).startAsyncTask(new AsyncTaskCallBack() {
			@Override
			public void onAsyncTaskSucces(Object object) {
			}

			@Override
			public void onAsyncTaskFailure(Throwable t, int errorNo, String strMsg) {
			}
		});
	}
}
