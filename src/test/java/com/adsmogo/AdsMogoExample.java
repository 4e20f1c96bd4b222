/*
 * Robolectric test that builds a host Activity holding an AdsMogoLayout, runs the main looper
 * until the layout gets a child view, then scans the library's log lines to print whose ad was
 * shown. It prints the outcome rather than asserting it, so it passes even when no ad arrives.
 */
package com.adsmogo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.adsmogo.adview.AdsMogoLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The library's example (start the stand-in first): a host Activity holds an AdsMogoLayout; prints whose ad it shows. */
@RunWith(RobolectricTestRunner.class)
public class AdsMogoExample {
	public static class HostActivity extends Activity {
		AdsMogoLayout ads;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// App id, ad type 1 and express mode off, the same arguments StandInCase.layout
			// passes.
			ads = new AdsMogoLayout(this, "stand-in-app", 1, false);
			setContentView(ads);
		}
	}

	@Test
	public void showAd() throws Exception {
		HostActivity host = Robolectric.buildActivity(HostActivity.class).create().start().resume().get();
		// Up to 300 rounds of idling plus a 100 ms sleep, about 30 s, stopping early once the
		// layout holds a child.
		for (int i = 0; i < 300 && host.ads.getChildCount() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		String shown = "no ad (is the stand-in server running?)";
		// The prefix "request ad success " has 19 characters, so substring(19) keeps only what
		// follows it; a later matching line overwrites an earlier one.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdsMOGO SDK"))
			if (item.msg.startsWith("request ad success "))
				shown = "an ad of " + item.msg.substring(19);
		System.out.println("The layout shows " + shown);
	}
}
