/*
 * Fetches one banner ad from a remote HTTP JSON service, downloads its logo image, shows that
 * image as a centered banner, and opens the ad's link on click. handle() schedules a
 * FetchCaseeRunnable with zero delay on the layout's scheduler. That runnable calls getCaseeAD,
 * stores the result in the static caseeAD field, and on its success path posts a
 * DisplayCaseeADRunnable to the layout's handler, which calls displayCaseeAD. Results go through
 * adsMogoCoreListener, which finish() clears so later reports are skipped. Because caseeAD is
 * static, whichever fetch wrote last decides what any instance displays or opens on click.
 */
package com.adsmogo.adapters.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adapters.AdsMogoAdapterFactory;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.adview.AdsMogoWebView;
import com.adsmogo.model.obj.CaseeAD;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoScreenCalc;
import com.adsmogo.util.L;

import java.io.InputStream;
import java.net.SocketException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CaseeSourceAdapter extends AdsMogoAdapter {
	public static final int versionCode = 100;
	/**
	 * Written by FetchCaseeRunnable and read by displayCaseeAD and click. Null means no usable ad,
	 * which includes an ad whose logo failed to load.
	 */
	static CaseeAD caseeAD = null;
	/**
	 * Stays null until displayCaseeAD succeeds, so failure reports pass null or an earlier banner.
	 */
	RelativeLayout bannerLayout;

	static {
		// Runs once when the class loads and marks this adapter as available in the factory's
		// loaded map.
		L.v("Casee API Loaded", "Version:" + versionCode);
		AdsMogoAdapterFactory.getLoadedMap().put(10025, true);
	}

	public CaseeSourceAdapter(AdsMogoLayout adMogoLayout, Ration ration) {
		super(adMogoLayout, ration);
	}
	
	/**
	 * Called on the layout's handler after a fetch. Returns silently if the layout or its activity
	 * has already been collected.
	 */
	final void displayCaseeAD() {
		L.d("AdsMOGO SDK", "will display CaseeAD");
		AdsMogoLayout adMogoLayout = adMogoLayoutReference.get();
		if(adMogoLayout == null) return;
		Activity activity = adMogoLayout.activityReference.get();
		if(activity == null) return;
		double density = AdsMogoScreenCalc.getDensity(activity);
		// The banner box is 320 by 50 before it is scaled by the screen density.
		double heightD = AdsMogoScreenCalc.convertToScreenPixels(50, density);
		double widthD=AdsMogoScreenCalc.convertToScreenPixels(320, density);
		L.d("AdsMOGO SDK", "CaseeAD type: banner");
		// An ad is shown only if its logo drawable was loaded. Otherwise the listener, if still
		// set, is told the request failed.
		if(caseeAD == null || caseeAD.getuLogoDrawable() == null) {
			if (adsMogoCoreListener != null)
				adsMogoCoreListener.requestAdFail(bannerLayout);
		} else {
			ImageView ulogoImageView = new ImageView(activity);
			ulogoImageView.setImageDrawable(caseeAD.getuLogoDrawable());
			ulogoImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The cast truncates the pixel sizes. CENTER_CROP fills this box and crops any part of
			// the logo that overflows it.
			RelativeLayout.LayoutParams params =  new RelativeLayout.LayoutParams((int)widthD, (int)heightD);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			// Each shown ad gets a new layout, which replaces the previous banner.
			bannerLayout = new RelativeLayout(activity);
			bannerLayout.addView(ulogoImageView,params);
			if (adsMogoCoreListener != null)
				adsMogoCoreListener.requestAdSuccess(bannerLayout, getRation().type,-2, -2);
		}
	}

	/**
	 * Returns null after logging any failure to open or decode the URL. The stream is closed on
	 * every path.
	 */
	private static Drawable fetchImage(String urlString) {
		Drawable drawable = null;
		InputStream is = null;
		try {
			is = (InputStream) new URL(urlString).getContent();
			drawable = Drawable.createFromStream(is, "src");
		} catch (Exception e) {
			L.w("AdsMOGO SDK", "Unable to fetchImage(): ", e);
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (Exception e) {
			}
		}
		return drawable;
	}

	/**
	 * Makes a blocking GET, so it runs on the scheduler thread. Returns null on a non-200 status,
	 * an empty or "{}" body, or any exception thrown inside the try. The client's connection
	 * manager is shut down on every path.
	 */
	static CaseeAD getCaseeAD(AdsMogoLayout activityLayout, String appid) {
		String model = "getAd";
		String url = String.format("%s?_m=%s&appid=%s&imei=%s", // 手机串码直接传不太好
				"http://wap.casee.cn/mo/Mogo.ad", model, appid,
				getImei(activityLayout.activityReference.get()));
		CaseeAD result = null;
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpGet request = new HttpGet(url);
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				String json = EntityUtils.toString(response.getEntity());
				if (json == null || json.equals("") || json.equals("{}")) {
					L.w("AdsMOGO SDK", "CaseeAD json is null");

				} else {
					result = getCaseeADByJson(json);
				}
			}
		} catch (SocketException e) {
			L.e("AdsMOGO SDK", "getCaseeAD SocketException", e);
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "getCaseeAD", e);
		} finally {
			client.getConnectionManager().shutdown();
		}
		return result;
	}

	private static CaseeAD getCaseeADByJson(String json) {
		CaseeAD result = null;
		// A body of "ad is null" means there is no ad. A missing key makes getString throw
		// JSONException, and the result stays null.
		if (!TextUtils.isEmpty(json) && !json.equals("ad is null")) {
			try {
				JSONObject adObject = new JSONObject(json);
				result = new CaseeAD(adObject.getString("adid"),
						adObject.getString("adurl"),
						adObject.getString("adname"),
						adObject.getString("url"), adObject.getString("ulogo"));
				// an ad without a loadable logo image cannot be shown
				if (result.getuLogo() == null) {
					result = null;
				} else {
					// The logo is downloaded here on the background thread, so displayCaseeAD only
					// reads the cached drawable.
					Drawable ulogoD = fetchImage(result.getuLogo());
					if (ulogoD == null) {
						result = null;
					} else {
						result.setuLogoDrawable(ulogoD);
					}
				}
			} catch (JSONException e) {
				L.e("AdsMOGO SDK", "Get CaseeAD By Json Fail", e);
			}
		}
		return result;
	}

	private static String getImei(Context ctx) {
		TelephonyManager manager = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getDeviceId();
	}

	/**
	 * Opens the ad URL in the in-app web view, passed as the "link" extra. If starting that
	 * activity throws, it falls back to an ACTION_VIEW intent for the same URL. Returns the ration
	 * when a URL exists and null otherwise.
	 */
	@Override
	public Ration click() {
		AdsMogoLayout adMogoLayout = adMogoLayoutReference.get();
		if (adMogoLayout !=null && caseeAD!=null && caseeAD.getUrl()!=null) {
			Context context = adMogoLayout.activityReference.get();
			try {
				Intent intent = new Intent(context, AdsMogoWebView.class);
				Bundle bundle = new Bundle();
				bundle.putString("link", caseeAD.getUrl());
				intent.putExtras(bundle);
				context.startActivity(intent);
			} catch (Exception e) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(caseeAD.getUrl()));
				context.startActivity(intent);
			}
			return getRation();
		} else {
			L.d("AdsMOGO SDK", "adMogoLayout or caseeAD or caseeAD lost");
			return null;
		}
	}

	@Override
	public void finish() {
		// Once this is null, pending fetch and display tasks skip their listener reports.
		adsMogoCoreListener = null;
	}

	@Override
	public void handle() {
		AdsMogoLayout adsMogoLayout = adMogoLayoutReference.get();
		if(adsMogoLayout != null) {
			// With zero delay, the fetch runs as soon as the scheduler picks it up, off the
			// caller's thread.
			adsMogoLayout.scheduler.schedule(new FetchCaseeRunnable(getRation(),this), 0, TimeUnit.SECONDS);
		}
	}

}
