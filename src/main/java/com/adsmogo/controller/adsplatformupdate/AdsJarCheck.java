/*
 * Checks the adapter versions the config server offers against the versions present and hands each
 * newer offer to AdsMogoPakageManager. run() does nothing once the layout's activity is gone.
 * Otherwise it makes one blocking GET and parses the answer as a JSON array. For each entry, it
 * looks up PlatformInfo by type and picks the SDK or API adapter class and jar file by category.
 * getVersion gives the version present, and an offer is passed on only when its version is
 * strictly greater.
 */
package com.adsmogo.controller.adsplatformupdate;

import android.app.Activity;
import android.text.TextUtils;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.AdsMogoNetWorkHelper;
import com.adsmogo.controller.AdsMogoPakageManager;
import com.adsmogo.model.AdJarInfo;
import com.adsmogo.model.PlatformInfo;
import com.adsmogo.util.AdsMogoRequestDomain;
import com.adsmogo.util.AdsMogoUtilTool;
import com.adsmogo.util.L;

import java.io.FileInputStream;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the config server which adapter versions it offers, a JSON array of
 * {"type":n,"category":0 (SDK) or 1 (API),"version":v,"url":"...jar","ability":a},
 * and has each one newer than the adapter we have downloaded.
 */
public class AdsJarCheck implements Runnable {
	AdsMogoLayout adsMogoLayout;

	public AdsJarCheck(AdsMogoLayout adsMogoLayout) {
		this.adsMogoLayout = adsMogoLayout;
	}

	public void run() {
		Activity activity = adsMogoLayout.activityReference.get();
		// The activity is needed for the application context passed along with each offer.
		if (activity == null)
			return;
		String answer = new AdsMogoNetWorkHelper().getContentByGetType(AdsMogoRequestDomain.getCfgUrl(
				String.format(AdsMogoRequestDomain.urlAdapterVersion, adsMogoLayout.configCenter.getAppid(), 297)));
		// A null answer (a status other than 200, or a failed request) or an empty body ends the
		// check without changes.
		if (TextUtils.isEmpty(answer))
			return;
		try {
			JSONArray array = new JSONArray(answer);
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				AdJarInfo jarInfo = new AdJarInfo();
				jarInfo.id = json.getInt("type");
				jarInfo.category = json.getInt("category");
				jarInfo.netVer = json.getInt("version");
				jarInfo.updateUrl = json.getString("url");
				// optInt reads a missing ability as 0. The getInt and getString calls above throw
				// on a missing field, which ends the whole loop at that entry; earlier entries
				// have already been handled.
				jarInfo.ability = json.optInt("ability");
				PlatformInfo pi = AdsMogoUtilTool.getPlatformInfo(jarInfo.id);
				// Types with no PlatformInfo are skipped so the rest of the array is still
				// checked.
				if (pi == null)
					continue;
				// Any category other than 0 is treated as API. Example: category 1 with version 5
				// while version 3 is present gives 5 > 3, so the offer is passed on; version 3
				// would not be.
				String adapterClass = jarInfo.category == 0 ? pi.sdkAdapterClass : pi.apiAdapterClass;
				String jarFileName = jarInfo.category == 0 ? pi.sdkJarFileName : pi.apiJarFileName;
				if (adapterClass != null && jarInfo.netVer > getVersion(adapterClass, jarFileName)) {
					L.d("AdsMOGO SDK", "newer adapter offered: " + adapterClass + " " + jarInfo.netVer);
					AdsMogoPakageManager.getAdapterByAdJarInfo(activity.getApplicationContext(), jarInfo);
				}
			}
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "AdsJarCheck err", e);
		}
	}

	/** The newer of the adapter class's versionCode and the Version of an earlier download; 0 for none. */
	private static int getVersion(String adapterClass, String jarFileName) {
		int version = 0;
		try {
			// Reads the static versionCode field through reflection. A class that is not there, or
			// has no such field, leaves the version at 0.
			version = Class.forName(adapterClass).getField("versionCode").getInt(null);
		} catch (Exception e) {
		}
		try {
			Properties prop = new Properties();
			// The properties file sits next to the downloaded jar. If the file is missing or its
			// Version does not parse, the class value stands. Example: class 2, file 4 gives 4.
			FileInputStream in = new FileInputStream(AdsMogoUtilTool.jarFilePath + jarFileName + ".properties");
			prop.load(in);
			in.close();
			version = Math.max(version, Integer.parseInt(prop.getProperty("Version")));
		} catch (Exception e) {
		}
		return version;
	}
}
