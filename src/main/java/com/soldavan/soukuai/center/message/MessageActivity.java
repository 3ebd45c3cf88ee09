/*
 * Displays a list of messages: either the "list" extra handed in by the caller or, when that extra
 * is absent, the unread messages fetched from the server. The fetch posts with the shared
 * finalHttp client, parses the data array through parseMessages into the list field and refreshes
 * the inner adapter, which always reads that field directly. A notLogin status starts a fresh
 * login through LoginAsyncTask and then repeats the same request.
 */
package com.soldavan.soukuai.center.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldavan.soukuai.BaseActivity;
import com.soldavan.soukuai.R;
import com.soldavan.soukuai.center.message.entity.UnreadMessageEntity;
import com.soldavan.soukuai.task.LoginAsyncTask;
import com.soldavan.soukuai.user.entity.UserEntity;
import com.soldavan.soukuai.utils.CommonUtils;
import com.soldavan.soukuai.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息中心：显示传入的 "list"，没有时从服务器取未读消息
 */
public class MessageActivity extends BaseActivity {
	/**
	 * Shared by the activity and MessageAdapter. It is swapped for a new list after a fetch, and
	 * the adapter sees the new reference because it reads the field on every call.
	 */
	private List<UnreadMessageEntity> list;
	private MessageAdapter adapter;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_message);
		super.onCreate(savedInstanceState);
		setTitleName(R.string.message);
		// The extra must be a serialized List of UnreadMessageEntity; a missing extra yields null.
		list = (List<UnreadMessageEntity>) getIntent().getSerializableExtra("list");
		adapter = new MessageAdapter();
		((ListView) findViewById(R.id.message_listview)).setAdapter(adapter);
		// When the extra is present no request is made and the passed list is shown as is;
		// otherwise an empty list is shown until the fetch returns.
		if (list == null) {
			list = new ArrayList<UnreadMessageEntity>();
			sendMessageListRequest();
		}
	}

	/**
	 * The loading dialog is shown before posting and dismissed first thing in both callbacks, so
	 * every outcome closes it.
	 */
	public void sendMessageListRequest() {
		showLoadingDialog();
		finalHttp.post("https://www.shop.example/sugou/front/member/unreadMessageList", null,
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						dismissLoadingDialog();
						Utils.showCommonDialog(MessageActivity.this,
								getResources().getString(R.string.neterror));
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						dismissLoadingDialog();
						try {
							String result = t.toString();
							// An empty body counts as a network error. A body that is not JSON
							// throws in the constructor below and is only printed by the catch,
							// with no dialog shown.
							if (result.equals("")) {
								Utils.showCommonDialog(MessageActivity.this,
										getResources().getString(R.string.neterror));
								return;
							}
							JSONObject jsonObject = new JSONObject(result);
							String status = jsonObject.optString("status");
							String message = jsonObject.optString("message");
							if (status.equals("success")) {
								list = parseMessages(jsonObject.optJSONArray("data"));
								adapter.notifyDataSetChanged();
							} else if (status.equals("notLogin")) {
								loginRequest();
							} else {
								Utils.showCommonDialog(MessageActivity.this, message + "");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/** unreadMessageList 的 data；个人中心也用它填充传给本页的 "list" */
	public static ArrayList<UnreadMessageEntity> parseMessages(JSONArray array) {
		ArrayList<UnreadMessageEntity> messages = new ArrayList<UnreadMessageEntity>();
		// A null array, as from a missing or non-array data key, yields an empty list rather than
		// null.
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				// Entries that are not JSON objects are skipped, and missing keys become empty
				// strings through optString; e.g. [{"id":"7"}, 3] yields one entity with id "7"
				// and every other field empty.
				if (item != null) {
					UnreadMessageEntity entity = new UnreadMessageEntity();
					entity.setId(item.optString("id"));
					entity.setType(item.optString("type"));
					entity.setTypeName(item.optString("typeName"));
					entity.setTitle(item.optString("title"));
					entity.setContent(item.optString("content"));
					entity.setCreateDate(item.optString("createDate"));
					entity.setIsRead(item.optString("isRead"));
					messages.add(entity);
				}
			}
		}
		return messages;
	}

	// 会话失效：重新登录后再次请求（本地没有用户时 LoginAsyncTask 打开登录界面）
	public void loginRequest() {
		// The failure callback does nothing, so if login fails the list keeps its current contents
		// and no error is shown here.
		LoginAsyncTask.getInstance(this).startAsyncTask(new LoginAsyncTask.LoginCallBack() {
			@Override
			public void onLoginSucces(UserEntity user) {
				sendMessageListRequest();
			}

			@Override
			public void onLoginTaskFailure(Throwable t, int errorNo, String strMsg) {
			}
		});
	}

	class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 for a null list, so the ListView can be bound before the list field is
			// set.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and then recycled; every child view is set again for each
			// position, so nothing from a previous message stays in a reused row.
			if (convertView == null) {
				convertView = LayoutInflater.from(MessageActivity.this).inflate(
						R.layout.layout_messagecenter_item, parent, false);
			}
			UnreadMessageEntity entity = list.get(position);
			((TextView) convertView.findViewById(R.id.message_typename)).setText(entity.getTypeName());
			((TextView) convertView.findViewById(R.id.tv_message_title)).setText(entity.getTitle());
			((TextView) convertView.findViewById(R.id.message_content)).setText(entity.getContent());
			((TextView) convertView.findViewById(R.id.message_date)).setText(CommonUtils.time2DataFormat(
					Long.parseLong(entity.getCreateDate()), "yyyy-MM-dd HH:mm"));
			// The unread icon shows only for the exact string "0"; any other value, the empty
			// string included, hides it.
			convertView.findViewById(R.id.message_unread_icon).setVisibility(
					"0".equals(entity.getIsRead()) ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
