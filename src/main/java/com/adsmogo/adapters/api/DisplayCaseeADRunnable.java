/*
 * Calls displayCaseeAD on its adapter; FetchCaseeRunnable posts it to the layout's handler after a
 * fetch.
 */
package com.adsmogo.adapters.api;

class DisplayCaseeADRunnable implements Runnable {
	CaseeSourceAdapter caseeSourceAdapter = null;

	public DisplayCaseeADRunnable(CaseeSourceAdapter caseeSourceAdapter) {
		this.caseeSourceAdapter = caseeSourceAdapter;
	}

	@Override
	public void run() {
		caseeSourceAdapter.displayCaseeAD();
	}
}
