/*
 * Runs one configuration refresh on the layout's scheduler: it builds a fresh chain of sources and
 * starts it at its head. If configuration is available afterwards, it asks the layout to load an
 * ad through its handler. Express mode picks the fast RAM, ROM and service sources, otherwise the
 * normal ones, and both chains end in the offline asset file. Each run replaces the chain stored
 * on the shared AdsMogoConfigSource.
 */
package com.adsmogo.controller.adsmogoconfigsource;

import com.adsmogo.controller.adsmogoconfigsource.adsmogoconfigfast.AdsMogoConfigRamSourceFast;
import com.adsmogo.controller.adsmogoconfigsource.adsmogoconfigfast.AdsMogoConfigRomSourceFast;
import com.adsmogo.controller.adsmogoconfigsource.adsmogoconfigfast.AdsMogoConfigServiceSourceFast;
import com.adsmogo.controller.adsmogoconfigsource.adsmogoconfignormal.AdsMogoConfigRamSourceNormal;
import com.adsmogo.controller.adsmogoconfigsource.adsmogoconfignormal.AdsMogoConfigRomSourceNormal;
import com.adsmogo.controller.adsmogoconfigsource.adsmogoconfignormal.AdsMogoConfigServiceSourceNormal;
import com.adsmogo.util.L;

class RefreshConfigRunnable implements Runnable {

	final AdsMogoConfigSource configSource;

	RefreshConfigRunnable(AdsMogoConfigSource configSource) {

		this.configSource = configSource;
	}

	public void run() {
		if (configSource.adsMogoLayout == null) {
			L.e("AdsMOGO SDK", "AdsMogoConfigSource refreshConfig adsMogoLayout is null");
			return;
		}
		// build the source chain: RAM -> ROM -> service -> offline file
		if(configSource.adsMogoLayout.configCenter.isExpressMode()){
			L.i("AdsMOGO SDK", "ad is expressModel");
			configSource.configRamSourceFast = new AdsMogoConfigRamSourceFast(configSource.adsMogoLayout);
			configSource.configRomSourceFast =  new AdsMogoConfigRomSourceFast(configSource.adsMogoLayout);
			configSource.configServiceSourceFast = new AdsMogoConfigServiceSourceFast(configSource.adsMogoLayout);
			configSource.configSourceOfflineFile = new AdsMogoConfigSourceOfflineFile(configSource.adsMogoLayout);
			
			configSource.configRamSourceFast.nextConfigSource = configSource.configRomSourceFast;
			configSource.configRomSourceFast.nextConfigSource = configSource.configServiceSourceFast;
			configSource.configServiceSourceFast.nextConfigSource = configSource.configSourceOfflineFile;
			// The head's refreshConfig is called directly, so the size check below sees only what
			// the chain posted before this call returns.
			configSource.configRamSourceFast.refreshConfig();
		}else{
			L.i("AdsMOGO SDK", "ad not is expressModel");
			configSource.configRamSourceNormal = new AdsMogoConfigRamSourceNormal(configSource.adsMogoLayout);
			configSource.configRomSourceNormal =  new AdsMogoConfigRomSourceNormal(configSource.adsMogoLayout);
			configSource.configServiceSourceNormal = new AdsMogoConfigServiceSourceNormal(configSource.adsMogoLayout);
			configSource.configSourceOfflineFile = new AdsMogoConfigSourceOfflineFile(configSource.adsMogoLayout);
			

			configSource.configRamSourceNormal.nextConfigSource =  configSource.configRomSourceNormal;
			configSource.configRomSourceNormal.nextConfigSource = configSource.configServiceSourceNormal;
			configSource.configServiceSourceNormal.nextConfigSource = configSource.configSourceOfflineFile;
			configSource.configRamSourceNormal.refreshConfig();
		}

		L.i("AdsMOGO SDK", "get config ok");
		L.i("AdsMOGO SDK", "configList size:"
				+ configSource.adsMogoLayout.configCenter.adsMogoConfigDataList.size());
		// With nothing in the config list, no ad load is started.
		if (configSource.adsMogoLayout.configCenter.adsMogoConfigDataList.size() > 0) {

			configSource.adsMogoLayout.isReadyLoadAd();
			
			try{
				// loadAd is posted to the layout's handler rather than called here, and any
				// exception from posting is caught and printed instead of escaping to the
				// scheduler.
				configSource.adsMogoLayout.handler.post(new Runnable(){
					@Override
					public void run() {				
						configSource.adsMogoLayout.loadAd();
					}});
			}catch(Exception e){e.printStackTrace();}
			
		}

	}
}
