package com.adsmogo.adapters;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.AdsMogoCore;
import com.adsmogo.controller.AdsMogoCoreListener;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;

import java.lang.ref.WeakReference;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Base of every platform adapter. The core sets adsMogoCoreReference and adsMogoCoreListener
 * before it calls handle(); the adapter answers the listener once per request.
 */
public abstract class AdsMogoAdapter {
	private static final int TIMEOUT_SECONDS = 30;
	public WeakReference<AdsMogoLayout> adMogoLayoutReference;
	public WeakReference<AdsMogoCore> adsMogoCoreReference;
	public AdsMogoCoreListener adsMogoCoreListener;
	private Ration ration;
	private ScheduledFuture timer;

	public AdsMogoAdapter(AdsMogoLayout adsMogoLayout, Ration ration) {
		this.adMogoLayoutReference = new WeakReference<AdsMogoLayout>(adsMogoLayout);
		this.ration = ration;
	}

	public Ration getRation() {
		return ration;
	}

	public abstract void handle();

	public abstract void finish();

	/**
	 * Called when the shown ad is touched; returns the ration to count as clicked, or null.
	 */
	public abstract Ration click();

	public void clearCache() {
	}

	/**
	 * Called by the timer of startTimer() when no result came in time: reports a failure.
	 */
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", ration.name + " time out");
		if (adsMogoCoreListener != null) {
			adsMogoCoreListener.requestAdFail(null);
			adsMogoCoreListener = null;
		}
	}

	public void startTimer() {
		AdsMogoLayout adsMogoLayout = adMogoLayoutReference.get();
		if (adsMogoLayout == null)
			return;
		shutdownTimer();
		timer = adsMogoLayout.scheduler.schedule(new Runnable() {
			public void run() {
				requestTimeOut();
			}
		}, TIMEOUT_SECONDS, TimeUnit.SECONDS);
	}

	public void shutdownTimer() {
		if (timer != null) {
			timer.cancel(false);
			timer = null;
		}
	}
}
