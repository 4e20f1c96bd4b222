/*
 * Tests the rules for choosing rations and for the country code. walk() feeds a parsed config into
 * a fresh config centre and records the nids that RationManager returns, optionally after some
 * fresh-cycle calls. The cases cover order, moving the last shown ration, an empty ration list and
 * config data without an extra section. The country test switches the default locale and the
 * telephony values. restore() puts back the locale and clears the shared RAM config around every
 * test.
 */
package com.adsmogo.controller;

import static com.adsmogo.Host.conf;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.TelephonyManager;

import com.adsmogo.controller.adsmogoconfigsource.AdsMogoAnalysisJson;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigData;
import com.adsmogo.model.obj.Ration;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	final Application app = RuntimeEnvironment.getApplication();
	final Locale locale = Locale.getDefault();

	@Before
	@After
	public void restore() {
		AdsMogoConfigCenter.ramConfig.clear();
		Locale.setDefault(locale);
	}

	/** The nids RationManager gives for a config, the first from a fresh cycle, then until none is left. */
	String walk(String config, int fresh) {
		AdsMogoConfigCenter center = new AdsMogoConfigCenter(app, "r", 2, "us", false);
		center.postConfigData(AdsMogoAnalysisJson.parseConfigurationString(config, "us"));
		RationManager manager = new RationManager(center);
		String nids = "";
		for (int i = 0; i < fresh; i++)
			nids += manager.getNextRation(true).nid + " ";
		// true starts a fresh cycle and false continues it; a null ration ends the walk.
		for (Ration r = manager.getNextRation(true); r != null; r = manager.getNextRation(false))
			nids += r.nid + " ";
		return nids.trim();
	}

	@Test
	public void rationsGoAdFirstThenByWeightThenByPriorityAndClickOptimisationMovesLastTypeToTheEnd() {
		// n4 is the ad-first platform, n2 holds all the weight.
		assertEquals("n4 n2 n1 n3", walk(conf(30, 0, 7, "20::1:0", "12::2:100", "6::3:0", "7::4:0"), 0));
		// The type shown last (n1) goes after the others in the next cycle.
		assertEquals("n1 n2 n3 n1", walk(conf(30, 1, 0, "20::1:0", "12::2:0", "6::3:0"), 1));
		// Only the second conf argument differs from the case above. With 0, n1 keeps its first
		// place after the fresh call.
		assertEquals("n1 n1 n2 n3", walk(conf(30, 0, 0, "20::1:0", "12::2:0", "6::3:0"), 1));
		assertEquals("", walk(conf(30, 0, 0), 0));

		// config data without an extra section
		AdsMogoConfigCenter center = new AdsMogoConfigCenter(app, "r", 2, "us", false);
		AdsMogoConfigData data = AdsMogoAnalysisJson.parseConfigurationString(conf(30, 0, 0, "20::1:0"), "us");
		data.setExtra(null);
		center.postConfigData(data);
		// Even without an extra section, the first ration must still be chosen.
		assertEquals("n1", new RationManager(center).getNextRation(true).nid);
	}

	@Test
	public void countryCodeFromLocaleWithoutDeviceIdElseFromNetworkAndCnForUnknownCodes() {
		ShadowTelephonyManager tm = shadowOf(app.getSystemService(TelephonyManager.class));
		Locale.setDefault(Locale.GERMANY);
		assertEquals("de", CountryCodeHelp.getCountryCode(app));
		// With the device id unset or all zeros, the locale decides even when a network country is
		// set.
		tm.setDeviceId("000000000000000");
		tm.setNetworkCountryIso("fr");
		assertEquals("de", CountryCodeHelp.getCountryCode(app));
		Locale.setDefault(new Locale("en", "XK"));
		// A locale with an unknown country code, or with no country at all, gives cn.
		assertEquals("cn", CountryCodeHelp.getCountryCode(app));
		Locale.setDefault(Locale.ENGLISH);
		assertEquals("cn", CountryCodeHelp.getCountryCode(app));

		// With a non-zero device id the network country is used. An unknown network code gives cn,
		// and an empty one falls back to the locale.
		tm.setDeviceId("356938035643809");
		assertEquals("fr", CountryCodeHelp.getCountryCode(app));
		tm.setNetworkCountryIso("ZZ");
		assertEquals("cn", CountryCodeHelp.getCountryCode(app));
		tm.setNetworkCountryIso("");
		Locale.setDefault(Locale.JAPAN);
		assertEquals("jp", CountryCodeHelp.getCountryCode(app));
	}
}
