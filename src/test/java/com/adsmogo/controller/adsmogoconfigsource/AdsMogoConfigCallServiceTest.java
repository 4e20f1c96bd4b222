/*
 * Drives the ad layout's configuration fetch against the local ad server and checks three
 * outcomes. A fetched config is requested with the app id and country, written to the config file
 * store, parsed, and followed by the sending of kept count URLs. Over repeated calls the config
 * request lands on two different hosts. An answer with no config leaves the cached config in
 * place. Each test calls serve() before layout() builds the layout that starts the fetch.
 */
package com.adsmogo.controller.adsmogoconfigsource;

import static org.junit.Assert.*;

import android.content.SharedPreferences;

import com.adsmogo.StandInCase;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.CountryCodeHelp;
import com.adsmogo.controller.count.SendOfflineData;
import com.adsmogo.util.FileReadWrite;

import java.util.HashSet;

import org.junit.Test;

import stubserver.AdServer;

public class AdsMogoConfigCallServiceTest extends StandInCase {
	@Test
	public void layoutFetchesKeepsAndParsesTheConfigThenSendsKeptCounts() throws Exception {
		serve();
		String kept = "http://cfg.mediation.example.net/count?kind=imp";
		// Kept before the layout is built, so the request for it and the emptied count preferences
		// further down can only come from the layout's own work.
		SendOfflineData.keep(activity, kept);
		AdsMogoLayout layout = layout();
		AdsMogoConfigData data = await(() -> layout.configCenter.adsMogoConfigDataList.getCurConfigData());
		String country = layout.configCenter.getCountryCode();
		assertNotNull(sent("GET cfg.mediation.example.com/config?appid=" + APPID + "&ver=297&adtype=1&country=" + country));
		assertEquals(read(CFG), FileReadWrite.readConfigRomSource(activity, APPID, "1", country));
		// Five rations and an adFirst of 25 are what parsing the served CFG file must yield.
		assertEquals(5, data.getRationList().size());
		assertEquals(25, data.getExtra().adFirst);
		SharedPreferences counts = activity.getSharedPreferences("adsmogo_offline_count", 0);
		await(() -> counts.getAll().isEmpty());
		assertNotNull(sent("GET " + kept.substring(7)));
	}

	@Test
	public void domainsAreTriedInRandomOrderUntilOneAnswers() throws Exception {
		serve();
		AdsMogoLayout layout = layout();
		await(() -> layout.configCenter.adsMogoConfigDataList.size() > 0);
		HashSet<String> first = new HashSet<String>();
		// Twenty fresh service calls, each with the request log cleared, so that each pass sees
		// only its own config request; exactly two distinct hosts must turn up across them.
		for (int i = 0; i < 20; i++) {
			AdServer.requests.clear();
			assertNotNull(new AdsMogoConfigCallService(layout, null).getConfigData());
			// A line such as "GET cfg.mediation.example.com/config?..." splits on spaces and
			// slashes into "GET", the host and the rest, so index 1 is the host.
			first.add(sent("/config?").split("[ /]")[1]);
		}
		assertEquals(2, first.size());
	}

	@Test
	public void emptyAnswerKeepsTheCachedConfig() throws Exception {
		serve(CFG, "[\"empty\"]");
		String country = CountryCodeHelp.getCountryCode(activity);
		// Writing the config file before the layout exists gives the fetch a cached copy, and the
		// request checked below then carries a timestamp parameter.
		FileReadWrite.writeConfigRomSource(activity, APPID, "1", country, read(CFG));
		AdsMogoLayout layout = layout();
		// The wait ends at a later request, after which the config list must still hold one entry
		// and the file must still match CFG.
		await(() -> sent("wap.casee.cn"));
		assertNotNull(sent("/config?appid=" + APPID + "&ver=297&adtype=1&country=" + country + "&timestamp=2024-01-01%2000:00:00"));
		assertEquals(1, layout.configCenter.adsMogoConfigDataList.size());
		assertEquals(read(CFG), FileReadWrite.readConfigRomSource(activity, APPID, "1", country));
	}
}
