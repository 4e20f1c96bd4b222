/*
 * Runs on the layout handler after a successful request and builds the banner WebView for the
 * parsed ad. Success is reported later by AdwoWebViewClient, and touches start the ad's click
 * action.
 */
package com.adsmogo.adapters.api;

import android.app.Activity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.adsmogo.util.L;

class DisplayAdwoRunnable implements Runnable {

	private final AdwoApiAdapter adapter;

	DisplayAdwoRunnable(AdwoApiAdapter adapter) {
		this.adapter = adapter;
	}

	public void run() {
		if (adapter.adsMogoLayout == null) {
			return;
		}
		Activity activity = adapter.adsMogoLayout.activityReference
				.get();
		if (activity == null) {
			return;
		}

		// A missing ad or an empty ad URL reports failure here, since no page load will come to
		// report anything.
		if (adapter.adwo == null) {
			L.e("AdsMOGO SDK", "adwo fail : adwo is null");
			adapter.sendResult(false, null);
			return;
		}
		String url = adapter.adwo.getAdurl();
		if (TextUtils.isEmpty(url)) {
			L.e("AdsMOGO SDK", "adwo fail : Adurl is null");
			adapter.sendResult(false, null);
			return;
		}
		adapter.bannerView = new WebView(activity);
		// The client is set before loadUrl, so onPageFinished for this page reaches
		// AdwoWebViewClient.
		adapter.bannerView.setWebViewClient(new AdwoWebViewClient(adapter));
		adapter.bannerView.getSettings().setJavaScriptEnabled(true);
		adapter.bannerView.loadUrl(url);
		adapter.bannerView.getSettings().setDefaultTextEncodingName("UTF-8");
		adapter.bannerView.setHorizontalScrollBarEnabled(false);
		adapter.bannerView.setVerticalScrollBarEnabled(false);
		adapter.bannerView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View view, MotionEvent event) {
				// Only ACTION_DOWN counts, so one tap calls adwoOnClick once. Returning false lets
				// the WebView still handle the touch.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					adapter.adwoOnClick();
				}
				return false;
			}
		});

	}
}
