/*
 * Uploads the image file at filePath as the multipart field "file" and reports the result only
 * through toasts; the caller gets no callback. A notLogin reply logs in through LoginAsyncTask
 * and, on success, runs the whole upload again from the same path. A failed login ends the flow
 * with nothing more shown from here. The context must be a FragmentActivity because of the dialog
 * casts.
 */
package com.soldavan.soukuai.task;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.soldavan.soukuai.MyApplication;
import com.soldavan.soukuai.R;
import com.soldavan.soukuai.user.entity.UserEntity;
import com.soldavan.soukuai.utils.Utils;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

import java.io.File;

/**
 * 上传用户头像
 */
public class UploadHeaderTask extends BaseAsyncTask {

	private Context context;
	private String filePath;

	private UploadHeaderTask(Context context, String filePath) {
		this.context = context;
		this.filePath = filePath;
	}

	public static UploadHeaderTask getInstance(Context context, String filePath) {
		return new UploadHeaderTask(context, filePath);
	}

	public void startAsyncTask() {
		showLoadingDialog((FragmentActivity) context);
		AjaxParams params = new AjaxParams();
		// The path is read from the constructor as given; this class does not check that the file
		// exists.
		params.put("file", new File(filePath));
		MyApplication.finalHttp.post("https://www.shop.example/sugou/front/member/uploadHeadImage", params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissLoadingDialog();
				Utils.showCommonDialog((FragmentActivity) context, (String) context.getResources().getText(R.string.neterror));
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dismissLoadingDialog();
				try {
					String result = t.toString();
					if (result.equals("")) {
						Utils.showCommonDialog((FragmentActivity) context, (String) context.getResources().getText(R.string.neterror));
					} else {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.optString("status");
						String message = jsonObject.optString("message");
						if (status != null && status.equals("success")) {
							Toast.makeText(context, "头像上传成功", Toast.LENGTH_SHORT).show();
						} else if (status != null && status.equals("notLogin")) {
							loginRequest();
						} else {
							// Any status other than success or notLogin shows the server's message
							// as a toast.
							Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void loginRequest() {
		LoginAsyncTask loginAsyncTask = LoginAsyncTask.getInstance(context);
		loginAsyncTask.startAsyncTask(new LoginAsyncTask.LoginCallBack() {
			@Override
			public void onLoginTaskFailure(Throwable t, int errorNo, String strMsg) {
			}

			@Override
			public void onLoginSucces(UserEntity user) {
				// The retry goes through startAsyncTask, so the loading dialog is shown again and
				// the file is posted once more.
				startAsyncTask();
			}
		});
	}
}
