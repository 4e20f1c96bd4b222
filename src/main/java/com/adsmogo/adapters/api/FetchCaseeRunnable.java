/*
 * Background task that fetches an ad into the adapter's static caseeAD, then either reports
 * failure or posts the display step to the layout's handler.
 */
package com.adsmogo.adapters.api;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;

class FetchCaseeRunnable implements Runnable {
	private AdsMogoLayout adsMogoLayout;
	private Ration ration = null;
	private CaseeSourceAdapter caseeAdAdapter = null;
	public FetchCaseeRunnable(Ration ration,CaseeSourceAdapter caseeAdAdapter) {
		this.ration = ration;
		this.caseeAdAdapter = caseeAdAdapter;
	}
	@Override
    public void run() {
		adsMogoLayout = this.caseeAdAdapter.adMogoLayoutReference.get();

		// Stops quietly, with no callback, if the layout has been collected.
		if(adsMogoLayout == null)
			return;

		CaseeSourceAdapter.caseeAD = CaseeSourceAdapter.getCaseeAD(adsMogoLayout, ration.key);
        // When the listener is null, a null ad also takes the else branch; displayCaseeAD then
        // rechecks the ad and does nothing.
        if(CaseeSourceAdapter.caseeAD == null && caseeAdAdapter.adsMogoCoreListener != null) {
            caseeAdAdapter.adsMogoCoreListener.requestAdFail(caseeAdAdapter.bannerLayout);
        }else{
            L.d("AdsMOGO SDK", "CaseeAD load success");
            // display on the layout's UI thread
            adsMogoLayout.handler.post(new DisplayCaseeADRunnable(caseeAdAdapter));
        }
    }
}
