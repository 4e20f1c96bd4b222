/*
 * Once the banner page finishes loading, sends the view beacon if an ad and a listener are
 * present, then reports success with the WebView as the ad view.
 */
package com.adsmogo.adapters.api;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class WeiQianWebViewClient extends WebViewClient {
	final WeiQianAPIAdapter adapter;
	
	WeiQianWebViewClient(WeiQianAPIAdapter adapter){
		super();
		this.adapter=adapter;
	}
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return super.shouldOverrideUrlLoading(view, url);

	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if(adapter.weiqian != null && adapter.adsMogoCoreListener != null){
			String viewUrl = adapter.weiqian.getBeaconsViewUrl();
			if(viewUrl != null && !viewUrl.equals("")){
				new WeiQianCountThread(adapter,viewUrl).start();
			}
		}
		// sendResult does nothing if the listener was already cleared.
		adapter.sendResult(true, view);
	}

}
