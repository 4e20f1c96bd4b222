/*
 * Tests the app's ad activities through Robolectric, steering them with two preference stores. The
 * default preferences hold the launch count, the install date and an Activated flag. The analytics
 * agent's preferences hold online parameters for the ad rate and thresholds. Each test creates
 * fresh activities and reads the fields they set on create, the ad SDK calls logged under one tag,
 * the activities they start and the pages their web views load.
 */
package group.werdoes.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import group.werdoes.app.nes22.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsActivitiesTest {
	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Writes straight into the preferences file the analytics agent reads its online parameters
	 * from, so the activities see the value with no network fetch.
	 */
	static void onlineParam(String key, String value) {
		RuntimeEnvironment.getApplication().getSharedPreferences(MobclickAgent.PREFS_NAME, Context.MODE_PRIVATE)
				.edit().putString(key, value).commit();
	}

	/**
	 * Formats a date in the install date's stored form, yyyy-MM-dd, converting days to
	 * milliseconds as days times 86,400,000 in long arithmetic so that the product cannot overflow
	 * an int.
	 */
	static String daysAgo(int days) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis() - days * 86400000L));
	}

	/**
	 * True when any message logged under that tag starts with the given method name, which is how
	 * each SDK call is recorded.
	 */
	static boolean asked(String what) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Airpush")) {
			if (item.msg.startsWith(what)) return true;
		}
		return false;
	}

	@Test
	public void launchesAreCountedAndTheInstallDateStored() {
		// On the first launch the stored StartCount becomes 1 while the field holds 0, so the
		// field carries the count from before this launch's increment.
		MainAdsActivity act = Robolectric.buildActivity(MainAdsActivity.class).create().get();
		assertEquals(0, act.startCount);
		assertEquals(1, prefs().getInt("StartCount", 0));
		assertEquals(daysAgo(0), prefs().getString("InstallDate", ""));
		assertFalse(act.showAds);

		// An install date already stored must survive later launches; today's date is written only
		// when none is stored.
		prefs().edit().putString("InstallDate", "2020-01-01").commit();
		act = Robolectric.buildActivity(MainAdsActivity.class).create().get();
		assertEquals(1, act.startCount);
		assertEquals(2, prefs().getInt("StartCount", 0));
		assertEquals("2020-01-01", prefs().getString("InstallDate", ""));
	}

	@Test
	public void onlineParametersSetTheFlagsAndBadNumbersKeepTheDefaults() {
		// Each online parameter is stored as a string and must come out as the matching integer
		// field.
		onlineParam("ShowAdsRate", "3");
		onlineParam("ActivePoint", "2");
		onlineParam("ActiveDate", "7");
		onlineParam("ActiveCount", "4");
		MainAdsActivity act = Robolectric.buildActivity(MainAdsActivity.class).create().get();
		assertEquals(3, act.adsRate);
		assertEquals(2, act.activePoint);
		assertEquals(7, act.activeDate);
		assertEquals(4, act.activeCount);

		// Unparseable values fall back to the defaults: ad rate 5, active point 1, active date 0
		// and active count 0.
		onlineParam("ShowAdsRate", "x");
		onlineParam("ActivePoint", "x");
		onlineParam("ActiveDate", "x");
		onlineParam("ActiveCount", "x");
		act = Robolectric.buildActivity(MainAdsActivity.class).create().get();
		assertEquals(5, act.adsRate);
		assertEquals(1, act.activePoint);
		assertEquals(0, act.activeDate);
		assertEquals(0, act.activeCount);
	}

	@Test
	public void adsShowPastActiveDateOrActiveCountUnlessActivated() {
		// With ActiveDate 3, an install three days ago shows no ads while one five days ago does.
		onlineParam("ActiveDate", "3");
		prefs().edit().putString("InstallDate", daysAgo(3)).commit();
		assertFalse(Robolectric.buildActivity(MainAdsActivity.class).create().get().showAds);
		prefs().edit().putString("InstallDate", daysAgo(5)).commit();
		assertTrue(Robolectric.buildActivity(MainAdsActivity.class).create().get().showAds);
		// The Activated flag turns ads off even though the date rule is met.
		prefs().edit().putBoolean("Activated", true).commit();
		assertFalse(Robolectric.buildActivity(MainAdsActivity.class).create().get().showAds);

		onlineParam("ActiveDate", "0");
		// With the date rule at 0 and ActiveCount 2, a stored count of 2 gives no ads, and the
		// next launch, which sees 3, gives ads, so the count must exceed ActiveCount.
		onlineParam("ActiveCount", "2");
		prefs().edit().putBoolean("Activated", false).putInt("StartCount", 2).commit();
		assertFalse(Robolectric.buildActivity(MainAdsActivity.class).create().get().showAds);
		assertTrue(Robolectric.buildActivity(MainAdsActivity.class).create().get().showAds);
	}

	@Test
	public void pushAdsAskedOnCreateAndSmartWallOnEveryAdsRateLaunch() {
		// From a stored count of 4, the first PushActivity sees 4 and the second sees 5, the
		// default ad rate, and only the second asks for the smart wall.
		prefs().edit().putInt("StartCount", 4).commit();
		PushActivity act = Robolectric.buildActivity(PushActivity.class).create().get();
		// Push notification and icon ad requests come from onCreate itself, before any finish.
		assertTrue(asked("startPushNotification"));
		assertTrue(asked("startIconAd"));
		// The smart wall request belongs to finish(); at this launch's count of 4 it is not made.
		act.finish();
		assertFalse(asked("startSmartWallAd"));

		Robolectric.buildActivity(PushActivity.class).create().get().finish();
		assertTrue(asked("startSmartWallAd"));
	}

	@Test
	public void offerWallOpensTheAppWallOnlyWhenAdsShow() {
		// A first launch meets neither ad rule, so no app wall is opened.
		OfferWallActivity act = Robolectric.buildActivity(OfferWallActivity.class).create().get();
		assertNull(shadowOf(act).getNextStartedActivity());

		// ActiveCount 1 with a stored count of 2 meets the count rule, so the app wall activity is
		// started.
		onlineParam("ActiveCount", "1");
		prefs().edit().putInt("StartCount", 2).commit();
		act = Robolectric.buildActivity(OfferWallActivity.class).create().get();
		assertEquals(TabMainActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void appWallBuildsItsThreeTabs() {
		TabMainActivity act = Robolectric.buildActivity(TabMainActivity.class).create().get();
		TabHost host = (TabHost) act.findViewById(android.R.id.tabhost);
		String[] labels = { "Top Apps", "More Apps", "Pandora" };
		Class[] screens = { Tab1Activity.class, Tab2Activity.class, Tab0Activity.class };
		// Tab tags are the indexes "0" to "2". Each spec must show its label text, a drawable in
		// the top compound slot (index 1 of left, top, right, bottom), and an intent for the
		// matching screen that can itself be created.
		for (int i = 0; i < 3; i++) {
			TabHost.TabSpec spec = shadowOf(host).getSpecByTag(String.valueOf(i));
			TextView label = (TextView) shadowOf(spec).getIndicatorAsView().findViewById(R.id.main_activity_tab_image);
			assertEquals(labels[i], label.getText().toString());
			assertNotNull(label.getCompoundDrawables()[1]);
			Intent intent = shadowOf(spec).getContentAsIntent();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertNotNull(Robolectric.buildActivity(screens[i], intent).create().get());
		}
	}

	@Test
	public void webTabsLoadTheirUrlAndKeepLinksInside() {
		WebView web = (WebView) Robolectric.buildActivity(Tab1Activity.class).create().get().findViewById(R.id.webView1);
		assertEquals("http://ad.leadboltads.net/show_app_wall?section_id=YOUR_SECTION_ID", shadowOf(web).getLastLoadedUrl());
		// The link handler returns true after loading the link in the same view, so navigation
		// stays inside the tab.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://apps.store.example/a"));
		assertEquals("http://apps.store.example/a", shadowOf(web).getLastLoadedUrl());

		web = (WebView) Robolectric.buildActivity(Tab2Activity.class).create().get().findViewById(R.id.webView2);
		assertEquals("http://apps.store.example/", shadowOf(web).getLastLoadedUrl());

		// The sURL1 and sURL2 online parameters replace each tab's built-in address.
		onlineParam("sURL1", "http://wall.example/1");
		onlineParam("sURL2", "http://wall.example/2");
		web = (WebView) Robolectric.buildActivity(Tab1Activity.class).create().get().findViewById(R.id.webView1);
		assertEquals("http://wall.example/1", shadowOf(web).getLastLoadedUrl());
		web = (WebView) Robolectric.buildActivity(Tab2Activity.class).create().get().findViewById(R.id.webView2);
		assertEquals("http://wall.example/2", shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://wall.example/3"));
		assertEquals("http://wall.example/3", shadowOf(web).getLastLoadedUrl());
	}
}
