/*
 * Told when an interstitial process ends, whatever its outcome.
 */
package redshift.closer.managers.ad.interstitial;

public interface InterstitialProcessListener {
    void onProcessFinished();
}
