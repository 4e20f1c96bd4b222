/*
 * Tests an adapter that fetches an ad description with the app id and IMEI, then downloads its
 * logo and answers with a layout holding an ImageView of it. click() returns the adapter's ration
 * and starts the landing page. If the logo cannot be loaded, the answer is "fail".
 */
package com.adsmogo.adapters.api;

import static org.junit.Assert.*;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.adsmogo.StandInCase;
import com.adsmogo.util.GetUserInfo;

import org.junit.Test;

public class CaseeSourceAdapterTest extends StandInCase {
	@Test
	public void logoIsFetchedAndShownAsBannerAndAClickOpensTheUrl() throws Exception {
		serve(CFG, config(""));
		CaseeSourceAdapter adapter = new CaseeSourceAdapter(layout(), newRation(25, "casee-test-appid"));
		RelativeLayout banner = (RelativeLayout) answer(adapter);
		assertNotNull(sent("GET wap.casee.cn/mo/Mogo.ad?_m=getAd&appid=casee-test-appid&imei=" + GetUserInfo.getImei(activity)));
		assertNotNull(sent("GET wap.casee.cn/logo.png"));
		assertNotNull(((ImageView) banner.getChildAt(0)).getDrawable());
		assertSame(adapter.getRation(), adapter.click());
		assertEquals(WEB + "http://wap.casee.cn/land.html", started());
	}

	@Test
	public void adWithoutLoadableLogoFails() throws Exception {
		// The served answer is rewritten so the logo address points at a different path, leaving
		// the adapter nothing to load.
		serve(CFG, config(""), "wap.casee.cn/mo/Mogo.ad", read("wap.casee.cn/mo/Mogo.ad").replace("\"ulogo\":\"http://wap.casee.cn/logo", "\"ulogo\":\"http://wap.casee.cn/none"));
		assertEquals("fail", answer(new CaseeSourceAdapter(layout(), newRation(25, "casee-test-appid"))));
	}
}
