/*
 * Tab page that loads an app-wall page in an embedded WebView, with the address replaceable by the
 * Umeng parameter sURL1.
 */
package group.werdoes.ads;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.umeng.analytics.MobclickAgent;

import group.werdoes.app.nes22.R;

public class Tab1Activity extends Activity
{

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.tab1);
        
        String param = MobclickAgent.getConfigParams(this, "sURL1");
        
        String url = "http://ad.leadboltads.net/show_app_wall?section_id=YOUR_SECTION_ID";
        
        // Any nonempty remote value replaces the built-in address; an empty result keeps it.
        if(!param.equals("")) url = param;
        
        WebView webView = (WebView) findViewById(R.id.webView1);
	     // The client keeps clicked links inside this WebView instead of handing them to a
	     // browser.
	     webView.setWebViewClient(new Tab1WebViewClient(this));
	     
	     webView.getSettings().setAllowFileAccess(false);
	     webView.getSettings().setJavaScriptEnabled(true);
	     webView.getSettings().setPluginsEnabled(true);
	     webView.loadUrl(url);
	}
}
