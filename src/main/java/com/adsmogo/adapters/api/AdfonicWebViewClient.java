/*
 * Hooks the banner WebView, reporting success when a page finishes loading and turning each link
 * click into an activity launch instead of in-view navigation.
 */
package com.adsmogo.adapters.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adsmogo.adview.AdsMogoWebView;
import com.adsmogo.util.L;

class AdfonicWebViewClient extends WebViewClient {
	final AdfonicAdapter adapter;

	AdfonicWebViewClient(AdfonicAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * This can fire again later, but sendResult ignores calls after the first.
	 */
	public void onPageFinished(WebView webView, String url) {
		super.onPageFinished(webView, url);
		this.adapter.sendResult(true, webView);
	}

	/**
	 * If the layout or activity is gone the click is only logged; otherwise the link opens in
	 * AdsMogoWebView through a "link" extra, falling back to a system VIEW intent if that launch
	 * throws.
	 */
	public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		if (this.adapter.adsMogoLayout == null) {

			L.d("AdsMOGO SDK", "adfonic click error adMogoLayout is null");

			return true;
		}
		Activity activity = this.adapter.adsMogoLayout.activityReference
				.get();
		if (activity == null) {
			L.d("AdsMOGO SDK", "adfonic click error context is null");
			return true;
		}
		try {

			Intent intent = new Intent(activity,
					AdsMogoWebView.class);
			Bundle bundle = new Bundle();
			bundle.putString("link", url);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		} catch (Exception exception) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.setData(Uri.parse(url));
			activity.startActivity(intent);
		}
		return true;
	}
}
