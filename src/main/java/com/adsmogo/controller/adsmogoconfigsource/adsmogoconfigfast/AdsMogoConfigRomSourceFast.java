/*
 * In express mode, takes the config from the ROM file if it parses, which ends the chain.
 * Otherwise it asks the next source.
 */
package com.adsmogo.controller.adsmogoconfigsource.adsmogoconfigfast;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigData;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigSource;
import com.adsmogo.util.L;

/** Express mode: the config kept in the ROM file, else the next source. */
public class AdsMogoConfigRomSourceFast extends AdsMogoConfigSource {

	public AdsMogoConfigRomSourceFast(AdsMogoLayout adsMogoLayout) {
		super(adsMogoLayout);
	}

	@Override
	public void refreshConfig() {
		AdsMogoConfigCenter configCenter = adsMogoLayout.configCenter;
		AdsMogoConfigData data = configCenter.getRomConfig();
		if (data != null) {
			L.i("AdsMOGO SDK", "config from ROM");
			// Goes through configCenter.postConfigData so the config is also stored in ramConfig.
			// A later layout with the same appid, ad type and country then finds it in the RAM
			// source.
			configCenter.postConfigData(data);
		} else {
			nextConfigSource.refreshConfig();
		}
	}
}
