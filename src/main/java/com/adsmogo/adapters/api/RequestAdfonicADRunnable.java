/*
 * Performs the banner request on the layout's scheduler: builds the URL from the adapter's format
 * string, fetches it with 30-second connect and read timeouts, strips HTML comments and posts
 * DisplayADRunnable with the rest, or reports failure through sendResult.
 */
package com.adsmogo.adapters.api;

import android.content.Context;
import android.text.TextUtils;

import com.adsmogo.util.GetUserInfo;
import com.adsmogo.util.L;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

class RequestAdfonicADRunnable implements Runnable {

	final AdfonicAdapter adapter;

	RequestAdfonicADRunnable(AdfonicAdapter adapter) {
		this.adapter = adapter;
	}

	public void run() {
		// Returns without reporting when the layout or activity is unavailable.
		if (this.adapter.adsMogoLayout == null) {
			return;
		}
		Context context = this.adapter.adsMogoLayout.activityReference
				.get();

		if (context == null) {
			return;
		}
		String deviceId = "";
		String ipAddress = "";
		String testFlag = "0";
		String requestUrl = null;
		try {
			deviceId = GetUserInfo.getDeviceID(context);
			ipAddress = GetUserInfo.getIpAddress();
			// testmodel chooses the s.test value: true gives "1", otherwise "0" stays.
			boolean testModel = this.adapter.getRation().testmodel;
			
			if (testModel)
				testFlag = "1";
			// Only the user agent was URL-encoded beforehand; device id and IP go in as returned.
			requestUrl = String.format(this.adapter.urlFormat, this.adapter.getRation().key, deviceId,
					ipAddress, this.adapter.userAgent, testFlag);
		} catch (Exception e) {
			// A failure here is reported and leaves requestUrl null, so the empty check below
			// returns before any request is made.
			L.e("AdsMOGO SDK", "adfonic err" + e);
			this.adapter.sendResult(false, null);
		}
		try {
			BasicHttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params,
					AdfonicAdapter.TIMEOUT_TIME);
			HttpConnectionParams.setSoTimeout(params, AdfonicAdapter.TIMEOUT_TIME);
			DefaultHttpClient httpClient = new DefaultHttpClient(
					params);

			if (TextUtils.isEmpty(requestUrl))
				return;
			HttpGet httpGet = new HttpGet(requestUrl);
			HttpResponse response = httpClient
					.execute(httpGet);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				String body = EntityUtils.toString(response
						.getEntity());
				// Dot stops at line breaks, so each match stays on one line and, being greedy,
				// spans from the first comment opener to the last closer on that line.
				String html = body.replaceAll("<!--.*-->", "");
				if (TextUtils.isEmpty(html)) {

					L.e("AdsMOGO SDK", "adfonic return is null");
					this.adapter.sendResult(false, null);

				} else {
					this.adapter.adsMogoLayout.handler.post(new DisplayADRunnable(
							this.adapter, html));

				}
			} else {

				String message = "adfonic StatusCode is"
						+ response.getStatusLine().getStatusCode();
				L.e("AdsMOGO SDK", message);
				this.adapter.sendResult(false, null);
			}
			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			this.adapter.sendResult(false, null);
			L.e("AdsMOGO SDK", "Adfonic request err:" + e);
		}
	}

}
