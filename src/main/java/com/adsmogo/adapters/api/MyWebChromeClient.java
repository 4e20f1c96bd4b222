/*
 * Chrome client attached to the banner WebView; it holds the adapter and passes JavaScript alerts
 * to the default handling unchanged.
 */
package com.adsmogo.adapters.api;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class MyWebChromeClient extends WebChromeClient {

	final WeiQianAPIAdapter adapter;
	
	MyWebChromeClient(WeiQianAPIAdapter adapter){
		super();
		this.adapter=adapter;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		return super.onJsAlert(view, url, message, result);
	}

}
