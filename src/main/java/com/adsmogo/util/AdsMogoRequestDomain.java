package com.adsmogo.util;

import java.util.ArrayList;
import java.util.Random;

/**
 * Config server address: "http://cfg." + getSecondDomain() + one of getThirdDomains() + a path below.
 */
public class AdsMogoRequestDomain {
	private static final String secondDomain = "mediation";
	private static final ArrayList thirdDomains = new ArrayList();
	static {
		thirdDomains.add(".example.com");
		thirdDomains.add(".example.net");
	}

	/** appid, sdk version, ad type, country code. */
	public static String urlConfig = "/config?appid=%s&ver=%s&adtype=%s&country=%s";
	/** appid. */
	public static String urlUpdate = "/update?appid=%s";
	/** kind ("imp" or "clk"), appid, ration nid, ration type, ad type, country code. */
	public static String urlCount = "/count?kind=%s&appid=%s&nid=%s&type=%s&adtype=%s&country=%s";
	/** appid, sdk version. */
	public static String urlAdapterVersion = "/adapters?appid=%s&ver=%s";

	public static String getSecondDomain() {
		return secondDomain;
	}

	public static ArrayList getThirdDomains() {
		return thirdDomains;
	}

	/** "http://cfg." + second domain + a random third domain + pathAndQuery. */
	public static String getCfgUrl(String pathAndQuery) {
		return "http://cfg." + secondDomain
				+ thirdDomains.get(new Random().nextInt(thirdDomains.size())) + pathAndQuery;
	}
}
