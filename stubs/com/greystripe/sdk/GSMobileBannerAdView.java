// Stand-in for the Greystripe ad SDK (com.greystripe.sdk.GSMobileBannerAdView): a blank banner view;
// refresh() answers the listener on the main thread with this view as the fetched ad; a click on
// it is reported to the listener as a click-through.
package com.greystripe.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

public class GSMobileBannerAdView extends FrameLayout implements GSAd {
	private GSAdListener listener;

	public GSMobileBannerAdView(Context context, String appId) {
		super(context);
		if (TextUtils.isEmpty(appId)) {
			throw new IllegalArgumentException("empty application id");
		}
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onAdClickthrough(GSMobileBannerAdView.this);
				}
			}
		});
	}

	public void addListener(GSAdListener listener) {
		this.listener = listener;
	}

	public void refresh() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onFetchedAd(GSMobileBannerAdView.this);
				}
			}
		});
	}
}
