/*
 * Reports the end of one Google interstitial attempt and whether it succeeded.
 */
package redshift.closer.managers.ad.interstitial.internal;

public interface InterstitialListener {
    void onInterstitialFinished(boolean success);
}
