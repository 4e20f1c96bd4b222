package com.adsmogo.adapters.api;

class DisplayADRunnable implements Runnable {
	final AdfonicAdapter adapter;
	String html;

	public DisplayADRunnable(AdfonicAdapter adapter,
			String html) {
		this.adapter = adapter;
		this.html = html;
	}

	public void run() {
		this.adapter.DisplayAdView(this.html);
	}
}
