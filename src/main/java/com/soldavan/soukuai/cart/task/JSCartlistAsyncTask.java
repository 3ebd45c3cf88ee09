/*
 * Fetches a site's cart from a remote cart service, turns the JSON reply into cart entities and
 * hands them to a caller-supplied callback. A caller builds the task with a context and site id,
 * then calls startAsyncTask, which stores the callback and posts the request while a loading
 * dialog is shown. The HTTP callback either reports a network failure or parses the status and the
 * "map" payload into items, payment options and price totals. A "notLogin" status starts an
 * automatic login, and a successful login sends the same request again.
 */
package com.soldavan.soukuai.cart.task;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.soldavan.soukuai.MyApplication;
import com.soldavan.soukuai.R;
import com.soldavan.soukuai.cart.entity.JSJEEntity;
import com.soldavan.soukuai.cart.entity.JsCartEntity;
import com.soldavan.soukuai.cart.entity.JsCartItemEntity;
import com.soldavan.soukuai.cart.entity.PayConfigEntity;
import com.soldavan.soukuai.cart.entity.SalesPromotionEntity;
import com.soldavan.soukuai.task.BaseAsyncTask;
import com.soldavan.soukuai.task.LoginAsyncTask;
import com.soldavan.soukuai.user.entity.UserEntity;
import com.soldavan.soukuai.utils.CommonUtils;
import com.soldavan.soukuai.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance serves one site id, and its stored callback is reused for any re-sent request after
 * an automatic login.
 */
public class JSCartlistAsyncTask extends BaseAsyncTask {

     /**
      * Cast to FragmentActivity when the dialogs are shown, so any other Context type fails with a
      * ClassCastException when sendRequest runs or a failure is reported.
      */
     private Context context;
     /**
      * Site whose cart is requested, sent as the "siteId" form parameter.
      */
     private String siteId;
     /**
      * Set by startAsyncTask; sendRequest does not set it, so it stays null until startAsyncTask
      * runs and the reply handlers then throw a NullPointerException.
      */
     private JSCartlistCallBack cartlistCallBack;

     /**
      * Only stores its arguments; no request is sent until startAsyncTask is called.
      */
     public JSCartlistAsyncTask(Context context, String siteId) {
          this.context = context;
          this.siteId = siteId;
     }

     /**
      * The callback must be stored before sendRequest, because the reply handlers read this field
      * when the response arrives.
      */
     public void startAsyncTask(JSCartlistCallBack cartlistCallBack) {
          this.cartlistCallBack = cartlistCallBack;
          sendRequest();
     }


