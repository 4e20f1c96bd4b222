/*
 * Builds the ad request from the ration key and from device, network and screen data, sends it
 * over HTTP on a scheduler thread, and parses the JSON reply through the adapter. When the status
 * is "ok" and an ad is parsed, it stores the ad in the adapter and schedules the fetch step, which
 * leads to display on the layout's handler. A bad key, a non-200 status, an empty body, a non-ok
 * status, a null ad or an exception all report failure through sendResult.
 */
package com.adsmogo.adapters.api;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.encryption.SHA1;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoScreenCalc;
import com.adsmogo.util.GetUserInfo;
import com.adsmogo.util.L;

import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Request ad runnable
 *
 */
class RequestWeiQianRunnable implements Runnable {
    /**
     * Holds the key JSON that supplies AppID and PublisherID.
     */
    private Ration ration;
    final WeiQianAPIAdapter adapter;

    public RequestWeiQianRunnable(WeiQianAPIAdapter adapter, Ration ration) {
        this.adapter = adapter;
    	this.ration = ration;
    }

    public void run() {
        // If the layout or its activity can no longer be obtained, the request stops without
        // calling sendResult.
        AdsMogoLayout adMogoLayout = adapter.adMogoLayoutReference.get();
        if(adMogoLayout == null) {
            L.e("AdsMOGO SDK", "Request  weiQian adMogoLayout=null");
            return;
        }
        Activity activity = adMogoLayout.activityReference.get();
        if(activity==null) {
        	return;
        }
       String pubID="";
       String appID="";
   	   try{
   		   // The key must be a JSON object with string fields AppID and PublisherID. A non-JSON
   		   // key or a missing field fails the request before any device data is gathered.
   		   JSONObject applicationID = new JSONObject(ration.key);
   		   appID = applicationID.getString("AppID");
   		   pubID=applicationID.getString("PublisherID");
   	   }
   	   catch(Exception e)
   	   {
   		   adapter.sendResult(false, null);
   		   L.e("AdsMOGO SDK", "WeiQian parse JSON or Stringformat err :"+e);
   		   return;
   	   }
       String _deviceID = GetUserInfo.getIDByMAC(activity);
       // Colons are stripped and the text is lower-cased before hashing, so "AA:BB" becomes "aabb"
       // and both spellings give the same hash.
       _deviceID = SHA1.SHA(_deviceID.replace(":", "").toLowerCase());
       String _pkg = GetUserInfo.getPackageName(activity);
       String _ip = GetUserInfo.getIpAddress();
        String _mcc = GetUserInfo.getMccInfo(activity);
        String _mnc = GetUserInfo.getMncInfo(activity);
        String _lat = "";
        String _lng = "";
         // Location is expected as "lat,lng", so "31.2,121.5" gives lat 31.2 and lng 121.5. A null
         // value, an empty value or one without a comma leaves both empty, and neither parameter
         // is appended.
         String latAndlng = adMogoLayout.configCenter.getLatitudeAndlongitude();
         if(latAndlng != null && !latAndlng.equals("")){
             String[] cc = latAndlng.split(",");
             if(cc != null && cc.length > 1){
                 _lat = cc[0];
                 _lng = cc[1];
             }
         }
       String _sr="";
     // Resolution is written as width x height; for example, 720 and 1280 give "720x1280".
     int[] s = AdsMogoScreenCalc.getWidthAndHeight(activity);
     if(s != null && s.length > 1){
          _sr = String.valueOf(s[0])+"x"+s[1];
         
     }

   	String _ac="1";
   	


   String _ct ="";
   // A network type of "2" maps to ct=1, and every other value maps to ct=2.
   if(GetUserInfo.getNetworkType(activity).equals("2")) {
   	_ct="1";
   }
   else{
	   _ct = "2";
   }

       // Manufacturer and model are URL-encoded so spaces and reserved characters survive in the
       // query string.
       String _mf = WeiQianAPIAdapter.encodeInfo(android.os.Build.MANUFACTURER);
       String _md = WeiQianAPIAdapter.encodeInfo(android.os.Build.MODEL);
       String imei = GetUserInfo.getImei(activity);
       String imsi = GetUserInfo.getImsi(activity);
   	 String _url =null;
   	 try{
      	// The twelve values fill the template's %s slots in order: dev, key, as, pkg, IP, ac, sr,
      	// ct, mf, md, imei and imsi. The key slot takes pubID and the as slot takes appID.
      	_url = String.format(WeiQianAPIAdapter.APIURL, _deviceID,pubID, appID, _pkg,_ip,_ac,_sr,_ct,_mf,_md,imei,imsi);
   	 }
       catch(Exception e)
       {
    	   adapter.sendResult(false, null);
    	   L.e("AdsMOGO SDK", "WeiQian URL Stringformat err :"+e);
       }
   	// Optional parameters are appended only when they are non-empty, in the order mcc, mnc, lat,
   	// lng, ua.
   	if(!TextUtils.isEmpty(_mcc)){
   	    _url += "&mcc="+_mcc;
   	}
   	if(!TextUtils.isEmpty(_mnc)){
   	    _url += "&mnc="+_mnc;
   	}
   	
   	 
   	if(!TextUtils.isEmpty(_lat)){
   	    _url += "&lat="+_lat;
   	}
   	if(!TextUtils.isEmpty(_lng)){
   	    _url += "&lng="+_lng;
   	}
   	

   	// UA was set and URL-encoded in the adapter's handle step before this runnable was scheduled.
   	if(!TextUtils.isEmpty(adapter.UA)){
	     _url += "&ua="+adapter.UA;
	}
	try{
		 HttpParams httpParameters = new BasicHttpParams();
		 
	        // Connect and read timeouts are both TIMEOUT_TIME, which is 30 seconds.
	        HttpConnectionParams.setConnectionTimeout(httpParameters,WeiQianAPIAdapter.TIMEOUT_TIME);
	        HttpConnectionParams.setSoTimeout(httpParameters,WeiQianAPIAdapter.TIMEOUT_TIME);
	  
	        
	HttpClient httpClient = new DefaultHttpClient(httpParameters); 
       
         if(!TextUtils.isEmpty(_url))
		  {
		   	 HttpGet httpGetRequest = new HttpGet(_url);
		         HttpResponse httpResponse = httpClient.execute(httpGetRequest);
		   	 
		         // Only a 200 reply with a non-empty body is parsed. The body must be JSON with a
		         // status field, and for any status other than "ok" the reply's message field is
		         // logged.
		         if (httpResponse.getStatusLine().getStatusCode() == 200) {
		             String strResult = EntityUtils.toString(httpResponse.getEntity());
		             if(!TextUtils.isEmpty(strResult)){
		            	 JSONObject json = new JSONObject(strResult);
		            	String status = json.getString("status");
		            	if(status.equals("ok")){
		            	    // parseWeiQianJson returns null for an empty ads array or an html-type
		            	    // ad, and that null is reported here as a failure.
		            	    adapter.weiqian = adapter.parseWeiQianJson(json);
		            	    if(adapter.weiqian != null){
                                // The fetch step runs at once on the scheduler and then posts the
                                // display step to the layout's handler.
                                adMogoLayout.scheduler.schedule(new FetchWeiQianAPIAdapterRunnable(adapter), 0, TimeUnit.SECONDS);
                            }else{
                                L.e("AdsMOGO SDK", "Weiqian ads is null");
                                adapter.sendResult(false, null);
                            }
		            	}
		            	else{
		            		
		            		L.e("AdsMOGO SDK", "WeiQian request err :" + json.getString("message"));
		            		adapter.sendResult(false, null);
		            	} 
		
		             }
		             else{
		            	 
		            	    L.e("AdsMOGO SDK", "WeiQian return is null");
		            	    adapter.sendResult(false, null);
		             }
		             
		         }
		         else{
		        	    L.e("AdsMOGO SDK", "WeiQian request  err:StatusCode is not 200");
		        	    adapter.sendResult(false, null);
		          }
		         // Releases the client's connections after the reply has been handled.
		         httpClient.getConnectionManager().shutdown();
		 }
	}
	catch (Exception e) {
		// Any network, JSON or parse exception, including a missing status or message field, ends
		// here as a failed request.
		adapter.sendResult(false, null);
		 L.e("AdsMOGO SDK", "WeiQian request err:"+e);
	}
}
}
