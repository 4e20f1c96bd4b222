/*
 * Runs one ping loop for one delegate; AdsMogoNetworkState creates and schedules it and stops it
 * through flag.
 */
package com.adsmogo.util;

/**
 * 从列表末尾开始逐个 ping 域名，成功后回调；一轮全部失败则等待 5 秒重新开始。
 */
class StartPingRunnable implements Runnable{

	AdsMogoNetworkState networkState;
	
	public boolean flag;
	
    AdsMogoNetworkState.PingStateDelegate pingStateDelegate;
	
	public StartPingRunnable(AdsMogoNetworkState networkState,AdsMogoNetworkState.PingStateDelegate pingStateDelegate){
		this.networkState = networkState;
		flag = true;
		this.pingStateDelegate = pingStateDelegate;
	}
	@Override
	public void run() {
		// Starting at the length and pre-decrementing pings indexes 6 down to 0 for the seven
		// hosts. After index 0 fails, i is reset to 7 and the loop sleeps 5 seconds instead of 1.
		int i = AdsMogoNetworkState.kPingServerDomains.length;
		try {
			while (flag) {
				if (this.networkState.pingHost(AdsMogoNetworkState.kPingServerDomains[--i])) {
					if (pingStateDelegate != null) {
						pingStateDelegate.pingSuccess();
					}
					break;
				} else {
					if (i < 1) {
						i = AdsMogoNetworkState.kPingServerDomains.length;
						Thread.sleep(5000);
					} else {
						Thread.sleep(1000);
					}
				}
			}
		}catch (Exception e) {
			// An interrupted sleep also lands here and ends the loop.
			L.e("AdsMOGO SDK", "while ping error", e);
		}
	}
	
}
