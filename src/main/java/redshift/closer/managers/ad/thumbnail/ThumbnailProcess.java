/*
 * Runs a chain of thumbnail ad attempts for one activity. start resets the provider helper and
 * asks it for a provider. For OGURY it starts an OguryThumbnailProcess whose listener reports back
 * here. A failure makes loadThumbnail ask the helper for another provider, so attempts go on until
 * one succeeds, the helper returns null, or the activity is gone.
 */
package redshift.closer.managers.ad.thumbnail;

import android.app.Activity;

import java.lang.ref.WeakReference;

import redshift.closer.managers.ad.AdManager;
import redshift.closer.managers.ad.AdProvider;
import redshift.closer.managers.ad.AdProviderHelper;
import redshift.closer.managers.ad.thumbnail.internal.OguryThumbnailProcess;
import redshift.closer.managers.ad.thumbnail.internal.ThumbnailListener;

public class ThumbnailProcess {

    private final AdProviderHelper adProviderHelper;

    private final WeakReference<Activity> activityReference;

    /**
     * Returns null when the activity has been collected or is finishing, so no ad is requested for
     * a screen that is closing.
     */
    private Activity getActivityIfRunning() {
        Activity activity = activityReference.get();
        if (activity == null || activity.isFinishing()) {
            return null;
        }

        return activity;
    }

    /**
     * Success ends the chain. Failure asks the helper for the next provider and tries again from
     * loadThumbnail.
     */
    private final ThumbnailListener thumbnailListener = success -> {
        if (!success) {
            loadThumbnail();
        }
    };

    public ThumbnailProcess(Activity activity) {
        this.activityReference = new WeakReference<>(activity);
        adProviderHelper = AdManager.getAdProviderHelperForThumbnails();
    }

    /**
     * The reset must come before the first load so that getNextProvider starts the sequence again
     * for this run.
     */
    public void start() {
        adProviderHelper.reset();
        loadThumbnail();
    }

    private void loadThumbnail() {
        AdProvider adProvider = adProviderHelper.getNextProvider();
        // A null provider ends the chain. A provider with no case in the switch issues no request
        // and no callback, which also ends it.
        if (adProvider != null) {
            switch (adProvider) {
                case OGURY:
                    loadThumbnailOgury();
                    break;
            }
        }

    }

    private void loadThumbnailOgury() {
        Activity activity = getActivityIfRunning();
        // When the activity is unavailable, nothing is started and the listener is never called,
        // so the chain stops here.
        if (activity != null) {
            new OguryThumbnailProcess(activity, "YOUR_OGURY_AD_UNIT_ID", thumbnailListener).start();
        }
    }

}
