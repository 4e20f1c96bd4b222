package com.adsmogo.controller.adsmogoconfigsource.adsmogoconfignormal;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigData;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigSource;
import com.adsmogo.util.L;

/** Normal mode: when RAM gave nothing, posts the config kept in the ROM file; then always hands on. */
public class AdsMogoConfigRomSourceNormal extends AdsMogoConfigSource {

	public AdsMogoConfigRomSourceNormal(AdsMogoLayout adsMogoLayout) {
		super(adsMogoLayout);
	}

	@Override
	public void refreshConfig() {
		AdsMogoConfigCenter configCenter = adsMogoLayout.configCenter;
		if (configCenter.adsMogoConfigDataList.size() < 1) {
			AdsMogoConfigData data = configCenter.getRomConfig();
			if (data != null) {
				L.i("AdsMOGO SDK", "config from ROM");
				configCenter.postConfigData(data);
			}
		}
		nextConfigSource.refreshConfig();
	}
}
