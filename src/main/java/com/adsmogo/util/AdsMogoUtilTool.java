package com.adsmogo.util;

import android.os.Environment;

import com.adsmogo.model.PlatformInfo;

import java.security.MessageDigest;

public class AdsMogoUtilTool {
	/** Folder (ending in "/") on external storage that downloaded adapter jars go to. */
	public static String jarFilePath = Environment.getExternalStorageDirectory().getPath()
			+ "/mediation/adapters/";

	private static final String SDK = "com.adsmogo.adapters.sdk.";
	private static final String API = "com.adsmogo.adapters.api.";

	/** The platforms with adapters: type n, SDK adapter and jar, API adapter and jar (null where none). */
	private static final PlatformInfo[] PLATFORMS = {
			new PlatformInfo(6, SDK + "MillennialAdapter", "millennial_sdk.jar", null, null),
			new PlatformInfo(7, SDK + "GreystripeAdapter", "greystripe_sdk.jar", null, null),
			new PlatformInfo(12, SDK + "MdotMAdapter", "mdotm_sdk.jar", null, null),
			new PlatformInfo(20, SDK + "ZestAdzAdapter", "zestadz_sdk.jar", null, null),
			new PlatformInfo(25, null, null, API + "CaseeSourceAdapter", "casee_api.jar"),
			new PlatformInfo(33, null, null, API + "AdwoApiAdapter", "adwo_api.jar"),
			new PlatformInfo(56, null, null, API + "WeiQianAPIAdapter", "weiqian_api.jar"),
			new PlatformInfo(60, null, null, API + "AduuAdapter", "aduu_api.jar"),
			new PlatformInfo(70, null, null, API + "AdfonicAdapter", "adfonic_api.jar") };

	/** Platform of type n (10000+n is taken as n); null for a type without adapters. */
	public static PlatformInfo getPlatformInfo(int type) {
		for (int i = 0; i < PLATFORMS.length; i++) {
			if (PLATFORMS[i].type == type % 10000) {
				return PLATFORMS[i];
			}
		}
		return null;
	}

	/** Lower-case hex MD5 of the UTF-8 bytes of str, "" on error. */
	public static String encrypt(String str) {
		return hexDigest("MD5", str);
	}

	/** Lower-case hex digest of the UTF-8 bytes of str, "" on error. */
	public static String hexDigest(String algorithm, String str) {
		try {
			byte[] b = MessageDigest.getInstance(algorithm).digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < b.length; i++) {
				sb.append(String.format("%02x", b[i] & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			L.e("AdsMOGO SDK", algorithm + " err", e);
			return "";
		}
	}
}
