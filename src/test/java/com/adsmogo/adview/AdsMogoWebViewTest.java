/*
 * Starts the landing-page activity with a link extra. Its content root must hold a progress bar
 * first and a web view second, and the web view must have loaded the link. Progress callbacks set
 * the bar's fill to the same share of the bar's width and hide the bar at 100.
 */
package com.adsmogo.adview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsMogoWebViewTest {
	@Test
	public void opensTheLinkUnderABarThatFollowsProgressAndHidesAt100() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdsMogoWebView.class)
				.putExtra("link", "http://example.org/landing");
		AdsMogoWebView act = Robolectric.buildActivity(AdsMogoWebView.class, intent).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
		AdsWebViewProgressBar bar = (AdsWebViewProgressBar) root.getChildAt(0);
		WebView web = (WebView) root.getChildAt(1);
		assertEquals("http://example.org/landing", shadowOf(web).getLastLoadedUrl());

		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		chrome.onProgressChanged(web, 50);
		assertTrue(bar.getWidth() > 0);
		// At progress 50 the fill is half the bar's width; later, at 10, it is a tenth.
		assertEquals(bar.getWidth() / 2, bar.barBg.getWidth());
		assertEquals(View.VISIBLE, bar.getVisibility());
		chrome.onProgressChanged(web, 100);
		// The main looper is run before checking visibility, so the hiding may come from queued
		// work rather than happen at once.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, bar.getVisibility());
		// The next page shows it again.
		chrome.onProgressChanged(web, 10);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(bar.getWidth() / 10, bar.barBg.getWidth());
	}
}
