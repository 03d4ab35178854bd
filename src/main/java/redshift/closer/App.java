package redshift.closer;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.DisplayMetrics;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.pixplicity.easyprefs.library.Prefs;

import java.io.File;

import io.didomi.sdk.Didomi;
import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import redshift.closer.activities.LauncherActivity;
import redshift.closer.didomi.custom.OguryCustom;
import redshift.closer.managers.ActivityLifecycle;
import redshift.closer.managers.ad.interstitial.InterstitialLifecycleObserver;

/**
 * Application: holds the Volley queue and the activity tracker, and starts at launch what the
 * screens rely on (preferences, fonts, screen metrics, interstitial on return to foreground).
 */
public class App extends Application {

    public static final String LOG_TAG = App.class.getSimpleName();

    private static App mInstance;

    private RequestQueue mRequestQueue;
    private ActivityLifecycle mActivityLifecycle;

    public static synchronized App getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;

        mActivityLifecycle = ActivityLifecycle.init(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new InterstitialLifecycleObserver());

        new Prefs.Builder()
                .setContext(this)
                .setMode(ContextWrapper.MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();

        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder().build()))
                .build());

        Constant.IS_TABLET = getResources().getBoolean(R.bool.is_tablet);
        Constant.SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Screen kind and width in pixels, read again after a rotation.
     */
    public void initScreen(Activity activity) {
        Constant.IS_TABLET = activity.getResources().getBoolean(R.bool.is_tablet);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Constant.SCREEN_WIDTH = metrics.widthPixels;
    }

    /**
     * Starts the ad SDKs once the user has given or refused consent.
     */
    public void initDidomiAdsSDK() {
        new OguryCustom().checkPurpose(Didomi.getInstance());
    }

    /**
     * Relaunches the app from the splash screen in a new task.
     */
    public void restartApp(Activity activity) {
        Intent intent = new Intent(activity, LauncherActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    public boolean isAppExist() {
        return mActivityLifecycle.isAppExist();
    }

    public Activity getCurrentActivity() {
        return mActivityLifecycle.getCurrentActivity();
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // What Volley.newRequestQueue builds on every API level from 9: a disk cache and
            // HttpURLConnection.
            mRequestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
            mRequestQueue.start();
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        getRequestQueue().cancelAll(tag);
    }
}
