/*
 * Shows the shopping cart for the selected store and keeps it in step with the server. onResume
 * resets edit mode and checks login. The result leads to the not-logged-in view, the no-store
 * view, or a cart request whose parsed reply becomes cartEntity and fills a swipe list with a
 * total, an optional bag footer and a delete bar. cartEntity is the one state shared by the
 * adapter and every callback. Quantity, selection, bag and delete actions each send a request,
 * then rebuild CartAdapter over that entity and refresh the total with showPrice. Widgets inside
 * the goods layout exist only after hasGoods has run, so they stay null until a non-empty cart has
 * loaded.
 */
package com.soldavan.soukuai.cart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.swipemenulistview.SwipeMenu;
import com.android.swipemenulistview.SwipeMenuCreator;
import com.android.swipemenulistview.SwipeMenuItem;
import com.android.swipemenulistview.SwipeMenuListView;
import com.soldavan.soukuai.MainActivity;
import com.soldavan.soukuai.MyApplication;
import com.soldavan.soukuai.R;
import com.soldavan.soukuai.cart.adapter.CartAdapter;
import com.soldavan.soukuai.cart.entity.CartEntity;
import com.soldavan.soukuai.cart.entity.CartItemEntity;
import com.soldavan.soukuai.cart.entity.JsCartEntity;
import com.soldavan.soukuai.cart.task.CartModGoodsNumAsyncTask;
import com.soldavan.soukuai.cart.task.CartPriceAsyncTask;
import com.soldavan.soukuai.cart.task.JSCartlistAsyncTask;
import com.soldavan.soukuai.cart.view.LoginedNoGoodsCartView;
import com.soldavan.soukuai.cart.view.UnLoginCartView;
import com.soldavan.soukuai.dao.UserHelper;
import com.soldavan.soukuai.home.entity.StoreEntity;
import com.soldavan.soukuai.task.AsyncTaskCallBack;
import com.soldavan.soukuai.task.CheckLoginAsyncTask;
import com.soldavan.soukuai.task.HidButAsyncTask;
import com.soldavan.soukuai.task.ModBagSizeAsyncTask;
import com.soldavan.soukuai.task.ModPriceAsyncTask;
import com.soldavan.soukuai.user.entity.UserEntity;
import com.soldavan.soukuai.utils.CommonUtils;
import com.soldavan.soukuai.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens to the header and footer buttons, to the adapter's row callbacks (minus, plus, check
 * change, bag size, price) and to taps on the swipe menu of each row.
 */
