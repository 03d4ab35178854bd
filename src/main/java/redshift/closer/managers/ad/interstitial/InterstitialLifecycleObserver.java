package redshift.closer.managers.ad.interstitial;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import redshift.closer.App;
import redshift.closer.activities.BaseActivity;
import redshift.closer.activities.LauncherActivity;

public class InterstitialLifecycleObserver implements LifecycleObserver {

    /**
     * Called when the application goes in foreground
     * to start interstitial process.
     * The interstitial is shown only if the current screen is a child of {@link BaseActivity}
     * other than {@link LauncherActivity}
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onForeground() {
        // This can be null or any activity. The instanceof checks below are false for null, so no
        // interstitial is started then.
        Activity context = App.getInstance().getCurrentActivity();

        if (isActivitySetupForInterstitial(context)) {
            // No listener is passed, so nobody is told when the interstitial ends. Each ON_START
            // builds a fresh process.
            new InterstitialProcess(context, null).start();
        }
    }

    private boolean isActivitySetupForInterstitial(Activity activity) {
        return activity instanceof BaseActivity && !(activity instanceof LauncherActivity);
    }
}
