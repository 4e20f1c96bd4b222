/*
 * Carries fetched banner HTML to an adapter's DisplayAdView when run, as posted to the layout's
 * handler.
 */
package com.adsmogo.adapters.api;

class DisplayADRunnable implements Runnable {
	final AdfonicAdapter adapter;
	final AduuAdapter aduuAdapter;
	String html;

	public DisplayADRunnable(AdfonicAdapter adapter,
			String html) {
		this.adapter = adapter;
		this.aduuAdapter = null;
		this.html = html;
	}

	public DisplayADRunnable(AduuAdapter adapter,String html)
	{
		this.adapter = null;
		this.aduuAdapter = adapter;
		this.html = html;
	}

	public void run() {
		// Each constructor leaves exactly one adapter null, so this picks the one that was set.
		if (this.adapter != null)
			this.adapter.DisplayAdView(this.html);
		else
			this.aduuAdapter.DisplayAdView(this.html);
	}
}
