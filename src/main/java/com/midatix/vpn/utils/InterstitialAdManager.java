/*
 * Lazily creates one shared interstitial ad holder built on the application context, so an
 * Activity passed to getInstance is not kept alive by it. Callers request an ad with loadAds,
 * check isAdsLoaded, and showAds shows only an ad that has finished loading. When the user closes
 * an ad, the next one is requested at once, before the registered close listener is told.
 */
package com.midatix.vpn.utils;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdManager {
    // The interstitial ad unit from the AdMob console (a placeholder here).
    private static final String AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private static InterstitialAdManager instance;
    private InterstitialAd interstitialAd;
    /**
     * Only one listener is held; setCloseListener replaces it, and null means no callback on
     * close.
     */
    private IAdsCloseListener closeListener;

    public interface IAdsCloseListener {
        void onAdClosed();
    }

    private InterstitialAdManager(Context context) {
        interstitialAd = new InterstitialAd(context.getApplicationContext());
        interstitialAd.setAdUnitId(AD_UNIT_ID);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloading first means the next ad is already on its way when the listener's code
                // runs.
                loadAds();
                if (closeListener != null) {
                    closeListener.onAdClosed();
                }
            }
        });
    }

    /**
     * synchronized, so two threads cannot both create the instance; the context matters only on
     * the first call.
     */
    public static synchronized InterstitialAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new InterstitialAdManager(context);
        }
        return instance;
    }

    public void setCloseListener(IAdsCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public void loadAds() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public boolean isAdsLoaded() {
        return interstitialAd.isLoaded();
    }

    public void showAds() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
