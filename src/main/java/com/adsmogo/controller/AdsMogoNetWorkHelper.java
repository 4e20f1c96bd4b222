/*
 * Runs blocking HTTP GETs with Apache HttpClient and reduces each answer to either its body or its
 * status code. Every call builds a new client with 30-second connect and read timeouts. The calls
 * block, so count() in AdsMogoCore runs them on the layout's scheduler.
 */
package com.adsmogo.controller;

import com.adsmogo.util.L;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class AdsMogoNetWorkHelper {
	/**
	 * The value is in milliseconds and is used for both the connect and the socket read timeout.
	 */
	private static final int TIMEOUT_TIME = 30000;

	private HttpResponse get(String url) throws Exception {
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_TIME);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_TIME);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		return httpClient.execute(new HttpGet(url));
	}

	/** The body of a GET answered 200, else null. */
	public String getContentByGetType(String url) {
		try {
			HttpResponse response = get(url);
			if (response.getStatusLine().getStatusCode() == 200) {
				// Only 200 counts as success. Any other status, including other 2xx codes, is
				// logged and gives null.
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			}
			L.w("AdsMOGO SDK", "getContentByGetType status " + response.getStatusLine().getStatusCode());
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "getContentByGetType err", e);
		}
		return null;
	}

	/** The status code of a GET, -1 when it failed. */
	public int getStatusCodeByGetType(String url) {
		try {
			HttpResponse response = get(url);
			// The body is read out and dropped because only the code matters here. Any failure,
			// such as a timeout, gives -1, which count() and SendOfflineData treat like any other
			// status that is not 200.
			EntityUtils.consume(response.getEntity());
			return response.getStatusLine().getStatusCode();
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "getStatusCodeByGetType err", e);
			return -1;
		}
	}
}
