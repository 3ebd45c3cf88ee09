/*
 * Shows one coupon list, fetched page by page through CouponlistAsyncTask with the status code
 * "1", in a pull-to-refresh list. Every page is merged into one shared CouponEntity that the
 * adapter displays. Pulling down resets to page 1 and discards the merged entity, and pulling up
 * asks for the next page. The host must be a CouponActivity, because onAttach casts to it and the
 * success path calls its showNoCoupon. The root view is inflated once and reused whenever the
 * fragment's view is created again.
 */
package com.soldavan.soukuai.center.coupon.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soldavan.soukuai.R;
import com.soldavan.soukuai.center.coupon.CouponActivity;
import com.soldavan.soukuai.center.coupon.adapter.YGQCouponAdapter;
import com.soldavan.soukuai.center.coupon.entity.CouponEntity;
import com.soldavan.soukuai.center.coupon.task.CouponlistAsyncTask;
import com.soldavan.soukuai.dao.UserHelper;
import com.soldavan.soukuai.user.entity.UserEntity;

public class YGQFragment extends Fragment {
    private PullToRefreshListView mPullRefreshListView;
    private View                  rootView = null;
    private CouponActivity couponActivity;
    /**
     * Page number sent with each request: it starts at 1, pull-up raises it, pull-down resets it,
     * and a failed request lowers it by one so the next pull-up asks for the same page again.
     */
    private int pageIndex = 1;
    private YGQCouponAdapter adapter;
    private UserEntity userEntity;
    /**
     * Pages merged so far. While it is null, the next successful response replaces it instead of
     * being appended to it.
     */
    private CouponEntity couponEntity;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // couponRequest reads the mobile number from this user, so a logged-in user must exist
        // before any request starts.
        userEntity = UserHelper.getInstance(getActivity()).getLoginedUser();
        this.couponActivity = (CouponActivity)activity;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    	    Bundle savedInstanceState) {
    	// Reusing the view keeps the loaded list when the view is created again. It is first
    	// detached from its old parent, because a view that still has a parent cannot be added to
    	// a new one.
    	if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.ft_coupon_wsy, container, false);
			initUI(rootView);
		}
	
		return rootView;
    }
	private void initUI(View view) {
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.coupon_listview);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            	pageIndex = 1;
            	couponEntity = null;
            	couponRequest();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            	pageIndex++;         
            	couponRequest();
            }
        });
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            }
        });
        // couponEntity is still null at this point, so the adapter gets real data only through
        // setData after the first successful request.
        adapter = new YGQCouponAdapter(getActivity(), couponEntity);
        
        // Puts the list into its refreshing state at startup; through the refresh listener this
        // loads the first page.
        mPullRefreshListView.setRefreshing(true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * 
	 * @MethodName: couponRequest
	 * @Description: 优惠券列表
	 */
	public void couponRequest() {
		// A new task is built for every request and carries the current pageIndex and this list's
		// status code "1".
		final CouponlistAsyncTask asyncTask = new CouponlistAsyncTask(getActivity(), userEntity.getMobile(), pageIndex, "1");
		asyncTask.startAsyncTask(
				new CouponlistAsyncTask.RequestCallBack() {
				    @Override
				    public void onSucces(Object value) {
				    	
				    	if (value != null) {
				    		// The first page after a reset is kept as it is. Later pages add only
				    		// their items, so the counters stay those of the first response.
				    		if (couponEntity == null) {
				    			couponEntity = (CouponEntity)value;
				    		} else {
				    			CouponEntity tempCouponEntity = (CouponEntity)value;
				    			couponEntity.getList().addAll(tempCouponEntity.getList());
				    		}
				    		adapter.setData(couponEntity);
				    		mPullRefreshListView.setAdapter(adapter);
				        	adapter.notifyDataSetChanged();
				        	//是否滚动
				    		if (couponEntity.getList().size() > asyncTask.pageSize) {
								mPullRefreshListView
										.getRefreshableView().setSelection(couponEntity.getList().size() - ((CouponEntity)value).getList().size());
							}
				    		// The counter comes from the response's "map" and was turned into a
				    		// string by the task, so it is compared with "0" as text.
				    		if (couponEntity.getExpired().equals("0")) {
								couponActivity.showNoCoupon(2);
							}
				    		mPullRefreshListView.onRefreshComplete();
				    	}
				    }

				    @Override
				    public void onFailure(Throwable t, int errorNo, String strMsg) {
				    	// Undoes the increment from a pull-up. onRefreshComplete stops the
				    	// indicator on failure as well as on success.
				    	pageIndex--;
				    	mPullRefreshListView.onRefreshComplete();
				    }

				});
	
	}

}
