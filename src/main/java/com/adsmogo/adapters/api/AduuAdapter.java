/*
 * Fetches one ad from an HTTP ad service, renders it as a small HTML banner in a WebView and
 * reports the outcome to the layout's core listener. handle() caches the layout and pixel sizes
 * and schedules RequestAduuRunnable, which sets aduuKey and then calls requestAduu on the
 * scheduler. requestAduu posts app and device fields, parses the reply into the shared aduu field
 * and passes the built HTML to the layout's handler. aduu, aduuKey and adsMogoLayout are shared
 * with AduuWebViewClient and the runnables, so handle() must run before the request helpers. Once
 * finish() clears aduu, page loads no longer report.
 */
package com.adsmogo.adapters.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adapters.AdsMogoAdapterFactory;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Aduu;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoScreenCalc;
import com.adsmogo.util.AdsMogoUtilTool;
import com.adsmogo.util.GetUserInfo;
import com.adsmogo.util.L;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AduuAdapter extends AdsMogoAdapter {
	
	public static final int versionCode = 100;
	private double density;
	private WebView bannerView = null;
	private int px50;
	private int px320;
	/**
	 * Ad parsed from the latest reply. The rejection paths in analysisJson set it to null, and
	 * AduuWebViewClient reads it on taps and page loads.
	 */
	Aduu aduu;
	/**
	 * Set by RequestAduuRunnable to {appid, appsecret} from the ration key. Both param builders
	 * require at least two entries but send only the first.
	 */
	public String[] aduuKey;	
	/**
	 * Cached from adMogoLayoutReference in handle(). It stays null until then, which makes both
	 * param builders return null.
	 */
	AdsMogoLayout adsMogoLayout;
	
	
	private String REURL = "http://api.adcome.cn/v1/adlist";	
	String EVTURL = "http://api.adcome.cn/v1/evt";

	/**
	 * Milliseconds, used for both the connect and read timeouts here and in SendAduuCountRunnable.
	 */
	final int TIMEOUT_TIME = 30000;

	static {
		// Runs once when the class loads: logs the version and sets key 10060 to true in the
		// factory's loaded map.
		L.v("Aduu API Loaded", "Version:"+versionCode);
		AdsMogoAdapterFactory.getLoadedMap().put(10060, true);
	}

	public AduuAdapter(AdsMogoLayout adsMogoLayout, Ration ration) {
		super(adsMogoLayout, ration);
	}

	/**
	 * Fills aduu from the reply, keeping only the first entry of "ads". Each rejection path in the
	 * else branch, and the catch, sets aduu to null, which is how requestAduu detects failure. A
	 * missing required key throws inside getString and lands in the catch.
	 */
	private void analysisJson(String rel){

		try {
			JSONObject json = new JSONObject(rel);
			JSONArray jsonarray;

			// A non-null "result" field marks an error reply; only its "msg" is logged.
			if (!json.isNull("result")) {
				L.e("AdsMOGO SDK","result is :"+json.getString("msg"));
			}
			else{
				aduu = new Aduu();
				aduu.setReqid(json.getString("reqid"));
				jsonarray = json.getJSONArray("ads");

				if (jsonarray.length()>0) {
					json = jsonarray.getJSONObject(0);
					String showtype = json.getString("showtype");
					aduu.setShowtype(showtype);
					aduu.setAdid(json.getString("adid"));
					aduu.setFeecode(json.getString("feecode"));
					aduu.setFeetype(json.getString("feetype"));

					// Click type "5" is rejected before any display fields are read.
					if (json.getString("clicktype").equals("5")) {
						L.e("AdsMOGO SDK","return Ads is not support");
						aduu = null;
						return;
					}
					else{
						aduu.setClicktype(json.getString("clicktype"));
						aduu.setClickcontent(json.getString("clickcontent"));
					}

					// The required fields depend on showtype: "1" needs text, subtext, icon and
					// bg; "2" and "3" need pic; "4" needs text and subtext; any other value is
					// rejected.
					if("1".equals(showtype))
					{
						aduu.setText(json.getString("text"));
						aduu.setSubtext(json.getString("subtext"));
						aduu.setIcon(json.getString("icon"));
						aduu.setBg(json.getString("bg"));
					}
					else if ("2".equals(showtype)) {
						aduu.setPic(json.getString("pic"));
					}
					else if ("3".equals(showtype)) {
						aduu.setPic(json.getString("pic"));
					}	
					//只有文字
					else if ("4".equals(showtype)) {
						aduu.setText(json.getString("text"));
						aduu.setSubtext(json.getString("subtext"));	
					}//不支持显示
					else if ("5".equals(showtype)) {
						L.e("AdsMOGO SDK","return ads is not support");
						aduu = null;
						return;
					}
					else
					{
						L.e("AdsMOGO SDK","return ads  not support");
						aduu = null;
						return;
					}
				}else{
					L.e("AdsMOGO SDK","return ads is 0");
					aduu = null;
					return;
				}
			}
		} catch (Exception e) {
			L.e("AdsMOGO SDK","analysisJson err:"+e);
			aduu = null;
			return;
		}
	}

	/**
	 * Builds the form for an event report: a timestamped token, the device uuid, the current
	 * aduu's request id and ad id, and the given event type. Returns null if the key, layout or
	 * activity is missing.
	 */
	final ArrayList getEvtHttpParams(String evtType){

		if(aduuKey.length < 2){
			return null;
		}
		if(adsMogoLayout ==null){
			return null;
		}
		Context context = adsMogoLayout.activityReference.get();
		if(context ==null){
			return null;
		}
		String evttime = System.currentTimeMillis()+"";		
		// The same evttime string goes into both the encrypted token and the evttime field, so
		// each report's token changes with its timestamp.
		String toEncrypt = "mogo_ban_androidSOURCE_SECRET_PLACEHOLDER" + evttime;
		String token = AdsMogoUtilTool.encrypt(toEncrypt);

		// Colons are stripped and "00" is appended, so a device id "AA:BB" becomes "AABB00". The
		// ad request builds uuid the same way.
		String uuid = GetUserInfo.getDeviceID(context).replace(":", "") + "00";	
		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("sourceid", "mogo_ban_android"));
		nameValuePairs.add(new BasicNameValuePair("token", token));
		nameValuePairs.add(new BasicNameValuePair("uuid", uuid));
		nameValuePairs.add(new BasicNameValuePair("evttime", evttime));

		nameValuePairs.add(new BasicNameValuePair("reqid", aduu.getReqid()));
		nameValuePairs.add(new BasicNameValuePair("evttype", evtType));
		nameValuePairs.add(new BasicNameValuePair("nettype", GetUserInfo.getAduuNetworkType(context)));		
		nameValuePairs.add(new BasicNameValuePair("appid", aduuKey[0]));
		nameValuePairs.add(new BasicNameValuePair("adid", aduu.getAdid()));
		return nameValuePairs;
	}

	/**
	 * Builds the ad request form with device, network and screen fields and asks for one ad
	 * ("count" 1). Returns null under the same conditions as getEvtHttpParams.
	 */
	private ArrayList getReHttpParams() {

		if(aduuKey.length < 2){
			return null;
		}
		if(adsMogoLayout ==null){
			return null;
		}
		Context context = adsMogoLayout.activityReference.get();
		if(context ==null){
			return null;
		}
		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		//获取当前时间
		String timestamp = System.currentTimeMillis()+"";
		// Unlike the event token, this one also appends the IMEI after the timestamp.
		String toEncrypt = "mogo_ban_androidSOURCE_SECRET_PLACEHOLDER" + timestamp + GetUserInfo.getImei(context);
		String token = AdsMogoUtilTool.encrypt(toEncrypt);
		String uuid = GetUserInfo.getDeviceID(context).replace(":", "") + "00";
		String imei = GetUserInfo.getImei(context);
		String imsi = GetUserInfo.getImsi(context);

		// This is the fallback when the size is unknown. Otherwise the second array element comes
		// first, so {480, 800} gives "800S480".
		String screen = "0S0";
		int[] widthAndHeight = AdsMogoScreenCalc.getWidthAndHeight(context);
		if(widthAndHeight != null && widthAndHeight.length>=2){
			screen = widthAndHeight[1]+"S"+widthAndHeight[0];
		}

		nameValuePairs.add(new BasicNameValuePair("sourceid", "mogo_ban_android"));
		nameValuePairs.add(new BasicNameValuePair("token", token));
		nameValuePairs.add(new BasicNameValuePair("uuid", uuid));
		nameValuePairs.add(new BasicNameValuePair("timestamp", timestamp));
		nameValuePairs.add(new BasicNameValuePair("count", "1"));	
		nameValuePairs.add(new BasicNameValuePair("adpos", "adsmogo"));		

		nameValuePairs.add(new BasicNameValuePair("imei", imei));
		nameValuePairs.add(new BasicNameValuePair("imsi", imsi));
		nameValuePairs.add(new BasicNameValuePair("brand", Build.MODEL));
		nameValuePairs.add(new BasicNameValuePair("platform", "android-"+Build.VERSION.RELEASE));

		nameValuePairs.add(new BasicNameValuePair("nettype", GetUserInfo.getAduuNetworkType(context)));
		nameValuePairs.add(new BasicNameValuePair("macaddr", GetUserInfo.getIDByMAC(context).replace(":", "")));
		nameValuePairs.add(new BasicNameValuePair("screen", screen));		
		nameValuePairs.add(new BasicNameValuePair("appid", aduuKey[0]));
		return nameValuePairs;
	}

	/**
	 * Runs on the scheduler: posts the request and parses the reply through analysisJson. On
	 * success it hands the HTML to the layout's handler, and every failure path calls
	 * sendResult(false, null). The client is created per call and shut down in finally.
	 */
	final void requestAduu() {
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_TIME);
		HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_TIME);
		HttpClient client = new DefaultHttpClient(httpParameters);	
		if(TextUtils.isEmpty(REURL)){
			L.w("AdsMOGO SDK","aduu request Fail at URl err:"+REURL);
			sendResult(false, null);
			return;
		}

		HttpPost httppost = new HttpPost(REURL);
		ArrayList params = getReHttpParams();
		try {
			httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(httppost);
			int statusCode = response.getStatusLine().getStatusCode();

			if (statusCode == HttpStatus.SC_OK) {
				String resp = EntityUtils.toString(response.getEntity());
				if(TextUtils.isEmpty(resp)){
					L.e("AdsMOGO SDK","aduu return is null");
					sendResult(false, null);
					return;
				}
				// analysisJson signals failure only by leaving aduu null.
				analysisJson(resp);
				if(aduu != null){
					String html = null;

					// Each supported showtype becomes a 320x50 CSS-pixel block wrapped in a link,
					// so a tap is a link navigation that AduuWebViewClient intercepts. Ad strings
					// are escaped with htmlEncode before formatting. Showtype "3" passes parsing
					// but gets no HTML here, so it ends in the "html is null" failure.
					if(aduu.getShowtype().equals("1")){
						html = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>";
						html += String.format( "<a href='%s'><div style='width:320px;height:50px;background-image:url(%s);background-repeat :repeat-x';><img style='width:44px;height:44px;float:left;padding:3px' src='%s'></img> <p style='line-height:50px;color:#000;'>%s</p></div></a>",
								"www.baidu.com", TextUtils.htmlEncode(aduu.getBg()), TextUtils.htmlEncode(aduu.getIcon()), TextUtils.htmlEncode(aduu.getText())
								);
					}
					else if(aduu.getShowtype().equals("2")){
						html = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>";
						html += String.format( "<a href='%s'><img style='width:320px;height:50px;' src='%s'></img></a>",
								"www.baidu.com", TextUtils.htmlEncode(aduu.getPic())
								);
					}
					else if(aduu.getShowtype().equals("4")){
						html = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>";
						html += String.format( "<a href='%s'><div style='width:320px;height:50px; background-color:#FFF'><p style='line-height:50px;color:#000;'>%s</p></div></a>",
								"www.baidu.com", TextUtils.htmlEncode(aduu.getText())
								);
					}
					if(adsMogoLayout != null &&  html != null){
						// The WebView is built on the handler's side rather than on this scheduler
						// thread. Success is reported later from AduuWebViewClient.onPageFinished,
						// not here.
						adsMogoLayout.handler.post(new DisplayADRunnable(this, html));
						return;
					}					
					else
					{
						L.e("AdsMOGO SDK","html is null");
						sendResult(false, null);
						return;
					}
				}else{//parse return json is failure!
					L.e("AdsMOGO SDK","aduu is null");
					sendResult(false, null);
				}
			} else {
				L.w("AdsMOGO SDK","aduu request Fail at StatusCode:"+response.getStatusLine().getStatusCode());
				sendResult(false, null);
				return;
			}
		} catch (Exception e) {
			L.w("AdsMOGO SDK","aduu request Fail :"+e);
			sendResult(false, null);
			return;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Reports to the core listener only while the layout, a non-finishing activity and the
	 * listener all exist; otherwise the result is dropped silently. Success passes the banner with
	 * 60 and the pixel sizes cached in handle().
	 */
	final void sendResult(boolean success, ViewGroup banner) {
		final AdsMogoLayout adsMogoLayout = this.adMogoLayoutReference.get();
		if (adsMogoLayout == null) {
			return;
		}
		Activity activity = adsMogoLayout.activityReference.get();
		if ((activity == null) || (activity.isFinishing())) {
			return;
		}
		if (adsMogoCoreListener == null) {
			return;
		}
		if (!success) {
			adsMogoCoreListener.requestAdFail(banner);
		} else {
			
			adsMogoCoreListener.requestAdSuccess(banner, 60, this.px320, this.px50);
		}
	}

	/**
	 * Creates the banner WebView with JavaScript enabled and AduuWebViewClient attached, then
	 * loads the HTML with no base URL. It does nothing for empty HTML or a missing layout or
	 * activity. The view is only kept in bannerView, and onPageFinished is what reports it.
	 */
	public void DisplayAdView(String html) {
		if (TextUtils.isEmpty(html)) {
			return;
		}

		if (adsMogoLayout == null) {
			return;
		}
		Activity activity = adsMogoLayout.activityReference.get();
		if (activity == null) {
			return;
		}

		bannerView = new WebView(activity);
		bannerView.setBackgroundColor(Color.alpha(0));
		bannerView.setWebViewClient(new AduuWebViewClient(this));
		bannerView.getSettings().setJavaScriptEnabled(true);
		bannerView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		bannerView.getSettings().setDefaultTextEncodingName("UTF-8");
		bannerView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
	}

	@Override
	public void clearCache() {
		// Drops the WebView reference, so the next display creates a fresh one.
		if (bannerView != null) {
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
		// With aduu cleared, later onPageFinished calls skip reporting and taps skip their action.
		if(aduu != null){
			aduu = null;
		}
	}

	@Override
	public void handle() {
		// Caches the layout for the request helpers and the WebView client; this must happen
		// before the request runnable runs.
		adsMogoLayout = adMogoLayoutReference.get();
		if ((adsMogoLayout == null) || (adsMogoLayout.configCenter == null)) {
			return;
		}
		Activity activity = adsMogoLayout.activityReference.get();
		// When the activity is gone, density keeps its previous value, which is 0.0 before it is
		// first set.
		if (activity != null) {
			density = AdsMogoScreenCalc.getDensity(activity);
		}
		this.px50 = AdsMogoScreenCalc.convertToScreenPixels(50, density);
		this.px320 = AdsMogoScreenCalc.convertToScreenPixels(320, density);
		// A delay of 0 queues the request to run at once on the layout's scheduler.
		adsMogoLayout.scheduler.schedule(new RequestAduuRunnable(this), 0, TimeUnit.SECONDS);
	}
}
