/*
 * Runs the update check off the calling thread. It compares the installed app with the config
 * Extra, seeds owner.update with the Extra package and version, fetches the update JSON over HTTP
 * and hands a 200 response body to the owner for parsing. Any exception, including an HTTP
 * failure, is logged and ends the check.
 */
package com.adsmogo.util;

import android.os.Build;

import com.adsmogo.model.obj.Update;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class IfUpdate implements Runnable {
	
	final AdsMogoUpDate owner;
	
	IfUpdate(AdsMogoUpDate adsMogoUpDate){
		this.owner = adsMogoUpDate;
	}
	
	@Override
	public void run() {
		try {
			String packageName = this.owner.activity.getPackageName();
			int versionCode = this.owner.activity.getPackageManager()
					.getPackageInfo(packageName, 0).versionCode;
			int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
			// All three must hold to go on: the same package ignoring case, a device API level at
			// least Extra.SDKversion, and an Extra.version above the installed code. Installed 3
			// with Extra 4 goes ahead; 4 with 4 stops.
			if (!this.owner.extra.packageName.equalsIgnoreCase(packageName)
					|| sdkVersion < this.owner.extra.SDKversion
					|| this.owner.extra.version <= versionCode) {
				L.d("AdsMOGO SDK", "update not conform  conditions");
				return;
			}
			this.owner.update = new Update();
			this.owner.update.packageName = this.owner.extra.packageName;
			this.owner.update.versionCode = this.owner.extra.version;

			HttpClient httpClient = new DefaultHttpClient();
			String url = String
					.format(AdsMogoUpDate.getUrl(), this.owner.keyAdMogo);
			HttpResponse httpResponse = httpClient.execute(new HttpGet(url));
			L.d("AdsMOGO SDK", httpResponse.getStatusLine().toString());
			HttpEntity entity = httpResponse.getEntity();
			if (entity != null) {
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				if (statusCode == 200) {
					L.v("AdsMOGO SDK", "updata StatusCode 200");
					InputStream inputStream = entity.getContent();
					String jsonString = this.owner
							.convertStreamToString(inputStream);
					// A body of [] is logged and not parsed.
					if (jsonString.replace("\n", "").equals("[]"))
						L.e("AdsMOGO SDK", "updata return null");
					else {
						this.owner.parseUpdateJsonString(jsonString);
					}
				} else {
					L.e("AdsMOGO SDK", "updata StatusCode not 200");
				}
			}
			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			L.w("AdsMOGO SDK", "Caught ClientProtocolException in update()", e);
		}
	}

}
