/*
 * Removes a member card on the server and reports which card was removed. The entity given to the
 * constructor is kept. startAsyncTask stores the callback and passes that entity to sendRequest,
 * which shows a loading dialog and posts the entity's id as relaId. The response handler closes
 * the dialog and maps the JSON status to the callback: success returns the same entity, error and
 * warning become onFailure with a null throwable. "notLogin" runs loginRequest, which logs in and
 * resends for the stored entity.
 */
package com.soldavan.soukuai.center.task;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.soldavan.soukuai.MyApplication;
import com.soldavan.soukuai.R;
import com.soldavan.soukuai.center.entity.MemberCardEntity;
import com.soldavan.soukuai.task.BaseAsyncTask;
import com.soldavan.soukuai.task.LoginAsyncTask;
import com.soldavan.soukuai.user.entity.UserEntity;
import com.soldavan.soukuai.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * TODO(删除会员卡)
 */
public class DeleteMemberCardAsyncTask extends BaseAsyncTask {

    private Context context;

    private MemberCardEntity entity;

    private DeleteMemberCardListCallBack memberCardListCallBack;

    /**
     * The context must be a FragmentActivity, because sendRequest casts it for the loading and
     * error dialogs.
     */
    public DeleteMemberCardAsyncTask(Context context, MemberCardEntity entity) {
        this.context = context;
        this.entity = entity;
    }

    //加载数据，需要调用此方法，完成后有结果回调
    public void startAsyncTask(DeleteMemberCardListCallBack memberCardListCallBack) {
        this.memberCardListCallBack = memberCardListCallBack;
        sendRequest(entity);
    }

    /**
     * The entity parameter shadows the field. The response handler hands this parameter back on
     * success, while the retry after login passes the field.
     */
    public void sendRequest(final MemberCardEntity entity) {
        //显示Loading....区域
        showLoadingDialog((FragmentActivity) context);

        AjaxParams params = new AjaxParams();
        params.put("relaId",entity.getId());

        MyApplication.finalHttp.post("https://www.mall.example/sugou/front/memberinfo/spJbMemberCard", params, new AjaxCallBack<Object>() {
            // On failure the handler closes the dialog, shows the generic network-error dialog and
            // forwards the library's throwable, error number and message unchanged.
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                //隐藏Loading....区域
                dismissLoadingDialog();

                Utils.showCommonDialog((FragmentActivity) context, (String) context.getResources().getText(R.string.neterror));
                memberCardListCallBack.onFailure(t, errorNo, strMsg);
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                //隐藏Loading....区域
                dismissLoadingDialog();

                try {
                    String result = t.toString();
                    // An empty body shows the network-error dialog and returns without calling the
                    // callback.
                    if (result.equals("")) {
                        Utils.showCommonDialog((FragmentActivity) context, (String) context.getResources().getText(R.string.neterror));
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(result);
                    int statusCode = jsonObject.optInt("statusCode");
                    String status = jsonObject.optString("status");
                    String message = jsonObject.optString("message");

                    List<MemberCardEntity> marketList = new ArrayList<MemberCardEntity>();
                    // The toast shows the server message, and onSuccess receives the very object
                    // that was sent, so the caller can find and remove that card in its own list.
                    if (status != null && status.equals("success")) {
                        Toast.makeText(context, "" + message, Toast.LENGTH_SHORT).show();
                        memberCardListCallBack.onSuccess(entity);
                    } else if (status != null && status.equals("error")) {
                        // For "error" and "warning" the throwable is null and errorNo is the
                        // response's statusCode, which optInt reports as 0 when it is absent.
                        // Callers must not dereference t in this case.
                        memberCardListCallBack.onFailure(null, statusCode, message);
                    } else if (status != null && status.equals("warning")) {
                        memberCardListCallBack.onFailure(null, statusCode, message);
                    } else if (status != null && status.equals("notLogin")) {
                        // "notLogin" logs in and resends with the same callback. Any status
                        // outside the four named ones, including a missing one (for which
                        // optString gives an empty string), ends with no toast and no callback.
                        loginRequest();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Malformed JSON or any other parsing exception goes to onFailure with error
                    // number 0 and the exception's message.
                    memberCardListCallBack.onFailure(e, 0, e.getMessage());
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
                sendRequest(entity);
            }

            // A failed login ends the flow: the card is not resent and the stored callback is not
            // called.
            @Override
            public void onLoginTaskFailure(Throwable t, int errorNo, String strMsg) {

            }
        });

    }

    /**
     * TODO　(删除会员卡的结果回调)
     */
    public interface DeleteMemberCardListCallBack {
        /**
         * TODO(会员卡删除成功)
         */
        void onSuccess(MemberCardEntity entity);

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
