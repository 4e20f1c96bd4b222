package com.adsmogo.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/** Config as last received, kept in the app's private files, one file per appid, ad type and country. */
public class FileReadWrite {
	private static String fileName(String appid, String adType, String countryCode) {
		return "cfg_" + AdsMogoUtilTool.encrypt(appid + "_" + adType + "_" + countryCode);
	}

	public static void writeConfigRomSource(Context context, String appid, String adType,
			String countryCode, String content) {
		try {
			FileOutputStream out = context.openFileOutput(fileName(appid, adType, countryCode),
					Context.MODE_PRIVATE);
			out.write(content.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "writeConfigRomSource err", e);
		}
	}

	/** The content writeConfigRomSource kept, or null when there is none. */
	public static String readConfigRomSource(Context context, String appid, String adType,
			String countryCode) {
		try {
			FileInputStream in = context.openFileInput(fileName(appid, adType, countryCode));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) > 0) {
				out.write(b, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (java.io.FileNotFoundException e) {
			return null;
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "readConfigRomSource err", e);
			return null;
		}
	}
}
