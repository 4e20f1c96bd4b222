package com.adsmogo.adapters.api;

/**
 * Shows the fetched ad; posted to the layout's handler.
 */
class DisplayWeiQianRunnable implements Runnable {

    final WeiQianAPIAdapter adapter;

    public DisplayWeiQianRunnable(WeiQianAPIAdapter adapter) {
        this.adapter = adapter;
    }

    public void run() {
    	adapter.displayWeiQianAD();
    }
}
