/*
 * Lets a user reset a password by phone: they enter a phone number, ask for an SMS code, then
 * submit the phone, a new password and the code. The code button starts a 60-second countdown on a
 * Timer whose ticks run on the UI thread and re-enable the button when it ends, and onDestroy
 * cancels that timer. findPassword checks the inputs in order and only then posts the reset, and a
 * success reply closes the screen.
 */
package com.soldavan.soukuai.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.soldavan.soukuai.BaseActivity;
import com.soldavan.soukuai.R;
import com.soldavan.soukuai.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class FindPasswordActivity extends BaseActivity implements
		View.OnClickListener {
	/** 手机号码 */
	private EditText et_telno;
	/** 清除输入框 */
	private View v_clear;
	/** 新密码 */
	private EditText et_newPassword;
	/** 验证码 */
	private EditText et_identifyingCode;
	/**
	 * Countdown length in seconds; second is reset from it each time a new countdown starts.
	 */
	private int count = 60;
	/** 获取验证码 */
	private Button btn_getCode;
	/** 找回密码 */
	private Button btn_findPassword;
	private int second = count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_findpassword);
		super.onCreate(savedInstanceState);
		initUI();
	}

	private void initUI() {
		setTitleName(R.string.findpassword);
		et_telno = (EditText) findViewById(R.id.et_telno);
		v_clear = findViewById(R.id.v_clear);
		et_newPassword = (EditText) findViewById(R.id.et_newPassword);
		et_identifyingCode = (EditText) findViewById(R.id.et_identifyingCode);
		btn_getCode = (Button) findViewById(R.id.btn_getCode);
		btn_findPassword = (Button) findViewById(R.id.btn_findPassword);
		v_clear.setOnClickListener(this);
		btn_getCode.setOnClickListener(this);
		btn_findPassword.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.v_clear:
			et_telno.setText("");
			break;
		case R.id.btn_getCode:
			// Only emptiness is checked here, unlike findPassword, which also runs
			// Utils.verifyPhoneNo. The button is disabled and the countdown started before the
			// request goes out, so a failed send leaves re-enabling to the countdown.
			String phone = et_telno.getText().toString();
			if (phone != null && !phone.equals("")) {
				btn_getCode.setEnabled(false);
				startTimerTask();
				sendCodeRequest(phone);
			} else {
				Toast.makeText(FindPasswordActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_findPassword:
			findPassword();
			break;
		default:
			break;
		}
	}

	/**
	 * Cancels a pending task, resets second to 60 and schedules ticks every 1000 ms after a 1000
	 * ms delay; timer and timerTask are shared with MyTimerTask and onDestroy.
	 */
	private void startTimerTask() {
		if (timerTask != null) {
			timerTask.cancel();
		}
		second = count;
		timer = new Timer();
		timerTask = new MyTimerTask();
		timer.schedule(timerTask, 1000, 1000);
	}

	/**
	 * Checks run in order and stop at the first failure with a toast: empty phone,
	 * Utils.verifyPhoneNo rejecting it, empty password, wrong password length, empty code.
	 */
	public void findPassword() {
		String phone = et_telno.getText().toString();
		if (phone != null && !phone.equals("")) {
			if(!Utils.verifyPhoneNo(phone)){
				Toast.makeText(FindPasswordActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				return;
			}
		} else {
			Toast.makeText(FindPasswordActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		String newPwd = et_newPassword.getText().toString();
		if (newPwd != null && !newPwd.equals("")) {
			// Only the length is checked: 6 and 18 characters pass, 5 and 19 are rejected.
			if (newPwd.length() < 6 || newPwd.length() > 18) {
				Toast.makeText(FindPasswordActivity.this, "请输入6-18位字母、数字的密码", Toast.LENGTH_SHORT).show();
				return;
			}
		} else {
			Toast.makeText(FindPasswordActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		}
		String code = et_identifyingCode.getText().toString();
		if (code != null && !code.equals("")) {
			// Stays disabled until a reply or failure re-enables it, so a second tap cannot send a
			// duplicate request. The new password is sent as both newPwd and rePwd.
			btn_findPassword.setEnabled(false);
			sendFindUserRequest(phone, newPwd, newPwd, code);
		} else {
			Toast.makeText(FindPasswordActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
			return;
		}
	}

	/**
	 * Each tick decrements second on the UI thread. From 60, the first tick shows 59秒 and the
	 * sixtieth 0秒; the sixty-first takes second to -1, restores the button and cancels the timer,
	 * so the button stays disabled about 61 seconds.
	 */
	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					--second;
					if (second < 0) {
						btn_getCode.setText("重新获取验证码");
						btn_getCode.setEnabled(true);
						timer.cancel();
					} else {
						btn_getCode.setText(second + "秒");
					}
				}
			});

		}

	}

	Timer timer;
	TimerTask timerTask;

	@Override
	protected void onDestroy() {
		// Stops the scheduling of further ticks once the activity is being destroyed.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	public void sendFindUserRequest(String phone, String newPwd, String rePwd,
			String scode) {
		showLoadingDialog();
		AjaxParams params = new AjaxParams();

		params.put("phone", phone);
		params.put("newPwd", newPwd);
		params.put("rePwd", rePwd);
		params.put("code", scode);

		finalHttp.post("https://www.shop.example/sugou/front/member/findPwd", params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissLoadingDialog();
				btn_findPassword.setEnabled(true);
				Utils.showCommonDialog(FindPasswordActivity.this,
						(String) getResources().getText(R.string.neterror));
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					// The button and dialog are reset first on every reply, so an empty body or a
					// parse error, which is only printed, still leaves the form usable.
					btn_findPassword.setEnabled(true);
					dismissLoadingDialog();
					String result = t.toString();
					if (result.equals("")) {
						Utils.showCommonDialog(FindPasswordActivity.this,
								(String) getResources().getText(
										R.string.neterror));
						return;
					}

					JSONObject jsonObject = new JSONObject(result);

					jsonObject.optInt("statusCode");
					String status = jsonObject.optString("status");
					String message = jsonObject.optString("message");
					// success shows the server message and closes the screen; error shows it in a
					// toast; warning, notLogin and any other status show it in a dialog.
					if (status != null && status.equals("success")) {

						Toast.makeText(FindPasswordActivity.this,
								message + "", Toast.LENGTH_SHORT).show();
						finish();
					} else if (status != null && status.equals("error")) {
						Toast.makeText(FindPasswordActivity.this,
								message + "", Toast.LENGTH_SHORT).show();
					} else if (status != null && status.equals("warning")) {
						Utils.showCommonDialog(FindPasswordActivity.this,
								message + "");

					} else if (status != null && status.equals("notLogin")) {
						Utils.showCommonDialog(FindPasswordActivity.this,
								message + "");
					} else {
						Utils.showCommonDialog(FindPasswordActivity.this,
								message + "");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	// 发送短信验证码
	public void sendCodeRequest(String phone) {
		showLoadingDialog();
		AjaxParams params = new AjaxParams();

		params.put("phone", phone);

		finalHttp.post("https://www.shop.example/sugou/front/member/sendMsg", params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissLoadingDialog();
				Utils.showCommonDialog(FindPasswordActivity.this,
						getResources().getString(R.string.neterror));
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					String result = t.toString();
					if (result.equals("")) {
						dismissLoadingDialog();
						Utils.showCommonDialog(FindPasswordActivity.this,
								getResources().getString(R.string.neterror));
						return;
					}
					JSONObject jsonObject = new JSONObject(result);

					jsonObject.optInt("statusCode");
					String status = jsonObject.optString("status");
					String message = jsonObject.optString("message");
					// Only success uses a fixed toast text; every other status shows the server's
					// message in a dialog, and the code button stays under the countdown's
					// control.
					if (status != null && status.equals("success")) {
						Toast.makeText(FindPasswordActivity.this, "发送成功",
								Toast.LENGTH_SHORT).show();
					} else if (status != null && status.equals("error")) {
						Utils.showCommonDialog(FindPasswordActivity.this,
								message + "");

					} else if (status != null && status.equals("warning")) {
						Utils.showCommonDialog(FindPasswordActivity.this,
								message + "");

					} else if (status != null && status.equals("notLogin")) {
						Utils.showCommonDialog(FindPasswordActivity.this,
								message + "");

					} else {
						Utils.showCommonDialog(FindPasswordActivity.this,
								message + "");
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Dismisses the loading dialog on every onSuccess path, including parse
					// errors.
					dismissLoadingDialog();
				}
			}
		});

	}

}
