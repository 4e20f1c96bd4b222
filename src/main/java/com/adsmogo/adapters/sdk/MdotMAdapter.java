/*
 * Bridges the MdotM SDK into the mediation layer for key 12. handle() first sets the publisher key
 * and the mediation name and version on the global MdotMManager, then creates an MdotMView for the
 * host activity and colors it from the current config's extra background and foreground RGB
 * values. The SDK reports back through adRequestCompletedSuccessfully or adRequestFailed, each
 * detaching the listener and passing the outcome to sendResult, which tells the core listener
 * while the host activity is alive.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Extra;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;
import com.mdotm.android.ads.MdotMManager;
import com.mdotm.android.ads.MdotMView;
import com.mdotm.android.ads.MdotMView.MdotMActionListener;

import java.util.HashMap;

public class MdotMAdapter extends AdsMogoAdapter implements MdotMActionListener {

    private Activity activity;
    
    public static final int versionCode = MdotMVersion.versionCode;
    
    static {
		L.v("MdotM Loaded" , "Version:" + versionCode);
		// Register this adapter as loaded with the adapter factory.
		try {
			Class factoryClass = Class.forName("com.adsmogo.adapters.AdsMogoAdapterFactory");
			java.lang.reflect.Method getLoadedMap = factoryClass.getMethod("getLoadedMap");
			HashMap loadedMap = (HashMap)getLoadedMap.invoke(factoryClass);
			loadedMap.put(12, true);
		} catch (Exception exception) { }
	}
	
	public MdotMAdapter(AdsMogoLayout adsmogoLayout, Ration ration) {
		super(adsmogoLayout,ration);
	}

	@Override
	public void finish() {
		this.adsMogoCoreListener = null;
		L.d("AdsMOGO SDK", "MdotM Finished");
	}

	@Override
	public void handle() {
		final AdsMogoLayout adsmogoLayout = this.adMogoLayoutReference.get();
		if(adsmogoLayout == null) return;
		// An IllegalArgumentException from any of these three settings is reported as a failure
		// with no view, and no view is built.
		try {
			MdotMManager.setPublisherId(this.getRation().key);
			MdotMManager.setMediationLayerName("AdsMOGO SDK");
			MdotMManager.setMediationLayerVersion(297);
		} catch (IllegalArgumentException e) {
			this.sendResult(false, null);
			return;
		}
		
		this.activity = adsmogoLayout.activityReference.get();
		// A missing activity returns without reporting anything.
		if (this.activity == null) return;
		
		MdotMView adView = new MdotMView(this.activity, this);
		
		adView.setListener(this);
		
		Extra curExtra = adsmogoLayout.configCenter.adsMogoConfigDataList.getCurConfigData().getExtra();
		
		// Each channel comes from the extra config; Color.rgb builds an opaque color, so 255, 255,
		// 255 gives white and 0, 0, 0 gives black.
		int bgcolor = Color.rgb(curExtra.bgRed, curExtra.bgGreen, curExtra.bgBlue);
		int fgcolor = Color.rgb(curExtra.fgRed, curExtra.fgGreen, curExtra.fgBlue);
		
		adView.setBackgroundColor(bgcolor);
		adView.setTextColor(fgcolor);
		
	}

	@Override
	public Ration click() {
		return this.getRation();
	}

	@Override
	public void adRequestCompletedSuccessfully(MdotMView adView) {
		L.d("AdsMOGO SDK", "MdotM success");
		// Detaching the listener first keeps any later callback from this view out of this
		// adapter.
		adView.setListener(null);
		if (!this.activity.isFinishing()) {
			sendResult(true, adView);
		}
	}

	@Override
	public void adRequestFailed(MdotMView adView) {
		L.d("AdsMOGO SDK", "MdotM failure");
		adView.setListener(null);
		if (!this.activity.isFinishing()) {
			sendResult(false, null);
		}
	}

	/**
	 * Both size values stay -2 and are passed unchanged with a success. Reports only while the
	 * layout and its activity exist and the activity is not finishing; the listener stays set
	 * afterwards, and finish() is what clears it.
	 */
	private void sendResult(boolean isSucceed, ViewGroup viewGroup) {
		int width = -2;
		int height = -2;
	
		AdsMogoLayout adsMogoLayout = adMogoLayoutReference.get();
		if (adsMogoLayout != null) {
			Activity hostActivity = adsMogoLayout.activityReference.get();
			if (hostActivity != null && !hostActivity.isFinishing()) {
				if (adsMogoCoreListener != null) {
					if (!isSucceed) {
						adsMogoCoreListener.requestAdFail(viewGroup);
					} else {
						adsMogoCoreListener.requestAdSuccess(viewGroup,
								12, width, height);
					}
				}
			}
		}

	}

}
