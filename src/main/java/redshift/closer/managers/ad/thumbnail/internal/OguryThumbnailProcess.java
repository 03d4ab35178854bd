/*
 * Loads one Ogury thumbnail ad, shows it on the activity once it has loaded, and reports the
 * outcome through a ThumbnailListener. The constructor wires the SDK callback and start issues the
 * load. After that the SDK callbacks drive the rest: onAdLoaded shows the ad and reports true,
 * onAdError reports false, and the other callbacks only log. The activity is held weakly, and the
 * ad object is built with the application context rather than the activity.
 */
package redshift.closer.managers.ad.thumbnail.internal;

import android.app.Activity;
import android.util.Log;

import com.ogury.ed.OguryThumbnailAd;
import com.ogury.ed.OguryThumbnailAdCallback;

import io.presage.common.AdConfig;

import java.lang.ref.WeakReference;

import redshift.closer.managers.ad.AdManager;

public class OguryThumbnailProcess {

    /**
     * A weak reference does not keep the activity from being collected while a load is pending.
     */
    private final WeakReference<Activity> activityReference;
    private ThumbnailListener callback;
    private OguryThumbnailAd oguryThumbnailAd;

    private OguryThumbnailAdCallback oguryThumbnailAdCallback = new OguryThumbnailAdCallback() {
        @Override
        public void onAdAvailable() {
            Log.i(AdManager.AD_LOG_TAG, "[OGURY thumbnail] on ad available");
        }

        @Override
        public void onAdNotAvailable() {
            Log.i(AdManager.AD_LOG_TAG, "[OGURY thumbnail] on ad not available");
        }

        @Override
        public void onAdLoaded() {
            Log.i(AdManager.AD_LOG_TAG, "[OGURY thumbnail] on ad loaded");

            // Success is reported even when the activity is gone and nothing is shown, so
            // ThumbnailProcess does not try another provider.
            Activity activity = getActivityIfRunning();
            if (activity != null) {
                oguryThumbnailAd.show(activity, 20, 20);
            }

            onProcessFinished(true);
        }

        @Override
        public void onAdNotLoaded() {
            // Only logs; no result reaches the listener on this path.
            Log.i(AdManager.AD_LOG_TAG, "[OGURY thumbnail] on ad not loaded");
        }

        @Override
        public void onAdDisplayed() {
            Log.i(AdManager.AD_LOG_TAG, "[OGURY thumbnail] on ad displayed");
        }

        @Override
        public void onAdClosed() {
            Log.i(AdManager.AD_LOG_TAG, "[OGURY thumbnail] on ad closed");
        }

        @Override
        public void onAdError(int error) {
            Log.i(AdManager.AD_LOG_TAG, String.format("[OGURY thumbnail] on ad error with code %d", error));
            // Reporting false makes ThumbnailProcess move on to its next provider.
            onProcessFinished(false);
        }
    };

    /**
     * The callback must be non-null, because onProcessFinished calls it without a check. The SDK
     * callback is attached here, before start triggers any load event.
     */
    public OguryThumbnailProcess(Activity activity, String adUnitId, ThumbnailListener callback) {
        this.activityReference = new WeakReference<>(activity);
        this.callback = callback;
        AdConfig config = new AdConfig(adUnitId);
        this.oguryThumbnailAd = new OguryThumbnailAd(activity.getApplicationContext(), config);
        oguryThumbnailAd.setCallback(oguryThumbnailAdCallback);
    }

    public void start() {
        Log.i(AdManager.AD_LOG_TAG, "[OGURY thumbnail] ad requested");

        oguryThumbnailAd.load(200, 200);
    }

    private void onProcessFinished(boolean success) {
        callback.onThumbnailFinished(success);
    }

    private Activity getActivityIfRunning() {
        Activity activity = activityReference.get();
        if (activity == null || activity.isFinishing()) {
            return null;
        }

        return activity;
    }

}
