package com.adsmogo.controller.adsmogoconfigsource.adsmogoconfignormal;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCallService;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigData;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigSource;
import com.adsmogo.util.L;

/**
 * Normal mode: asks the config server with the timestamp of the cached config. New config is
 * posted; ["empty"] (null) keeps the cached one. Only with no config at all is the next source
 * (offline file) asked.
 */
public class AdsMogoConfigServiceSourceNormal extends AdsMogoConfigSource {

	public AdsMogoConfigServiceSourceNormal(AdsMogoLayout adsMogoLayout) {
		super(adsMogoLayout);
	}

	@Override
	public void refreshConfig() {
		AdsMogoConfigCenter configCenter = adsMogoLayout.configCenter;
		AdsMogoConfigData cached = configCenter.adsMogoConfigDataList.getFreshConfigData(false);
		String timestamp = cached == null ? null : cached.getExtra().timestamp;
		AdsMogoConfigData data = new AdsMogoConfigCallService(adsMogoLayout, timestamp).getConfigData();
		if (data != null) {
			L.i("AdsMOGO SDK", "new config from service");
			configCenter.postConfigData(data);
		} else if (cached == null) {
			nextConfigSource.refreshConfig();
		}
	}
}
