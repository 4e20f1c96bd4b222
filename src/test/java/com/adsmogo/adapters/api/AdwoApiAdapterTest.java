/*
 * Tests an adapter that POSTs an ad request and shows the returned ad URL in a web view. The first
 * test follows the path from there: a show beacon after the page finishes, then a touch that sends
 * the charge request, starts the landing page and sends the click. A report is expected 30 seconds
 * of looper time later. The second test maps each actiontype to the intent a touch starts, and
 * maps resultcode 0 to failure.
 */
package com.adsmogo.adapters.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.adsmogo.StandInCase;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.util.AdsMogoScreenCalc;

import java.time.Duration;

import org.junit.Test;

public class AdwoApiAdapterTest extends StandInCase {
	static final String AD = "a-ad.adwo.com/adserver", URL = "http://a-ad.adwo.com:18080/";

	@Test
	public void adShowsWhenThePageFinishesThenATouchChargesOpensAndReportsTheClick() throws Exception {
		serve(CFG, config(ration(33, "adwo-test-pid")));
		AdsMogoLayout layout = layout();
		WebView web = banner(layout);
		int[] size = AdsMogoScreenCalc.getWidthAndHeight(activity);
		// The body must start with the ration key as pid and end with the screen width and height
		// from AdsMogoScreenCalc.
		String post = sent("POST " + AD + " pid=adwo-test-pid&pit=6&");
		assertTrue(post, post.endsWith("&os=android&w=" + size[0] + "&h=" + size[1]));
		assertEquals(URL + "ad.html", loaded(web));
		shadowOf(web).getWebViewClient().onPageFinished(web, null);
		assertSame(web, await(() -> layout.getChildAt(0)));
		await(() -> sent("GET a-ad.adwo.com/show"));
		touch(web);
		assertNotNull(sent("GET a-ad.adwo.com/charge"));
		assertEquals(WEB + URL + "land.html", started());
		await(() -> sent("GET a-ad.adwo.com/click"));
		// After 30 seconds of main-looper time, a request whose ads parameter is w1|1|1 (pipes
		// URL-encoded as %7C) is expected.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		await(() -> sent("&ads=w1%7C1%7C1&"));
	}

	@Test
	public void actiontypesStartTheirActionsAndOtherResultcodesFail() throws Exception {
		serve(CFG, config(""));
		AdsMogoLayout layout = layout();
		put(AD, "{\"resultcode\":\"0\"}");
		assertEquals("fail", answer(new AdwoApiAdapter(layout, newRation(33, "p"))));
		// Each row is actiontype, adclickinfo and the expected intent. Type 3 starts a download
		// for an .apk link and a web page otherwise. Type 9 turns 39.9;116.4|Beijing into
		// geo:39.9,116.4. Types 12 and 13 split adclickinfo at the pipes into number and body, or
		// into address, subject and text.
		String[][] cases = { { "3", URL + "app.apk", DOWNLOAD + URL + "app.apk" }, { "3", URL + "land.html", WEB + URL + "land.html" },
				{ "8", "10086", "tel:10086#Intent;action=android.intent.action.DIAL;launchFlags=0x10000000;end" },
				{ "9", "39.9;116.4|Beijing", "geo:39.9,116.4" },
				{ "10", "shoes", "#Intent;action=android.intent.action.WEB_SEARCH;S.query=shoes;end" },
				{ "12", "10086|hi", "smsto:10086#Intent;action=android.intent.action.SENDTO;S.sms_body=hi;end" },
				{ "13", "a@b.cn|Hi|Text", "mailto:a@b.cn#Intent;action=android.intent.action.SENDTO;S.android.intent.extra.SUBJECT=Hi;S.android.intent.extra.TEXT=Text;end" },
				{ "14", URL + "v.mp4", URL + "v.mp4#Intent;type=video/*;launchFlags=0x10000000;end" },
				{ "15", URL + "a.mp3", URL + "a.mp3#Intent;type=audio/*;launchFlags=0x10000000;end" } };
		for (String[] c : cases) {
			put(AD, "{\"resultcode\":\"1\",\"ad\":{\"actiontype\":\"" + c[0] + "\",\"adclickinfo\":\"" + c[1] + "\",\"adid\":\"w2\",\"adtype\":\"1\",\"adurl\":\""
					+ URL + "ad.html\",\"chargeurl\":\"\",\"showbeaconurl\":[],\"beaconurl\":[]}}");
			// A new adapter per row, because each one reads the ad answer replaced just above.
			AdwoApiAdapter adapter = new AdwoApiAdapter(layout, newRation(33, "p"));
			handle(adapter);
			touch(banner(adapter));
			assertEquals(c[2], started());
		}
	}
}
