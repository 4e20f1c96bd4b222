/*
 * Bridges the ZestADZ SDK into the mediation layer for key 20. handle() sets the ration key as the
 * global ad client id, then creates a ZestADZAdView for the host activity, registers itself and
 * asks it to display an ad; an exception at either stage is reported as a failure with no view.
 * AdReturned and AdFailed detach the listener and pass the view to sendResult, which reports to
 * the core listener only while the layout and its activity are alive.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;
import android.view.ViewGroup;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;
import com.zestadz.android.AdManager;
import com.zestadz.android.ZestADZAdView;
import com.zestadz.android.ZestADZAdView.ZestADZListener;

import java.util.HashMap;

public class ZestAdzAdapter extends AdsMogoAdapter implements ZestADZListener {
	private Activity activity;

	public static final int versionCode = ZestAdzVersion.versionCode;

	static {
		L.v("ZestAdz Loaded", "Version:" + versionCode);
		// Register this adapter as loaded with the adapter factory.
		try {
			Class factoryClass = Class
					.forName("com.adsmogo.adapters.AdsMogoAdapterFactory");
			java.lang.reflect.Method getLoadedMap = factoryClass.getMethod("getLoadedMap");
			HashMap loadedMap = (HashMap) getLoadedMap.invoke(factoryClass);
			loadedMap.put(20, true);
		} catch (Exception exception) {
		}
	}

	public ZestAdzAdapter(AdsMogoLayout adsmogoLayout, Ration ration) {
		super(adsmogoLayout, ration);
	}

	@Override
	public void finish() {
		this.adsMogoCoreListener = null;
		L.d("AdsMOGO SDK", "ZestAdz Finished");
	}

	@Override
	public Ration click() {
		return this.getRation();
	}

	/**
	 * Passes 20 with a success and keeps the listener set after reporting; finish() is what clears
	 * it.
	 */
	private void sendResult(boolean isSucceed, ViewGroup viewGroup) {
		AdsMogoLayout adsMogoLayout = adMogoLayoutReference.get();
		if (adsMogoLayout != null) {
			Activity hostActivity = adsMogoLayout.activityReference.get();
			if (hostActivity != null && !hostActivity.isFinishing()) {
				if (adsMogoCoreListener != null) {
					if (!isSucceed) {
						adsMogoCoreListener.requestAdFail(viewGroup);
					} else {
						adsMogoCoreListener.requestAdSuccess(viewGroup, 20);
					}
				}
			}
		}

	}

	@Override
	public void handle() {
		final AdsMogoLayout adsMogoLayout = this.adMogoLayoutReference.get();
		if (adsMogoLayout == null)
			return;
		try {
			// An IllegalArgumentException here ends handle() with a failure report before any view
			// exists.
			AdManager.setadclientId(this.getRation().key);
		} catch (IllegalArgumentException e) {
			this.sendResult(false, null);
			return;
		}
		try {
			this.activity = adsMogoLayout.activityReference.get();
			// A missing activity returns without reporting anything.
			if (this.activity == null)
				return;

			ZestADZAdView adView = new ZestADZAdView(
					this.activity);
			adView.setListener(this);
			adView.displayAd();
		} catch (Exception e) {
			this.sendResult(false, null);
		}

	}

	@Override
	public void AdReturned(ZestADZAdView adView) {
		L.d("AdsMOGO SDK", "ZestADZ success");
		// Detaching the listener first keeps any later callback from this view out of this
		// adapter.
		adView.setListener(null);
		if (!this.activity.isFinishing()) {
			sendResult(true, adView);
		}
	}

	@Override
	public void AdFailed(ZestADZAdView adView) {
		L.d("AdsMOGO SDK", "ZestADZ failure");
		adView.setListener(null);
		if (!this.activity.isFinishing()) {
			sendResult(false, adView);
		}
	}

}
