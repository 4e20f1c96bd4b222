/*
 * Posts one event report to the adapter's EVTURL with the form from getEvtHttpParams, using the
 * adapter's timeout for both connect and read. Outcomes are only logged; nothing is reported to
 * the listener and nothing is retried.
 */
package com.adsmogo.adapters.api;

import android.text.TextUtils;

import com.adsmogo.util.L;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

class SendAduuCountRunnable implements Runnable {

	/**
	 * Sent as "evttype": AduuWebViewClient passes "1" after a page load and "2" on a tap.
	 */
	String evttype;
	final AduuAdapter adapter;
	public SendAduuCountRunnable(AduuAdapter adapter,String evttype)
	{
		this.adapter = adapter;
		this.evttype = evttype;
	}

	@Override
	public void run()
	{
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, adapter.TIMEOUT_TIME);
		HttpConnectionParams.setSoTimeout(httpParameters, adapter.TIMEOUT_TIME);
		HttpClient client = new DefaultHttpClient(httpParameters);
		if(TextUtils.isEmpty(adapter.EVTURL)){
			//not return error
			L.w("AdsMOGO SDK"," request Fail at URl err:"+adapter.EVTURL);
			return;
		}
		HttpPost httppost = new HttpPost(adapter.EVTURL);
		ArrayList params = adapter.getEvtHttpParams(evttype);

		try {
			httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(httppost);
			int statusCode = response.getStatusLine().getStatusCode();

			// A reply whose "result" is "0" is logged as accepted. Any other result, or a missing
			// one, is ignored without logging.
			if (statusCode == HttpStatus.SC_OK) {
				L.v("AdsMOGO SDK","aduu send Count 200");
				
				String resp = EntityUtils.toString(response.getEntity());
				if(TextUtils.isEmpty(resp)){
					//not return error
					L.e("AdsMOGO SDK","aduu send Count return null");
					return;
				}
				JSONObject json ;

				json = new JSONObject(resp);
				if (!json.isNull("result")) {
					if(json.getString("result").equals("0")){
						L.v("AdsMOGO SDK","aduu send Count ok");
					}
				}				
			} else {
				L.e("AdsMOGO SDK","aduu send Count not 200");
				return;
			}
		} catch (Exception e) {
			L.e("AdsMOGO SDK","aduu send Count err:"+e);
		} finally {
			// Each run makes its own client and shuts it down after the request, including when
			// the request throws.
			client.getConnectionManager().shutdown();
		}
	}
}
