/*
 * Runs SDK-backed adapters inside a real layout. run() builds a layout from ration strings, waits
 * for the last ration's impression count and returns the shown child; it also keeps the layout in
 * the static field shown for later taps and adapter construction. clear() resets the shared RAM
 * config and the global targeting before and after each test, since both are static.
 * fullscreenShown() checks that the latest dialog is showing and dismisses it.
 */
package com.adsmogo.adapters.sdk;

import static com.adsmogo.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import com.adsmogo.StandInCase;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoTargeting;
import com.adsmogo.util.Gender;
import com.greystripe.sdk.GSMobileBannerAdView;
import com.mdotm.android.ads.MdotMView;
import com.millennialmedia.android.MMAdView;
import com.zestadz.android.ZestADZAdView;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Each adapter through its SDK stand-in, in the cycle of a host's layout. */
@RunWith(RobolectricTestRunner.class)
public class SdkAdaptersTest {
	@Before
	@After
	public void clear() throws Exception {
		quiet();
		AdsMogoConfigCenter.ramConfig.clear();
		AdsMogoTargeting.setGender(null);
		AdsMogoTargeting.setAge(-1);
		AdsMogoTargeting.setPostalCode(null);
		AdsMogoTargeting.setKeywords(null);
		AdsMogoTargeting.setKeywordSet(null);
	}

	/**
	 * Runs a layout whose config has the given rations, walked by priority, until the last one's
	 * impression is counted; checks no other ration was counted and returns the shown ad (null if none).
	 */
	static View run(int adType, String... rations) throws Exception {
		// Clears counts kept in the offline-count preferences by earlier runs.
		RuntimeEnvironment.getApplication().getSharedPreferences("adsmogo_offline_count", 0).edit().clear().commit();
		final AdsMogoLayout layout = layout("t", adType, false, conf(30, 0, 0, rations));
		// The last ration gets nid "n" plus the ration count, so two rations give n2. Only that
		// nid may be counted, so every earlier ration is expected to fail.
		final String last = "n" + rations.length;
		waitFor(() -> counted("imp").length() > 0);
		assertEquals(last, counted("imp"));
		// Counts are sent at once from here on.
		layout.scheduler = new Now();
		shown = layout;
		return layout.getChildAt(0);
	}

	static AdsMogoLayout shown;

	static void fullscreenShown() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog != null && dialog.isShowing());
		dialog.dismiss();
	}

	@Test
	public void greystripeBannerForType2FullscreenFor128AndEmptyKeyFails() throws Exception {
		// The first ration must fail and the second show, and its banner must be laid out 320 by
		// 48.
		View ad = run(2, "7::1:0", "7:g:2:0");
		assertTrue(ad instanceof GSMobileBannerAdView);
		assertEquals(320, ad.getLayoutParams().width);
		assertEquals(48, ad.getLayoutParams().height);
		tap(shown, .5f, .5f);
		assertEquals("n2", counted("clk"));
		// With ad type 128 no child view is expected in the layout, and a dialog must be showing
		// instead.
		assertNull(run(128, "7::1:0", "7:g:2:0"));
		fullscreenShown();
		// an ad fetched after finish() reports nothing
		Ration ration = new Ration();
		ration.key = "g";
		GreystripeAdapter adapter = new GreystripeAdapter(shown, ration);
		// The listener is set before handle() so that a late report would reach it; idling the
		// looper lets queued callbacks run after finish().
		adapter.adsMogoCoreListener = new StandInCase.Answer();
		adapter.handle();
		adapter.finish();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void mdotmTakesColoursFromExtraAndEmptyKeyFails() throws Exception {
		View ad = run(2, "12::1:0", "12:m:2:0");
		assertTrue(ad instanceof MdotMView);
		// The background is expected as rgb(1,2,3) and the text colour as rgb(4,5,6), the latter
		// read from the view's private field.
		assertEquals(Color.rgb(1, 2, 3), ((ColorDrawable) ad.getBackground()).getColor());
		assertEquals(Color.rgb(4, 5, 6), (int) ReflectionHelpers.getField(ad, "textColor"));
	}

	@Test
	public void millennialBannerCarriesTargetingInterstitialFor128AndEmptyKeyFails() throws Exception {
		AdsMogoTargeting.setGender(Gender.FEMALE);
		AdsMogoTargeting.setAge(30);
		AdsMogoTargeting.setPostalCode("10001");
		AdsMogoTargeting.setKeywords("ignored");
		// Keywords given as a plain string are not expected in the metadata; only the keyword set,
		// joined by commas, is.
		AdsMogoTargeting.setKeywordSet(new TreeSet(Arrays.asList("golf", "travel")));
		View ad = run(2, "6::1:0", "6:mm:2:0");
		assertTrue(ad instanceof MMAdView);
		Hashtable map = new Hashtable();
		map.put("gender", "female");
		map.put("age", "30");
		map.put("zip", "10001");
		map.put("keywords", "golf,travel");
		map.put("vendor", "adMogo");
		map.put("height", "53");
		map.put("width", "320");
		assertEquals(map, ReflectionHelpers.getField(ad, "metaValues"));
		assertNull(run(128, "6:mm:1:0"));
		fullscreenShown();
		// After the interstitial, a tap on the layout must count no click.
		tap(shown, .5f, .5f);
		assertEquals("", counted("clk"));
		// an interstitial in another activity is made there
		assertNull(run(128, "6:mm:1:0"));
		fullscreenShown();
		// The static interAdView must belong to the latest layout's context, not to the layout
		// from the previous run.
		assertSame(shown.getContext(), ((View) ReflectionHelpers.getStaticField(MillennialAdapter.class, "interAdView")).getContext());
	}

	@Test
	public void millennialTimeoutReportsFailureAndTheNextRationShows() throws Exception {
		AdsMogoLayout layout = layout("t", 2, false, conf(30, 0, 0, "6:mm:1:0", "20:z:2:0"));
		// The request's timer runs out before the stand-in answers.
		layout.scheduler = new Now();
		waitFor(() -> counted("imp").length() > 0);
		// The first ration's timeout lets the second ration be tried, so n2 is the only impression
		// and its view is shown.
		assertEquals("n2", counted("imp"));
		assertTrue(layout.getChildAt(0) instanceof ZestADZAdView);
	}

	@Test
	public void zestAdzShowsItsViewAndEmptyKeyFails() throws Exception {
		assertTrue(run(2, "20::1:0", "20:z:2:0") instanceof ZestADZAdView);
	}
}
