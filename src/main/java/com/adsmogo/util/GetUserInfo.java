/*
 * Reads device identifiers, carrier codes, the IP address, locale, storage and network state
 * through Android system services and APIs. Most getters catch failures such as a missing service
 * or permission, log a warning and return "" instead; getAndroidId and getPackageName catch
 * nothing. getDeviceID chains three identifier getters as fallbacks, and the two network-type
 * methods share getActiveNetwork.
 */
package com.adsmogo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/** Device facts read through Android's services; "" where a value cannot be read. */
public class GetUserInfo {
	/**
	 * getSystemService can return null; callers then fail on the method call and their catch turns
	 * that into "".
	 */
	private static TelephonyManager phone(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}

	public static String getImei(Context context) {
		try {
			return orEmpty(phone(context).getDeviceId());
		} catch (Exception e) {
			L.w("AdsMOGO SDK", "getImei: " + e);
			return "";
		}
	}

	public static String getImsi(Context context) {
		try {
			return orEmpty(phone(context).getSubscriberId());
		} catch (Exception e) {
			L.w("AdsMOGO SDK", "getImsi: " + e);
			return "";
		}
	}

	/**
	 * The network operator string is the MCC followed by the MNC, e.g. "46000"; any failure gives
	 * "".
	 */
	private static String getOperator(Context context) {
		try {
			return orEmpty(phone(context).getNetworkOperator());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getMccInfo(Context context) {
		String op = getOperator(context);
		// Needs more than three characters: "46000" gives "460", while a string of exactly three
		// gives "" here and from getMncInfo.
		return op.length() > 3 ? op.substring(0, 3) : "";
	}

	public static String getMncInfo(Context context) {
		String op = getOperator(context);
		// Everything after the three MCC digits, so "46000" gives "00" and a three-digit MNC stays
		// whole.
		return op.length() > 3 ? op.substring(3) : "";
	}

	public static String getAndroidId(Context context) {
		// No catch here: an exception from the content resolver reaches the caller, including
		// getDeviceID.
		return orEmpty(Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID));
	}

	/** MAC address of the wifi interface, with colons. */
	public static String getIDByMAC(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			return orEmpty(wifi.getConnectionInfo().getMacAddress());
		} catch (Exception e) {
			L.w("AdsMOGO SDK", "getIDByMAC: " + e);
			return "";
		}
	}

	/** IMEI, else the wifi MAC, else the Android id. */
	public static String getDeviceID(Context context) {
		// Falls back in order: "" from getImei moves on to the MAC, "" again to the Android id;
		// the result is still "" if all three are empty.
		String id = getImei(context);
		if (id.length() == 0) {
			id = getIDByMAC(context);
		}
		return id.length() == 0 ? getAndroidId(context) : id;
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/** First IPv4 address of the device that is not loopback. */
	public static String getIpAddress() {
		try {
			// Interfaces and addresses are walked in the order the system lists them, so with
			// several networks that order decides which address comes back.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress a : Collections.list(ni.getInetAddresses())) {
					if (!a.isLoopbackAddress() && a instanceof Inet4Address) {
						return a.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			L.w("AdsMOGO SDK", "getIpAddress: " + e);
		}
		// Reached when no address qualifies or when listing threw.
		return "";
	}

	public static boolean IsCanUseSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** e.g. "zh_CN". */
	public static String getLanguageCountry() {
		Locale l = Locale.getDefault();
		// An empty country gives a trailing underscore, e.g. "en_".
		return l.getLanguage() + "_" + l.getCountry();
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		try {
			return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
		} catch (Exception e) {
			// Both callers treat null like having no connection.
			return null;
		}
	}

	/** "2" on wifi, "1" on another connection, "0" with none. */
	public static String getNetworkType(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null || !info.isConnected()) {
			return "0";
		}
		// Any connected non-wifi type, mobile or otherwise, reports "1".
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "2" : "1";
	}

	/** "wifi", else the mobile subtype name in lower case (e.g. "lte"), "" with no connection. */
	public static String getAduuNetworkType(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null || !info.isConnected()) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		// A null subtype name gives ""; toLowerCase uses the default locale.
		return orEmpty(info.getSubtypeName()).toLowerCase();
	}
}
