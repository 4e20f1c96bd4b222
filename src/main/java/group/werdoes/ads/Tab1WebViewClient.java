/*
 * Keeps each navigation inside the WebView by loading the URL itself and returning true, so no
 * external browser opens.
 */
package group.werdoes.ads;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class Tab1WebViewClient extends WebViewClient {
	final Tab1Activity activity;

    Tab1WebViewClient(Tab1Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
