// Stand-in for the ZestADZ ad SDK (com.zestadz.android.AdManager): the client id the views request with.
package com.zestadz.android;

import android.text.TextUtils;

public class AdManager {
	static String clientId;

	public static void setadclientId(String id) {
		if (TextUtils.isEmpty(id)) {
			throw new IllegalArgumentException("empty client id");
		}
		clientId = id;
	}
}
