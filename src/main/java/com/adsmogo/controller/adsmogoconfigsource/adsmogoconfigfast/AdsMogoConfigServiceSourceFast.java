/*
 * In express mode, asks the config server once and posts whatever it returns. Only when the result
 * is null does it hand on to the next source.
 */
package com.adsmogo.controller.adsmogoconfigsource.adsmogoconfigfast;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCallService;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigData;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigSource;
import com.adsmogo.util.L;

/** Express mode: the config server asked without timestamp, else the next source (offline file). */
public class AdsMogoConfigServiceSourceFast extends AdsMogoConfigSource {

	public AdsMogoConfigServiceSourceFast(AdsMogoLayout adsMogoLayout) {
		super(adsMogoLayout);
	}

	@Override
	public void refreshConfig() {
		AdsMogoConfigCenter configCenter = adsMogoLayout.configCenter;
		// Unlike the normal-mode source, this one passes null as the timestamp, so the request has
		// no cached config to compare against.
		AdsMogoConfigData data = new AdsMogoConfigCallService(adsMogoLayout, null).getConfigData();
		if (data != null) {
			L.i("AdsMOGO SDK", "config from service");
			// Posted through the center so the config is also kept in ramConfig for later layouts
			// with the same key.
			configCenter.postConfigData(data);
		} else {
			nextConfigSource.refreshConfig();
		}
	}
}
