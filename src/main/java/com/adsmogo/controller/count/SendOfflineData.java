package com.adsmogo.controller.count;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.AdsMogoNetWorkHelper;
import com.adsmogo.util.L;

/**
 * Sends the counts kept because the server did not take them, dropping each one it takes now.
 * They are kept as the keys of a SharedPreferences file, so they outlive the process.
 */
public class SendOfflineData implements Runnable {
	private static final String FILE = "adsmogo_offline_count";
	AdsMogoLayout adsMogoLayout;

	public SendOfflineData(AdsMogoLayout adsMogoLayout) {
		this.adsMogoLayout = adsMogoLayout;
	}

	public static void keep(Context context, String url) {
		context.getSharedPreferences(FILE, 0).edit().putString(url, "").commit();
	}

	public void run() {
		Activity activity = adsMogoLayout.activityReference.get();
		if (activity == null)
			return;
		SharedPreferences sp = activity.getSharedPreferences(FILE, 0);
		AdsMogoNetWorkHelper helper = new AdsMogoNetWorkHelper();
		for (Object url : sp.getAll().keySet()) {
			if (helper.getStatusCodeByGetType((String) url) == 200) {
				L.d("AdsMOGO SDK", "offline count sent: " + url);
				sp.edit().remove((String) url).commit();
			}
		}
	}
}
