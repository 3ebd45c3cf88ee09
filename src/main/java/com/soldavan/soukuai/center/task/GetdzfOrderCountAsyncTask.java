/*
 * Reads several counters for a site from the server and delivers them as one MessageCountEntity
 * through the shared AsyncTaskCallBack. startAsyncTask stores the callback and calls sendRequest,
 * which posts siteId without showing a loading dialog. The response handler picks the counts out
 * of the "data" array by each element's "name" field. Network failures show the generic
 * network-error dialog and go to onAsyncTaskFailure, while server-side error, warning and unknown
 * statuses only show a toast.
 */
package com.soldavan.soukuai.center.task;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.soldavan.soukuai.MyApplication;
import com.soldavan.soukuai.R;
import com.soldavan.soukuai.center.entity.MessageCountEntity;
import com.soldavan.soukuai.task.AsyncTaskCallBack;
import com.soldavan.soukuai.task.BaseAsyncTask;
import com.soldavan.soukuai.utils.Utils;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * TODO(待支付订单以及优惠券数量的查询)
 */
public class GetdzfOrderCountAsyncTask extends BaseAsyncTask{

    private Context context;
    /**
     * siteId is sent as the request's only parameter.
     */
    private String siteId;

    public String cardId;
    public String marketId;

    /**
     * This field is set by startAsyncTask and read on every reporting path, so it must be set
     * before sendRequest is called.
     */
    private AsyncTaskCallBack callBack;

    public GetdzfOrderCountAsyncTask(Context context, String siteId) {
        this.context = context;
        this.siteId = siteId;
    }

    //加载数据，需要调用此方法，完成后有结果回调
    public void startAsyncTask(AsyncTaskCallBack callBack) {
        this.callBack = callBack;
        sendRequest();
    }

    public void sendRequest() {
        AjaxParams params = new AjaxParams();
        params.put("siteId", siteId);

        // No loading dialog is shown for this request, so neither handler dismisses one. The
        // context is cast to FragmentActivity only to show the error dialog.
        MyApplication.finalHttp.post("https://www.mall.example/sugou/front/memberOrder/getDzfOrderCount", params, new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);

                Utils.showCommonDialog((FragmentActivity) context, (String) context.getResources().getText(R.string.neterror));
                callBack.onAsyncTaskFailure(t, errorNo, strMsg);
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);

                try {
                    String result = t.toString();
                    // An empty body shows the network-error dialog and returns without any
                    // callback.
                    if (result.equals("")) {
                        Utils.showCommonDialog((FragmentActivity) context, (String) context.getResources().getText(R.string.neterror));
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(result);
                    int statusCode = jsonObject.optInt("statusCode");
                    String status = jsonObject.optString("status");
                    String message = jsonObject.optString("message");

                    if (status != null && status.equals("success")) {
                        MessageCountEntity countEntity = null;
                        JSONArray dataArray = jsonObject.optJSONArray("data");

                        // -1 marks a counter whose name did not appear in data, which lets the
                        // caller tell it apart from a reported 0. A matching entry that has no
                        // "count" still yields 0 from optInt.
                        int dzfCount = -1;
                        int dcpCount = -1;
                        int wsyCount = -1;
                        int allxxCount = -1;
                        if (dataArray != null) {
                            // Each element is matched by name; unknown names are ignored and a
                            // repeated name overwrites the earlier value. For data
                            // [{"name":"dzf","count":3},{"name":"wsy","count":1}] the entity is
                            // built as (3, -1, 1, -1), in the order dzf, dcp, wsy, allxx. An
                            // element that is not an object makes dataObject null, and the
                            // exception from optString goes to the catch block.
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject dataObject = dataArray.optJSONObject(i);
                                String name = dataObject.optString("name");
                                if (name != null && name.equals("dzf")) {
                                    dzfCount = dataObject.optInt("count");
                                } else if (name != null && name.equals("dcp")) {
                                    dcpCount = dataObject.optInt("count");
                                } else if (name != null && name.equals("wsy")) {
                                    wsyCount = dataObject.optInt("count");
                                }else if (name != null && name.equals("allxx")) {
                                    allxxCount = dataObject.optInt("count");
                                }
                            }
                            countEntity=new MessageCountEntity(dzfCount,dcpCount,wsyCount,allxxCount);
                        }
                        // countEntity stays null when "data" is missing or is not an array, so the
                        // success callback can receive null.
                        callBack.onAsyncTaskSucces(countEntity);
                    } else if (status != null && status.equals("error")) {
                        Toast.makeText(context, "" + message, Toast.LENGTH_SHORT).show();
                    } else if (status != null && status.equals("warning")) {
                        Toast.makeText(context, "" + message, Toast.LENGTH_SHORT).show();
                    } else if (status != null && status.equals("notLogin")) {

                    } else {
                        // Any status outside the four named ones, including a missing status,
                        // toasts the message. "notLogin" above neither logs in nor reports to the
                        // callback.
                        Toast.makeText(context, "" + message, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Malformed JSON and other exceptions go to onAsyncTaskFailure with error
                    // number 0 and the exception's message.
                    callBack.onAsyncTaskFailure(e, 0, e.getMessage());
                }
            }
        });
    }


    /**
     * TODO　(订单数量的查询结果回调)
     */
    public interface GetdzfOrderCountCallBack {
        /**
         *  TODO(订单数量的查询成功)
         */
        void onSuccess(int dzfCount, int dcpCount);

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
