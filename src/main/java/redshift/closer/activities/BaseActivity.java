/*
 * Common lifecycle for the app's activities: it wraps the base context with ViewPump, forwards
 * start, new intent, stop and destroy to Batch, clears Glide's memory cache on low memory, and
 * calls the subclass hook activityResume from onResume unless finishing. An activity recreated
 * with saved state is finished and the app is restarted instead of being restored. Subclasses
 * therefore check isFinishing right after super.onCreate.
 */
package redshift.closer.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.batch.android.Batch;
import com.bumptech.glide.Glide;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import redshift.closer.App;

/**
 * Base of all activity
 */
public abstract class BaseActivity extends AppCompatActivity {

    public static final String LOG_TAG = BaseActivity.class.getSimpleName(); // tag for log

    /**
     * Start the activity
     *
     * @param savedInstanceState
     *        Store state of the activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any recreation that carries saved state ends here, so no screen ever rebuilds itself
        // from a Bundle.
        if (savedInstanceState != null) {
            Log.d(LOG_TAG, "SIS != null");
            finish();
            App.getInstance().restartApp(this);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        Glide.get(this).clearMemory();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Called to refresh activity data.
     */
    public abstract void activityResume();

    @Override
    protected void onStart() {
        super.onStart();
        // Batch is told about every start, even one that is finishing, which keeps it paired with
        // the Batch.onStop call in onStop.
        Batch.onStart(this);

        if (isFinishing()) return;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Batch.onNewIntent(this, intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isFinishing()) return;

        // Subclass refresh hook; it is skipped for a finishing activity so a restarting screen
        // loads nothing.
        activityResume();
    }

    @Override
    protected void onStop() {
        Batch.onStop(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Batch.onDestroy(this);
        super.onDestroy();
    }
}
