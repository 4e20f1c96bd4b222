// Stand-in for the Greystripe ad SDK (com.greystripe.sdk.GSAd): an ad that reports to its listener.
package com.greystripe.sdk;

public interface GSAd {
	void addListener(GSAdListener listener);
}
