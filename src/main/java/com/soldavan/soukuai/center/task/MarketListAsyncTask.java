/*
 * Loads the list of markets from the server and turns each JSON entry into a MarketEntity.
 * startAsyncTask stores the callback and calls sendRequest, which shows a loading dialog and posts
 * with no parameters. The response handler closes the dialog and maps the JSON status to one of
 * three outcomes: onSuccess with the list, onFailure, or a login followed by a resend via
 * loginRequest. Both the loading dialog and the network-error dialog cast the context to
 * FragmentActivity, so it must be one.
 */
package com.soldavan.soukuai.center.task;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.soldavan.soukuai.MyApplication;
import com.soldavan.soukuai.R;
import com.soldavan.soukuai.center.entity.MarketEntity;
import com.soldavan.soukuai.task.BaseAsyncTask;
import com.soldavan.soukuai.task.LoginAsyncTask;
import com.soldavan.soukuai.user.entity.UserEntity;
import com.soldavan.soukuai.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * TODO(会员卡下的商场列表查询)
 */
public class MarketListAsyncTask extends BaseAsyncTask {

    private Context context;

    /**
     * This field is set by startAsyncTask and read by every reporting path in sendRequest,
     * including the retry after login.
     */
    private MarketListCallBack marketListCallBack;

    public MarketListAsyncTask(Context context) {
        this.context = context;
    }

    //加载数据，需要调用此方法，完成后有结果回调
    public void startAsyncTask(MarketListCallBack marketListCallBack) {
        this.marketListCallBack = marketListCallBack;
        sendRequest();
    }

    public void sendRequest() {
        //显示Loading....区域
        showLoadingDialog((FragmentActivity) context);

        MyApplication.finalHttp.post("https://www.mall.example/sugou/front/memberinfo/superMarketList", null, new AjaxCallBack<Object>() {
            // On failure the handler closes the dialog, shows the generic network-error dialog and
            // forwards the library's throwable, error number and message unchanged.
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                //隐藏Loading....区域
                dismissLoadingDialog();

                Utils.showCommonDialog((FragmentActivity) context, (String) context.getResources().getText(R.string.neterror));
                marketListCallBack.onFailure(t, errorNo, strMsg);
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

                    // The list is created before the status check but is handed out only on
                    // success.
                    List<MarketEntity> marketList = new ArrayList<MarketEntity>();
                    if (status != null && status.equals("success")) {
                        JSONArray array = jsonObject.optJSONArray("data");
                        // A missing or non-array "data" gives an empty list rather than null, so
                        // onSuccess always receives a list.
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                // Elements that are not objects are skipped, and missing fields
                                // become empty strings through optString. For data
                                // [{"supermarket_id":"7","supermarket_name":"A"}, 5] the list
                                // holds one entity with id "7" and name "A", and its other four
                                // fields are empty.
                                JSONObject itemObject = array.optJSONObject(i);
                                if (itemObject != null) {
                                    String supermarket_id = itemObject.optString("supermarket_id");
                                    String supermarket_name = itemObject.optString("supermarket_name");
                                    String parent_id = itemObject.optString("parent_id");
                                    String desc = itemObject.optString("desc");
                                    String logourl = itemObject.optString("logourl");
                                    String state = itemObject.optString("state");

                                    // The constructor order is id, name, parent id, desc, logo
                                    // url, state. All arguments are strings, so swapping two of
                                    // them would not be caught by the compiler.
                                    MarketEntity entity = new MarketEntity(supermarket_id, supermarket_name, parent_id,desc, logourl, state);
                                    marketList.add(entity);
                                }
                            }
                        }
                        marketListCallBack.onSuccess(marketList);//这一行要放到if{}里面，并且要在if语句成立的最后执行
                    } else if (status != null && status.equals("error")) {
                        // For "error" and "warning" the callback gets a null throwable, the
                        // response's statusCode (0 if it is absent) and the server message.
                        marketListCallBack.onFailure(null, statusCode, message);
                    } else if (status != null && status.equals("warning")) {
                        marketListCallBack.onFailure(null, statusCode, message);
                    } else if (status != null && status.equals("notLogin")) {
                        // "notLogin" logs in and resends with the same callback. Any other status,
                        // including a missing one, ends without a callback.
                        loginRequest();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Malformed JSON or any other parsing exception goes to onFailure with error
                    // number 0 and the exception's message.
                    marketListCallBack.onFailure(e, 0, e.getMessage());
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

            // A failed login ends the flow: the list is not requested again and the stored
            // callback is not called.
            @Override
            public void onLoginTaskFailure(Throwable t, int errorNo, String strMsg) {

            }
        });

    }

    /**
     * TODO　(商场列表的查询结果回调)
     */
    public interface MarketListCallBack {
        /**
         * TODO(商场列表查询成功)
         */
        void onSuccess(List<MarketEntity> marketList);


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
