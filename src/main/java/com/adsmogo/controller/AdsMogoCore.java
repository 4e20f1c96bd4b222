package com.adsmogo.controller;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adapters.AdsMogoAdapterFactory;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.count.SendOfflineData;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoRequestDomain;
import com.adsmogo.util.L;

import java.lang.ref.WeakReference;

/**
 * The ad cycle: asks the RationManager for a ration, lets its adapter request an ad, shows it in
 * the layout, counts it and rotates after the config's cycle time. Runs on the main thread.
 */
public class AdsMogoCore {
	WeakReference<AdsMogoLayout> adsMogoLayoutReference;
	RationManager rationManager;
	/** Adapter whose ad is shown. */
	AdsMogoAdapter curAdapter;
	/** Adapter whose request runs. */
	AdsMogoAdapter nextAdapter;

	private final Runnable rotateRunnable = new Runnable() {
		public void run() {
			rotateAd(true);
		}
	};

	public AdsMogoCore(AdsMogoLayout adsMogoLayout, RationManager rationManager) {
		this.adsMogoLayoutReference = new WeakReference<AdsMogoLayout>(adsMogoLayout);
		this.rationManager = rationManager;
	}

	/** Starts the cycle with a fresh ration. */
	public void loadAd() {
		rotateAd(true);
	}

	private void rotateAd(boolean isFirst) {
		AdsMogoLayout adsMogoLayout = adsMogoLayoutReference.get();
		if (adsMogoLayout == null)
			return;
		Activity activity = adsMogoLayout.activityReference.get();
		if (activity == null || activity.isFinishing())
			return;
		adsMogoLayout.handler.removeCallbacks(rotateRunnable);
		Ration ration = rationManager.getNextRation(isFirst);
		if (ration == null) {
			L.i("AdsMOGO SDK", "no ration left, wait a cycle");
			rotateLater(adsMogoLayout);
			return;
		}
		AdsMogoAdapter adapter = AdsMogoAdapterFactory.getAdapter(adsMogoLayout, ration);
		if (adapter == null) {
			rotateAd(false);
			return;
		}
		L.i("AdsMOGO SDK", "request ad of " + ration.name + " type " + ration.type);
		adapter.adsMogoCoreReference = new WeakReference<AdsMogoCore>(this);
		adapter.adsMogoCoreListener = new AdapterListener(adapter);
		nextAdapter = adapter;
		try {
			adapter.handle();
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "adapter handle err", e);
			requestAdFail(adapter);
		}
	}

	/** Rotates after the config's cycle time; with a cycle time of 0 the shown ad stays. */
	private void rotateLater(AdsMogoLayout adsMogoLayout) {
		long cycleMillis = adsMogoLayout.configCenter.adsMogoConfigDataList.getCurConfigData()
				.getExtra().cycleTime * 1000L;
		if (cycleMillis > 0)
			adsMogoLayout.handler.postDelayed(rotateRunnable, cycleMillis);
	}

	final void requestAdSuccess(AdsMogoAdapter adapter, ViewGroup view, int width, int height) {
		AdsMogoLayout adsMogoLayout = adsMogoLayoutReference.get();
		if (adapter != nextAdapter || adsMogoLayout == null)
			return;
		nextAdapter = null;
		L.d("AdsMOGO SDK", "request ad success " + adapter.getRation().name);
		// A null view is a fullscreen ad the platform showed itself.
		if (view != null) {
			adsMogoLayout.removeAllViews();
			if (view.getParent() != null)
				((ViewGroup) view.getParent()).removeView(view);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			adsMogoLayout.addView(view, params);
		}
		if (curAdapter != null) {
			curAdapter.finish();
			curAdapter.clearCache();
		}
		curAdapter = adapter;
		count("imp", adapter.getRation());
		rotateLater(adsMogoLayout);
	}

	final void requestAdFail(AdsMogoAdapter adapter) {
		if (adapter != nextAdapter)
			return;
		nextAdapter = null;
		L.d("AdsMOGO SDK", "request ad fail " + adapter.getRation().name);
		adapter.finish();
		rotateAd(false);
	}

	/** The shown ad was touched. */
	public void click() {
		if (curAdapter == null)
			return;
		Ration ration = curAdapter.click();
		if (ration != null)
			countClick(ration);
	}

	public void countClick(Ration ration) {
		count("clk", ration);
	}

	/** Sends one count; a count the server does not take is kept for SendOfflineData. */
	private void count(String kind, Ration ration) {
		AdsMogoLayout adsMogoLayout = adsMogoLayoutReference.get();
		if (adsMogoLayout == null)
			return;
		final Activity activity = adsMogoLayout.activityReference.get();
		AdsMogoConfigCenter configCenter = adsMogoLayout.configCenter;
		final String url = AdsMogoRequestDomain.getCfgUrl(String.format(AdsMogoRequestDomain.urlCount,
				kind, configCenter.getAppid(), ration.nid, ration.type,
				configCenter.getAdType(), configCenter.getCountryCode())) + "&t=" + System.currentTimeMillis();
		adsMogoLayout.scheduler.execute(new Runnable() {
			public void run() {
				if (new AdsMogoNetWorkHelper().getStatusCodeByGetType(url) != 200 && activity != null) {
					L.w("AdsMOGO SDK", "count kept for later: " + url);
					SendOfflineData.keep(activity, url);
				}
			}
		});
	}

	/** Answers of one adapter; results of an adapter that is no longer asked are dropped. */
	class AdapterListener implements AdsMogoCoreListener {
		final AdsMogoAdapter adapter;

		AdapterListener(AdsMogoAdapter adapter) {
			this.adapter = adapter;
		}

		private void post(Runnable runnable) {
			AdsMogoLayout adsMogoLayout = adsMogoLayoutReference.get();
			if (adsMogoLayout != null)
				adsMogoLayout.handler.post(runnable);
		}

		public void requestAdSuccess(ViewGroup view, int type) {
			requestAdSuccess(view, type, -2, -2);
		}

		public void requestAdSuccess(final ViewGroup view, int type, final int width, final int height) {
			post(new Runnable() {
				public void run() {
					AdsMogoCore.this.requestAdSuccess(adapter, view, width, height);
				}
			});
		}

		public void requestAdFail(ViewGroup view) {
			post(new Runnable() {
				public void run() {
					AdsMogoCore.this.requestAdFail(adapter);
				}
			});
		}
	}
}
