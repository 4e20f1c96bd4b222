// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): the calls only log,
// and the online parameters are read from a SharedPreferences file of this stand-in's own,
// which holds the parameters as last received.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	public static final String PREFS_NAME = "mobclick_agent_online_setting";
	private static final String TAG = "MobclickAgent";

	public static void updateOnlineConfig(Context context) {
		Log.d(TAG, "updateOnlineConfig");
	}

	public static void onError(Context context) {
		Log.d(TAG, "onError");
	}

	public static void onResume(Context context) {
		Log.d(TAG, "onResume");
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause");
	}

	public static String getConfigParams(Context context, String key) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
	}
}