     /**
      * Public so that loginRequest can re-run it after a login; each call opens a new loading
      * dialog.
      */
     public void sendRequest() {
          showLoadingDialog((FragmentActivity) context);

          AjaxParams params = new AjaxParams();
          params.put("siteId", siteId);

          // A device identifier taken from CommonUtils is sent along with the site id as a second
          // form field.
          params.put("phoneUnique", CommonUtils.getDeviceImei(context));

          // Both handlers below run when the post completes, after this method has returned.
          MyApplication.finalHttp.post("https://www.cart-service.example/sugou/front/content/jsCartList_version_2", params, new AjaxCallBack<Object>() {


               @Override
               public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    dismissLoadingDialog();
                    // On a transport failure the user sees the network-error text from resources,
                    // and the failure details are then passed to the callback.
                    Utils.showCommonDialog((FragmentActivity) context, (String)context.getResources().getText(R.string.neterror));
                    // The HTTP layer's error number is passed through as the callback's status
                    // code.
                    cartlistCallBack.onFindCardNumFailure(t, errorNo, strMsg);
               }


               @Override
               public void onSuccess(Object t) {
                    super.onSuccess(t);

                    try {

                         String result = t.toString();

                         // An empty body is treated as a network error; the finally block still
                         // dismisses the loading dialog after this early return, and the callback
                         // is not invoked.
                         if (result.equals("")) {
                              Utils.showCommonDialog((FragmentActivity) context, (String)context.getResources().getText(R.string.neterror));
                              return;
                         }

                    // Malformed JSON throws here and ends in the catch block below, so neither
                    // callback method runs.
                    JSONObject jsonObject = new JSONObject(result);

                    jsonObject.optInt("statusCode");
                    String status = jsonObject.optString("status");
                    String message = jsonObject.optString("message");

                    // optString yields an empty string for a missing key, so a reply without
                    // "status" matches none of these branches and only the loading dialog is
                    // closed.
                    if (status != null && status.equals("success")) {


                         //购物车商品列表
                         JSONObject mapObject = jsonObject.optJSONObject("map");

                         // Stays null if the reply has no "priceMap", and the cart entity is then
                         // built with a null totals object.
                         JsCartEntity jsCartEntity = null;

                         JSJEEntity jsjeEntity = null;

                         List<JsCartItemEntity> jsCartItemEntities = new ArrayList<JsCartItemEntity>();

                         List<PayConfigEntity> payList = new ArrayList<PayConfigEntity>();

                         // Without "map" the callback still receives a cart entity, holding two
                         // empty lists and null totals.
                         if (mapObject != null) {

                              //金额
                              JSONObject priceMapObject = mapObject.optJSONObject("priceMap");
                              // Totals, the coupon fields and the promotion list are grouped into
                              // one JSJEEntity only when "priceMap" is present.
                              if (priceMapObject != null) {

                                   String zePrice = priceMapObject.optString("zePrice");
                                   String yfPrice = priceMapObject.optString("yfPrice");
                                   String canUseCountDesc = priceMapObject.optString("canUseCountDesc");
                                   String memCouponId = priceMapObject.optString("memCouponId");
                                   String dyCouponDesc = priceMapObject.optString("dyCouponDesc");


                                   // A missing "cxMaps" array leaves the promotion list empty
                                   // rather than null.
                                   JSONArray cxJsonArray = priceMapObject.optJSONArray("cxMaps");

                                   List<SalesPromotionEntity> cxList = new ArrayList<SalesPromotionEntity>();

                                   if(cxJsonArray!=null){

                                        for (int s = 0; s < cxJsonArray.length(); s++) {
                                             JSONObject cxJSONObject = cxJsonArray.optJSONObject(s);

                                             String cxConDesc = cxJSONObject.optString("cxConDesc");
                                             String cxConSoValue = cxJSONObject.optString("cxConSoValue");
                                             String cxConTitle = cxJSONObject.optString("cxConTitle");

                                             SalesPromotionEntity cxEntity = new SalesPromotionEntity(cxConDesc, cxConSoValue, cxConTitle);

                                             cxList.add(cxEntity);
                                        }
                                   }

                                   // The promotion list is passed as the fifth argument, between
                                   // the coupon id and the coupon description, not in the order
                                   // the fields were read.
                                   jsjeEntity = new JSJEEntity(zePrice, yfPrice, canUseCountDesc, memCouponId, cxList, dyCouponDesc);
                              }




                              //支付方式
                              JSONArray payListArray = mapObject.optJSONArray("payList");
                              // Entries that are not JSON objects are skipped, so the list can be
                              // shorter than the array.
                              if (payListArray != null) {
                                   for (int i = 0; i < payListArray.length(); i++) {

                                        JSONObject dataObject = payListArray.optJSONObject(i);

                                        if (dataObject != null) {

                                             String frameTableAlias = dataObject.optString("frameTableAlias");
                                             String id = dataObject.optString("id");
                                             String name = dataObject.optString("name");
                                             String payType = dataObject.optString("payType");
                                             String url = dataObject.optString("url");
                                             String icNo = dataObject.optString("icNo");
                                             String logourl = dataObject.optString("logourl");
                                             String keyNo = dataObject.optString("keyNo");
                                             String partner = dataObject.optString("partner");
                                             String returnUrl = dataObject.optString("returnUrl");
                                             String notifyUrl = dataObject.optString("notifyUrl");
                                             String state = dataObject.optString("state");
                                             String paymentConfigType = dataObject.optString("paymentConfigType");
                                             String paymentFeeType = dataObject.optString("paymentFeeType");
                                             String paymentFee = dataObject.optString("paymentFee");
                                             String description = dataObject.optString("description");
                                             // This local siteId is read from the payment entry
                                             // and shadows the field of the same name inside this
                                             // loop.
                                             String siteId = dataObject.optString("siteId");
                                             String pc = dataObject.optString("pc");
                                             String app = dataObject.optString("app");
                                             String mobile = dataObject.optString("mobile");
                                             String merchantUrl = dataObject.optString("merchantUrl");
                                             String spPayTypes = dataObject.optString("spPayTypes");
                                             String ifChoose = dataObject.optString("ifChoose");
                                             boolean isSelected = false;

                                             // Only the exact string "1" marks a payment option as
                                             // preselected; any other value, including a missing
                                             // key, leaves it unselected.
                                             if (ifChoose != null && ifChoose.equals("1")) {
                                                  isSelected = true;
                                             }

                                             // frameTableAlias is read first but passed second to
                                             // last, just before the selection flag, so the
                                             // argument order must match the constructor rather
                                             // than the read order.
                                             PayConfigEntity payConfigEntity = new PayConfigEntity(id, name, payType, url, icNo, logourl, keyNo, partner, returnUrl, notifyUrl, state, paymentConfigType, paymentFeeType, paymentFee, description, siteId, pc,
                                                     app, mobile, merchantUrl, spPayTypes,frameTableAlias, isSelected);

                                             payList.add(payConfigEntity);
                                        }
                                   }
                              }


                              //购物车
                              JSONArray cartListArray = mapObject.optJSONArray("cartList");
                              // Cart rows are parsed the same way: non-object entries are skipped
                              // and every field is kept as a string.
                              if (cartListArray != null) {
                                   for (int i = 0; i < cartListArray.length(); i++) {

                                        JSONObject dataObject = cartListArray.optJSONObject(i);

                                        if (dataObject != null) {
                                             String id = dataObject.optString("id");
                                             // Again shadows the field; each cart row carries its
                                             // own site id from the reply.
                                             String siteId = dataObject.optString("siteId");
                                             String productId = dataObject.optString("productId");
                                             String num = dataObject.optString("num");
                                             String properties = dataObject.optString("properties");
                                             String memberId = dataObject.optString("memberId");
                                             String createDate = dataObject.optString("createDate");
                                             String bak = dataObject.optString("bak");
                                             String type = dataObject.optString("type");
                                             String price = dataObject.optString("price");
                                             String oldPrice = dataObject.optString("oldPrice");
                                             String jieshengPrice = dataObject.optString("jieshengPrice");
                                             String productName = dataObject.optString("productName");
                                             String yunfei = dataObject.optString("yunfei");
                                             String pictureUrl = dataObject.optString("pictureUrl");
                                             String info = dataObject.optString("info");
                                             String choose = dataObject.optString("choose");
                                             String hidden = dataObject.optString("hidden");
                                             String priceTitle = dataObject.optString("priceTitle");

                                             // As with payment options, "choose" equal to "1"
                                             // marks the row as checked; for example "0" or an
                                             // absent key gives false.
                                             boolean isChooseed = false;
                                             if (choose != null && choose.equals("1")) {
                                                  isChooseed = true;
                                             }

                                             String sp_price = dataObject.optString("sp_price");
                                             String sp_sum_price = dataObject.optString("sp_sum_price");
                                             String sp_favour_price = dataObject.optString("sp_favour_price");
                                             String sp_favour_name = dataObject.optString("sp_favour_name");
                                             String sp_price_name = dataObject.optString("sp_price_name");

                                             // The boolean replaces the raw "choose" string, and
                                             // priceTitle, read earlier, is passed last.
                                             JsCartItemEntity jsCartItemEntity = new JsCartItemEntity(id, siteId, productId, num, properties, memberId, createDate, bak, type, price, oldPrice, jieshengPrice, productName, yunfei, pictureUrl, info, isChooseed, hidden, sp_price, sp_sum_price, sp_favour_price, sp_favour_name, sp_price_name, priceTitle);

                                             jsCartItemEntities.add(jsCartItemEntity);
                                        }

                                   }
                              }
                         }

                         // The three parts are combined in this order: items, payment options,
                         // totals.
                         jsCartEntity = new JsCartEntity(jsCartItemEntities, payList, jsjeEntity);

                         // Called only for a "success" status; an "error" or "warning" status
                         // leads to a toast below, and "notLogin" leads to a login attempt.
                         cartlistCallBack.onSucces(jsCartEntity);

                    } else if (status != null && status.equals("error")) {
                         // The server's message is shown as a toast and the callback is not
                         // notified.
                         Toast.makeText(context, "" + message, Toast.LENGTH_SHORT).show();
                    } else if (status != null && status.equals("warning")) {
                         Toast.makeText(context, "" + message, Toast.LENGTH_SHORT).show();
                    } else if (status != null && status.equals("notLogin")) {
                         // After a successful login the whole request is repeated, so the callback
                         // may fire later from that second request.
                         loginRequest();
                    }

               }catch (Exception e) {
                         // Any parsing error is only logged; the caller gets neither a success nor
                         // a failure callback.
                         e.printStackTrace();

                         return ;
                    } finally {
                         // Runs on every exit path of the success handler, including the early
                         // returns, so the dialog opened by sendRequest is closed once per reply.
                         dismissLoadingDialog();
                    }
          }
     });
}

     //内部自动登陆
     public void loginRequest() {
          // The login task is obtained through its getInstance factory with this task's context.
          LoginAsyncTask loginAsyncTask = LoginAsyncTask.getInstance(context);
          loginAsyncTask.startAsyncTask(new LoginAsyncTask.LoginCallBack() {
               // A failed login is ignored: no message is shown and the cart callback is not
               // invoked.
               @Override
               public void onLoginTaskFailure(Throwable t, int statuscode, String reason) {

               }

               @Override
               public void onLoginSucces(UserEntity userEntity) {
                    // Re-sends the cart request with the same site id and stored callback, opening
                    // a new loading dialog.
                    sendRequest();
               }



          });
     }

     /**
      * Implemented by callers of startAsyncTask to receive the parsed cart or a transport failure.
      */
     public interface JSCartlistCallBack {
          /**
           * Receives the cart parsed from a "success" reply; its lists may be empty and its totals
           * null.
           */
          void onSucces(JsCartEntity jsCartEntity);

          /**
           * Invoked only from the HTTP failure handler, with the error number, message and
           * throwable from the HTTP layer.
           */
          void onFindCardNumFailure(Throwable t, int statuscode, String reason);


     }


}
