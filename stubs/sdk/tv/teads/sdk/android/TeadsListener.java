package tv.teads.sdk.android;

/**
 * Stand-in for the Teads SDK's TeadsListener (ad service, not served here): the events of an
 * in-read ad. The stand-in InReadAdView only ever calls onAdFailedToLoad.
 */
public abstract class TeadsListener {

    public void onAdLoaded(float adRatio) {
    }

    public void onAdFailedToLoad(AdFailedReason adFailedReason) {
    }

    public void closeAd() {
    }

    public void onError(String message) {
    }

    public void onAdDisplayed() {
    }

    public void onRatioUpdated(float adRatio) {
    }

    public void onFullscreenOpen() {
    }

    public void onFullscreenClose() {
    }

    public void onAdClicked() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdBrowserOpen() {
    }

    public void onAdBrowserClose() {
    }
}
