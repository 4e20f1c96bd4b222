/*
 * Reads the app id and secret from the ration's JSON key into aduuKey, then runs requestAduu on
 * the same thread. A missing, empty or unparsable key reports failure instead.
 */
package com.adsmogo.adapters.api;

import android.text.TextUtils;

import com.adsmogo.util.L;

import org.json.JSONObject;

class RequestAduuRunnable implements Runnable {

	final AduuAdapter adapter;

	RequestAduuRunnable(AduuAdapter adapter){
		this.adapter = adapter;
	}

	@Override
	public void run() {
		JSONObject json;
		try {
			json = new JSONObject(this.adapter.getRation().key);
			String appid = json.getString("appid");
			String appsecret = json.getString("appsecret");
			if(TextUtils.isEmpty(appid) || TextUtils.isEmpty(appsecret)){
				L.e("AdsMOGO SDK","get key err");
				this.adapter.sendResult(false, null);
				return;
			}
			// Must come before requestAduu, because its param builders read aduuKey.
			this.adapter.aduuKey = new String[] { appid, appsecret };
			this.adapter.requestAduu();

		} catch (Exception e) {
			L.e("AdsMOGO SDK","get key err");
			this.adapter.sendResult(false, null);
			return;
		}
	}
}
