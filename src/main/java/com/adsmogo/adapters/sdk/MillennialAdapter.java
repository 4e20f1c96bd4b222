/*
 * Bridges Millennial Media ads into the mediation layer for key 6. handle() starts the timeout
 * timer, builds a metadata table from the global targeting values, and for type 2 adds a centered
 * banner MMAdView to the layout and calls for an ad, or for type 128 fetches the shared
 * full-screen view through showInterstitial. MMAdReturned, MMAdFailed or requestTimeOut all end in
 * sendResult, which stops the timer and reports once to the core listener before nulling it. For
 * full-screen ads, MMAdCachingCompleted displays the view once its check passes.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoTargeting;
import com.adsmogo.util.Gender;
import com.adsmogo.util.L;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMAdView.MMAdListener;

import java.util.HashMap;
import java.util.Hashtable;

public class MillennialAdapter extends AdsMogoAdapter implements MMAdListener {

	private Activity activity;

	private MMAdView adView;

	/**
	 * This field is static and created once for each activity. Later instances in the same
	 * activity reuse it and only re-attach themselves as listener, so the metadata map given at
	 * creation stays with it.
	 */
	private static MMAdView interAdView;

	/**
	 * Rebuilt on every handle() call; the banner view receives the fresh table through
	 * setMetaValues, while the shared full-screen view only gets it when showInterstitial
	 * constructs a new one.
	 */
	private Hashtable map;

	public static final int versionCode = 101;

	static {
		L.v("Millennial Loaded", "Version:" + versionCode);
		// Register this adapter as loaded with the adapter factory.
		try {
			Class factoryClass = Class
					.forName("com.adsmogo.adapters.AdsMogoAdapterFactory");
			java.lang.reflect.Method getLoadedMap = factoryClass.getMethod("getLoadedMap");
			HashMap loadedMap = (HashMap) getLoadedMap.invoke(factoryClass);
			loadedMap.put(6, true);
		} catch (Exception exception) {
		}
	}

	public MillennialAdapter(AdsMogoLayout adsmogoLayout, Ration ration) {
		super(adsmogoLayout, ration);
	}

	@Override
	public void finish() {
		this.adsMogoCoreListener = null;
		L.d("AdsMOGO SDK", "Millennial Finished");
	}

	@Override
	public Ration click() {
		return this.getRation();
	}

	/**
	 * Stops the timer on every call, even when nothing ends up being reported; nulling the
	 * listener afterwards means whichever of callback or timeout arrives first is the only one
	 * reported.
	 */
	private void sendResult(boolean isSucceed, ViewGroup view) {
		shutdownTimer();
		AdsMogoLayout adsMogoLayout = adMogoLayoutReference.get();
		if (adsMogoLayout != null) {
			Activity hostActivity = adsMogoLayout.activityReference.get();
			if (hostActivity != null && !hostActivity.isFinishing()) {
				if (adsMogoCoreListener != null) {
					if (!isSucceed) {
						adsMogoCoreListener.requestAdFail(view);
					} else {
						adsMogoCoreListener.requestAdSuccess(view, 6);
					}
					adsMogoCoreListener = null;
				}
			}
		}
	}

	@Override
	public void handle() {
		final AdsMogoLayout adsMogoLayout = this.adMogoLayoutReference.get();
		if (adsMogoLayout == null)
			return;
		// Started before any request is made; sendResult stops it again.
		startTimer();
		this.activity = adsMogoLayout.activityReference.get();

		map = new Hashtable();

		// Only targeting values that are set go in: gender only for MALE or FEMALE, age unless it
		// is -1, zip and keywords unless empty.
		Gender gender = AdsMogoTargeting.getGender();
		if (gender == Gender.MALE) {
			map.put("gender", "male");
		} else if (gender == Gender.FEMALE) {
			map.put("gender", "female");
		}
		int age = AdsMogoTargeting.getAge();
		if (age != -1) {
			map.put("age", String.valueOf(age));
		}
		String postalcode = AdsMogoTargeting.getPostalCode();
		if (!TextUtils.isEmpty(postalcode)) {
			map.put("zip", postalcode);
		}
		String extraKeywords = "";
		// A keyword set takes precedence and is joined with commas, so a set holding sports and
		// news becomes sports,news or news,sports in the set's iteration order; otherwise the
		// single keywords string is used.
		if (AdsMogoTargeting.getKeywordSet() != null) {
			extraKeywords = TextUtils.join(",", AdsMogoTargeting.getKeywordSet());
		} else {
			extraKeywords = AdsMogoTargeting.getKeywords();
		}
		if (!TextUtils.isEmpty(extraKeywords)) {
			map.put("keywords", extraKeywords);
		}

		// Banner requests also carry the vendor tag and a 320 by 53 size.
		if (adsMogoLayout.configCenter.getAdType() == 2) {
			map.put("vendor", "adMogo");
			map.put("height", 53 + "");
			map.put("width", 320 + "");
		}
		if (adsMogoLayout.configCenter.getAdType() == 128) {
			MMAdView.startConversionTrackerWithGoalId(activity,
					"12345");
			showInterstitial(this.activity, this.getRation().key);
		} else if (adsMogoLayout.configCenter.getAdType() == 2) {
			adView = new MMAdView(activity, this.getRation().key,
					"MMBannerAdBottom", -1);
			adView.setId(1897808289);

			android.widget.RelativeLayout.LayoutParams adlayoutParam = new android.widget.RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			adlayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			// The banner is added to the layout, centered by the RelativeLayout rule, before its
			// metadata and listener are set and it calls for an ad.
			adsMogoLayout.addView(adView, adlayoutParam);
			adView.setMetaValues(map);
			adView.setListener(this);
			adView.callForAd();
		}
	}

	@Override
	public void MMAdFailed(MMAdView adView) {
		L.d("AdsMOGO SDK", "Millennial failure");
		// The listener is detached before reporting, so a further callback from this view does not
		// reach this adapter.
		adView.setListener(null);
		if (!this.activity.isFinishing()) {
			sendResult(false, adView);
		}
	}

	@Override
	public void MMAdReturned(MMAdView adView) {
		L.d("AdsMOGO SDK", "Millennial success");
		// Both the given view and the shared full-screen view are detached, whichever of them
		// returned.
		if (adView != null) {
			adView.setListener(null);
		}
		if (interAdView != null) {
			interAdView.setListener(null);
		}
		final AdsMogoLayout adsMogoLayout = this.adMogoLayoutReference.get();
		if (adsMogoLayout == null)
			return;
		// The activity is re-read from the layout here instead of relying on the one stored by
		// handle().
		activity = adsMogoLayout.activityReference.get();
		if (activity != null && !activity.isFinishing()) {
			if (adsMogoLayout.configCenter.getAdType() == 2) {
				sendResult(true, adView);	
			}else if (adsMogoLayout.configCenter.getAdType() == 128) {
				L.d("AdsMOGO SDK", "Full Screen Count Imp.");
				// Full-screen success is reported with no view; that view is not added to the
				// layout and is shown by MMAdCachingCompleted instead.
				sendResult(true, null);
			}
			
		}
	}

	@Override
	public void MMAdCachingCompleted(MMAdView adView, boolean success) {
		L.d("AdsMOGO SDK", "Millennial AdCaching Completed");
		// display() runs only when check() passes; the success flag itself is not consulted.
		if (adView.check()) {
			adView.display();
		}
	}

	@Override
	public void MMAdClickedToOverlay(MMAdView adView) {
		L.d("AdsMOGO SDK", "Millennial Ad Clicked to overlay");
	}

	@Override
	public void MMAdOverlayLaunched(MMAdView adView) {
		L.d("AdsMOGO SDK", "Millennial Ad Overlay Launched");
	}

	@Override
	public void MMAdRequestIsCaching(MMAdView adView) {
		L.d("AdsMOGO SDK", "Millennial Ad Request Is Caching");
	}

	public void showInterstitial(Activity activity, String apid) {
		if (activity == null)
			return;
		// A new full-screen view is built on first use or when the activity differs; otherwise the
		// existing one is fetched again with this instance as listener.
		if (interAdView == null || interAdView.getContext() != activity) {
			interAdView = new MMAdView(activity, apid,
					"MMFullScreenAdTransition", true, map);
			interAdView.setId(1897808290);
		}
		interAdView.setListener(this);
		interAdView.fetch();
	}

	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "MILLENNIAL" + " time out");
		sendResult(false, null);
	}

}
