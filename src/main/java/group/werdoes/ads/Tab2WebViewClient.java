/*
 * Loads each clicked URL in the same WebView and returns true, so the tab never hands links to
 * another app.
 */
package group.werdoes.ads;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class Tab2WebViewClient extends WebViewClient {
	final Tab2Activity activity;

    Tab2WebViewClient(Tab2Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
