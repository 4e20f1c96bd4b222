package com.adsmogo.adview;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.adsmogo.controller.AdsMogoCore;
import com.adsmogo.controller.CountryCodeHelp;
import com.adsmogo.controller.RationManager;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigSource;
import com.adsmogo.util.AdsMogoNetworkState;
import com.adsmogo.util.AdsMogoUpDate;
import com.adsmogo.util.L;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The view a host app adds to show ads: fetches the config, then runs the ad cycle in itself.
 */
public class AdsMogoLayout extends RelativeLayout {
	public WeakReference<Activity> activityReference;
	public AdsMogoConfigCenter configCenter;
	public ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(3);
	public Handler handler = new Handler(Looper.getMainLooper());
	/** Whether a download from an ad asks the user first. */
	public boolean downloadIsShowDialog;
	private AdsMogoCore adsMogoCore;

	public AdsMogoLayout(Activity activity, String appid, int adType, boolean expressMode) {
		super(activity);
		activityReference = new WeakReference<Activity>(activity);
		configCenter = new AdsMogoConfigCenter(activity, appid, adType,
				CountryCodeHelp.getCountryCode(activity), expressMode);
		AdsMogoConfigSource configSource = new AdsMogoConfigSource(this);
		NetworkInfo info = ((ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			configSource.refreshConfig();
		} else {
			L.i("AdsMOGO SDK", "network is down, ping until it is up");
			new AdsMogoNetworkState().startPing(configSource);
		}
	}

	/** Builds the ad cycle once config is there; false while there is none. */
	public synchronized boolean isReadyLoadAd() {
		if (configCenter.adsMogoConfigDataList.size() < 1)
			return false;
		if (adsMogoCore == null) {
			adsMogoCore = new AdsMogoCore(this, new RationManager(configCenter));
			// AdsMogoUpDate makes its Handler, so it is made on the main thread.
			handler.post(new Runnable() {
				public void run() {
					new AdsMogoUpDate(AdsMogoLayout.this).upDate();
				}
			});
		}
		return true;
	}

	/** Starts the ad cycle; call on the main thread once isReadyLoadAd() is true. */
	public void loadAd() {
		if (adsMogoCore != null)
			adsMogoCore.loadAd();
	}

	/** A touch on the shown ad is a click; the ad still gets the touch. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		View ad = getChildAt(0);
		if (event.getAction() == MotionEvent.ACTION_DOWN && adsMogoCore != null && ad != null
				&& event.getX() >= ad.getLeft() && event.getX() < ad.getRight()
				&& event.getY() >= ad.getTop() && event.getY() < ad.getBottom())
			adsMogoCore.click();
		return false;
	}
}
