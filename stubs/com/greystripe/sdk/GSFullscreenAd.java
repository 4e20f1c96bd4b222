// Stand-in for the Greystripe ad SDK (com.greystripe.sdk.GSFullscreenAd): fetch() answers the listener
// on the main thread that the ad is ready; display() shows a blank fullscreen dialog, whose
// dismissal is reported.
package com.greystripe.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

public class GSFullscreenAd implements GSAd {
	private final Context context;
	private GSAdListener listener;
	private boolean ready;

	public GSFullscreenAd(Context context, String appId) {
		if (TextUtils.isEmpty(appId)) {
			throw new IllegalArgumentException("empty application id");
		}
		this.context = context;
	}

	public void addListener(GSAdListener listener) {
		this.listener = listener;
	}

	public void fetch() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				ready = true;
				if (listener != null) {
					listener.onFetchedAd(GSFullscreenAd.this);
				}
			}
		});
	}

	public boolean isAdReady() {
		return ready;
	}

	public void display() {
		if (!ready) {
			return;
		}
		ready = false;
		Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(new FrameLayout(context));
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				if (listener != null) {
					listener.onAdDismissal(GSFullscreenAd.this);
				}
			}
		});
		dialog.show();
	}
}
