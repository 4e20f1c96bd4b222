package com.adsmogo.adapters.api;

class DisplayADRunnable implements Runnable {

	String html;
	final AduuAdapter adapter;
	public DisplayADRunnable(AduuAdapter adapter,String html)
	{
		this.adapter = adapter;
		this.html = html;
	}
	@Override
	public void run()
	{
		adapter.DisplayAdView(html);	
	}
}
