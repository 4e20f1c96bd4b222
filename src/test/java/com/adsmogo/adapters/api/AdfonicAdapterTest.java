/*
 * Drives an HTML ad adapter through served answers. A ration from the config leads to a GET with
 * device, IP and user-agent parameters. The returned markup loads into a web view that joins the
 * layout after the page finishes, and a tapped link is intercepted and started as a web page. A
 * missing or comment-only answer must end in "fail".
 */
package com.adsmogo.adapters.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adsmogo.StandInCase;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.util.GetUserInfo;

import java.net.URLEncoder;

import org.junit.Test;

public class AdfonicAdapterTest extends StandInCase {
	@Test
	public void htmlAdShowsWhenThePageFinishesAndItsLinkOpensTheWebView() throws Exception {
		serve(CFG, config(ration(70, "adfonic-test-key")));
		AdsMogoLayout layout = layout();
		WebView web = banner(layout);
		String ua = URLEncoder.encode(new WebView(activity).getSettings().getUserAgentString(), "utf-8");
		// The user agent is taken from a fresh WebView and URL-encoded, so this check passes only
		// if the adapter builds the same parameter values in the same order.
		assertNotNull(sent("GET adfonic.net/ad/adfonic-test-key?r.id=" + GetUserInfo.getDeviceID(activity) + "&r.ip="
				+ GetUserInfo.getIpAddress() + "&h.user-agent=" + ua + "&s.test=1&t.format=html"));
		String html = loaded(web);
		assertTrue(html, html.contains("<a href=\"http://adfonic.net/land.html\">") && !html.contains("<!--"));
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageFinished(web, null);
		assertSame(web, await(() -> layout.getChildAt(0)));
		assertTrue(client.shouldOverrideUrlLoading(web, "http://adfonic.net/land.html"));
		assertEquals(WEB + "http://adfonic.net/land.html", started());
	}

	@Test
	public void missingOrEmptyAnswerFails() throws Exception {
		serve(CFG, config(""), "adfonic.net/ad/blank", "<!-- no ad -->");
		AdsMogoLayout layout = layout();
		for (String key : new String[] { "none", "blank" })
			assertEquals(key, "fail", answer(new AdfonicAdapter(layout, newRation(70, key))));
	}
}
