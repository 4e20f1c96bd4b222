/*
 * Checks whether the network is reachable by running the system ping command against a fixed list
 * of hosts. startPing wraps a delegate in a StartPingRunnable, records it in a static list and
 * queues it on a single-thread scheduler. stopAllNetworkRunnable clears each recorded runnable's
 * flag so that its loop ends.
 */
package com.adsmogo.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 
 * 功能描述
	在后台依次 ping 一组常用域名，检查网络是否可达，
	可达时通过回调通知。
 *
 */
public class AdsMogoNetworkState {

	static final String[] kPingServerDomains = { "www.google.com",  "www.yahoo.com","www.cnnic.cn", "www.sina.com", "www.qq.com", "www.baidu.com", "cfg.adsmogo.com" };

	/**
	 * With one thread, queued ping loops run one after another, so a later startPing waits until
	 * the earlier loops stop.
	 */
	public static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	
	private static final ArrayList runnableList = new ArrayList();

	final boolean pingHost(String theHost) {
		boolean flag = false;
		java.lang.Process process = null;
		try {
			process = Runtime.getRuntime().exec("ping -c 1 -w 800 " + theHost);
			// Exit status 0 means the ping got a reply; waitFor blocks this thread until the
			// process ends.
			if (process.waitFor() == 0) {
				flag = true;
			}
		} catch (IOException e) {
			L.e("AdsMOGO SDK", "pingHost error", e);
		} catch (InterruptedException e) {
			L.e("AdsMOGO SDK", "pingHost error", e);
		} finally {
			if (process != null)
				process.destroy();
		}
		L.d("AdsMOGO SDK", "pingHost domain-->" + theHost + ",resault-->" + flag);
		return flag;
	}
	
	public static  void stopAllNetworkRunnable(){
		if(runnableList!=null){
			Iterator iterator  =  runnableList.iterator();
			while(iterator.hasNext()){
				StartPingRunnable startPingRunnable = (StartPingRunnable) iterator.next();
				// A runnable busy in a ping or a sleep finishes that step before it sees the
				// cleared flag.
				startPingRunnable.flag = false;
			}	
		}
		runnableList.clear();
	}

	public void startPing(AdsMogoNetworkState.PingStateDelegate pingStateDelegate) {
		L.v("AdsMOGO SDK", "startPing");
		StartPingRunnable startPingRunnable = new StartPingRunnable(this,pingStateDelegate);
		runnableList.add(startPingRunnable);
		scheduler.schedule(startPingRunnable, 0L, TimeUnit.SECONDS);
		
	}

	public interface PingStateDelegate {
		void pingState(boolean isConnected);
		
		void pingSuccess();
		

	}
}
