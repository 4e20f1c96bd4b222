/*
 * Fetches an HTML banner and shows it in a WebView, reporting success or failure to the core
 * listener. handle stores the layout, reads density and the WebView user agent, sizes the banner
 * at 320 by 50 scaled pixels and schedules RequestAdfonicADRunnable, which formats urlFormat,
 * fetches the reply and posts DisplayADRunnable to call DisplayAdView. AdfonicWebViewClient
 * reports success once the page loads, while request errors report failure. handle must run first,
 * since it sets the adsMogoLayout field the other classes read.
 */
package com.adsmogo.adapters.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adapters.AdsMogoAdapterFactory;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoScreenCalc;
import com.adsmogo.util.L;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

public class AdfonicAdapter extends AdsMogoAdapter {

	static {
		L.v("Adfonic API Loaded", "Version:100");
		AdsMogoAdapterFactory.getLoadedMap().put(10070, true);
	}
	public static final int versionCode = 100;
	private double density;
	/**
	 * Placeholders are filled in order: ration key, device id, IP address, user agent and test
	 * flag.
	 */
	final String urlFormat = "http://adfonic.net/ad/%s?r.id=%s&r.ip=%s&h.user-agent=%s&s.test=%s&t.format=html";
	static final int TIMEOUT_TIME = 30000;
	private WebView bannerView;
	String userAgent = "";
	private int px50;
	private int px320;
	private WebView webView;
	AdsMogoLayout adsMogoLayout;

	public AdfonicAdapter(AdsMogoLayout layout, Ration ration) {
		super(layout, ration);
	}

	/**
	 * Form-encodes with UTF-8, so for example a space becomes '+' and '/' becomes %2F.
	 */
	private static String encodeInfo(String text) {
		try {
			text = URLEncoder.encode(text, "utf-8");
		} catch (UnsupportedEncodingException e) {
			// keep the unencoded text
		}
		return text;
	}

	/**
	 * Drops the result when the layout or activity is gone, the activity is finishing, or a result
	 * was already sent; clearing the listener afterwards means only the first call per listener
	 * reaches it, so repeated page-finished calls add nothing.
	 */
	final void sendResult(boolean result, ViewGroup group) {
		AdsMogoLayout adsMogoLayout = this.adMogoLayoutReference
				.get();
		if (adsMogoLayout != null) {
			Activity activity = adsMogoLayout.activityReference
					.get();
			if (activity == null)
				return;
			if (activity.isFinishing())
				return;
			if (this.adsMogoCoreListener == null)
				return;
			if (!result)
				this.adsMogoCoreListener.requestAdFail(group);
			else
				this.adsMogoCoreListener.requestAdSuccess(group, 70,
						this.px320, this.px50);
			this.adsMogoCoreListener = null;
		}
	}

	/**
	 * Empty HTML or a missing layout or activity returns without reporting any result.
	 */
	public void DisplayAdView(String html) {
		if (TextUtils.isEmpty(html) || adsMogoLayout == null)
			return;
		Activity activity = adsMogoLayout.activityReference.get();
		if (activity == null)
			return;
		String data = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' />"
				+ "<style type='text/css'>*{padding:0px;margin:0px;}</style>"
				+ html;
		this.bannerView = new WebView(activity);
		this.bannerView.setBackgroundColor(Color.alpha(0));
		this.bannerView.setWebViewClient(new AdfonicWebViewClient(this));
		this.bannerView.getSettings().setJavaScriptEnabled(true);
		this.bannerView.loadDataWithBaseURL(null, data, "text/html", "UTF-8",
				null);
		this.bannerView.getSettings().setDefaultTextEncodingName("UTF-8");
		this.bannerView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
	}

	@Override
	public Ration click() {
		return getRation();
	}

	@Override
	public void finish() {
		
	}

	public void getUserAgent(Context context) {
		this.webView = new WebView(context);
		this.userAgent = encodeInfo(this.webView.getSettings()
				.getUserAgentString());
	}

	@Override
	public void handle() {
		this.adsMogoLayout = adMogoLayoutReference.get();

		if (this.adsMogoLayout == null || this.adsMogoLayout.configCenter == null)
			return;
		Activity activity = adsMogoLayout.activityReference.get();

		if (activity != null) {
			this.density = AdsMogoScreenCalc.getDensity(activity);
			getUserAgent(activity);
		}

		this.px50 = AdsMogoScreenCalc.convertToScreenPixels(50, this.density);
		this.px320 = AdsMogoScreenCalc.convertToScreenPixels(320, this.density);
		
		adsMogoLayout.scheduler.schedule(new RequestAdfonicADRunnable(this), 0L,
				TimeUnit.SECONDS);
	}
}
