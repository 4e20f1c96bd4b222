// Stand-in for the MdotM ad SDK (com.mdotm.android.ads.MdotMManager): the publisher settings the
// views request with.
package com.mdotm.android.ads;

import android.text.TextUtils;

public class MdotMManager {
	static String publisherId;

	public static void setPublisherId(String id) {
		if (TextUtils.isEmpty(id)) {
			throw new IllegalArgumentException("empty publisher id");
		}
		publisherId = id;
	}

	public static void setMediationLayerName(String name) {
	}

	public static void setMediationLayerVersion(int version) {
	}
}
