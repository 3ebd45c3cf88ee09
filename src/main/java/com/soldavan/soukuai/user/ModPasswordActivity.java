/*
 * Changes the logged-in member's password. onClick checks that both fields are filled and that the
 * new password is 6 to 18 characters long. sendModPasswordRequest then posts the old password, the
 * new one and the new one again as the confirmation. On success the stored password is replaced,
 * the MODPASSWORD_CODE result is set and the screen closes. A notLogin reply leaves this screen
 * for login without resending the change. Other replies show the server's message.
 */
package com.soldavan.soukuai.user;

import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.soldavan.soukuai.BaseActivity;
import com.soldavan.soukuai.R;
import com.soldavan.soukuai.center.AccountAndSafetyActivity;
import com.soldavan.soukuai.dao.UserHelper;
import com.soldavan.soukuai.user.entity.UserEntity;
import com.soldavan.soukuai.utils.Utils;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 修改密码：成功后保存新密码（Base64）并以 MODPASSWORD_CODE 返回
 */
public class ModPasswordActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_telno;
	private EditText et_oldPassword;
	private EditText et_newPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_modpassword);
		super.onCreate(savedInstanceState);
		initUI();
	}

	private void initUI() {
		setTitleName(R.string.modpassword);
		tv_telno = (TextView) findViewById(R.id.tv_telno);
		et_oldPassword = (EditText) findViewById(R.id.et_oldPassword);
		et_newPassword = (EditText) findViewById(R.id.et_newPassword);
		findViewById(R.id.btn_commit).setOnClickListener(this);
		// With no stored member, the phone label stays blank, but the form can still be submitted.
		UserEntity user = UserHelper.getInstance(this).getLoginedUser();
		if (user != null) {
			tv_telno.setText(user.getAccount());
		}
	}

	@Override
	public void onClick(View v) {
		String oldPwd = et_oldPassword.getText().toString();
		String newPwd = et_newPassword.getText().toString();
		if (oldPwd.equals("")) {
			Toast.makeText(this, "请输入原密码", Toast.LENGTH_SHORT).show();
		} else if (newPwd.equals("")) {
			Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
		} else if (newPwd.length() < 6 || newPwd.length() > 18) {
			Toast.makeText(this, "请输入6-18位字母、数字的密码", Toast.LENGTH_SHORT).show();
		} else {
			sendModPasswordRequest(oldPwd, newPwd);
		}
	}

	public void sendModPasswordRequest(String oldPwd, final String newPwd) {
		showLoadingDialog();
		AjaxParams params = new AjaxParams();
		params.put("oldPwd", oldPwd);
		params.put("newPwd", newPwd);
		// The form has a single new-password field, so its value also serves as the confirmation
		// the server expects.
		params.put("rePwd", newPwd);

		finalHttp.post("https://www.shop.example/sugou/front/member/modPwd", params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissLoadingDialog();
				Utils.showCommonDialog(ModPasswordActivity.this, getResources().getString(R.string.neterror));
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dismissLoadingDialog();
				try {
					String result = t.toString();
					if (result.equals("")) {
						Utils.showCommonDialog(ModPasswordActivity.this, getResources().getString(R.string.neterror));
						return;
					}
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.optString("status");
					String message = jsonObject.optString("message");
					// optString never returns null, so these equals calls are safe from null even
					// when status is missing.
					if (status.equals("success")) {
						Toast.makeText(ModPasswordActivity.this, message + "", Toast.LENGTH_SHORT).show();
						// The local copy changes only after the server reports success. It is
						// Base64 of the UTF-8 bytes with the DEFAULT flag, which ends the text
						// with a line break, so any code that compares against it must encode the
						// same way.
						UserHelper.getInstance(ModPasswordActivity.this).updatePassword(
								Base64.encodeToString(newPwd.getBytes("UTF-8"), Base64.DEFAULT));
						// AccountAndSafetyActivity receives this code as the result of the screen
						// it started.
						setResult(AccountAndSafetyActivity.MODPASSWORD_CODE);
						finish();
					} else if (status.equals("notLogin")) {
						// Unlike the task classes, this path does not log in again through
						// LoginAsyncTask, so the password change is not retried automatically.
						skip2LoginActivity();
					} else {
						Utils.showCommonDialog(ModPasswordActivity.this, message + "");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
