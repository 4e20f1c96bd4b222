// Stand-in for the Millennial Media ad SDK (com.millennialmedia.android.MMAdView): a blank view of a banner's size (320x50 dp).
// callForAd() answers the listener on the main thread with this view as the ad; fetch() caches a
// fullscreen ad (caching callbacks, then returned), and display() shows it as a blank fullscreen
// dialog. An empty apid is answered with MMAdFailed.
package com.millennialmedia.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.Hashtable;

public class MMAdView extends FrameLayout {
	public interface MMAdListener {
		void MMAdFailed(MMAdView adView);

		void MMAdReturned(MMAdView adView);

		void MMAdCachingCompleted(MMAdView adView, boolean success);

		void MMAdClickedToOverlay(MMAdView adView);

		void MMAdOverlayLaunched(MMAdView adView);

		void MMAdRequestIsCaching(MMAdView adView);
	}

	private final Activity activity;
	private final String apid;
	private Hashtable metaValues;
	private MMAdListener listener;
	private boolean cached;

	public MMAdView(Activity activity, String apid, String adType, int refreshInterval) {
		super(activity);
		setMinimumWidth((int) (320 * getResources().getDisplayMetrics().density));
		setMinimumHeight((int) (50 * getResources().getDisplayMetrics().density));
		this.activity = activity;
		this.apid = apid;
	}

	public MMAdView(Activity activity, String apid, String adType, boolean test, Hashtable metaValues) {
		this(activity, apid, adType, -1);
		this.metaValues = metaValues;
	}

	public static void startConversionTrackerWithGoalId(Context context, String goalId) {
		Log.d("MMAdView", "conversion tracker asked for goal " + goalId);
	}

	public void setMetaValues(Hashtable metaValues) {
		this.metaValues = metaValues;
	}

	public void setListener(MMAdListener listener) {
		this.listener = listener;
	}

	private void answer(final boolean fullscreen) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null && TextUtils.isEmpty(apid)) {
					listener.MMAdFailed(MMAdView.this);
					return;
				}
				if (fullscreen && listener != null) {
					listener.MMAdRequestIsCaching(MMAdView.this);
					cached = true;
					listener.MMAdCachingCompleted(MMAdView.this, true);
				}
				if (listener != null) {
					listener.MMAdReturned(MMAdView.this);
				}
			}
		});
	}

	public void callForAd() {
		answer(false);
	}

	public void fetch() {
		answer(true);
	}

	public boolean check() {
		return cached;
	}

	public void display() {
		if (!cached) {
			return;
		}
		cached = false;
		Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(new FrameLayout(activity));
		dialog.show();
		if (listener != null) {
			listener.MMAdOverlayLaunched(this);
		}
	}
}
