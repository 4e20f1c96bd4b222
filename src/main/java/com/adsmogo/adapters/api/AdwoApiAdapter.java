/*
 * An ad adapter that fetches one ad over HTTP, shows it in a WebView and carries out its click
 * actions. handle() works out the 320x50 banner size in pixels and reads a user agent, then
 * schedules a RequestAdwoRunnable. requestAdwo() posts device details as a form, parses the JSON
 * reply into the adwo field and, on success, posts a DisplayAdwoRunnable to the layout handler.
 * AdwoWebViewClient then reports success once the page loads. The static adID, imCount and
 * clickCount carry the last ad's id and its impression and click flags into the next request,
 * which clears them.
 */
package com.adsmogo.adapters.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adapters.AdsMogoAdapterFactory;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.adview.AdsMogoWebView;
import com.adsmogo.controller.service.UpdateService;
import com.adsmogo.model.obj.Adwo;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoScreenCalc;
import com.adsmogo.util.GetUserInfo;
import com.adsmogo.util.L;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdwoApiAdapter extends AdsMogoAdapter {

	static {
		L.v("Adwo API Loaded", "Version:100"); // Mark version and loading status
		AdsMogoAdapterFactory.getLoadedMap().put(10033, true);
	}

	private final String apiUrl = "http://a-ad.adwo.com:18080/adserver";//api接口地址
	/**
	 * Used as both the connect and socket timeout, for the ad request and for every beacon GET.
	 */
	private final int TIMEOUT_TIME = 30000;//30秒超时
	private String ua;
	/**
	 * Set in handle() from the weak reference, and null-checked by every reader, because the
	 * layout or its activity can be gone by then.
	 */
	AdsMogoLayout adsMogoLayout;
	/**
	 * The parsed ad. It stays null until a parse succeeds and is set back to null when one fails.
	 * DisplayAdwoRunnable, the web view client and the click handler all read it.
	 */
	Adwo adwo;
	WebView bannerView;
	/**
	 * Only used to read the default user agent; finish() drops it.
	 */
	private WebView webView;
	/**
	 * Computed in handle() and passed to requestAdSuccess in sendResult.
	 */
	private int px50;
	private int px320;
	private double density;
	public final static int versionCode = 100;
	/**
	 * Static, so these values outlive the adapter and reach the next request's "ads" parameter.
	 */
	public static String adID = "";
	public static String imCount = "";
	public static String clickCount = "";

	public AdwoApiAdapter(AdsMogoLayout adMogoLayout, Ration ration) {
		super(adMogoLayout, ration);

		L.i("AdsMOGO SDK", "Create AdwoApiAdapter");
	}

	/**
	 * Runs on each ACTION_DOWN on the banner. It fetches the charge URL, picks an intent from
	 * actiontype, then fires click beacons on a new thread.
	 */
	final void adwoOnClick() {
		if (adsMogoLayout == null) {
			L.e("AdsMOGO SDK", "adwo click adsmogolayot is null");
			return;
		}

		Activity activity = adsMogoLayout.activityReference.get();
		if (activity == null) {
			L.e("AdsMOGO SDK", "adwo click activity is null");
			return;
		}

		if (adwo == null) {
			L.e("AdsMOGO SDK", "adwo click adwo is null");
			return;
		}

		// loadUrl does this GET on the calling thread, so it finishes before any intent is
		// started.
		String chargeurl = adwo.getChargeurl();// 计费链接
		if (!TextUtils.isEmpty(chargeurl)) {
			loadUrl(chargeurl);
		}

		String actiontype = adwo.getActiontype();
		if (TextUtils.isEmpty(actiontype)) {
			L.e("AdsMOGO SDK", "adwo click actiontype is null");
			return;
		}

		String adclickinfo = adwo.getAdclickinfo();
		// Set whenever actiontype is present, even if adclickinfo is empty, so the next request
		// reports the click.
		clickCount = "1";
		if (!TextUtils.isEmpty(adclickinfo)) {
			// The in-app web activity gets the link under "link". If starting it throws, the
			// system ACTION_VIEW handler opens the URL instead.
			if (actiontype.equals("1")) {// 如果actiontype=1，则打开指定URL的外链的网页
				try {
					Intent intent = new Intent(activity,
							AdsMogoWebView.class);
					Bundle bundle = new Bundle();
					bundle.putString("link", adclickinfo);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				} catch (Exception e) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(adclickinfo));
					activity.startActivity(intent);
				}
			} else if (actiontype.equals("3")) {// actiontype=3：以.apk结尾的链接直接下载，否则打开网页
				// The suffix check ignores case, so "Game.APK" goes to UpdateService for download.
				// Any other link opens like actiontype 1.
				if (adclickinfo.toLowerCase().endsWith(".apk")) {
					try {
						Intent service = new Intent(activity,
								UpdateService.class);
						service.putExtra("mogo_title", "APK");
						service.putExtra("mogo_link", adclickinfo);
						activity.startService(service);
					} catch (Exception e2) {// 当发生异常时，通过webview；再去连接
						try {
							Intent intent = new Intent(activity,
									AdsMogoWebView.class);
							Bundle bundle = new Bundle();
							bundle.putString("link", adclickinfo);
							intent.putExtras(bundle);
							activity.startActivity(intent);
						} catch (Exception e) {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(adclickinfo));
							activity.startActivity(intent);
						}
					}
				} else {
					try {
						Intent intent = new Intent(activity,
								AdsMogoWebView.class);
						Bundle bundle = new Bundle();
						bundle.putString("link", adclickinfo);
						intent.putExtras(bundle);
						activity.startActivity(intent);
					} catch (Exception e) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(adclickinfo));
						activity.startActivity(intent);
					}
				}
			} else if (actiontype.equals("8") || actiontype.equals("9")
					|| actiontype.equals("10") || actiontype.equals("12")
					|| actiontype.equals("13")) {
				if (actiontype.equals("8")) {
					try {
						// ACTION_DIAL only fills in the dialer with "tel:" plus the number; the
						// user still has to place the call.
						Intent dialintent = new Intent(Intent.ACTION_DIAL, Uri
								.parse("tel:" + adclickinfo));
						dialintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(dialintent);
					} catch (Exception e) {
						L.e("AdsMOGO SDK", "Can't call");
					}
				} else if (actiontype.equals("9")) {// 地图
					// The "[|]" pattern splits on a literal pipe. For example, "39.9;116.4|Shop"
					// gives "geo:39.9,116.4". With fewer than two coordinates the method returns,
					// and this return also skips the click beacons.
					String[] mapParts = adclickinfo.split("[|]");
					if (mapParts == null || mapParts.length <= 0) {
						return;
					}
					String[] coordinates = mapParts[0].split(";");
					if (coordinates == null || coordinates.length < 2) {
						return;
					}
					String geoUri = "geo:" + coordinates[0] + "," + coordinates[1];
					try {
						Uri uri = Uri.parse(geoUri);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						activity.startActivity(it);
					} catch (Exception e) {
						L.e("AdsMOGO SDK", "Can't open map");
					}
				} else if (actiontype.equals("10")) {
					try {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_WEB_SEARCH);
						intent.putExtra("query", adclickinfo);
						activity.startActivity(intent);
					} catch (Exception e) {
						L.e("AdsMOGO SDK", "Can't search");
					}
				} else if (actiontype.equals("12")) {
					try {
						// Expects "number|body". With fewer than two parts nothing is started.
						String[] smsdata = adclickinfo.split("[|]");
						if (smsdata.length >= 2) {
							Intent smsIntent = new Intent(Intent.ACTION_SENDTO,
									Uri.parse("smsto:" + smsdata[0]));
							smsIntent.putExtra("sms_body", smsdata[1]);
							activity.startActivity(smsIntent);
						}
					} catch (Exception e) {
						L.e("AdsMOGO SDK", "Cannot send a message");
					}
				} else if (actiontype.equals("13")) {
					// Expects "address|subject|body": part 1 becomes the subject and part 2 the
					// text. With fewer than three parts the method returns before the beacons.
					String[] emaildata = adclickinfo.split("[|]");
					if (emaildata.length < 3) {
						return;
					}
					try {
						Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
						emailIntent.setData(Uri.parse("mailto:" + emaildata[0]));
						emailIntent.putExtra(Intent.EXTRA_TEXT, emaildata[2]);
						emailIntent.putExtra(Intent.EXTRA_SUBJECT, emaildata[1]);
						activity.startActivity(emailIntent);
					} catch (Exception e) {
						L.e("AdsMOGO SDK", "Can't send email");
					}
				}
				// actiontype=14是通过第三方播放器进行视频播放，actiontype=15是通过第三方播放器进行音频播放
			} else if (actiontype.equals("14")) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(adclickinfo));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// setDataAndType replaces the data set in the constructor and adds the MIME
					// type, so video players can match the intent.
					intent.setDataAndType(Uri.parse(adclickinfo), "video/*");
					activity.startActivity(intent);
				} catch (Exception e) {
					L.w("AdsMOGO SDK", "onclick open activity err:" + e);
				}
			} else if (actiontype.equals("15")) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(adclickinfo));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.parse(adclickinfo), "audio/*");
					activity.startActivity(intent);
				} catch (Exception e) {
					L.w("AdsMOGO SDK", "onclick open activity err:" + e);
				}
			}
		}

		// 开启线程记录点击

		final String[] beaconurl = adwo.getBeaconurl();
		// The length is taken before the thread starts. A null array sends nothing, and empty
		// entries are skipped.
		final int length = beaconurl == null ? 0 : beaconurl.length;
		new Thread() {
			public void run() {
				for (int i = 0; i < length; i++) {
					if (!TextUtils.isEmpty(beaconurl[i])) {
						loadUrl(beaconurl[i]);
					}
				}
			}
		}.start();
	}

	/**
	 * Every key is read with getString or getJSONArray, so any missing key throws. The catch then
	 * sets adwo to null, and requestAdwo treats that as a failed request. Each beacon entry must
	 * be an object with a "url" string.
	 */
	private void analysisAdsJson(JSONObject response) {
		try {
			adwo = new Adwo();
			adwo.setActiontype(response.getString("actiontype"));
			adwo.setAdclickinfo(response.getString("adclickinfo"));
			adwo.setAdid(response.getString("adid"));
			adwo.setAdtype(response.getString("adtype"));
			adwo.setAdurl(response.getString("adurl"));
			adwo.setChargeurl(response.getString("chargeurl"));
			// showbeaconurl
			JSONArray showbeaconurlArray = response
					.getJSONArray("showbeaconurl");
			int showbeaconLength = showbeaconurlArray.length();
			String[] showbeaconurl = new String[showbeaconLength];
			for (int i = 0; i < showbeaconLength; i++) {
				JSONObject jsonObject = showbeaconurlArray.getJSONObject(i);
				showbeaconurl[i] = jsonObject.getString("url");
			}
			adwo.setShowbeaconurl(showbeaconurl);
			// beaconurl
			JSONArray beaconurlArray = response.getJSONArray("beaconurl");
			int beaconurlLength = beaconurlArray.length();
			String[] beaconurl = new String[beaconurlLength];
			for (int i = 0; i < beaconurlLength; i++) {
				JSONObject jsonObject = beaconurlArray.getJSONObject(i);
				beaconurl[i] = jsonObject.getString("url");
			}
			adwo.setBeaconurl(beaconurl);

		} catch (Exception e) {
			L.e("AdsMOGO SDK", "adwo analysisAdsJson err :" + e);
			adwo = null;
		}
	}

	/**
	 * Only resultcode "1" goes on to parsing. Every other path reports failure here. When
	 * requestAdwo then sees a null adwo and reports failure again, that second call does nothing,
	 * because sendResult has already cleared the listener.
	 */
	private void analysisJson(String json) {
		if (TextUtils.isEmpty(json)) {
			L.w("AdsMOGO SDK", "adwo request Fail at json is null");
			sendResult(false, null);
		} else {
			try {
				JSONObject jsonObject = new JSONObject(json);
				String resultCode = jsonObject.getString("resultcode");
				if (resultCode.equals("1")) {
					analysisAdsJson(jsonObject.getJSONObject("ad"));
				} else {
					L.e("AdsMOGO SDK", "adwo fail at:" + resultCode);
					sendResult(false, null);
				}

			} catch (JSONException e) {
				L.w("AdsMOGO SDK", "adwo analysis json Fail :" + e);
				sendResult(false, null);
			}
		}

	}

	/**
	 * Returns the input unchanged if the encoding is refused; UTF-8 is always supported in Java.
	 */
	private static String encodeInfo(String str) {
		try {
			str = URLEncoder.encode(str, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return str;
	}

	/**
	 * Returns null when the layout or its activity is gone. Otherwise it builds the form fields
	 * for the ad request from device, network, locale and screen data.
	 */
	private ArrayList getHttpParams(String key) {
		if (adsMogoLayout == null) {
			return null;
		}
		Activity activity = adsMogoLayout.activityReference.get();
		if (activity == null) {
			return null;
		}
		ArrayList<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
		String aid = "";
		String muip = GetUserInfo.getIpAddress();// 本地IP
		String s = String.valueOf(AdsMogoScreenCalc.getDensity(activity));// 密度
		String manu = encodeInfo(android.os.Build.MANUFACTURER);// 手机厂商，urlencode
		String muid;// 设备IMEI
		String sd;// sd 表示 sd 卡存在时的 外部存储空间是否可用 可用：1 不可用：0
		String loc = "";// 精确位置
		String net;// 网络类型为"2"时为1，否则为0
		String osv;// 手機系統版本號(如:2.3)
		String mcc_mnc;
		String langue;
		String os = encodeInfo("android");

		muid = GetUserInfo.getImei(activity);
		aid = GetUserInfo.getAndroidId(activity);
		sd = GetUserInfo.IsCanUseSdCard() ? "1" : "0";
		langue = GetUserInfo.getLanguageCountry();
		// "1" only when GetUserInfo reports network type "2", and "0" in every other case.
		net = GetUserInfo.getNetworkType(activity).equals("2") ? "1" : "0";
		osv = Build.VERSION.RELEASE;
		mcc_mnc = GetUserInfo.getMccInfo(activity) + "_"
				+ GetUserInfo.getMncInfo(activity);
		int[] sizes = AdsMogoScreenCalc.getWidthAndHeight(activity);
		String w;
		String h;

		if (adsMogoLayout != null) {
			loc = adsMogoLayout.configCenter.getLatitudeAndlongitude();

		}
		nvps.add(new BasicNameValuePair("pid", key));
		nvps.add(new BasicNameValuePair("pit", "6"));
		nvps.add(new BasicNameValuePair("muip", muip));
		nvps.add(new BasicNameValuePair("muid", muid));
		nvps.add(new BasicNameValuePair("aid", aid));
		nvps.add(new BasicNameValuePair("s", s));
		nvps.add(new BasicNameValuePair("ua", ua));
		nvps.add(new BasicNameValuePair("sd", sd));

		nvps.add(new BasicNameValuePair("net", net));
		nvps.add(new BasicNameValuePair("osv", osv));
		nvps.add(new BasicNameValuePair("manu", manu));
		nvps.add(new BasicNameValuePair("bn", encodeInfo(android.os.Build.MODEL)));
		nvps.add(new BasicNameValuePair("mcc_mnc", mcc_mnc));

		// For example, after an ad with id "abc" was shown and clicked, this is "abc|1|1". With
		// nothing recorded it is "||".
		String ads = adID + "|" + imCount + "|" + clickCount;
		nvps.add(new BasicNameValuePair("ads", ads));

		// Cleared at once, so each impression and click is reported in one request only.
		adID = "";
		imCount = "";
		clickCount = "";

		nvps.add(new BasicNameValuePair("l", langue));

		nvps.add(new BasicNameValuePair("loc", loc));
		nvps.add(new BasicNameValuePair("os", os));

		// Width and height are sent only when the helper returns at least two values.
		if (sizes.length > 1) {
			w = String.valueOf(sizes[0]);
			h = String.valueOf(sizes[1]);
			nvps.add(new BasicNameValuePair("w", w));
			nvps.add(new BasicNameValuePair("h", h));
		}
		return nvps;
	}

	/**
	 * Returns the URL-encoded default user agent of a new WebView, or "" when the context is null.
	 * The WebView is kept in webView.
	 */
	private String getUA(Context context) {
		String result = "";
		if (context == null) {
			return result;
		}
		webView = new WebView(context);
		result = webView.getSettings().getUserAgentString();
		result = encodeInfo(result);
		return result;
	}

	/**
	 * Runs on the layout scheduler through RequestAdwoRunnable and blocks until the POST finishes
	 * or times out. Only status 200 with a parsed ad leads to display. Every other outcome reports
	 * failure.
	 */
	final void requestAdwo(String pid) {
		// 创建http client
		// 设置链接超时和 Socket 超时
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_TIME);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_TIME);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		if (TextUtils.isEmpty(apiUrl)) {
			L.w("AdsMOGO SDK", "adwo request Fail at URl err:http://www.admarket.mobi/ftad/apiadreq");
			sendResult(false, null);
			return;
		}
		HttpPost httpPost = new HttpPost(apiUrl);

		// A null list from getHttpParams makes building the entity fail inside the try, so it ends
		// in the catch and reports failure.
		ArrayList httpParam = getHttpParams(pid);
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(httpParam, "UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == 200) {
				String json = EntityUtils.toString(response.getEntity());
				analysisJson(json);

				if (adwo == null) {
					L.e("AdsMOGO SDK", "adwo fail at adwo is null");
					sendResult(false, null);
					return;
				} else {
					// 成功获取到数据
					if (adsMogoLayout != null)
						adsMogoLayout.handler
								.post(new DisplayAdwoRunnable(this));
				}
			} else {
				L.w(
						"AdsMOGO SDK",
						"adwo request Fail at StatusCode:"
								+ response.getStatusLine().getStatusCode());
				sendResult(false, null);
				return;
			}
		} catch (Exception e) {
			L.w("AdsMOGO SDK", "adwo request Fail :" + e);
			sendResult(false, null);
			return;
		} finally {
			// Runs on every path, including the early returns inside the try, so each request's
			// client is shut down.
			httpClient.getConnectionManager().shutdown();
		}

	}

	/**
	 * Reports at most once per listener, because the listener is set to null at the end. It
	 * returns without reporting when the layout or activity is gone or finishing, or when the
	 * listener has already been cleared.
	 */
	final void sendResult(boolean success, ViewGroup adView) {
		AdsMogoLayout adMogoLayout = adMogoLayoutReference.get();
		if (adMogoLayout == null) {
			return;
		}

		Activity activity = adMogoLayout.activityReference.get();
		if (activity == null || activity.isFinishing()) {
			return;
		}

		if (adsMogoCoreListener == null) {
			return;
		}

		if (!success) {
			adsMogoCoreListener.requestAdFail(adView);
		} else {
			// Records the shown ad's id and an impression, which the next getHttpParams sends and
			// then clears.
			if (adwo != null) {
				adID = adwo.getAdid();
				imCount = "1";
			}

			adsMogoCoreListener.requestAdSuccess(adView, 33,
					px320, px50);
		}

		adsMogoCoreListener = null;
	}

	@Override
	public void clearCache() {
		if (bannerView != null) {
			// clearView blanks the banner before the reference is dropped.
			bannerView.clearView();
			bannerView = null;
		}
	}

	@Override
	public Ration click() {
		return getRation();
	}

	@Override
	public void finish() {
		if (webView != null) {
			webView = null;
		}
	}

	@Override
	public void handle() {
		// Quits without scheduling anything when the layout, its config centre or the activity is
		// missing, so no result is reported in that case.
		adsMogoLayout = adMogoLayoutReference.get();
		if (null == adsMogoLayout || null == adsMogoLayout.configCenter) {
			return;
		}
		Activity activity = adsMogoLayout.activityReference.get();
		if (null == activity) {
			return;
		}
		density = AdsMogoScreenCalc.getDensity(activity);
		px50 = AdsMogoScreenCalc.convertToScreenPixels(50, density);
		px320 = AdsMogoScreenCalc.convertToScreenPixels(320, density);
		ua = getUA(activity);
		// A zero delay runs the request at once, but on the scheduler's thread instead of the
		// caller's.
		adsMogoLayout.scheduler.schedule(new RequestAdwoRunnable(this,
				getRation()), 0, TimeUnit.SECONDS);
	}

	/**
	 * Fires a GET and ignores the response. Any error, including a null link, is only logged.
	 */
	public void loadUrl(String link) {

		try {
			// HttpGet parses the string as a URI, which does not allow raw "|" or spaces. For
			// example, "a b|c" becomes "a+b%7Cc".
			link = link.replace("|", "%7C");
			link = link.replace(" ", "+");

			HttpParams httpParams = new BasicHttpParams();

			HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_TIME);
			HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_TIME);
			HttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpGet httpGet = new HttpGet(link);
			httpClient.execute(httpGet);
			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "adwo load URL err:" + e);
		}
	}

}