public class CartFragment extends Fragment implements View.OnClickListener, CartAdapter.OnCartListener,
        SwipeMenuListView.OnMenuItemClickListener {

    /**
     * Holds the single state view now shown; unLogin, hasGoods, noStore and noGoods each clear it
     * before adding their own.
     */
    private FrameLayout cart_content_layout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View containerView = inflater.inflate(R.layout.ft_cart, container, false);

        cart_content_layout = (FrameLayout) containerView.findViewById(R.id.cart_content_layout);

        // The edit and complete toggles live in the base layout, not in a state view, so they are
        // bound once here and survive every state swap.
        intBaseView(containerView);

        return containerView;
    }

    /**
     * Set by the cast in onAttach, so the host must be MainActivity or the cast throws
     * ClassCastException; used for the loading dialog and the jump to login.
     */
    private MainActivity mainActivity;
    /**
     * Shared HTTP client taken from MyApplication in onCreate, which runs before any request this
     * fragment can send.
     */
    private FinalHttp finalHttp;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mainActivity = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finalHttp = MyApplication.finalHttp;
    }

    /**
     * 显示未登录页面
     */
    public void unLogin() {
        // tv_mod is bound in onCreateView, which runs before onResume, and onResume is what leads
        // here through the login check.
        tv_mod.setVisibility(View.GONE);
        // Each state method replaces the earlier state view in cart_content_layout with its own,
        // so only one state view stands there at a time.
        UnLoginCartView unLoginCartView = new UnLoginCartView(getActivity());
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        cart_content_layout.removeAllViews();
        cart_content_layout.addView(unLoginCartView.getView(), params);
    }

    /**
     * 购物车中有商品
     */
    public void hasGoods() {
        // In delete mode the edit/complete toggles are left alone so the header keeps showing
        // "complete" while the list reloads; onResume clears the mode, so a fresh visit always
        // shows edit.
        if (!isDeleteState) {
            tv_mod.setVisibility(View.VISIBLE);
            tv_completed.setVisibility(View.GONE);
        }
        // The parent is passed only so the root's layout params resolve; attaching is left to the
        // addView call below.
        View hasGoodsView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_cart_logined_hasgoods, cart_content_layout, false);
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        cart_content_layout.removeAllViews();
        cart_content_layout.addView(hasGoodsView, params);

        // initUI reads cartEntity for the adapter and the footer, so cartEntity must be assigned
        // first; sendRequest sets it before it calls this.
        initUI(hasGoodsView);
        initUserRank(hasGoodsView);
    }

    /**
     * 未定位门店
     */
    public void noStore() {
        tv_mod.setVisibility(View.GONE);
        // Inflated with no parent, so the root's layout attributes are dropped and replaced by the
        // MATCH_PARENT params below.
        View noStoreView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_cart_logined_nostore, null);
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        cart_content_layout.removeAllViews();
        cart_content_layout.addView(noStoreView, params);
    }

    /**
     * 商品为空
     */
    public void noGoods() {
        // Same guard as in hasGoods: the toggles are hidden only when the user is not in delete
        // mode.
        if (!isDeleteState) {
            tv_mod.setVisibility(View.GONE);
            tv_completed.setVisibility(View.GONE);

        }

        LoginedNoGoodsCartView loginedNoGoodsCartView = new LoginedNoGoodsCartView(getActivity());
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        cart_content_layout.removeAllViews();
        cart_content_layout.addView(loginedNoGoodsCartView.getView(), params);
    }


    /**
     * 完成、编辑按钮
     */
    private TextView tv_completed, tv_mod;

    /**
     * 门店名与总价
     */
    private TextView tv_storeName, tv_zonge;

    /**
     * 底下的结算按钮
     */
    private Button btn_check;

    /**
     * Shows the store's buyNum limit; filled by initUserRank.
     */
    private TextView tv_limitcount;

    /**
     * 用户等级
     */
    private RatingBar ratingbar_userRank;

    /**
     * Row around tv_limitcount; hidden when buyNum is -1.
     */
    private LinearLayout layout_limitCount;

    /**
     * Bag footer row; its click goes to the layout_gwx branch of onClick.
     */
    private LinearLayout layout_gwx;

    /**
     * Count, size and state texts of the bag footer; bound only in addListViewFooter, so they stay
     * null when the cart has no bag footer.
     */
    private TextView tv_gwd_count, tv_gwd_size, tv_gwd_state;

    /**
     * 商品列表
     */
    private SwipeMenuListView cartListView;

    /**
     * 进入编辑状态显示删除ui
     */
    private RelativeLayout cart_delete_layout, cart_cash_layout;
    private Button btn_delete;
    private CheckBox cb_delete_selectAll;

    /**
     * Replaced as a whole by each successful sendRequest; every other path changes its list and
     * total in place.
     */
    private CartEntity cartEntity;
    /**
     * Rebuilt with a new CartAdapter after most changes instead of notifying the old one, so it
     * always reflects cartEntity and isDeleteState as they stand.
     */
    private CartAdapter adapter;
    /**
     * True after edit is tapped; false after complete, on each onResume and after a successful
     * delete that returns data.
     */
    private boolean isDeleteState;

    /**
     * Called once from onCreateView, before any state method touches tv_mod or tv_completed.
     */
    public void intBaseView(View containerView) {
        tv_mod = (TextView) containerView.findViewById(R.id.tv_mod);
        tv_mod.setOnClickListener(this);
        tv_completed = (TextView) containerView.findViewById(R.id.tv_completed);
        tv_completed.setOnClickListener(this);
    }

    @SuppressWarnings("deprecation")
    private void initUI(View hasGoodsView) {
        // The view id really is spelled cart_carsh_layout in the layout.
        cart_cash_layout = (RelativeLayout) hasGoodsView.findViewById(R.id.cart_carsh_layout);
        btn_check = (Button) hasGoodsView.findViewById(R.id.btn_check);
        btn_check.setOnClickListener(this);

        tv_zonge = (TextView) hasGoodsView.findViewById(R.id.tv_zonge);

        tv_storeName = (TextView) hasGoodsView.findViewById(R.id.tv_storeName);

        cartListView = (SwipeMenuListView) hasGoodsView.findViewById(R.id.cart_listview);

        adapter = new CartAdapter(getActivity(), cartEntity, this, isDeleteState);
        // The footer is added before setAdapter; on older platform versions ListView only accepts
        // addFooterView before an adapter is set.
        addListViewFooter();
        cartListView.setAdapter(adapter);

        // Each row gets one red delete item 90 dp wide, so onMenuItemClick can ignore the index it
        // receives.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());

                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));

                deleteItem.setWidth(Utils.dp2px(getActivity(), 90));

                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        cartListView.setMenuCreator(creator);

        cartListView.setOnMenuItemClickListener(this);

        cart_delete_layout = (RelativeLayout) hasGoodsView.findViewById(R.id.cart_delete_layout);
        btn_delete = (Button) hasGoodsView.findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);

        // The id in the layout is cb_delet_selectAll; the listener is attached here and detached
        // during programmatic setChecked calls.
        cb_delete_selectAll = (CheckBox) hasGoodsView.findViewById(R.id.cb_delet_selectAll);
        cb_delete_selectAll.setOnCheckedChangeListener(checkedChangeListener);
    }

    private View footerView;

    /**
     * hiddenFlag "1" adds the bag footer and binds its texts. "0" removes a footer added earlier,
     * if one was stored. Any other value, including empty, does nothing.
     */
    public void addListViewFooter() {

        if (cartEntity.getHiddenFlag() != null && cartEntity.getHiddenFlag().equals("1")) {

            footerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_cart_bags_btn, cartListView, false);
            cartListView.addFooterView(footerView);


            layout_gwx = (LinearLayout) footerView.findViewById(R.id.layout_gwx);
            layout_gwx.setOnClickListener(this);

            tv_gwd_size = (TextView) footerView.findViewById(R.id.tv_gwd_size);

            tv_gwd_count = (TextView) footerView.findViewById(R.id.tv_gwx_count);

            tv_gwd_state = (TextView) footerView.findViewById(R.id.tv_gwx_state);

            // The last cart entry is taken to be the bag item; the list is non-empty here because
            // hasGoods only runs for a non-empty cart.
            CartItemEntity bagItem = cartEntity.getCartList().get(cartEntity.getCartList().size() - 1);

            bagsBtnState(bagItem);
        } else if (cartEntity.getHiddenFlag() != null && cartEntity.getHiddenFlag().equals("0") && footerView != null) {
            cartListView.removeFooterView(footerView);
        }
    }


    /**
     * 初始化用户等级UI
     */
    public void initUserRank(View containerView) {
        // Called from hasGoods after initUI, with the same freshly inflated goods layout.
        ratingbar_userRank = (RatingBar) containerView.findViewById(R.id.ratingbar_userRank);

        layout_limitCount = (LinearLayout) containerView.findViewById(R.id.layout_limitCount);
        tv_limitcount = (TextView) containerView.findViewById(R.id.tv_limitcount);

        UserEntity userEntity = UserHelper.getInstance(getActivity()).getLoginedUser();
        String rank = userEntity.getGradeId();
        // gradeId is parsed as the number of stars, for example "3" gives three stars; a
        // non-numeric gradeId makes Float.valueOf throw NumberFormatException.
        ratingbar_userRank.setRating(Float.valueOf(rank));

        StoreEntity selectedStore = MyApplication.getSelectedStore();
        if (selectedStore != null) {
            // buyNum -1 hides the limit row; 0 or more shows it, for example "5" shows 5; any
            // other negative value leaves the row as it was.
            int buyNum = Integer.parseInt(selectedStore.getBuyNum());
            if (buyNum == -1) {
                layout_limitCount.setVisibility(View.GONE);
            } else if (buyNum >= 0) {
                layout_limitCount.setVisibility(View.VISIBLE);
                tv_limitcount.setText(String.valueOf(buyNum));
            }
        }
    }


    /**
     * Needs tv_zonge and tv_storeName from initUI, so it is only called once hasGoods has inflated
     * the goods layout.
     */
    public void showPrice() {
        // zongji is formatted by CommonUtils.Long2String, then the currency suffix is appended.
        tv_zonge.setText(CommonUtils.Long2String(cartEntity.getZongji()) + " 元");

        // The store name is blanked when no store is located, so an old name is not left showing.
        if (Utils.isLocationedStore()) {
            tv_storeName.setText(MyApplication.getSelectedStore().getName());
        } else {
            tv_storeName.setText("");
        }
    }

    @Override
    public void onClick(View v) {

        // Every button first needs a located store; without one, only a toast appears and no
        // branch below runs.
        if (!Utils.isLocationedStore()) {
            Toast.makeText(this.getActivity(), "未选择门店", Toast.LENGTH_SHORT).show();
        } else if (v.getId() == R.id.tv_mod) { // 编辑
            // Entering delete mode swaps the checkout bar for the delete bar and tells the adapter
            // to show row checkboxes.
            isDeleteState = true;
            tv_mod.setVisibility(View.GONE);
            tv_completed.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.setDeleteState(isDeleteState);
            }
            if (cart_cash_layout != null) {
                cart_cash_layout.setVisibility(View.GONE);
            }

            if (cart_delete_layout != null) {
                cart_delete_layout.setVisibility(View.VISIBLE);
            }

            // 这里判断的是：当前购物车中的购物记录是否全被选中,如果全部被选中的才设置为true,否则设置为false.
            boolean isSelectAll = isSelectedAll();

            // The listener is taken off during setChecked so this sync does not fire
            // checkedChangeListener, which would reset every item and send a select-all request.
            if (isSelectAll) {
                cb_delete_selectAll.setOnCheckedChangeListener(null);
                cb_delete_selectAll.setChecked(true);
                cb_delete_selectAll.setOnCheckedChangeListener(checkedChangeListener);
            } else {
                cb_delete_selectAll.setOnCheckedChangeListener(null);
                cb_delete_selectAll.setChecked(false);
                cb_delete_selectAll.setOnCheckedChangeListener(checkedChangeListener);
            }

        } else if (v.getId() == R.id.btn_check) { // 结算
            // Checkout; jsRequest refuses when nothing is chosen.
            jsRequest();

        } else if (v.getId() == R.id.tv_completed) { // 完成
            // Leaving delete mode brings the checkout bar back and hides the delete bar.
            isDeleteState = false;

            if (adapter != null) {
                adapter.setDeleteState(isDeleteState);
            }

            tv_mod.setVisibility(View.VISIBLE);
            tv_completed.setVisibility(View.GONE);
            if (cart_cash_layout != null) {
                cart_cash_layout.setVisibility(View.VISIBLE);
            }

            if (cart_delete_layout != null) {
                cart_delete_layout.setVisibility(View.GONE);
            }

        } else if (v.getId() == R.id.btn_delete) {// 删除

            // getCartIds gives the comma-joined ids of the chosen items, so an empty result means
            // none are chosen.
            String cartIds = getCartIds();
            if (cartIds == null || cartIds.equals("")) {
                Toast.makeText(this.getActivity(), "未选中需要删除的商品", Toast.LENGTH_SHORT).show();
            } else {
                // This check repeats the store test at the top because getSelectedStore can still
                // return null here.
                StoreEntity selectedStore = MyApplication.getSelectedStore();
                if (selectedStore == null) {
                    Toast.makeText(this.getActivity(), "未选择门店", Toast.LENGTH_SHORT).show();
                } else {
                    sendDeleteRequest(cartIds, selectedStore.getId());
                }
            }
        } else if (v.getId() == R.id.layout_gwx) {// 隐藏购物袋
            // The bag is the last cart item. An empty or "null" bak means no bag is chosen yet, so
            // the task gets a null id and "0". Otherwise hidden is flipped: "0" sends "1", and any
            // other value sends "0".
            List<CartItemEntity> cartItemList = cartEntity.getCartList();
            if (cartItemList != null && cartItemList.size() > 0) {
                CartItemEntity bagItem = cartItemList.get(cartItemList.size() - 1);
                HidButAsyncTask hidButAsyncTask;
                if (bagItem.getBak() == null || bagItem.getBak().equals("null") || bagItem.getBak().equals("")) {
                    hidButAsyncTask = new HidButAsyncTask(getActivity(), null,
                            MyApplication.getSelectedStore().getId(), "0");
                } else {
                    hidButAsyncTask = new HidButAsyncTask(getActivity(), bagItem.getId(),
                            MyApplication.getSelectedStore().getId(),
                            bagItem.getHidden().equals("0") ? "1" : "0");
                }

                hidButAsyncTask.startAsyncTask(new HidButAsyncTask.HidButCallBack() {

                    @Override
                    public void onHidButTaskFailure(Throwable t, int errorNo, String strMsg) {

                    }

                    @Override
                    public void onSucces(CartItemEntity data, String status, String price) {
                        // A returned item is a newly added bag; appending it keeps it last, where
                        // bagsBtnState and the toggle expect it, and the returned total replaces
                        // zongji.
                        if (data != null) {
                            cartEntity.getCartList().add(data);
                            adapter = new CartAdapter(getActivity(), cartEntity, CartFragment.this, isDeleteState);
                            cartListView.setAdapter(adapter);

                            bagsBtnState(data);
                            cartEntity.setZongji(price);
                            showPrice();
                        } else if (status != null && status.equals("success")) {
                            List<CartItemEntity> cartItemList = cartEntity.getCartList();
                            CartItemEntity bagItem = cartItemList.get(cartItemList.size() - 1);
                            cartEntity.getCartList().get(cartItemList.size() - 1)
                                    .setHidden(bagItem.getHidden().equals("0") ? "1" : "0");

                            adapter = new CartAdapter(getActivity(), cartEntity, CartFragment.this, isDeleteState);
                            cartListView.setAdapter(adapter);

                            bagsBtnState(cartEntity.getCartList().get(cartItemList.size() - 1));

                        }
                    }
                });
            }
        }
    }

    /**
     * Counts the chosen items first, so no request is sent when nothing is chosen.
     */
    public void jsRequest() {
        int selectedCartCount = getSelectedCartCount();
        if (selectedCartCount == 0) {
            Toast.makeText(getActivity(), "您当前购物车没有选中任何商品", Toast.LENGTH_SHORT).show();
        } else {
            // The settlement request needs only the store id; the chosen items are the ones
            // already marked on the server by earlier choose requests.
            JSCartlistAsyncTask jsCartlistAsyncTask = new JSCartlistAsyncTask(getActivity(), MyApplication.getSelectedStore().getId());
            jsCartlistAsyncTask.startAsyncTask(new JSCartlistAsyncTask.JSCartlistCallBack() {

                @Override
                public void onFindCardNumFailure(Throwable t, int errorNo, String strMsg) {

                }

                @Override
                public void onSucces(JsCartEntity jsCartEntity) {
                    // A null result opens nothing; failures are ignored as well, so the user stays
                    // on the cart.
                    if (jsCartEntity != null) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), CreateOrderActivity.class);
                        intent.putExtra("jsCartEntity", jsCartEntity);
                        startActivity(intent);
                    }
                }

            });

        }
    }

    /**
     * flag 0小袋  1大袋 hidden 状态  0 显示 1隐藏
     */
    public void bagsBtnState(CartItemEntity bagItem) {
        // The bag footer's text views are bound only once a cart with hiddenFlag "1" has loaded.
        if (tv_gwd_count == null) {
            return;
        }
        // 购物袋已选中
        if (bagItem.getBak() != null &&
                !bagItem.getBak().equals("null") &&
                !bagItem.getBak().equals("")) {
            // hidden "1" sets the state text to 购物袋 and any other hidden value sets it to 隐藏. In
            // both cases the count comes from num and the size text from bak: "1" gives 大 and "0"
            // gives 小. Any other bak leaves the size text as it was.
            if (bagItem.getHidden() != null && bagItem.getHidden().equals("1")) {
                tv_gwd_count.setText(bagItem.getNum());
                tv_gwd_state.setText("购物袋");
                String flag = bagItem.getBak();
                if (flag != null && flag.equals("1")) {
                    tv_gwd_size.setText("大");
                } else if (flag != null && flag.equals("0")) {
                    tv_gwd_size.setText("小");
                }
            } else {
                tv_gwd_count.setText(bagItem.getNum());
                tv_gwd_state.setText("隐藏");
                String flag = bagItem.getBak();
                if (flag != null && flag.equals("1")) {
                    tv_gwd_size.setText("大");
                } else if (flag != null && flag.equals("0")) {
                    tv_gwd_size.setText("小");
                }
            }
        } else { // 购物袋未选中
            // With no bag chosen the footer shows a zero count and an empty size.
            tv_gwd_count.setText("0");
            tv_gwd_state.setText("购物袋");
            tv_gwd_size.setText("");
        }
    }

    /**
     * Example with items a chosen, b not, c chosen: gives "a,c". With a chosen and b not, the loop
     * builds "a," and then trims it to "a". With nothing chosen, it returns "".
     */
    public String getCartIds() {
        List<CartItemEntity> cartList = cartEntity.getCartList();
        if (cartList == null || cartList.size() == 0) {
            return null;
        }

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < cartList.size(); i++) {
            if (cartList.get(i).isChooseed()) {
                if (i == cartList.size() - 1) {
                    sb.append(cartList.get(i).getId());
                } else {
                    sb.append(cartList.get(i).getId()).append(",");
                }
            } else {
                if (i == cartList.size() - 1) {
                    if (sb.length() > 0) {
                        // Only runs for an unchosen last item; it cuts the comma left after the
                        // last chosen id.
                        sb.replace(sb.lastIndexOf(","), sb.length(), "");
                    }
                }
            }
        }

        return sb.toString();
    }

    /**
     * Counts the items whose isChooseed flag is set; a null or empty list gives 0.
     */
    public int getSelectedCartCount() {
        List<CartItemEntity> cartList = cartEntity.getCartList();
        if (cartList == null || cartList.size() == 0) {
            return 0;
        }

        int count = 0;

        for (int i = 0; i < cartList.size(); i++) {
            if (cartList.get(i).isChooseed()) {
                count++;
            }
        }

        return count;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment resumes, delete mode is cleared and login is checked again, so
        // returning to the cart always reloads it from the server.
        isDeleteState = false;
        startCheckLoginAsyncTask();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // After any started activity returns, the cart is reloaded for whatever store is now
        // selected, whatever the request or result code.
        StoreEntity selectedStore = MyApplication.getSelectedStore();
        if (selectedStore == null) {
            noStore();
        } else {
            sendRequest(selectedStore.getId());
        }
    }

    /**
     * 登录 状态
     */
    public void logined() {
        // A logged-in user with no selected store sees the no-store view; otherwise the cart for
        // that store is requested.
        StoreEntity selectedStore = MyApplication.getSelectedStore();
        if (selectedStore == null) {
            noStore();
        } else {
            sendRequest(selectedStore.getId());
        }
    }


    /**
     * 确定当前购物记录是否全部被选中
     */
    public boolean isSelectedAll() {

        // A null list gives false, while an empty list passes the loop and gives true.
        List<CartItemEntity> cartItemList = cartEntity.getCartList();
        if (cartItemList != null) {
            for (int i = 0; i < cartItemList.size(); i++) {
                if (!cartItemList.get(i).isChooseed) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Sets every item to the new state, rebuilds the list, then asks the server to choose all or
     * none so it can return the new total.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            List<CartItemEntity> cartItemList = cartEntity.getCartList();
            if (cartItemList != null) {
                for (int i = 0; i < cartItemList.size(); i++) {
                    cartItemList.get(i).setChooseed(isChecked);
                }
                adapter = new CartAdapter(getActivity(), cartEntity, CartFragment.this, isDeleteState);
                cartListView.setAdapter(adapter);

                // 发送修改全选状态的网络请求到服务器
                StoreEntity selectedStore = MyApplication.getSelectedStore();
                if (selectedStore == null) {
                    // With no selected store the local check marks are already changed, but no
                    // request is sent.
                    Toast.makeText(getActivity(), "为选择门店", Toast.LENGTH_SHORT).show();
                } else {
                    sendGetSelectAllPriceRequest(isChecked, selectedStore.getId());
                }
            }
        }
    };


    /**
     * Routes the login result to logined or unLogin; on failure nothing changes, and the previous
     * state view stays.
     */
    public void startCheckLoginAsyncTask() {
        CheckLoginAsyncTask checkLoginAsyncTask = new CheckLoginAsyncTask(getActivity());
        checkLoginAsyncTask.startAsyncTask(new CheckLoginAsyncTask.CheckLoginCallBack() {

            @Override
            public void onLogined() {
                logined();
            }

            @Override
            public void onUnLogin() {
                unLogin();
            }

            @Override
            public void onCheckLoginTaskFailure(Throwable t, int errorNo, String strMsg) {

            }
        });
    }


    public void sendRequest(String id) {
        // The dialog is closed in onFailure, or in the finally block of onSuccess; finally also
        // runs on the early return for an empty body.
        mainActivity.showLoadingDialog();
        AjaxParams params = new AjaxParams();
        params.put("siteId", id);
        finalHttp.post("https://www.shop.example/app/front/content/cardList", params, new AjaxCallBack<Object>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                mainActivity.dismissLoadingDialog();
                Utils.showCommonDialog(getActivity(), (String) getResources().getText(R.string.neterror));
            }

            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                try {
                    String result = object.toString();
                    if (result.equals("")) {
                        Utils.showCommonDialog(getActivity(), (String) getResources().getText(R.string.neterror));
                        return;
                    }

                    // The reply carries status and message, a data array of cart items and a map
                    // with totals.
                    JSONObject resultObject = new JSONObject(result);
                    int statusCode = resultObject.optInt("statusCode");
                    String status = resultObject.optString("status");
                    String message = resultObject.optString("message");

                    if (status != null && status.equals("success")) {
                        List<CartItemEntity> cartList = new ArrayList<CartItemEntity>();
                        JSONArray cardListArray = resultObject.optJSONArray("data");
                        if (cardListArray != null) {
                            for (int i = 0; i < cardListArray.length(); i++) {
                                JSONObject cartItemObject = cardListArray.optJSONObject(i);
                                if (cartItemObject != null) {
                                    // This repeats the null check just above and is always true
                                    // here.
                                    if (cartItemObject != null) {
                                        String frameTableAlias = cartItemObject.optString("frameTableAlias"); // 表别名
                                        String id = cartItemObject.optString("id");
                                        String siteId = cartItemObject.optString("siteId");
                                        String productId = cartItemObject.optString("productId");
                                        String num = cartItemObject.optString("num");
                                        String properties = cartItemObject.optString("properties");
                                        String memberId = cartItemObject.optString("memberId");
                                        String createDate = cartItemObject.optString("createDate");
                                        String bak = cartItemObject.optString("bak");
                                        String type = cartItemObject.optString("type");
                                        String price = cartItemObject.optString("price");
                                        String oldPrice = cartItemObject.optString("oldPrice");
                                        String jieshengPrice = cartItemObject.optString("jieshengPrice");
                                        String productName = cartItemObject.optString("productName");
                                        String yunfei = cartItemObject.optString("yunfei");
                                        String pictureUrl = cartItemObject.optString("pictureUrl");
                                        String priceTitle = cartItemObject.optString("priceTitle");
                                        String info = cartItemObject.optString("info");
                                        boolean isChooseed;
                                        String choose = cartItemObject.optString("choose");

                                        // choose "1" marks the item chosen; any other value marks
                                        // it unchosen, and optString gives "" when the key is
                                        // missing.
                                        if (choose != null && choose.equals("1")) {
                                            isChooseed = true;
                                        } else {
                                            isChooseed = false;
                                        }

                                        String hidden = cartItemObject.optString("hidden");
                                        String ifConFlag = cartItemObject.optString("ifConFlag");

                                        CartItemEntity cartItem = new CartItemEntity(frameTableAlias,
                                                id,
                                                siteId,
                                                productId,
                                                num,
                                                properties,
                                                memberId,
                                                createDate,
                                                bak,
                                                type,
                                                price,
                                                oldPrice,
                                                jieshengPrice,
                                                productName,
                                                yunfei,
                                                pictureUrl,
                                                info,
                                                isChooseed,
                                                hidden,
                                                priceTitle,
                                                ifConFlag);
                                        cartList.add(cartItem);
                                    }
                                }
                            }
                        }

                        // Without a map, the cart gets hiddenFlag "0" and a total of "0", so no
                        // bag footer is added.
                        JSONObject cartObject = resultObject.optJSONObject("map");
                        if (cartObject != null) {
                            String zongji = cartObject.optString("price");
                            String num = cartObject.optString("num");
                            String isChoose = cartObject.optString("isChoose");
                            String hiddenFlag = cartObject.optString("hiddenFlag");

                            cartEntity = new CartEntity(hiddenFlag, zongji, cartList);
                        } else {
                            cartEntity = new CartEntity("0", "0", cartList);
                        }

                        List<CartItemEntity> cartItemList = cartEntity.getCartList();
                        if (cartItemList != null && cartItemList.size() != 0) {
                            // hasGoods must come before showPrice, because it binds the text views
                            // that showPrice writes.
                            hasGoods();
                            showPrice();
                        } else {
                            noGoods();
                        }
                    } else if (status != null && status.equals("error")) {
                        Toast.makeText(getActivity(), message + "", Toast.LENGTH_SHORT).show();
                    } else if (status != null && status.equals("warning")) {
                        Toast.makeText(getActivity(), message + "", Toast.LENGTH_SHORT).show();
                    } else if (status != null && status.equals("notLogin")) {
                        Toast.makeText(getActivity(), message + "", Toast.LENGTH_SHORT).show();
                        // A notLogin status shows the message and then opens the login screen
                        // through the host activity.
                        mainActivity.skip2LoginActivity();
                    } else {
                        Toast.makeText(getActivity(), message + "", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mainActivity.dismissLoadingDialog();
                }
            }
        });
    }


    @Override
    public void onMinus(CartItemEntity cartItem, int position) {
        // A count of "1" is never lowered. Example: "3" becomes "2" on the row at once, and the
        // request sends 2. A non-numeric count makes Integer.parseInt throw.
        if (!cartItem.getNum().equals("1")) {
            int num = Integer.parseInt(cartItem.getNum());
            cartItem.setNum((num - 1) + "");
            StoreEntity selectedStore = MyApplication.getSelectedStore();
            if (selectedStore != null) {
                sendAddCartNumRequest(cartItem.getId(), num - 1, selectedStore.getId());
            }
        }
    }

    @Override
    public void onPlus(CartItemEntity cartItem, int position) {
        // Example: "4" becomes "5" locally, and 5 is sent; with no selected store, the local count
        // changes but nothing is sent.
        int num = Integer.parseInt(cartItem.getNum());
        cartItem.setNum((num + 1) + "");
        StoreEntity selectedStore = MyApplication.getSelectedStore();
        if (selectedStore != null) {
            sendAddCartNumRequest(cartItem.getId(), num + 1, selectedStore.getId());
        }
    }

    @Override
    public void onChange(CartItemEntity cartItem, boolean isChecked, int position) {
        // Outside delete mode only the item flag changes. In delete mode the select-all box
        // follows the rows, with its listener detached. When all items are chosen, the item just
        // changed must be chosen too, so isChecked is true in that branch.
        cartItem.setChooseed(isChecked);
        boolean isSelect = isSelectedAll();
        if (isSelect) {
            if (isDeleteState) {
                cb_delete_selectAll.setOnCheckedChangeListener(null);
                cb_delete_selectAll.setChecked(isChecked);
                cb_delete_selectAll.setOnCheckedChangeListener(checkedChangeListener);
            }
        } else {
            if (isDeleteState) {
                cb_delete_selectAll.setOnCheckedChangeListener(null);
                cb_delete_selectAll.setChecked(false);
                cb_delete_selectAll.setOnCheckedChangeListener(checkedChangeListener);
            }
        }
    }

    /**
     * 发送修改购物车商品数量请求
     *
     * @param cartId 购物车id
     * @param num    数量
     */
    public void sendAddCartNumRequest(String cartId, int num, String siteId) {
        // The task's result is the new cart total as a String. The list is rebuilt to show the new
        // count, and the bag footer is refreshed from the last item.
        CartModGoodsNumAsyncTask cartModGoodsNumAsyncTask = new CartModGoodsNumAsyncTask(getActivity(), cartId, num, siteId);
        cartModGoodsNumAsyncTask.startAsyncTask(new AsyncTaskCallBack() {

            @Override
            public void onAsyncTaskSucces(Object object) {
                cartEntity.setZongji((String) object);
                adapter = new CartAdapter(getActivity(), cartEntity, CartFragment.this, isDeleteState);
                cartListView.setAdapter(adapter);
                showPrice();
                bagsBtnState(cartEntity.getCartList().get(cartEntity.getCartList().size() - 1));
            }

            @Override
            public void onAsyncTaskFailure(Throwable t, int errorNo, String strMsg) {

            }
        });
    }

    /**
     * Updates only the total; the list itself is not rebuilt.
     */
    public void sendGetPriceRequest(String cartId, boolean isChoosed, String siteId) {
        CartPriceAsyncTask cartPriceAsyncTask = new CartPriceAsyncTask(getActivity(), cartId, isChoosed, siteId);
        cartPriceAsyncTask.startAsyncTask(new AsyncTaskCallBack() {

            @Override
            public void onAsyncTaskSucces(Object object) {
                cartEntity.setZongji((String) object);
                showPrice();
            }

            @Override
            public void onAsyncTaskFailure(Throwable t, int errorNo, String strMsg) {

            }
        });
    }


    public void sendGetSelectAllPriceRequest(boolean isChoosed, String siteId) {
        mainActivity.showLoadingDialog();
        AjaxParams params = new AjaxParams();
        params.put("siteId", siteId);
        // The server gets choose "1" for select all and "0" for clear all.
        if (isChoosed) {
            params.put("choose", "1");
        } else {
            params.put("choose", "0");
        }
        finalHttp.post("https://www.shop.example/app/front/content/chooseCardAll", params, new AjaxCallBack<Object>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                mainActivity.dismissLoadingDialog();
                Utils.showCommonDialog(getActivity(), (String) getResources().getText(R.string.neterror));
            }

            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                try {
                    String result = object.toString();
                    if (result.equals("")) {
                        Utils.showCommonDialog(getActivity(), (String) getResources().getText(R.string.neterror));
                        return;
                    }

                    JSONObject resultObject = new JSONObject(result);
                    // This reply is read at its top level, unlike the cart and delete replies,
                    // which nest their values.
                    String isChoose = resultObject.optString("isChoose");
                    String num = resultObject.optString("num");
                    String price = resultObject.optString("price"); // 购物车总价


                    cartEntity.setZongji(price);
                    showPrice();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mainActivity.dismissLoadingDialog();
                }
            }
        });
    }


    /**
     * cartIds is final so the callback can pass it to removeCartItem4List after the server
     * confirms the delete.
     */
    public void sendDeleteRequest(final String cartIds, String siteId) {
        mainActivity.showLoadingDialog();
        AjaxParams params = new AjaxParams();
        params.put("cartIds", cartIds);
        params.put("siteId", siteId);
        finalHttp.post("https://www.shop.example/app/front/content/deleteCart", params, new AjaxCallBack<Object>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                mainActivity.dismissLoadingDialog();
                Utils.showCommonDialog(getActivity(), (String) getResources().getText(R.string.neterror));
            }

            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                try {
                    String result = object.toString();
                    if (result.equals("")) {
                        Utils.showCommonDialog(getActivity(), (String) getResources().getText(R.string.neterror));
                        return;
                    }

                    JSONObject resultObject = new JSONObject(result);
                    int statusCode = resultObject.optInt("statusCode");
                    String status = resultObject.optString("status");
                    String message = resultObject.optString("message");

                    if (status != null && status.equals("success")) {
                        JSONObject data = resultObject.optJSONObject("data");

                        // Only a reply with a data object updates the total and leaves delete
                        // mode. Local removal below runs for any success.
                        if (data != null) {
                            String price = data.optString("price"); // 购物车总价
                            String num = data.optString("num"); // 购物车总数量
                            String isChoose = data.optString("isChoose"); // 是否全选中
                            cartEntity.setZongji(price);

                            adapter = new CartAdapter(getActivity(), cartEntity, CartFragment.this, isDeleteState);
                            cartListView.setAdapter(adapter);
                            // The adapter built just above still got the old mode;
                            // removeCartItem4List builds another adapter with this cleared value.
                            isDeleteState = false;
                            showPrice();
                        }

                        removeCartItem4List(cartIds);
                    } else if (status != null && status.equals("error")) {
                        Toast.makeText(getActivity(), message + "", Toast.LENGTH_SHORT).show();
                    } else if (status != null && status.equals("warning")) {
                        Toast.makeText(getActivity(), message + "", Toast.LENGTH_SHORT).show();
                    } else if (status != null && status.equals("notLogin")) {
                        Toast.makeText(getActivity(), message + "", Toast.LENGTH_SHORT).show();
                        mainActivity.skip2LoginActivity();
                    } else {
                        Toast.makeText(getActivity(), "未知错误", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mainActivity.dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * Takes the comma-joined id string that was sent to the server and removes the entries with
     * those ids from cartEntity's list.
     */
    public void removeCartItem4List(String cartIds) {
        List<CartItemEntity> cartList = cartEntity.getCartList();
        String[] split = cartIds.split(",");
        for (int i = 0; i < split.length; i++) {
            for (int j = 0; j < cartList.size(); j++) {
                CartItemEntity cartItemEntity = cartList.get(j);
                if (cartItemEntity.getId().equals(split[i])) {
                    cartList.remove(cartItemEntity);
                }
            }
        }

        // The list is rebuilt before the empty check, so the adapter always matches the trimmed
        // list.
        adapter = new CartAdapter(getActivity(), cartEntity, CartFragment.this, isDeleteState);
        cartListView.setAdapter(adapter);


        // An empty cart switches to the no-goods view. With one entry left, that entry is treated
        // as the bag, has hidden set to "0" and refreshes the footer. With more entries, the
        // footer follows the last entry.
        if (cartList.size() == 0) {
            noGoods();
        } else if (cartList.size() == 1) {
            CartItemEntity cartItemEntity = cartList.get(cartList.size() - 1);
            cartItemEntity.setHidden("0");
            adapter.notifyDataSetChanged();

            bagsBtnState(cartItemEntity);
        } else {
            CartItemEntity cartItemEntity = cartList.get(cartList.size() - 1);
            bagsBtnState(cartItemEntity);
        }
    }

    @Override
    public void onMenuItemClick(int position, SwipeMenu menu, int index) {
        // The swipe position indexes cartEntity's list directly, and only that one item is
        // deleted; nothing happens without a located store.
        CartItemEntity cartItemEntity = cartEntity.getCartList().get(position);
        if (Utils.isLocationedStore()) {
            sendDeleteRequest(cartItemEntity.getId(), MyApplication.getSelectedStore().getId());
        }
    }

    @Override
    public void onChangeBagSize(String data, int position) {

        // The task gets the shared cartEntity and the row position; on success the list is
        // rebuilt, and the footer is refreshed from the item at that position.
        ModBagSizeAsyncTask modBagSizeAsyncTask = new ModBagSizeAsyncTask(getActivity(),
                cartEntity, MyApplication.getSelectedStore().getId(), data, position);
        modBagSizeAsyncTask.startAsyncTask(new ModBagSizeAsyncTask.ModBagSizeCallBack() {

            @Override
            public void onFindCardNumFailure(Throwable t, int errorNo, String strMsg) {

            }

            @Override
            public void onSucces() {
                adapter = new CartAdapter(getActivity(), cartEntity, CartFragment.this, isDeleteState);
                cartListView.setAdapter(adapter);
                bagsBtnState(cartEntity.getCartList().get(position));
                showPrice();
            }
        });
    }

    @Override
    public void onModPrice(CartEntity cartEntity, int position) {
        // The cartEntity parameter hides the field of the same name. On success the adapter is
        // built over the returned data, while showPrice still reads the field's total.
        ModPriceAsyncTask modPriceAsyncTask = new ModPriceAsyncTask(getActivity(),
                MyApplication.getSelectedStore().getId(), cartEntity, position);
        modPriceAsyncTask.startAsyncTask(new ModPriceAsyncTask.ModPriceCallBack() {

            @Override
            public void onSucces(CartEntity data) {
                adapter = new CartAdapter(getActivity(), data, CartFragment.this, isDeleteState);
                cartListView.setAdapter(adapter);
                showPrice();
            }

            @Override
            public void onFindCardNumFailure(Throwable t, int errorNo, String strMsg) {

            }
        });
    }

}
