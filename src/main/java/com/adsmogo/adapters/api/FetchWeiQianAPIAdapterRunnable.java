/*
 * Runs on the scheduler after a successful parse. If the layout can still be obtained, it posts
 * the display step to the layout's handler, so the banner WebView is built there.
 */
package com.adsmogo.adapters.api;

import com.adsmogo.adview.AdsMogoLayout;

/**
 * Hands the ad display over to the layout's handler.
 */
class FetchWeiQianAPIAdapterRunnable implements Runnable {

    final WeiQianAPIAdapter adapter;

    public FetchWeiQianAPIAdapterRunnable(WeiQianAPIAdapter adapter) {
        this.adapter = adapter;
    }

    public void run() {
        AdsMogoLayout adMogoLayout = adapter.adMogoLayoutReference.get();
        if(adMogoLayout == null) {
            return;
        }
        adMogoLayout.handler.post(new DisplayWeiQianRunnable(adapter));
        
    }
}
