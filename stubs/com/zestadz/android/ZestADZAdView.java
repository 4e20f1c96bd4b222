// Stand-in for the ZestADZ ad SDK (com.zestadz.android.ZestADZAdView): a blank view of a banner's size (320x50 dp); displayAd()
// answers the listener on the main thread, with this view as the ad when a client id is set.
package com.zestadz.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

public class ZestADZAdView extends FrameLayout {
	public interface ZestADZListener {
		void AdReturned(ZestADZAdView adView);

		void AdFailed(ZestADZAdView adView);
	}

	private ZestADZListener listener;

	public ZestADZAdView(Context context) {
		super(context);
		setMinimumWidth((int) (320 * getResources().getDisplayMetrics().density));
		setMinimumHeight((int) (50 * getResources().getDisplayMetrics().density));
	}

	public void setListener(ZestADZListener listener) {
		this.listener = listener;
	}

	public void displayAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null) {
					return;
				}
				if (TextUtils.isEmpty(AdManager.clientId)) {
					listener.AdFailed(ZestADZAdView.this);
				} else {
					listener.AdReturned(ZestADZAdView.this);
				}
			}
		});
	}
}
