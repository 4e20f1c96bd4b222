/*
 * In express mode, posts the config kept in ramConfig for this appid, ad type and country if there
 * is one, which ends the chain. Otherwise it hands on to the next source.
 */
package com.adsmogo.controller.adsmogoconfigsource.adsmogoconfigfast;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigData;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigSource;
import com.adsmogo.util.L;

/** Express mode: the config kept in RAM, else the next source. */
public class AdsMogoConfigRamSourceFast extends AdsMogoConfigSource {

	public AdsMogoConfigRamSourceFast(AdsMogoLayout adsMogoLayout) {
		super(adsMogoLayout);
	}

	@Override
	public void refreshConfig() {
		AdsMogoConfigCenter configCenter = adsMogoLayout.configCenter;
		AdsMogoConfigData data = configCenter.getRamConfig();
		if (data != null) {
			L.i("AdsMOGO SDK", "config from RAM");
			// Posts straight to the list instead of calling configCenter.postConfigData, because
			// the data came from ramConfig and would only be put back there.
			configCenter.adsMogoConfigDataList.postConfigData(data);
		} else {
			nextConfigSource.refreshConfig();
		}
	}
}
