/*
 * Tracks whether the app as a whole is in the foreground by listening to every activity's
 * lifecycle through one instance registered with the Application. A resume marks the app
 * foreground at once. A pause only posts a delayed check, so moving from one activity to the next
 * does not report background. Listeners hear each foreground or background change. The instance
 * also remembers the last started activity and whether a BaseMainActivity currently exists.
 */
package redshift.closer.managers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import redshift.closer.activities.BaseMainActivity;

public class ActivityLifecycle implements Application.ActivityLifecycleCallbacks {

    public static final String LOG_TAG = ActivityLifecycle.class.getSimpleName();

    /**
     * Delay in milliseconds between a pause and the background check; a resume inside this window
     * cancels the check.
     */
    public static final long CHECK_DELAY = 500;

    public static interface Listener {
        public void onBecameForeground();

        public void onBecameBackground();
    }

    private static ActivityLifecycle instance;
    private boolean foreground = false, paused = true;
    /**
     * A Handler built with no arguments binds to the Looper of the thread that runs init, so init
     * must run on a thread with a Looper, in practice the main thread, where the lifecycle
     * callbacks also arrive.
     */
    private Handler handler = new Handler();
    /**
     * Copy-on-write lets a listener add or remove listeners while a notification loop is
     * iterating, without a ConcurrentModificationException.
     */
    private List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    /**
     * The single pending background check, if any; it is kept so a resume or the next pause can
     * cancel it.
     */
    private Runnable check;
    private boolean mAppExist = false;
    private Activity mCurrentActivity = null;

    public boolean isAppExist() {
        return mAppExist;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    /**
     * Registers with the Application only when the instance is first made, so repeat calls don't
     * register the callbacks twice.
     */
    public static ActivityLifecycle init(Application application) {
        if (instance == null) {
            instance = new ActivityLifecycle();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static ActivityLifecycle get(Application application) {
        if (instance == null) {
            init(application);
        }
        return instance;
    }

    /**
     * Falls back to the application context; if that isn't an Application the instance can't be
     * made and an IllegalStateException is thrown.
     */
    public static ActivityLifecycle get(Context ctx) {
        if (instance == null) {
            Context appContext = ctx.getApplicationContext();
            if (appContext instanceof Application) {
                init((Application) appContext);
            } else {
                throw new IllegalStateException(
                        "Foreground is not initialised and cannot obtain the Application object");
            }
        }
        return instance;
    }

    /**
     * Throws unless one of the parameterised init/get calls has run before.
     */
    public static ActivityLifecycle get() {
        if (instance == null) {
            throw new IllegalStateException(
                    "Foreground is not initialised - invoke "
                            + "at least once with parameterised init/get");
        }
        return instance;
    }

    public boolean isForeground() {
        return foreground;
    }

    public boolean isBackground() {
        return !foreground;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        // Read before foreground is set, so listeners hear onBecameForeground only on a
        // background-to-foreground change. Example: A pauses at 0 ms and B resumes at 200 ms; the
        // check is removed, foreground is still true, and nothing is reported.
        boolean wasBackground = !foreground;
        foreground = true;

        if (check != null)
            handler.removeCallbacks(check);

        Log.i(LOG_TAG,"lifecycle onActivityResumed : " + activity.getClass().getSimpleName());

        if (wasBackground) {
            Log.i(LOG_TAG,"lifecycle went foreground");
            for (Listener l : listeners) {
                try {
                    l.onBecameForeground();
                } catch (Exception exc) {
                    Log.e(LOG_TAG,"lifecycle Listener threw exception!", exc);
                }
            }
        } else {
            Log.i(LOG_TAG,"lifecycle still foreground");
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;
        Log.i(LOG_TAG,"lifecycle onActivityPaused : " + activity.getClass().getSimpleName());

        // Any earlier check is cancelled first so only one stays pending. If nothing resumes
        // within CHECK_DELAY, the check sees foreground and paused both true, sets foreground to
        // false and tells each listener. A listener's exception is logged, not passed on.
        if (check != null)
            handler.removeCallbacks(check);

        // Only report background if no other activity resumed within the delay
        handler.postDelayed(check = new Runnable() {
            @Override
            public void run() {
                if (foreground && paused) {
                    foreground = false;
                    Log.i(LOG_TAG, "lifecycle went background");
                    for (Listener l : listeners) {
                        try {
                            l.onBecameBackground();
                        } catch (Exception exc) {
                            Log.e(LOG_TAG, "lifecycle Listener threw exception!", exc);
                        }
                    }
                } else {
                    Log.i(LOG_TAG, "lifecycle still foreground");
                }
            }
        }, CHECK_DELAY);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // mAppExist turns true when a BaseMainActivity is created and false when one is destroyed.
        if(activity instanceof BaseMainActivity) {
            mAppExist = true;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.i(LOG_TAG,"lifecycle started : " + activity.getClass().getSimpleName());
        mCurrentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.i(LOG_TAG,"lifecycle stopped : " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears the current activity only if the destroyed one is the last started, so a newer
        // started activity stays current.
        if (mCurrentActivity == activity) {
            mCurrentActivity = null;
        }
        if(activity instanceof BaseMainActivity) {
            mAppExist = false;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }
}
