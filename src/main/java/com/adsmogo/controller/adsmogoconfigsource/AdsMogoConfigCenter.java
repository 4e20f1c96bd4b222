package com.adsmogo.controller.adsmogoconfigsource;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.adsmogo.util.FileReadWrite;
import com.adsmogo.util.L;

import java.util.Hashtable;

/**
 * What the layout asks for (appid, ad type, country, express mode) and the config it got.
 */
public class AdsMogoConfigCenter {
	/** Config kept for the process, keyed appid + adType + countryCode. */
	public static Hashtable ramConfig = new Hashtable();
	public AdsMogoConfigDataList adsMogoConfigDataList = new AdsMogoConfigDataList();
	private Context context;
	private String appid;
	private int adType;
	private String countryCode;
	private boolean expressMode;

	public AdsMogoConfigCenter(Context context, String appid, int adType, String countryCode,
			boolean expressMode) {
		this.context = context.getApplicationContext();
		this.appid = appid;
		this.adType = adType;
		this.countryCode = countryCode;
		this.expressMode = expressMode;
	}

	public String getAppid() {
		return appid;
	}

	public int getAdType() {
		return adType;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public boolean isExpressMode() {
		return expressMode;
	}

	/** The config kept in ramConfig for this appid, ad type and country, or null. */
	public AdsMogoConfigData getRamConfig() {
		return (AdsMogoConfigData) ramConfig.get(appid + adType + countryCode);
	}

	/** The config last written to the ROM file, or null. */
	public AdsMogoConfigData getRomConfig() {
		return AdsMogoAnalysisJson.parseConfigurationString(FileReadWrite.readConfigRomSource(
				context, appid, adType + "", countryCode), countryCode);
	}

	/** Keeps data in ramConfig and posts it to the config list. */
	public void postConfigData(AdsMogoConfigData data) {
		ramConfig.put(appid + adType + countryCode, data);
		adsMogoConfigDataList.postConfigData(data);
	}

	/** "lat,lng" of the last known location when the config asks for it (location_on 1), else "". */
	public String getLatitudeAndlongitude() {
		AdsMogoConfigData data = adsMogoConfigDataList.getCurConfigData();
		if (data == null || data.getExtra().locationOn != 1)
			return "";
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : lm.getProviders(true)) {
				Location location = lm.getLastKnownLocation(provider);
				if (location != null)
					return location.getLatitude() + "," + location.getLongitude();
			}
		} catch (Exception e) {
			L.w("AdsMOGO SDK", "getLatitudeAndlongitude err:" + e);
		}
		return "";
	}
}
