/*
 * Tests an adapter that GETs an ad with a hashed device id, the key's AppID and PublisherID, sizes
 * and network type, then renders image, text or video ads in a web view. A view request goes out
 * after the page finishes, and a touch sends the click beacon and starts the ad's click URL. An
 * error status or a key that is not this JSON fails.
 */
package com.adsmogo.adapters.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.adsmogo.Host;
import com.adsmogo.StandInCase;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.encryption.SHA1;
import com.adsmogo.util.AdsMogoScreenCalc;
import com.adsmogo.util.GetUserInfo;

import org.junit.Test;

public class WeiQianAPIAdapterTest extends StandInCase {
	static final String KEY = "{\"AppID\":\"wq-app\",\"PublisherID\":\"wq-pub\"}", GETAD = "s2s.adwaken.cn/wqs2s/getad", URL = "http://s2s.adwaken.cn:8090/wqs2s/";

	@Test
	public void imageAdShowsWhenThePageFinishesAndATouchReportsAndOpensTheClick() throws Exception {
		serve(CFG, config(ration(56, KEY)));
		AdsMogoLayout layout = layout();
		WebView web = banner(layout);
		int[] size = AdsMogoScreenCalc.getWidthAndHeight(activity);
		// dev is the SHA of the MAC address with colons removed and in lower case. ct is 1 when
		// the network type is "2" and 2 otherwise.
		assertNotNull(sent("GET " + GETAD + "?dev=" + SHA1.SHA(GetUserInfo.getIDByMAC(activity).replace(":", "").toLowerCase())
				+ "&key=wq-pub&as=wq-app&pf=Android&pkg=" + activity.getPackageName() + "&sw=320&sh=48&exm=true&IP=" + GetUserInfo.getIpAddress()
				+ "&ac=1&sr=" + size[0] + "x" + size[1] + "&ct=" + (GetUserInfo.getNetworkType(activity).equals("2") ? 1 : 2) + "&mf="));
		assertTrue(loaded(web).endsWith("<img width='320' height='50' src='" + URL + "banner.png'></img>"));
		assertNull(sent("wqs2s/view"));
		shadowOf(web).getWebViewClient().onPageFinished(web, null);
		assertSame(web, await(() -> layout.getChildAt(0)));
		await(() -> sent("GET s2s.adwaken.cn/wqs2s/view"));
		touch(web);
		await(() -> sent("GET s2s.adwaken.cn/wqs2s/click"));
		assertEquals(WEB + URL + "land.html", started());
	}

	@Test
	public void textAndOtherAdsClickSchemesAndFailure() throws Exception {
		serve(CFG, config(""));
		AdsMogoLayout layout = layout();
		// Waits until the layout has current config data before adapters are built directly on it.
		await(() -> layout.configCenter.adsMogoConfigDataList.getCurConfigData());
		put(GETAD, "{\"status\":\"error\",\"message\":\"no ad\"}");
		assertEquals("fail", answer(new WeiQianAPIAdapter(layout, newRation(56, KEY))));
		String[][] cases = { { "text\",\"headline\":\"H<1>\",\"body\":\"B", "tel://10086", "<p>H&lt;1&gt;</p><p>B</p>", "tel:10086#Intent;action=android.intent.action.DIAL;launchFlags=0x10000000;end" },
				{ "video", "mailto:a@b.cn", URL + "land.html", "mailto:a@b.cn#Intent;launchFlags=0x10000000;end" },
				{ "image", "sms:10086", "", "sms:10086#Intent;action=android.intent.action.SENDTO;end" } };
		for (String[] c : cases) {
			// the image ad has no click beacon
			put(GETAD, "{\"status\":\"ok\",\"ads\":[{\"type\":\"" + c[0] + "\",\"url\":\"" + URL + "land.html\",\"clickUrl\":\"" + c[1]
					+ "\",\"beacons\":[" + (c[0].equals("image") ? "" : "{\"type\":\"click\",\"url\":\"" + URL + "click\"}") + "]}]}");
			WeiQianAPIAdapter adapter = new WeiQianAPIAdapter(layout, newRation(56, KEY));
			handle(adapter);
			WebView web = banner(adapter);
			assertTrue(loaded(web).contains(c[2]));
			touch(web);
			assertEquals(c[3], started());
		}
		assertEquals("fail", answer(new WeiQianAPIAdapter(layout, newRation(56, "wq-app"))));
		Host.quiet();
		// No request with an empty key parameter may have been recorded, including by the non-JSON
		// key case.
		assertNull(sent("key=&"));
	}
}
