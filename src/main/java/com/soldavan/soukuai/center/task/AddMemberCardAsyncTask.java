/*
 * Binds a member card to a market on the server. startAsyncTask stores the result callback and
 * calls sendRequest, which shows a loading dialog and posts cardId and marketId. The response
 * handler closes the dialog and reads the JSON status. It then either reports success to the
 * callback, shows the server message as a toast, or, on "notLogin", runs loginRequest.
 * loginRequest logs in through the LoginAsyncTask instance and then repeats sendRequest with the
 * same fields and callback. The context must be a FragmentActivity, because both the loading
 * dialog and the error dialog cast it.
 */
package com.soldavan.soukuai.center.task;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.soldavan.soukuai.MyApplication;
import com.soldavan.soukuai.R;
import com.soldavan.soukuai.task.BaseAsyncTask;
import com.soldavan.soukuai.task.LoginAsyncTask;
import com.soldavan.soukuai.user.entity.UserEntity;
import com.soldavan.soukuai.utils.Utils;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * TODO(增加会员卡)
 */
public class AddMemberCardAsyncTask extends BaseAsyncTask {

    private Context context;

    public String cardId;
    public String marketId;

    private AddMemberCardListCallBack addMemberCardListCallBack;

    /**
     * cardId and marketId are public and are read only when the request is built, so changing them
     * before a retry after login changes what the retry sends.
     */
    public AddMemberCardAsyncTask(Context context,String cardId,String marketId) {
        this.context = context;
        this.cardId=cardId;
        this.marketId=marketId;
    }

    //加载数据，需要调用此方法，完成后有结果回调
    public void startAsyncTask(AddMemberCardListCallBack addMemberCardListCallBack) {
        // The callback must be set before sendRequest runs, because every response path that
        // reports a result reads this field.
        this.addMemberCardListCallBack = addMemberCardListCallBack;
        sendRequest();
    }

    public void sendRequest() {
        //显示Loading....区域
        showLoadingDialog((FragmentActivity) context);

        AjaxParams params = new AjaxParams();
        params.put("cardId",cardId);
        params.put("marketId",marketId);

        MyApplication.finalHttp.post("https://www.mall.example/sugou/front/memberinfo/spBdMemberCard", params, new AjaxCallBack<Object>() {
            // On a network or HTTP failure the dialog is closed and a generic network-error dialog
            // is shown. The callback then receives the library's throwable, error number and
            // message unchanged.
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                //隐藏Loading....区域
                dismissLoadingDialog();

                Utils.showCommonDialog((FragmentActivity) context, (String) context.getResources().getText(R.string.neterror));
                addMemberCardListCallBack.onFailure(t, errorNo, strMsg);
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                //隐藏Loading....区域
                dismissLoadingDialog();

                try {
                    String result = t.toString();
                    // An empty body shows the network-error dialog and returns without calling
                    // either callback method.
                    if (result.equals("")) {
                        Utils.showCommonDialog((FragmentActivity) context, (String) context.getResources().getText(R.string.neterror));
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(result);
                    // optString gives an empty string, not null, for a missing key. A response
                    // without "status" therefore skips the named branches and lands in the final
                    // else, which toasts the message (empty if that is missing too).
                    int statusCode = jsonObject.optInt("statusCode");
                    String status = jsonObject.optString("status");
                    String message = jsonObject.optString("message");


                    if (status != null && status.equals("success")) {
                        JSONObject dataObject = jsonObject.optJSONObject("data");

                        // Only "success" reaches the callback; "error", "warning" and any unknown
                        // status just toast the server message, so the caller gets no result for
                        // them.
                        Toast.makeText(context, "" + message, Toast.LENGTH_SHORT).show();
                        addMemberCardListCallBack.onSuccess();

                    } else if (status != null && status.equals("error")) {
                        Toast.makeText(context, "" + message, Toast.LENGTH_SHORT).show();
                    } else if (status != null && status.equals("warning")) {
                        Toast.makeText(context, "" + message, Toast.LENGTH_SHORT).show();
                    } else if (status != null && status.equals("notLogin")) {
                        // The retry after login shows the loading dialog again and reuses the
                        // stored callback and the current cardId and marketId.
                        loginRequest();
                    } else {
                        Toast.makeText(context, "" + message, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // Malformed JSON or any other exception while parsing goes to onFailure with
                    // error number 0 and the exception's message.
                    e.printStackTrace();
                    addMemberCardListCallBack.onFailure(e, 0, e.getMessage());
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

            // A failed login ends the flow here: the request is not repeated and the stored
            // callback is not called.
            @Override
            public void onLoginTaskFailure(Throwable t, int errorNo, String strMsg) {

            }
        });

    }

    /**
     * TODO　(会员卡添加的结果回调)
     */
    public interface AddMemberCardListCallBack {
        /**
         * TODO(会员卡添加成功)
         */
        void onSuccess();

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
