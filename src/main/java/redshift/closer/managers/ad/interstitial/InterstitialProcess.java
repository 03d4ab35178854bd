/*
 * Shows an interstitial ad for an activity by asking the shared provider helper for providers, and
 * tells an optional listener when the process ends. start() resets the helper, then takes the next
 * provider; only the Google provider loads an ad. No provider, an unknown provider or a gone or
 * finishing activity ends the process at once. The activity is held through a weak reference, so
 * this process does not keep it reachable.
 */
package redshift.closer.managers.ad.interstitial;

import android.app.Activity;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import redshift.closer.managers.ad.AdManager;
import redshift.closer.managers.ad.AdProvider;
import redshift.closer.managers.ad.AdProviderHelper;
import redshift.closer.managers.ad.interstitial.internal.GoogleInterstitialProcess;
import redshift.closer.managers.ad.interstitial.internal.InterstitialListener;

public class InterstitialProcess {

    private final WeakReference<Activity> activityReference;
    private final InterstitialProcessListener listener;

    /**
     * Any outcome of the Google interstitial, success or not, ends the process; a failure does not
     * fall back to another provider.
     */
    private final InterstitialListener interstitialListener = success -> stopInterstitialProcess();
    private final AdProviderHelper adProviderHelper;

    public InterstitialProcess(@NonNull Activity context, InterstitialProcessListener listener) {
        this.activityReference = new WeakReference<>(context);
        this.listener = listener;
        adProviderHelper = AdManager.getAdProviderHelper();
    }

    public void start() {
        adProviderHelper.reset();
        loadInterstitial();
    }

    private void loadInterstitial() {
        AdProvider provider = adProviderHelper.getNextProvider();

        if (provider == null) {
            stopInterstitialProcess();
        } else {
            switch (provider) {
                case GOOGLE_AD:
                    loadInterstitialGoogle();
                    break;
                default:
                    stopInterstitialProcess();
                    break;
            }
        }
    }

    private Activity getActivityIfRunning() {
        Activity activity = activityReference.get();

        // A finishing activity counts the same as a collected one, so no ad is shown over a screen
        // that is closing.
        if (activity == null || activity.isFinishing()) {
            return null;
        } else {
            return activity;
        }
    }

    private void loadInterstitialGoogle() {
        Activity activity = getActivityIfRunning();

        if (activity == null) {
            stopInterstitialProcess();
        } else {
            new GoogleInterstitialProcess(activity, "YOUR_INTERSTITIAL_AD_UNIT_ID", interstitialListener).start();
        }
    }

    private void stopInterstitialProcess() {
        // The listener is optional; when it is null, as the lifecycle observer passes it, the end
        // of the process is simply not reported.
        if (listener != null) {
            listener.onProcessFinished();
        }
    }
}
