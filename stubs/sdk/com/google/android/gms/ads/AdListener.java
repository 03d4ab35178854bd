package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener (ad service, not served here): the events of a
 * banner or native ad load. The stand-in loads only ever call onAdFailedToLoad.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdImpression() {
    }
}
