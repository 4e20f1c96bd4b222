/*
 * Bridges the Greystripe SDK into the mediation layer. handle() reads the host activity from the
 * layout and, depending on the configured ad type, either builds a banner view and refreshes it or
 * builds a full-screen ad and fetches it, registering itself as listener on either. The SDK then
 * calls back onFetchedAd or onFailedToFetchAd, which route through sendResult to report once to
 * adsMogoCoreListener and then null it, so later callbacks report nothing. A static block puts key
 * 7 in the factory's loaded map when the class loads, and finish() drops the activity, the views
 * and the listener.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;
import android.view.ViewGroup;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.AdsMogoCore;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoScreenCalc;
import com.adsmogo.util.L;
import com.greystripe.sdk.GSAd;
import com.greystripe.sdk.GSAdErrorCode;
import com.greystripe.sdk.GSAdListener;
import com.greystripe.sdk.GSFullscreenAd;
import com.greystripe.sdk.GSMobileBannerAdView;

import java.util.HashMap;

public class GreystripeAdapter extends AdsMogoAdapter implements
        GSAdListener {

    private Ration ration;

    public GreystripeAdapter(AdsMogoLayout adMogoLayout, Ration ration) {
        super(adMogoLayout, ration);
        this.ration = ration;
    }

    private Activity activity;

    private GSMobileBannerAdView adView;
    /**
     * Static, so the full-screen ad is shared by every instance of this class; a new one built in
     * handle() replaces the one held for earlier instances.
     */
    private static GSFullscreenAd fullscreen;

    public static final int versionCode = GreystripeVersion.versionCode;

    static {
        L.v("Greystripe Loaded", "Version:" + versionCode);
        // Register this adapter as loaded with the adapter factory.
        try {
            // The factory is reached only through reflection, with no compile-time reference to
            // it; any exception, such as the class or method being absent, is swallowed and key 7
            // is then not put.
            Class factoryClass = Class
                    .forName("com.adsmogo.adapters.AdsMogoAdapterFactory");
            java.lang.reflect.Method getLoadedMap = factoryClass.getMethod("getLoadedMap");
            HashMap loadedMap = (HashMap) getLoadedMap.invoke(factoryClass);
            loadedMap.put(7, true);
        } catch (Exception e) {

        }
    }

    /**
     * Because fullscreen is static, finishing any instance also clears the full-screen ad seen by
     * every other instance.
     */
    @Override
    public void finish() {
        if (activity != null) {
            activity = null;
        }
        if (adView != null) {
            adView = null;
        }
        if (fullscreen != null) {
            fullscreen = null;
        }
        if (adsMogoCoreListener != null) {
            adsMogoCoreListener = null;
        }
        L.d("AdsMOGO SDK", "Greystripe Finished");
    }

    /**
     * Returns no ration; clicks reach the core through onAdClickthrough and addClickCount instead.
     */
    @Override
    public Ration click() {
        return null;
    }

    /**
     * Reports one outcome to the core listener, only while the layout and its activity still exist
     * and the activity is not finishing, then nulls the listener so a second report is dropped.
     * When isSize is true, width and height are the 320 by 48 banner size converted to screen
     * pixels with the activity's density; otherwise both stay -3. On failure the size is computed
     * but not passed.
     */
    private void sendResult(boolean isSize, boolean isSucceed, ViewGroup view) {
        int width = -3;
        int height = -3;
        if (isSize) {
            width = AdsMogoScreenCalc.convertToScreenPixels(320,
                    AdsMogoScreenCalc.getDensity(activity));
            height = AdsMogoScreenCalc.convertToScreenPixels(48,
                    AdsMogoScreenCalc.getDensity(activity));
        }

        AdsMogoLayout adsMogoLayout = adMogoLayoutReference.get();
        if (adsMogoLayout != null) {
            Activity hostActivity = adsMogoLayout.activityReference.get();
            if (hostActivity != null && !hostActivity.isFinishing()) {
                if (adsMogoCoreListener != null) {
                    if (!isSucceed) {
                        adsMogoCoreListener.requestAdFail(view);
                    } else {
                        adsMogoCoreListener.requestAdSuccess(view,
                                7, width, height);
                    }
                    adsMogoCoreListener = null;
                }
            }
        }
    }

    @Override
    public void handle() {
        AdsMogoLayout adsMogoLayout = adMogoLayoutReference.get();
        if (adsMogoLayout != null) {
            activity = adsMogoLayout.activityReference.get();
            if (activity == null || activity.isFinishing())
                return;
            try {

                // Type 2 takes the banner path and type 128 the full-screen path; any other type
                // starts no request and reports nothing.
                if (adsMogoLayout.configCenter.getAdType() == 2) {
                    L.v("Greystripe ", "GETINFO_PHONE_BANNER_AD");
                    adView = new GSMobileBannerAdView(activity, ration.key);
                    adView.addListener(this);
                    adView.refresh();
                } else if (adsMogoLayout.configCenter.getAdType() == 128) {
                    L.v("Greystripe ", "GETINFO_FULLSCREEN_AD");
                    fullscreen = new GSFullscreenAd(activity, 
                            ration.key);
                    fullscreen.addListener(this);
                    fullscreen.fetch();
                }
            } catch (java.lang.IllegalArgumentException e) {
                if (adsMogoLayout.configCenter.getAdType() == 2) {
                    sendResult(true, false, adView);
                } else if (adsMogoLayout.configCenter.getAdType() == 128) {
                    sendResult(false, false, null);
                }
            }
        }
    }

    @Override
    public void onAdClickthrough(GSAd ad) {
        addClickCount();
    }

    @Override
    public void onAdDismissal(GSAd ad) {

    }

    @Override
    public void onFailedToFetchAd(GSAd ad, GSAdErrorCode errorCode) {
        L.d("AdsMOGO SDK", "Greystripe Show AD failure");
        if (adsMogoCoreListener != null) {
            // The instanceof checks pick the banner or full-screen path by the kind of ad that
            // failed; the field check skips reporting once finish() has cleared that field.
            if (ad instanceof GSMobileBannerAdView && adView != null) {
                sendResult(true, false, adView);
            }
            if (ad instanceof GSFullscreenAd && fullscreen != null) {
                sendResult(false, false, null);
            }
            adsMogoCoreListener = null;
        }
    }

    @Override
    public void onFetchedAd(GSAd ad) {
        L.d("AdsMOGO SDK", "Greystripe Show AD Success");
        // Nothing is reported if the activity is gone or finishing, leaving the listener set.
        if (activity != null && !activity.isFinishing()) {
            if (adsMogoCoreListener != null) {
                if (ad instanceof GSMobileBannerAdView && adView != null) {
                    sendResult(true, true, adView);
                }
                if (ad instanceof GSFullscreenAd && fullscreen != null) {
                    // A fetched full-screen ad is displayed only if it reports ready, and success
                    // is reported right after display; a fetched ad that is not ready counts as a
                    // failure.
                    if (fullscreen.isAdReady()) {
                        fullscreen.display();
                        sendResult(false, true, null);
                    } else {
                        sendResult(false, false, null);
                    }
                }
                adsMogoCoreListener = null;
            }
        }
    }

    /**
     * Forwards each clickthrough to the core's click count for this adapter's ration, skipped when
     * the core has already been collected.
     */
    public void addClickCount() {
        AdsMogoCore adsMogoCore = adsMogoCoreReference.get();
        if (adsMogoCore != null) {
            adsMogoCore.countClick(getRation());
        }
    }

}
