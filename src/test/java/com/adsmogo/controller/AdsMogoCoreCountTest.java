/*
 * Checks that the layout reports each impression and click as a count request carrying app id,
 * nid, type, ad type and country. A count whose request is refused is kept in the
 * adsmogo_offline_count preferences, with its URL as the key. It stays there until SendOfflineData
 * manages to send it.
 */
package com.adsmogo.controller;

import static org.junit.Assert.*;

import android.content.SharedPreferences;

import com.adsmogo.Host;
import com.adsmogo.StandInCase;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.count.SendOfflineData;

import java.util.Collections;

import org.junit.Test;

public class AdsMogoCoreCountTest extends StandInCase {
	@Test
	public void eachImpressionAndClickIsCounted() throws Exception {
		serve();
		AdsMogoLayout layout = layout();
		await(() -> layout.getChildCount() > 0);
		String ration = "&appid=" + APPID + "&nid=n25&type=25&adtype=1&country=" + layout.configCenter.getCountryCode() + "&t=";
		await(() -> sent("/count?kind=imp" + ration));
		assertNull(sent("kind=clk"));
		Host.tap(layout, .5f, .5f);
		await(() -> sent("/count?kind=clk" + ration));
	}

	@Test
	public void aRefusedCountIsKeptAndSentLaterUntilAccepted() throws Exception {
		String com = "cfg.mediation.example.com/count", net = "cfg.mediation.example.net/count";
		// Both count hosts get no answer, so the impression count is refused and kept.
		serve(com, null, net, null);
		AdsMogoLayout layout = layout();
		SharedPreferences kept = activity.getSharedPreferences("adsmogo_offline_count", 0);
		String imp = await(() -> kept.getAll().isEmpty() ? null : kept.getAll().keySet().iterator().next());
		assertTrue(imp, imp.contains("/count?kind=imp&appid=" + APPID + "&nid=n25"));
		new SendOfflineData(layout).run();
		// A rerun while both hosts still refuse leaves the one kept entry in place.
		assertEquals(Collections.singleton(imp), kept.getAll().keySet());
		put(com, "");
		put(net, "");
		String refused = "http://cfg.mediation.example.com/refused";
		SendOfflineData.keep(activity, refused);
		new SendOfflineData(layout).run();
		// Once both count paths answer, the kept impression is sent and removed, while the URL on
		// the other path is still refused and stays kept.
		assertEquals(Collections.singleton(refused), kept.getAll().keySet());
	}
}
