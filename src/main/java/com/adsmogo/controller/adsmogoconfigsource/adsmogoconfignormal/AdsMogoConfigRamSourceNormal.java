/*
 * In normal mode, posts the config kept in ramConfig if there is one, and hands on to the next
 * source in every case so the server can still refresh it.
 */
package com.adsmogo.controller.adsmogoconfigsource.adsmogoconfignormal;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigData;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigSource;
import com.adsmogo.util.L;

/** Normal mode: posts the config kept in RAM, then always hands on. */
public class AdsMogoConfigRamSourceNormal extends AdsMogoConfigSource {

	public AdsMogoConfigRamSourceNormal(AdsMogoLayout adsMogoLayout) {
		super(adsMogoLayout);
	}

	@Override
	public void refreshConfig() {
		AdsMogoConfigCenter configCenter = adsMogoLayout.configCenter;
		AdsMogoConfigData data = configCenter.getRamConfig();
		if (data != null) {
			L.i("AdsMOGO SDK", "config from RAM");
			// Posts only to the list, because the data already sits in ramConfig. Once the list is
			// non-empty, the normal ROM source skips its file read.
			configCenter.adsMogoConfigDataList.postConfigData(data);
		}
		nextConfigSource.refreshConfig();
	}
}
