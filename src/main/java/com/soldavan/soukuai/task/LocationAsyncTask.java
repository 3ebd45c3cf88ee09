/*
 * Finds stores near the device. startAsyncTask shows a loading dialog and takes the newest
 * last-known fix from the enabled providers. If there is none, it asks every enabled provider for
 * one fix and races them against a timeout. The winning fix goes to sendRequest, which posts
 * latitude and longitude and turns the reply into StoreEntity objects with their announcements.
 * The located flag, the listener list and the timeout runnable are shared by the race. Listeners
 * and handler both run on the main looper, so they never interleave. located is never reset, so
 * each instance, made fresh by getInstance, serves one search.
 */
package com.soldavan.soukuai.task;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.soldavan.soukuai.MyApplication;
import com.soldavan.soukuai.R;
import com.soldavan.soukuai.home.entity.SpMarqueeEntity;
import com.soldavan.soukuai.home.entity.StoreEntity;
import com.soldavan.soukuai.utils.Utils;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位后查询附近门店
 */
public class LocationAsyncTask extends BaseAsyncTask {

	/**
	 * Providers are checked in this order. Because a fix replaces the current pick only when it is
	 * strictly newer, a tie keeps the earlier provider, so GPS wins over network at equal times.
	 */
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
			LocationManager.PASSIVE_PROVIDER };
	// 等待定位结果的最长时间
	private static final long LOCATION_TIMEOUT = 20000;

	private Context context;
	private LocationTaskCallback callback;
	private LocationManager locationManager;
	private Handler handler;
	private List<LocationListener> listeners = new ArrayList<LocationListener>();
	/**
	 * Set once, by either the first live fix or the timeout. Whichever comes second sees it set
	 * and does nothing, so the caller gets exactly one location outcome.
	 */
	private boolean located;

	private LocationAsyncTask(Context context, LocationTaskCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public static LocationAsyncTask getInstance(Context context, LocationTaskCallback callback) {
		return new LocationAsyncTask(context, callback);
	}

	public void startAsyncTask() {
		showLoadingDialog((FragmentActivity) context);
		// Created here on the main looper, before any path that posts to it; postLocationFailure,
		// the timeout and stopLocation all need it.
		handler = new Handler(Looper.getMainLooper());
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			List<String> enabled = new ArrayList<String>();
			Location last = null;
			for (String provider : PROVIDERS) {
				if (locationManager.isProviderEnabled(provider)) {
					enabled.add(provider);
					Location location = locationManager.getLastKnownLocation(provider);
					// For example, with a GPS fix taken at time 1000 and a network fix at 5000,
					// the network fix is kept; disabled providers are never queried.
					if (location != null && (last == null || location.getTime() > last.getTime())) {
						last = location;
					}
				}
			}
			// Any cached fix skips the live request and the timeout entirely.
			if (last != null) {
				sendRequest(last.getLatitude(), last.getLongitude());
			} else if (enabled.isEmpty()) {
				postLocationFailure();
			} else {
				requestLocation(enabled);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
			postLocationFailure();
		}
	}

	/**
	 * 加载框在主线程稍后才加入，失败也稍后报告，这样加载框能被关掉
	 */
	private void postLocationFailure() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				locationFailure();
			}
		});
	}

	/**
	 * 没有最近位置时向所有可用的定位方式请求一次定位，用最先得到的结果
	 */
	private void requestLocation(List<String> providers) {
		// The timeout is scheduled before any listener is registered, so a provider that never
		// answers still ends the wait after 20 seconds.
		handler.postDelayed(timeout, LOCATION_TIMEOUT);
		for (String provider : providers) {
			LocationListener listener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					// Several providers may each deliver a fix; only the first one gets through,
					// and stopLocation then cancels the rest.
					if (!located) {
						located = true;
						stopLocation();
						sendRequest(location.getLatitude(), location.getLongitude());
					}
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}
			};
			listeners.add(listener);
			// Each listener is called on the main looper and receives at most one update.
			locationManager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
		}
	}

	private Runnable timeout = new Runnable() {
		@Override
		public void run() {
			if (!located) {
				located = true;
				stopLocation();
				locationFailure();
			}
		}
	};

	private void stopLocation() {
		// Removing the timeout keeps a late timeout from reporting failure after a fix has already
		// arrived, and removeUpdates cancels providers that have not answered yet.
		handler.removeCallbacks(timeout);
		for (LocationListener listener : listeners) {
			locationManager.removeUpdates(listener);
		}
		listeners.clear();
	}

	/**
	 * Callers see errorNo 0 and a null Throwable here, unlike network errors, which carry the
	 * Throwable.
	 */
	private void locationFailure() {
		dismissLoadingDialog();
		Toast.makeText(context, "定位失败", Toast.LENGTH_SHORT).show();
		callback.onLocationTaskFailure(null, 0, "定位失败");
	}

	/**
	 * This method shows no dialog of its own; it closes the one opened in startAsyncTask once the
	 * reply arrives.
	 */
	public void sendRequest(double latitude, double longitude) {
		AjaxParams params = new AjaxParams();
		params.put("latitude", String.valueOf(latitude));
		params.put("longitude", String.valueOf(longitude));
		MyApplication.finalHttp.post("https://www.shop.example/sugou/front/index/nearSiteList", params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissLoadingDialog();
				Utils.showCommonDialog((FragmentActivity) context, (String) context.getResources().getText(R.string.neterror));
				callback.onLocationTaskFailure(t, errorNo, strMsg);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dismissLoadingDialog();
				try {
					String result = t.toString();
					if (result.equals("")) {
						String neterror = (String) context.getResources().getText(R.string.neterror);
						Utils.showCommonDialog((FragmentActivity) context, neterror);
						callback.onLocationTaskFailure(null, 0, neterror);
						// An empty body is reported to the caller as a failure carrying the
						// neterror text.
						return;
					}
					JSONObject jsonObject = new JSONObject(result);
					int statusCode = jsonObject.optInt("statusCode");
					String status = jsonObject.optString("status");
					String message = jsonObject.optString("message");
					if (status != null && status.equals("success")) {
						ArrayList<StoreEntity> list = new ArrayList<StoreEntity>();
						JSONArray dataArray = jsonObject.optJSONArray("data");
						// A missing data array gives an empty list, and that is still reported as
						// success.
						for (int i = 0; dataArray != null && i < dataArray.length(); i++) {
							JSONObject storeJSONObject = dataArray.getJSONObject(i);
							StoreEntity store = new StoreEntity();
							store.setId(storeJSONObject.optString("id"));
							store.setName(storeJSONObject.optString("name"));
							store.setBuyNum(storeJSONObject.optString("buyNum"));
							// optInt gives 0 when the key is absent, which the field's own rule
							// treats as no member card.
							store.ifopen_card = storeJSONObject.optInt("ifopen_card");
							store.setMarqueeStr(storeJSONObject.optString("marqueeStr"));
							ArrayList<SpMarqueeEntity> marqueeList = new ArrayList<SpMarqueeEntity>();
							JSONArray marqueeArray = storeJSONObject.optJSONArray("spMarqueeList");
							for (int j = 0; marqueeArray != null && j < marqueeArray.length(); j++) {
								JSONObject marqueeJSONObject = marqueeArray.getJSONObject(j);
								SpMarqueeEntity marquee = new SpMarqueeEntity();
								marquee.setTitle(marqueeJSONObject.optString("title"));
								marquee.setContent(marqueeJSONObject.optString("content"));
								marquee.setDesc(marqueeJSONObject.optString("desc"));
								marquee.setCreateDate(marqueeJSONObject.optString("createDate"));
								marquee.setIfclick(marqueeJSONObject.optInt("ifclick"));
								marqueeList.add(marquee);
							}
							// Always set, even when spMarqueeList is missing, so readers get an
							// empty list rather than null.
							store.setSpMarqueeList(marqueeList);
							list.add(store);
						}
						callback.onLocationTaskSuccess(list);
					} else {
						// A server-side failure shows no dialog here; only the callback hears of
						// it.
						callback.onLocationTaskFailure(null, statusCode, message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
