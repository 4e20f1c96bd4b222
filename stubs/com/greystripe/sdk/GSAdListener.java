// Stand-in for the Greystripe ad SDK (com.greystripe.sdk.GSAdListener): the callbacks of an ad.
package com.greystripe.sdk;

public interface GSAdListener {
	void onAdClickthrough(GSAd ad);

	void onAdDismissal(GSAd ad);

	void onFailedToFetchAd(GSAd ad, GSAdErrorCode errorCode);

	void onFetchedAd(GSAd ad);
}
