/*
 * Tests a JSON ad adapter whose answer is turned into banner HTML. The first test checks the
 * signed POST and the shown markup, that the show event goes out only after the page has finished,
 * and that a click sends its event and starts the landing page. click() drives one ad per call
 * through the shared layout field. The second test uses it to map show types to markup and click
 * types to dial, SMS and download intents, with and without a confirmation dialog.
 */
package com.adsmogo.adapters.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adsmogo.StandInCase;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.util.AdsMogoUtilTool;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AduuAdapterTest extends StandInCase {
	static final String KEY = "{\"appid\":\"aduu-app\",\"appsecret\":\"aduu-secret\"}", ADLIST = "api.adcome.cn/v1/adlist", APK = "http://api.adcome.cn/app.apk";
	AdsMogoLayout layout;

	@Test
	public void bannerShowsWhenThePageFinishesAndShowAndClickEventsAreSent() throws Exception {
		serve(CFG, config(ration(60, KEY)));
		shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
		AdsMogoLayout layout = layout();
		WebView web = banner(layout);
		// The POST body is the third space-separated part of the recorded request; prefixing "?"
		// lets Uri read it as a query string.
		Uri post = Uri.parse("?" + sent("POST " + ADLIST).split(" ")[2]);
		assertEquals("aduu-app", post.getQueryParameter("appid"));
		// The token is the encrypt of a fixed prefix, the posted timestamp and the device id set
		// above, so the timestamp has to be read back from the request itself.
		assertEquals(AdsMogoUtilTool.encrypt("mogo_ban_androidSOURCE_SECRET_PLACEHOLDER" + post.getQueryParameter("timestamp")
				+ "860000000000001"), post.getQueryParameter("token"));
		assertTrue(loaded(web).contains("<img style='width:320px;height:50px;' src='http://api.adcome.cn/banner.png'>"));
		// No event request may exist before the page has finished loading.
		assertNull(sent("v1/evt"));
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageFinished(web, null);
		assertSame(web, await(() -> layout.getChildAt(0)));
		await(() -> sent("&evttype=1&"));
		assertTrue(client.shouldOverrideUrlLoading(web, "www.baidu.com"));
		await(() -> sent("&evttype=2&"));
		assertEquals(WEB + "http://api.adcome.cn/land.html", started());
	}

	/** Requests an ad of this JSON; with html parts, plays a click on its banner, else expects a failure. */
	void click(String ad, String... html) throws Exception {
		put(ADLIST, "{\"reqid\":\"r2\",\"ads\":[{\"adid\":\"a2\",\"feecode\":\"0\",\"feetype\":\"1\"," + ad + "}]}");
		AduuAdapter adapter = new AduuAdapter(layout, newRation(60, KEY));
		Answer answer = handle(adapter);
		if (html.length == 0) {
			assertEquals(ad, "fail", await(() -> answer.got));
			return;
		}
		WebView web = banner(adapter);
		for (String part : html)
			assertTrue(part, loaded(web).contains(part));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "www.baidu.com");
	}

	@Test
	public void showTypesClickTypesAndRefusals() throws Exception {
		serve(CFG, config(""));
		layout = layout();
		// Show type 1 builds its markup from bg, icon and text, with the text HTML-escaped (T&1
		// becomes T&amp;1); click type 3 dials the number in clickcontent.
		click("\"showtype\":\"1\",\"clicktype\":\"3\",\"clickcontent\":\"10086\",\"text\":\"T&1\",\"subtext\":\"s\",\"icon\":\"i.png\",\"bg\":\"b.png\"", "url(b.png)", "src='i.png'", ">T&amp;1</p>");
		assertEquals("tel:10086#Intent;action=android.intent.action.DIAL;launchFlags=0x10000000;end", started());
		// Click type 4 splits clickcontent at the comma into the number and the message body.
		click("\"showtype\":\"4\",\"clicktype\":\"4\",\"clickcontent\":\"10086,hi\",\"text\":\"T4\",\"subtext\":\"s\"", ">T4</p>");
		assertEquals("smsto:10086#Intent;action=android.intent.action.SENDTO;S.sms_body=hi;end", started());
		// Called without html parts, these two combinations are expected to be refused.
		click("\"showtype\":\"5\",\"clicktype\":\"1\",\"clickcontent\":\"u\"");
		click("\"showtype\":\"2\",\"clicktype\":\"5\",\"clickcontent\":\"u\",\"pic\":\"p.png\"");
		// A key that is not the appid/appsecret JSON fails.
		assertEquals("fail", answer(new AduuAdapter(layout, newRation(60, "aduu-app"))));
		for (int dialog = 0; dialog < 2; dialog++) {
			// Both settings are run: when the flag is off the download starts at once, and when it
			// is on nothing starts until the dialog's positive button is pressed and the main
			// looper has run.
			layout.downloadIsShowDialog = dialog == 1;
			click("\"showtype\":\"2\",\"clicktype\":\"2\",\"clickcontent\":\"" + APK + "\",\"pic\":\"p.png\"", "p.png");
			if (layout.downloadIsShowDialog) {
				assertNull(started());
				ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(DOWNLOAD + APK, started());
		}
	}
}
