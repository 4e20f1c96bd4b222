package com.adsmogo.adapters.api;

import com.adsmogo.adview.AdsMogoLayout;

/**
 * Hands the ad display over to the layout's handler.
 */
class FetchWeiQianAPIAdapterRunnable implements Runnable {

    final WeiQianAPIAdapter adapter;
    private WeiQianAPIAdapter weiQianAPIAdapter;

    public FetchWeiQianAPIAdapterRunnable(WeiQianAPIAdapter adapter, WeiQianAPIAdapter weiQianAPIAdapterIn) {
        this.adapter = adapter;
        this.weiQianAPIAdapter = weiQianAPIAdapterIn;
    }

    public void run() {
        AdsMogoLayout adMogoLayout = weiQianAPIAdapter.adMogoLayoutReference.get();
        if(adMogoLayout == null) {
            return;
        }
        adMogoLayout.handler.post(new DisplayWeiQianRunnable(adapter,weiQianAPIAdapter));
        
    }
}
