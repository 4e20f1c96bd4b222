package com.adsmogo.adapters.api;

/**
 * Shows the fetched ad; posted to the layout's handler.
 */
class DisplayWeiQianRunnable implements Runnable {

    final WeiQianAPIAdapter adapter;
    private WeiQianAPIAdapter weiQianAPIAdapter;

    public DisplayWeiQianRunnable(WeiQianAPIAdapter adapter, WeiQianAPIAdapter _weiQianAPIAdapterIn) {
        this.adapter = adapter;
        this.weiQianAPIAdapter = _weiQianAPIAdapterIn;
    }

    public void run() {
    	weiQianAPIAdapter.displayWeiQianAD();
    }
}
