/*
 * Carries the ration key into requestAdwo on the scheduler thread.
 */
package com.adsmogo.adapters.api;

import com.adsmogo.model.obj.Ration;

class RequestAdwoRunnable implements Runnable {
	
	private final AdwoApiAdapter adapter;
	Ration ration;

	public RequestAdwoRunnable(AdwoApiAdapter adapter, Ration ration) {
		this.adapter = adapter;
		this.ration = ration;
	}

	public void run() {
		// The ration key is sent as the "pid" form field.
		adapter.requestAdwo(ration.key);
	}
}
