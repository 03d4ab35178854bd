/*
 * Loads a Teads in-read ad into a given container and reports the outcome through an
 * InReadListener. The constructor builds the ad view with the placement id and attaches the
 * listener; start() then binds the container, sets the page URL and requests the ad. The view is
 * added to the container only after a successful load; load failures and errors report false, and
 * every other event is only logged. clean() releases the ad view.
 */
package redshift.closer.managers.ad.inread.internal;

import android.util.Log;
import android.view.ViewGroup;

import tv.teads.sdk.android.AdFailedReason;
import tv.teads.sdk.android.AdSettings;
import tv.teads.sdk.android.InReadAdView;
import tv.teads.sdk.android.TeadsListener;

import redshift.closer.managers.ad.AdManager;

public class TeadsInReadProcess {

    private ViewGroup adContainer;
    private InReadListener callback;
    private InReadAdView adView;

    public TeadsInReadProcess(ViewGroup adContainer, InReadListener callback, int pid) {
        this.adContainer = adContainer;
        this.callback = callback;
        adView = new InReadAdView(adContainer.getContext());
        adView.setPid(pid);
        // teadsListener is already set here, because field initializers run before the constructor
        // body even though the field is declared below it.
        adView.setListener(teadsListener);
    }

    private TeadsListener teadsListener = new TeadsListener() {
        @Override
        public void onAdLoaded(float v) {
            Log.i(AdManager.AD_LOG_TAG, "[TEADS inRead] ad loaded");
            // The view joins the container only now, so a failed request leaves the container
            // untouched.
            adContainer.addView(adView);
            callback.onInReadFinished(true);
        }

        @Override
        public void onAdFailedToLoad(AdFailedReason adFailedReason) {
            Log.i(AdManager.AD_LOG_TAG, "[TEADS inRead] ad failed to load : " + adFailedReason.getErrorMessage());
            callback.onInReadFinished(false);
        }

        @Override
        public void closeAd() {
            Log.i(AdManager.AD_LOG_TAG, "[TEADS inRead] close ad");
        }

        @Override
        public void onError(String s) {
            Log.i(AdManager.AD_LOG_TAG, "[TEADS inRead] error " + s);
            // Errors report failure the same way as a failed load.
            callback.onInReadFinished(false);
        }

        @Override
        public void onAdDisplayed() {
            Log.i(AdManager.AD_LOG_TAG, "[TEADS inRead] ad displayed");
        }

        @Override
        public void onRatioUpdated(float v) {
            Log.i(AdManager.AD_LOG_TAG, "[TEADS inRead] ratio updated");
        }

        @Override
        public void onFullscreenOpen() {
            Log.i(AdManager.AD_LOG_TAG, "[TEADS inRead] ad fullscreen open");
        }

        @Override
        public void onFullscreenClose() {
            Log.i(AdManager.AD_LOG_TAG, "[TEADS inRead] ad fullscreen close");
        }

        @Override
        public void onAdClicked() {
            Log.i(AdManager.AD_LOG_TAG, "[TEADS inRead] ad clicked");
        }

        @Override
        public void onAdLeftApplication() {
            Log.i(AdManager.AD_LOG_TAG, "[TEADS inRead] ad left application");
        }

        @Override
        public void onAdBrowserOpen() {
            Log.i(AdManager.AD_LOG_TAG, "[TEADS inRead] ad browser open");
        }

        @Override
        public void onAdBrowserClose() {
            Log.i(AdManager.AD_LOG_TAG, "[TEADS inRead] ad browser close");
        }
    };

    public void start(String url) {
        Log.i(AdManager.AD_LOG_TAG, "[TEADS inRead] ad requested");
        // The container is bound on each start, just before the load request, not in the
        // constructor.
        adView.setAdContainerView(adContainer);
        AdSettings.Builder builder = new AdSettings.Builder();
        builder.pageUrl(url);
        adView.load(builder.build());
    }

    public void clean() {
        adView.clean();
    }
}
