// Stand-in for the MdotM ad SDK (com.mdotm.android.ads.MdotMView): a blank view of a banner's size (320x50 dp) that requests its ad
// when made and answers the listener on the main thread, with itself as the ad when a publisher
// id is set.
package com.mdotm.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.RelativeLayout;

public class MdotMView extends RelativeLayout {
	public interface MdotMActionListener {
		void adRequestCompletedSuccessfully(MdotMView adView);

		void adRequestFailed(MdotMView adView);
	}

	private MdotMActionListener listener;
	private int textColor;

	public MdotMView(Context context, MdotMActionListener listener) {
		super(context);
		setMinimumWidth((int) (320 * getResources().getDisplayMetrics().density));
		setMinimumHeight((int) (50 * getResources().getDisplayMetrics().density));
		this.listener = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				MdotMActionListener l = MdotMView.this.listener;
				if (l == null) {
					return;
				}
				if (TextUtils.isEmpty(MdotMManager.publisherId)) {
					l.adRequestFailed(MdotMView.this);
				} else {
					l.adRequestCompletedSuccessfully(MdotMView.this);
				}
			}
		});
	}

	public void setListener(MdotMActionListener listener) {
		this.listener = listener;
	}

	public void setTextColor(int color) {
		textColor = color;
	}
}
