/*
 * Base link of a chain of configuration sources, each pointing at the next through
 * nextConfigSource. Calling refreshConfig, or receiving a connected ping, queues two tasks at zero
 * delay on the layout's scheduler: a RefreshConfigRunnable, which builds the chain into the fields
 * below, and an AdsJarCheck.
 */
package com.adsmogo.controller.adsmogoconfigsource;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.adsplatformupdate.AdsJarCheck;
import com.adsmogo.util.AdsMogoNetworkState.PingStateDelegate;

import java.util.concurrent.TimeUnit;

public class AdsMogoConfigSource implements PingStateDelegate{
	protected AdsMogoLayout adsMogoLayout;
	public AdsMogoConfigSource nextConfigSource;
	
	AdsMogoConfigSource configRamSourceFast;
	AdsMogoConfigSource configRomSourceFast;
	AdsMogoConfigSource configServiceSourceFast;
	
	AdsMogoConfigSource configRamSourceNormal;
	AdsMogoConfigSource configRomSourceNormal;
	AdsMogoConfigSource configServiceSourceNormal;
	
	AdsMogoConfigSource configSourceOfflineFile;
	public AdsMogoConfigSource(AdsMogoLayout adsMogoLayout) {
		this.adsMogoLayout = adsMogoLayout;
	}
	
	public void refreshConfig() {
		adsMogoLayout.scheduler.schedule(
				new RefreshConfigRunnable(this), 0,
				TimeUnit.SECONDS);
		adsMogoLayout.scheduler.schedule(
				new AdsJarCheck(adsMogoLayout), 0,
				TimeUnit.SECONDS);
	}

	@Override
	public void pingState(boolean isConnected) {
		// A failed ping does nothing; only a connected one triggers a refresh.
		if (isConnected)
			pingSuccess();
	}

	@Override
	public void pingSuccess() {
		adsMogoLayout.scheduler.schedule(
				new RefreshConfigRunnable(this), 0,
				TimeUnit.SECONDS);
		adsMogoLayout.scheduler.schedule(
				new AdsJarCheck(adsMogoLayout), 0,
				TimeUnit.SECONDS);
	}
}
