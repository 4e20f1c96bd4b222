/*
 * Gets a banner ad from the WeiQian service and shows it in a WebView sized for 320x48 dp. handle
 * reads the user agent and screen density, then schedules RequestWeiQianRunnable. That runnable
 * fills weiqian through parseWeiQianJson, and the fetch and display runnables lead to
 * displayWeiQianAD on the layout's handler. Both the page-finished callback and the failure paths
 * end in sendResult, which reports to the core listener and then drops it. Touching the banner
 * sends the click beacon and opens the click URL according to its scheme.
 */
package com.adsmogo.adapters.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adapters.AdsMogoAdapterFactory;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.adview.AdsMogoWebView;
import com.adsmogo.model.obj.Extra;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.model.obj.WeiQian;
import com.adsmogo.util.AdsMogoScreenCalc;
import com.adsmogo.util.L;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeiQianAPIAdapter extends AdsMogoAdapter {
	public static final int versionCode = 100;
	/**
	 * Connect and read timeout in milliseconds, that is, 30 seconds.
	 */
	final static int TIMEOUT_TIME = 30 * 1000;
	private WebView bannerView;
	/**
	 * Banner size in screen pixels, converted from 320 and 48 dp; sendResult reports these values
	 * truncated to int.
	 */
	private double px320;
	private double px48;
	private double density;
	Extra extra;
	/**
	 * Holds the parsed ad. The request runnable writes it, and the display step, touch handling
	 * and page-finished callback read it.
	 */
	WeiQian weiqian;
	/**
	 * URL-encoded user agent; it is appended as the ua parameter only when non-empty.
	 */
	String UA = "";
	/**
	 * Query template with twelve %s slots, filled in RequestWeiQianRunnable; the requested size is
	 * fixed at 320x48.
	 */
	static String APIURL = "http://s2s.adwaken.cn:8090/wqs2s/getad?dev=%s&key=%s&as=%s&pf=Android&pkg=%s&sw=320&sh=48&exm=true&IP=%s&ac=%s&sr=%s&ct=%s&mf=%s&md=%s&imei=%s&imsi=%s";
	/**
	 * WebView created only so the default user agent can be read.
	 */
	private WebView webView;
	static {
		// Runs once when the class loads and puts entry 10056 into the factory's loaded map.
		L.v("WeiQian API Loaded", "Version:" + versionCode);
		AdsMogoAdapterFactory.getLoadedMap().put(
				10056, true);
	}

	/**
	 * URL-encodes the text as UTF-8; if that charset is reported unsupported, the input is
	 * returned unencoded.
	 */
	static  String encodeInfo(String str) {
		try {
			return URLEncoder.encode(str, "utf-8");
		} catch (UnsupportedEncodingException e) {

		}
		return str;

	}

	/**
	 * Escapes text that goes into the generated markup. A null input stays null, and String.format
	 * then prints it as "null".
	 */
	private static String escapeHtml(String str) {
		return str == null ? null : TextUtils.htmlEncode(str);
	}

	/**
	 * Relies on webView being set first, which getUserAgent does; a null context gives an empty
	 * string.
	 */
	private String getUA(Context context) {
		if (context == null)
			return "";
		WebSettings settings = webView.getSettings();
		return settings.getUserAgentString();

	}

	/**
	 * handle calls this before scheduling the request, so UA is ready when the query string is
	 * built.
	 */
	private void getUserAgent(Context context) {
		webView = new WebView(context);
		UA = getUA(context);
		UA = encodeInfo(UA);
		
	}

	public WeiQianAPIAdapter(AdsMogoLayout adsMogoLayout,
			Ration ration) {
		super(adsMogoLayout, ration);
		L.v("AdsMOGO SDK", "WeiQianAPIAdapter start");
	}

	@Override
	public void handle() {
		// If the layout or its activity is gone, nothing is scheduled and no result is sent.
		AdsMogoLayout adMogoLayout = adMogoLayoutReference.get();
		if (adMogoLayout != null) {
			Activity activity = adMogoLayout.activityReference.get();
			if (activity != null) {
				getUserAgent(activity);
				density = AdsMogoScreenCalc.getDensity(activity);
				// Converts the banner size from dp to pixels using the activity's density.
				px48 = AdsMogoScreenCalc.convertToScreenPixels(48, density);
				px320 = AdsMogoScreenCalc.convertToScreenPixels(320, density);
				extra = adMogoLayout.configCenter.adsMogoConfigDataList
						.getCurConfigData().getExtra();
				adMogoLayout.scheduler.schedule(new RequestWeiQianRunnable(
						this, getRation()), 0, TimeUnit.SECONDS);
			}
		}
	}

	
	/**
	 * Reports only when the activity exists, is not finishing and a listener is still attached.
	 * The listener is then set to null, so any later call does nothing.
	 */
	final void sendResult(boolean isRequestSuccess, ViewGroup subView) {
		AdsMogoLayout adsMogoLayout = adMogoLayoutReference.get();
		if (adsMogoLayout != null) {
			Activity activity = adsMogoLayout.activityReference.get();
			if(activity != null&& !(activity.isFinishing()) && this.adsMogoCoreListener != null){
				if (!isRequestSuccess) {
					this.adsMogoCoreListener.requestAdFail(subView);
				} else {
					// A success reports the banner size in pixels; for example, a px320 of 640.0
					// becomes width 640.
					int width = (int) px320;
					int height = (int) px48;
					this.adsMogoCoreListener.requestAdSuccess(subView, 56, width, height);
				}
				this.adsMogoCoreListener = null;
			}
		}
	}

	
	
	@Override
	public void clearCache() {
		// Clears the banner's content and drops the reference; the next display creates a new
		// WebView.
		if (bannerView != null) {
			bannerView.clearView();
			bannerView = null;
		}
	}

	@Override
	public void finish() {

	}

	@Override
	public Ration click() {
		return getRation();
	}



	// A parse error after the first fields still yields the partly filled ad.
	final WeiQian parseWeiQianJson(JSONObject jsonObject) {
		WeiQian weiqian = new WeiQian();
		try {
			// Only the first element of ads is used, and an empty array gives null.
			JSONArray ads = jsonObject.getJSONArray("ads");
			if (ads.length() > 0) {
				JSONObject ad = ads.getJSONObject(0);
				String type = ad.getString("type");
				weiqian.setType(type);
				// Text ads need headline and body, and html ads are rejected with null. Any other
				// type goes straight on to the shared fields.
				if ("text".equals(type)) {
					weiqian.setHeadline(ad.getString("headline"));
					weiqian.setBody(ad.getString("body"));

				} else if ("html".equals(type)) {
					return null;
				}
				String clickurl = "";
				// clickUrl is optional: if the field is missing, the click URL stays unset and the
				// parse does not fail.
				try {
					clickurl = ad.getString("clickUrl");
				} catch (Exception e) {
				}
				if (clickurl != null && !clickurl.equals("")) {
					weiqian.setClickUrl(clickurl);
				}
				// For text and image ads url is the image address; for other types display loads
				// it as a page.
				weiqian.setUrl(ad.getString("url"));

				JSONArray beacons = ad.getJSONArray("beacons");
				int len = beacons.length();
				// Only view and click beacons are kept, and if several share a type the last one
				// wins.
				for (int i = 0; i < len; i++) {
					JSONObject beacon = beacons.getJSONObject(i);
					String stype = beacon.getString("type");
					if (stype.equals("view")) {
						weiqian.setBeaconsViewUrl(beacon.getString("url"));
					} else if (stype.equals("click")) {
						weiqian.setBeaconsClickUrl(beacon
								.getString("url"));
					}
				}

			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return weiqian;
	}

	public void displayWeiQianAD() {
		final AdsMogoLayout adsMogoLayout = adMogoLayoutReference.get();

		if (adsMogoLayout == null) {
			return;
		}
		final Activity activity = adsMogoLayout.activityReference
				.get();

		if (activity == null) {
			return;
		}

		// A fresh WebView with JavaScript enabled is created before the ad is checked, so
		// bannerView is replaced even when the ad then fails.
		bannerView = new WebView(activity);
		bannerView.getSettings().setJavaScriptEnabled(true);
		bannerView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		bannerView.setHorizontalScrollBarEnabled(false);
		bannerView.setVerticalScrollBarEnabled(false);
		// A null ad or an empty type fails without loading anything.
		if (weiqian == null) {
			sendResult(false, null);
			return;
		}
		String type = weiqian.getType();
		if (type == null || type.equals("")) {
			sendResult(false, null);
			return;
		}
		if (type.equals("text")) {
			// For text ads, shows the url image on the left with headline and body beside it. All
			// three are escaped so markup characters in the ad show as plain text.
			String html = String
					.format("<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' />"
							+ "<style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>"
							+ "<div style='width:320dpx;height:48dpx; '>"
							+ "<img style='width:42dpx;height:42dpx;float:left;padding:3px;' src='%s'>"
							+ "<div style='height:50dpx;' >"
							+ "<p>%s</p>"
							+ "<p>%s</p>" + "</div>" + "</div>",
							escapeHtml(weiqian.getUrl()),
							escapeHtml(weiqian.getHeadline()), escapeHtml(weiqian.getBody()));

			bannerView.loadDataWithBaseURL(null, html, "text/html", "UTF-8",
					null);
		} else if (type.equals("image")) {
			// For image ads, shows a single image from url at 320x50.
			String html = String
					.format("<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' />"
							+ "<style type='text/css'>*{padding:0px;margin:0px;} "
							+ "</style>"
							+ "<img width='320' height='50' src='%s'></img>",
							escapeHtml(weiqian.getUrl()));
			bannerView.loadDataWithBaseURL(null, html, "text/html", "UTF-8",
					null);
		} else {
			// Any other type loads url directly as a page.
			bannerView.loadUrl(weiqian.getUrl());
		}
		bannerView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// This client's page-finished callback reports success, so a success is reported only
		// after a load completes.
		bannerView.setWebViewClient(new WeiQianWebViewClient(this));
		bannerView.setWebChromeClient(new MyWebChromeClient(this));
		// On touch: report the click beacon, then open the click URL by its scheme.
		bannerView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN counts as a click.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (weiqian == null) {
						return false;
					}
					String type = weiqian.getType();
					// Missing, html and audio types take no click action.
					if (type == null || type.equals("")
							|| type.equals("html") || type.equals("audio")) {
						return false;
					}
					String clickBeaconUrl = weiqian.getBeaconsClickUrl();
					if (clickBeaconUrl != null && !clickBeaconUrl.equals("")) {
						// The click beacon goes out on its own thread before the click URL is
						// checked, so it is sent even when there is no click URL.
						new WeiQianCountThread(WeiQianAPIAdapter.this, clickBeaconUrl)
								.start();
					}
					String clickUrl = weiqian.getClickUrl();
					if (clickUrl == null || clickUrl.equals(""))
						return false;
					AdsMogoLayout adsMogoLayout = adMogoLayoutReference.get();
					if (adsMogoLayout == null) {
						return false;
					}
					Uri uri = Uri.parse(clickUrl);
					Context context = adsMogoLayout.activityReference
							.get();
					if (context == null) {
						return false;
					}
					if (clickUrl.startsWith("tel:")) {
						try {
							String replaceall = clickUrl.replaceAll("/", "");
							uri = Uri.parse(replaceall);
							Intent callintent = new Intent(Intent.ACTION_DIAL,
									uri);
							callintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(callintent);
						} catch (Exception e) {
							L.e("AdsMOGO SDK", "Can't call");
						}
					} else if (clickUrl.startsWith("mailto:")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					} else if (clickUrl.startsWith("http:")) {
						try {
							Intent it = new Intent(context, AdsMogoWebView.class);
							Bundle bundle = new Bundle();
							bundle.putString("link", clickUrl);
							it.putExtras(bundle);
							context.startActivity(it);
						} catch (Exception e) {

							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							Uri content_url = Uri
									.parse(clickUrl);
							intent.setData(content_url);
							context.startActivity(intent);
						}
					} else if (clickUrl.startsWith("sms:")) {
						try {
							Intent intent = new Intent(Intent.ACTION_SENDTO,
									uri);
							context.startActivity(intent);
						} catch (Exception e) {
							L.e("AdsMOGO SDK", "Cannot send a message");
						}
					}

					// Returns false even after handling the click, so the WebView still receives
					// the touch.
					return false;
				}
				return false;

			}

		});
	}

}
