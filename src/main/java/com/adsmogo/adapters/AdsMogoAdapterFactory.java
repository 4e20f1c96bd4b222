package com.adsmogo.adapters;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.PlatformInfo;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoUtilTool;
import com.adsmogo.util.L;

import java.util.HashMap;

public class AdsMogoAdapterFactory {
	/**
	 * Filled by the adapters' static blocks: type n for an SDK adapter, 10000 + n for an API one.
	 */
	private static final HashMap loadedMap = new HashMap();

	public static HashMap getLoadedMap() {
		return loadedMap;
	}

	private static boolean load(String className) {
		try {
			Class.forName(className);
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * Makes the adapter of the ration's platform: the SDK adapter when it loaded and registered,
	 * else the API adapter; null when neither is there.
	 */
	public static AdsMogoAdapter getAdapter(AdsMogoLayout adsMogoLayout, Ration ration) {
		PlatformInfo pi = AdsMogoUtilTool.getPlatformInfo(ration.type);
		String className = null;
		if (pi != null && load(pi.sdkAdapterClass) && loadedMap.containsKey(ration.type)) {
			className = pi.sdkAdapterClass;
		} else if (pi != null && load(pi.apiAdapterClass) && loadedMap.containsKey(10000 + ration.type)) {
			className = pi.apiAdapterClass;
		}
		if (className == null) {
			L.w("AdsMOGO SDK", "no adapter for type " + ration.type);
			return null;
		}
		try {
			return (AdsMogoAdapter) Class.forName(className)
					.getConstructor(AdsMogoLayout.class, Ration.class)
					.newInstance(adsMogoLayout, ration);
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "create adapter err " + className, e);
			return null;
		}
	}
}
