/*
 * Reports a successful load once the banner page has finished loading, then sends the impression
 * beacons on a background thread.
 */
package com.adsmogo.adapters.api;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class AdwoWebViewClient extends WebViewClient {

	private final AdwoApiAdapter adapter;

	AdwoWebViewClient(AdwoApiAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Delegates to the default behaviour, so links inside the banner load in the same WebView.
	 */
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return super.shouldOverrideUrlLoading(view, url);
	}

	public void onPageFinished(WebView view, String url) {
		// Passes the WebView itself as the ad view. If the page finishes more than once, only the
		// first call reaches the listener, because sendResult clears it.
		adapter.sendResult(true, view);
		if (adapter.adwo != null) {
			new Thread() {

				public void run() {
					String[] showbeaconurlList = adapter.adwo
							.getShowbeaconurl();
					if (showbeaconurlList == null) {
						return;
					}

					int length = showbeaconurlList.length;
					for (int i = 0; i < length; i++) {
						String url = showbeaconurlList[i];
						// Each URL is fetched one after another on this thread. loadUrl catches
						// any error from a bad entry.
						adapter.loadUrl(url);
					}
				}
			}.start();
		}
		super.onPageFinished(view, url);
	}
}
