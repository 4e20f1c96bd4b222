/*
 * Second tab page, built like the first: a WebView showing a store page whose address the Umeng
 * parameter sURL2 can replace.
 */
package group.werdoes.ads;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.umeng.analytics.MobclickAgent;

import group.werdoes.app.nes22.R;

public class Tab2Activity extends Activity
{
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.tab2);
        
        String url = "http://apps.store.example/";
        
        String param = MobclickAgent.getConfigParams(this, "sURL2");
        
        if(!param.equals("")) url = param;
        
        // Logs the chosen address, so the remote override can be checked in logcat.
        Log.i("URL", "URL=" + url);
        
	    WebView webView = (WebView) findViewById(R.id.webView2);
	     // Navigation stays in this view through Tab2WebViewClient; JavaScript is on and file
	     // access off for the loaded page.
	     webView.setWebViewClient(new Tab2WebViewClient(this));
	     
	     webView.getSettings().setAllowFileAccess(false);
	     webView.getSettings().setJavaScriptEnabled(true);
	     webView.getSettings().setPluginsEnabled(true);
	    webView.loadUrl(url);
	}

    @Override
    protected void onResume() {
    	super.onResume();
    }
}
