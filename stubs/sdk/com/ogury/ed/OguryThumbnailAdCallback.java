package com.ogury.ed;

/**
 * Stand-in for Ogury's OguryThumbnailAdCallback (ad service, not served here): the events of a
 * thumbnail ad. The stand-in OguryThumbnailAd only ever calls onAdError.
 */
public interface OguryThumbnailAdCallback {

    void onAdAvailable();

    void onAdNotAvailable();

    void onAdLoaded();

    void onAdNotLoaded();

    void onAdDisplayed();

    void onAdClosed();

    void onAdError(int errorCode);
}
