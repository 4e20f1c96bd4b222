package com.adsmogo.adview;

import static com.adsmogo.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.adsmogo.controller.adsmogoconfigsource.AdsMogoAnalysisJson;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigData;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigSource;
import com.adsmogo.controller.adsplatformupdate.AdsJarCheck;
import com.adsmogo.util.FileReadWrite;
import com.mdotm.android.ads.MdotMView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdsMogoLayoutTest {
	@Before
	@After
	public void clearRam() throws Exception {
		quiet();
		AdsMogoConfigCenter.ramConfig.clear();
	}

	/** Waits for the layout's first ad, which comes once its config chain has ended. */
	static AdsMogoLayout shown(int adType, boolean express, String rom) throws Exception {
		final AdsMogoLayout layout = layout(APPID, adType, express, rom);
		waitFor(() -> layout.getChildCount() > 0);
		return layout;
	}

	static AdsMogoConfigData cur(AdsMogoLayout layout) {
		assertEquals(1, layout.configCenter.adsMogoConfigDataList.size());
		return layout.configCenter.adsMogoConfigDataList.getCurConfigData();
	}

	@Test
	public void offlineFileIsCachedAndLaterLayoutsTakeRamThenRomInBothModes() throws Exception {
		String key = APPID + 2 + "us";
		// Normal mode, a broken ROM config: service has nothing, so the offline file is read and kept.
		AdsMogoLayout layout = shown(2, false, "{");
		AdsMogoConfigData offline = cur(layout);
		assertEquals(15, offline.getExtra().cycleTime);
		assertSame(offline, AdsMogoConfigCenter.ramConfig.get(key));
		Context ctx = layout.getContext();
		assertNotNull(AdsMogoAnalysisJson.parseConfigurationString(
				FileReadWrite.readConfigRomSource(ctx, APPID, "2", "us"), "us"));
		// Normal from RAM: the service's null keeps it and the offline file is not asked again.
		assertSame(offline, cur(shown(2, false, null)));
		// Normal from ROM when RAM is empty; it is put in RAM again.
		AdsMogoConfigCenter.ramConfig.clear();
		AdsMogoConfigData rom = cur(shown(2, false, conf(7, 0, 0, "12:m:1:0")));
		assertEquals(7, rom.getExtra().cycleTime);
		assertSame(rom, AdsMogoConfigCenter.ramConfig.get(key));
		// Express from RAM, then from ROM, then (nothing kept for ad type 128) the offline file.
		assertSame(rom, cur(shown(2, true, null)));
		AdsMogoConfigCenter.ramConfig.clear();
		assertEquals(7, cur(shown(2, true, null)).getExtra().cycleTime);
		assertEquals(15, cur(shown(128, true, null)).getExtra().cycleTime);
		assertNotNull(FileReadWrite.readConfigRomSource(ctx, APPID, "128", "us"));
	}

	@Test
	public void cycleSkipsAFailureShowsCountsClicksAndRotatesAfterCycleTime() throws Exception {
		// Offline config: ad-first ZestAdz o1 has no key and fails, then MdotM o2 (all the weight) shows.
		AdsMogoLayout layout = shown(2, false, null);
		View ad = layout.getChildAt(0);
		assertTrue(ad instanceof MdotMView);
		waitFor(() -> counted("imp").length() > 0);
		assertEquals("o2", counted("imp"));
		// Counts are sent at once from here on; only a touch on the ad is a click.
		layout.scheduler = new Now();
		tap(layout, .03f, .03f);
		assertEquals("", counted("clk"));
		tap(layout, .5f, .5f);
		assertEquals("o2", counted("clk"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
		assertSame(ad, layout.getChildAt(0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, layout.getChildCount());
		assertNotSame(ad, layout.getChildAt(0));
		assertTrue(layout.getChildAt(0) instanceof MdotMView);
	}

	@Test
	public void aConfigWithoutCycleTimeKeepsTheShownAd() throws Exception {
		AdsMogoLayout layout = layout(APPID, 2, false, conf(0, 0, 0, "12:m:1:0").replace("\"cycle_time\":0,", ""));
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Task by task, so that a rotation without pause fails the test rather than holding it.
		for (int i = 0; i < 1000 && layout.getChildCount() == 0; i++)
			if (main.isIdle())
				Thread.sleep(10);
			else
				main.runOneTask();
		View ad = layout.getChildAt(0);
		assertTrue(ad instanceof MdotMView);
		for (int i = 0; i < 100 && !main.isIdle(); i++)
			main.runOneTask();
		assertTrue(main.isIdle());
		main.idleFor(Duration.ofMinutes(1));
		assertSame(ad, layout.getChildAt(0));
	}

	@Test
	public void pingSuccessRefreshesConfigAndChecksAdapterVersions() throws Exception {
		AdsMogoLayout layout = shown(2, false, null);
		Now now = new Now();
		layout.scheduler = now;
		AdsMogoConfigSource source = new AdsMogoConfigSource(layout);
		source.pingState(false);
		assertTrue(now.scheduled.isEmpty());
		source.pingState(true);
		assertEquals(2, layout.configCenter.adsMogoConfigDataList.size());
		assertEquals(2, now.scheduled.size());
		assertTrue(now.scheduled.get(1) instanceof AdsJarCheck);
	}
}
