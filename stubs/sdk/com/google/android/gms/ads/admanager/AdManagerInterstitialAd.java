package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * Stand-in for Google Mobile Ads' AdManagerInterstitialAd (ad service, not served here): the Ad
 * Manager interstitial, loaded through the inherited InterstitialAd.load, which answers no fill.
 */
public abstract class AdManagerInterstitialAd extends InterstitialAd {
}
