/*
 * Last link of the configuration chain: reads a bundled config file from the app's assets and
 * picks the section that matches the ad type and country. That section is parsed with
 * AdsMogoAnalysisJson, stored in the shared RAM cache and posted to the layout's config list, and
 * its JSON is written to device storage. refreshConfig runs the guards and the file read, then
 * hands the text to parseOfflineConfigurationString.
 */
package com.adsmogo.controller.adsmogoconfigsource;

import android.app.Activity;
import android.text.TextUtils;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.util.FileReadWrite;
import com.adsmogo.util.L;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsMogoConfigSourceOfflineFile extends AdsMogoConfigSource {

	public AdsMogoConfigSourceOfflineFile(AdsMogoLayout adsMogoLayout) {
		super(adsMogoLayout);

	}

	private void parseOfflineConfigurationString(String configString , int adType,String appId) {
		try {
			JSONObject json = new JSONObject(configString);
			JSONObject parseJson = null;
			String countryCode = adsMogoLayout.configCenter.getCountryCode();
			// adType 6 selects the fullscreen sections and any other value the banner sections; a
			// country code of "cn" in any case selects the _cn variant, otherwise _en, so 6 with
			// "CN" reads fullscreen_cn. A null country code throws here and is caught below.
			if (adType == 6) {
				if(countryCode.equalsIgnoreCase("cn")){
					parseJson = json.getJSONObject("fullscreen_cn");
				}else{
					parseJson = json.getJSONObject("fullscreen_en");
				}
			} else {
				if(countryCode.equalsIgnoreCase("cn")){
					parseJson = json.getJSONObject("banner_cn");
				}else{
					parseJson = json.getJSONObject("banner_en");
				}
			}
			if (!TextUtils.isEmpty(parseJson.toString())) {
				AdsMogoConfigData data = AdsMogoAnalysisJson.parseConfigurationString(parseJson.toString(),countryCode);
				if (data != null) {
					// The key is a plain concatenation, so appId "abc", adType 6 and country "cn"
					// give "abc6cn".
					AdsMogoConfigCenter.ramConfig.put(appId+adType+countryCode, data);
					adsMogoLayout.configCenter.adsMogoConfigDataList.postConfigData(data);
				}
				// The section is written to storage even when it failed to parse into data.
				Activity rootActivity = adsMogoLayout.activityReference.get();
				if (rootActivity == null) {
					L.i("AdsMOGO SDK", "AdsMogoConfigCallService getConfigData activity is null");
				}else{
					FileReadWrite.writeConfigRomSource(rootActivity, appId, adType+"", countryCode, parseJson.toString());
				}
			}
		} catch (JSONException e) {
			L.e("AdsMOGO SDK",
					"Unable to parse response from JSON. This may or may not be fatal.",
					e);
		} catch (NullPointerException e) {
			L.e("AdsMOGO SDK",
					"Unable to parse response from JSON. This may or may not be fatal.",
					e);
		}
	}

	/**
	 * Every line gets a trailing "\n", so a non-empty result ends with a newline. Null is returned
	 * if reading or closing fails, and the finally block still attempts to close the stream after
	 * a read error.
	 */
	public String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is),
				8192);
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			L.e("AdsMOGO SDK", "Caught IOException in convertStreamToString()",
					e);
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				L.e("AdsMOGO SDK", "Caught IOException in convertStreamToString()",
						e);
				return null;
			}
		}
		return sb.toString();
	}
	
	@Override
	public void refreshConfig() {
		try {
			L.v("AdsMOGO SDK", "read Offline File");
			if (adsMogoLayout == null) {
				L.i("AdsMOGO SDK", "AdsMogoConfigSourceOfflineFile refreshConfig adsMogoLayout is null");
				return;
			}
			Activity rootActivity = adsMogoLayout.activityReference.get();
			
			if (rootActivity == null) {
				L.i("AdsMOGO SDK", "AdsMogoConfigSourceOfflineFile refreshConfig activity is null");
				return;
			}
			
			if (adsMogoLayout.configCenter == null) {
				L.i("AdsMOGO SDK", "AdsMogoConfigSourceOfflineFile refreshConfig configCenter is null");
				return;
			}
			
			String appId = adsMogoLayout.configCenter.getAppid();
			
			
			int adType = adsMogoLayout.configCenter.getAdType();
			
			// bundled fallback config lives in assets as "<appid>.config"
			String filePathName = appId+".config";
			InputStream in = rootActivity.getAssets().open(filePathName);
			String configString = convertStreamToString(in);
			parseOfflineConfigurationString(configString,adType ,appId);
		} catch (IOException e) {
			// Also reached when the asset does not exist, which leaves the config list untouched.
			L.v("AdsMOGO SDK", "No Offline File");
		}

	}

}
