/*
 * Lists the member's store cards and lets the user unbind one. onCreate fetches the list from the
 * server into the adapter. A long press asks for confirmation and runs DeleteMemberCardAsyncTask,
 * which removes the card locally on success. The add button opens AddMarketMemberActivity, and a
 * matching result fetches the list again. A notLogin reply triggers a login and then repeats the
 * list request once the login succeeds.
 */
package com.soldavan.soukuai.center;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.soldavan.soukuai.BaseActivity;
import com.soldavan.soukuai.R;
import com.soldavan.soukuai.center.adapter.MarketMemberAdapter;
import com.soldavan.soukuai.center.entity.MemberCardEntity;
import com.soldavan.soukuai.center.task.DeleteMemberCardAsyncTask;
import com.soldavan.soukuai.dialog.DialogListener;
import com.soldavan.soukuai.task.LoginAsyncTask;
import com.soldavan.soukuai.user.entity.UserEntity;
import com.soldavan.soukuai.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 超市会员卡列表：长按一张卡解绑，添加后刷新
 */
public class MarketMemberActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemLongClickListener {
	/**
	 * Replaced by a new list on every fetch instead of being cleared in place. The adapter
	 * receives each new list through setData.
	 */
	private List<MemberCardEntity> list = new ArrayList<MemberCardEntity>();
	private MarketMemberAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_marketmember);
		super.onCreate(savedInstanceState);
		initUI();
		sendCardListRequest();
	}

	private void initUI() {
		setTitleName(R.string.marketMember);
		findViewById(R.id.btn_addMemberCard).setOnClickListener(this);
		ListView marketmember_listview = (ListView) findViewById(R.id.marketmember_listview);
		adapter = new MarketMemberAdapter(this, list);
		marketmember_listview.setAdapter(adapter);
		marketmember_listview.setOnItemLongClickListener(this);
	}

	@Override
	public void onClick(View v) {
		startActivityForResult(new Intent(this, AddMarketMemberActivity.class),
				AddMarketMemberActivity.SHOPPINGCARBINDING_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code leaves the list as it is.
		if (resultCode == AddMarketMemberActivity.SHOPPINGCARBINDING_CODE) {
			sendCardListRequest();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the same list the adapter shows, because every change reaches the
		// adapter through setData.
		final MemberCardEntity entity = list.get(position);
		Utils.showCommonDialog(this, "确定解绑该会员卡吗？", new DialogListener() {
			@Override
			public void go() {
				unbind(entity);
			}

			@Override
			public void cancel() {
			}
		});
		// Returning true consumes the long press, so no normal item click follows it.
		return true;
	}

	private void unbind(MemberCardEntity entity) {
		new DeleteMemberCardAsyncTask(this, entity).startAsyncTask(
				new DeleteMemberCardAsyncTask.DeleteMemberCardListCallBack() {
					@Override
					public void onSuccess(MemberCardEntity entity) {
						// list.remove(Object) drops the first element equal to the entity the task
						// hands back. The same list is then passed to the adapter again so it
						// redraws.
						list.remove(entity);
						adapter.setData(list);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
					}
				});
	}

	public void sendCardListRequest() {
		showLoadingDialog();
		// Posts with no parameters, so the server picks the cards from the session. The notLogin
		// branch handles an expired session.
		finalHttp.post("https://www.mall.example/sugou/front/memberinfo/spMemberCardList", null,
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						dismissLoadingDialog();
						Utils.showCommonDialog(MarketMemberActivity.this,
								getResources().getString(R.string.neterror));
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						dismissLoadingDialog();
						try {
							String result = t.toString();
							if (result.equals("")) {
								Utils.showCommonDialog(MarketMemberActivity.this,
										getResources().getString(R.string.neterror));
								return;
							}
							JSONObject jsonObject = new JSONObject(result);
							String status = jsonObject.optString("status");
							String message = jsonObject.optString("message");
							if (status.equals("success")) {
								// Builds into a fresh list, so a parse failure part way through
								// leaves the shown list unchanged.
								List<MemberCardEntity> cards = new ArrayList<MemberCardEntity>();
								JSONArray array = jsonObject.optJSONArray("data");
								if (array != null) {
									for (int i = 0; i < array.length(); i++) {
										JSONObject item = array.optJSONObject(i);
										// Elements that are not objects are skipped. Missing keys
										// become empty strings through optString.
										if (item != null) {
											MemberCardEntity entity = new MemberCardEntity();
											entity.setId(item.optString("id"));
											entity.setSupermarket_name(item.optString("supermarket_name"));
											entity.setCardId(item.optString("cardId"));
											entity.setLogourl(item.optString("logourl"));
											cards.add(entity);
										}
									}
								}
								// Swapped only after the whole array has been read, so the adapter
								// never sees a half-built list.
								list = cards;
								adapter.setData(list);
							} else if (status.equals("notLogin")) {
								loginRequest();
							} else {
								Utils.showCommonDialog(MarketMemberActivity.this, message + "");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	// 会话失效：重新登录后再次请求（本地没有用户时 LoginAsyncTask 打开登录界面）
	public void loginRequest() {
		LoginAsyncTask.getInstance(this).startAsyncTask(new LoginAsyncTask.LoginCallBack() {
			@Override
			public void onLoginSucces(UserEntity user) {
				sendCardListRequest();
			}

			@Override
			public void onLoginTaskFailure(Throwable t, int errorNo, String strMsg) {
			}
		});
	}
}
