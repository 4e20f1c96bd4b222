// Stand-in for the Airpush ad SDK: each call only logs that it was asked.
package com.gQDnWmHh.gxcgmoUA119506;

import android.content.Context;
import android.util.Log;

public class Airpush {
	private static final String TAG = "Airpush";

	public Airpush(Context context) {
		Log.d(TAG, "Airpush for " + context.getPackageName());
	}

	public void startPushNotification(boolean test) {
		Log.d(TAG, "startPushNotification asked, test=" + test);
	}

	public void startIconAd() {
		Log.d(TAG, "startIconAd asked");
	}

	public void startSmartWallAd() {
		Log.d(TAG, "startSmartWallAd asked");
	}
}
