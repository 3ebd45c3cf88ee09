/*
 * Fetches the coupon usage description with a parameterless POST and hands the first text found to
 * a shared AsyncTaskCallBack. startAsyncTask stores the callback and calls sendRequest. The
 * response handler parses the JSON status and passes the text through onAsyncTaskSucces, shows
 * server messages as toasts, or, on "notLogin", logs in via LoginAsyncTask and calls sendRequest
 * again. The loading dialog opened in sendRequest is closed either in onFailure or in the finally
 * block of onSuccess, so every response path closes it.
 */
package com.soldavan.soukuai.center.task;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.soldavan.soukuai.MyApplication;
import com.soldavan.soukuai.R;
import com.soldavan.soukuai.task.AsyncTaskCallBack;
import com.soldavan.soukuai.task.BaseAsyncTask;
import com.soldavan.soukuai.task.LoginAsyncTask;
import com.soldavan.soukuai.user.entity.UserEntity;
import com.soldavan.soukuai.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * TODO(优惠券使用说明的查询)
 */
public class CouponUseDscAsyncTask extends BaseAsyncTask {
    /**
     * This field is set by startAsyncTask, and both the result path and the failure path read it,
     * so it must be set before a response arrives.
     */
    AsyncTaskCallBack callBack;
    private Context context;

    public CouponUseDscAsyncTask(Context context) {
        this.context = context;
    }

    //加载数据，需要调用此方法，完成后有结果回调
    public void startAsyncTask(AsyncTaskCallBack callBack) {
        this.callBack = callBack;
        sendRequest();
    }

    public void sendRequest() {
        //显示Loading....区域
        showLoadingDialog((FragmentActivity) context);

        AjaxParams params = new AjaxParams();

        MyApplication.finalHttp.post("https://www.mall.example/sugou/front/memberCoupon/getCouponUseDsc", params, new AjaxCallBack<Object>() {
            // On failure the handler closes the dialog, shows the generic network-error dialog and
            // forwards the library's throwable, error number and message to onAsyncTaskFailure.
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                //隐藏Loading....区域
                dismissLoadingDialog();

                Utils.showCommonDialog((FragmentActivity) context, (String) context.getResources().getText(R.string.neterror));
                callBack.onAsyncTaskFailure(t, errorNo, strMsg);
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);

                try {
                    String result = t.toString();
                    // An empty body shows the network-error dialog and returns. The finally block
                    // still closes the loading dialog, but the callback is not called.
                    if (result.equals("")) {
                        Utils.showCommonDialog((FragmentActivity) context, (String) context.getResources().getText(R.string.neterror));
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(result);
                    int statusCode = jsonObject.optInt("statusCode");
                    String status = jsonObject.optString("status");
                    String message = jsonObject.optString("message");

                    // A missing status yields an empty string from optString, so no branch matches
                    // and the request ends with no toast and no callback. The same happens for any
                    // status other than the four listed.
                    if (status != null && status.equals("success")) {
                        JSONArray datajsonArray = jsonObject.optJSONArray("data");
                        List<String> usedscList = new ArrayList<String>();
                        // If "data" is missing or is not an array, success is not reported at all.
                        if (datajsonArray != null) {
                            // 取第一条有效记录的使用说明，没有时回调null
                            String cp_usedsc = null;
                            // Entries that are null or are not JSON objects are skipped. The first
                            // object wins even when it has no cp_usedsc, in which case optString
                            // gives an empty string. For data [null, {"cp_usedsc":"A"},
                            // {"cp_usedsc":"B"}] the callback gets "A"; for an array with no
                            // objects it gets null.
                            for (int i = 0; i < datajsonArray.length(); i++) {
                                JSONObject messagejsonObject = datajsonArray.optJSONObject(i);
                                if (messagejsonObject == null) {
                                    continue;
                                }
                                cp_usedsc = messagejsonObject.optString("cp_usedsc");
                                break;
                            }
                            callBack.onAsyncTaskSucces(cp_usedsc);
                        }
                    } else if (status != null && status.equals("error")) {
                        Toast.makeText(context, "" + message, Toast.LENGTH_SHORT).show();
                    } else if (status != null && status.equals("warning")) {
                        Toast.makeText(context, "" + message, Toast.LENGTH_SHORT).show();
                    } else if (status != null && status.equals("notLogin")) {
                        // On "notLogin" the request is sent again after a successful login,
                        // reusing the stored callback.
                        loginRequest();
                    }

                } catch (Exception e) {
                    // Parse errors and other exceptions go to onAsyncTaskFailure with error number
                    // 0 and the exception's message.
                    e.printStackTrace();
                    callBack.onAsyncTaskFailure(e, 0, e.getMessage());
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    //到了该重新登录的时候了
    public void loginRequest() {
        LoginAsyncTask loginAsyncTask = LoginAsyncTask.getInstance(context);
        //发送登录请求
        loginAsyncTask.startAsyncTask(new LoginAsyncTask.LoginCallBack() {
            @Override
            public void onLoginSucces(UserEntity userEntity) {
                //登录成功后重新发送请求（此处未用到userEntity）
                sendRequest();
            }

            // When login fails nothing further happens: there is no retry and no callback.
            @Override
            public void onLoginTaskFailure(Throwable t, int errorNo, String strMsg) {

            }
        });
    }

    /**
     * TODO　(优惠券使用说明的查询结果回调)
     */
    public interface RequestCallBack {
        /**
         *  TODO(优惠券使用说明的查询成功)
         */
        void onSucces(Object result);

        /**
         * TODO(请求发送失败或者返回数据解析出错)
         *
         * @param t        异常
         * @param errorNo  错误代码
         * @param strMsg   错误信息
         */
        void onFailure(Throwable t, int errorNo, String strMsg);
    }
}
