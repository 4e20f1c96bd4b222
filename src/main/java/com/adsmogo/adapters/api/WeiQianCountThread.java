/*
 * Sends one beacon GET request on a separate thread and only logs the status code that comes back.
 */
package com.adsmogo.adapters.api;

import com.adsmogo.controller.AdsMogoNetWorkHelper;
import com.adsmogo.util.L;

class WeiQianCountThread extends Thread {

	final WeiQianAPIAdapter adapter;
	String url;
	public WeiQianCountThread(WeiQianAPIAdapter adapter, String url) {
		this.adapter=adapter;
		this.url = url;
	}

	@Override
	public void run() {
		int statusCode = new AdsMogoNetWorkHelper().getStatusCodeByGetType(url);
		L.d("AdsMOGO SDK", "weiqian sendCount statusCode >"+statusCode);
	}
}
