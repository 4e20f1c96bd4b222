/*
 * Fetches configuration over HTTP by trying a shuffled list of third-level domains one after
 * another until a usable response arrives. The constructor fixes a URL template with a single %s
 * slot, and getCfgDomain fills that slot for each attempt and may append the timestamp.
 * getConfigData walks the attempts, parses the first usable body with AdsMogoAnalysisJson and
 * saves the raw JSON on the device.
 */
package com.adsmogo.controller.adsmogoconfigsource;

import android.app.Activity;
import android.text.TextUtils;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.AdsMogoNetWorkHelper;
import com.adsmogo.controller.count.SendOfflineData;
import com.adsmogo.util.AdsMogoRequestDomain;
import com.adsmogo.util.FileReadWrite;
import com.adsmogo.util.L;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class AdsMogoConfigCallService {

	AdsMogoLayout adsMogoLayout;

	String timestamp;
    String baseRequestUrl;
	ArrayList thirdDomains = new ArrayList();

	public AdsMogoConfigCallService(AdsMogoLayout adsMogoLayout,
			String timestamp) {
		this.adsMogoLayout = adsMogoLayout;
		this.timestamp = timestamp;
		// Removal happens on the clone, so the list returned by getThirdDomains keeps its entries
		// while the shuffle drains tmp.
		ArrayList tmp =(ArrayList)  AdsMogoRequestDomain.getThirdDomains().clone();
		Random random=new Random();
		// shuffle the third-level domains into a random order
		while(tmp.size()>0){
			int index=Math.abs(random.nextInt())%tmp.size();
			thirdDomains.add(tmp.remove(index));
		}

		String second = AdsMogoRequestDomain.getSecondDomain();
		String secondPart=String.format(AdsMogoRequestDomain.urlConfig,
				adsMogoLayout.configCenter.getAppid(),
				297,
				adsMogoLayout.configCenter.getAdType(),
				adsMogoLayout.configCenter.getCountryCode());
		
        // The %s stays literal here; String.format in getCfgDomain later fills it with one
        // third-level domain, so attempts differ only in that part.
        baseRequestUrl="http://cfg."+second+"%s"+secondPart;
	}

	private String getCfgDomain(int i,String flag) {
		String third = (String) thirdDomains.get(i);
		String first = String.format(baseRequestUrl, third);
		
		
		// getConfigData passes the timestamp itself as flag, so a null or empty timestamp is never
		// appended or dereferenced. Spaces become %20, for example "a b" becomes "a%20b".
		if(!TextUtils.isEmpty(flag)){
			first = first+"&timestamp="+timestamp.replace(" ", "%20");
		}	

		return first;
	}

	public AdsMogoConfigData getConfigData() {
		if (adsMogoLayout == null) {
			L.i("AdsMOGO SDK", "AdsMogoConfigCallService getConfigData adsMogoLayout is null");
			return null;
		}else{
			if (adsMogoLayout.configCenter != null) {
				AdsMogoNetWorkHelper helper = new AdsMogoNetWorkHelper();
				L.i("AdsMOGO SDK",
						"AdsMogoConfigCallService thirdDomains size is:"
								+ thirdDomains.size());
				for (int i = 0; i < thirdDomains.size(); i++) {
					String url = getCfgDomain(i, timestamp);
					L.i("AdsMOGO SDK", "getConfigData url is :" + url);
					String configJson = helper
							.getContentByGetType(url);
					L.i("AdsMOGO SDK", "getConfigData is :"
							+ configJson);
					// An empty body moves on to the next domain; if every domain fails, the loop
					// ends and null is returned.
					if (TextUtils.isEmpty(configJson)) {
						continue;
					} else {
						L.i("AdsMOGO SDK", "getConfigData is not null");
						// This is queued on every non-empty response, including ones that later
						// fail to parse, so one call can queue it more than once.
						adsMogoLayout.scheduler.schedule(
								new SendOfflineData(adsMogoLayout), 0,
								TimeUnit.SECONDS);
						// A body of ["empty"], ignoring newlines, ends the search with null
						// instead of trying the remaining domains.
						if (!configJson.replace("\n", "").equals("[\"empty\"]")) {
							L.i("AdsMOGO SDK", "getConfigData is no Empty");
							AdsMogoConfigData data = AdsMogoAnalysisJson.parseConfigurationString(
									configJson,
									adsMogoLayout.configCenter.getCountryCode());
							if (data == null)
								continue;
							Activity rootActivity = adsMogoLayout.activityReference.get();
							if (rootActivity == null) {
								L.i("AdsMOGO SDK", "AdsMogoConfigCallService getConfigData activity is null");
							}else{
								String appid = adsMogoLayout.configCenter.getAppid();
								int adType = adsMogoLayout.configCenter.getAdType();
								String countryCode = adsMogoLayout.configCenter.getCountryCode();
								// The raw JSON is saved only while the activity is still
								// reachable, but the parsed data is returned either way.
								FileReadWrite.writeConfigRomSource(rootActivity, appid, adType+"", countryCode, configJson);
							}
							return data;
						} else {
							L.i("AdsMOGO SDK", "getConfigData is Empty");
							return null;
						}
					}

				}
			} else {
				L.i("AdsMOGO SDK", "AdsMogoConfigCallService getConfigData configCenter is null");
				return null;
			}
			return null;
		}
	}
}
