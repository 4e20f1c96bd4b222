/*
 * Opens the URL passed as the "link" extra in a JavaScript-enabled WebView, with a thin progress
 * bar above it whose height AdsMogoScreenCalc converts from 4 using the screen density.
 */
package com.adsmogo.adview;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.adsmogo.util.AdsMogoScreenCalc;

/**
 * Shows the "link" extra in a WebView under a progress bar.
 */
public class AdsMogoWebView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// The bar is final so the WebChromeClient below can reach it; onProgressChanged reports 0
		// to 100, and that value goes straight to the bar.
		final AdsWebViewProgressBar progressBar = new AdsWebViewProgressBar(this);
		layout.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				AdsMogoScreenCalc.convertToScreenPixels(4, AdsMogoScreenCalc.getDensity(this))));
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// Setting a plain WebViewClient makes the WebView load the links the page follows itself,
		// rather than handing them to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
			}
		});
		layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		setContentView(layout);
		webView.loadUrl(getIntent().getStringExtra("link"));
	}
}
