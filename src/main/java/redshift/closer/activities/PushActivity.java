/*
 * Receives push notification opens: stores the intent's data in PushManager, then sends the user
 * either back to the running main screen or through the launch screen. It never shows any UI of
 * its own.
 */
package redshift.closer.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import redshift.closer.App;
import redshift.closer.Constant;
import redshift.closer.managers.DataManager;
import redshift.closer.managers.PushManager;

public class PushActivity extends Activity {
    //-----------------------------------------------------------------------
    //VARIABLES
    //-----------------------------------------------------------------------
    public static final String LOG_TAG = PushActivity.class.getSimpleName();

    //---------------------------------------------------------------------------------------------------
    //LIFE CYCLE
    //---------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish only schedules the close; the rest of onCreate still runs and forwards the user.
        finish();

        // The push data is stored before either target activity is started.
        PushManager.get().setData(getIntent().getData());

        Intent launchIntent;
        // The main screen is reused only when the app reports itself as existing and menu entries
        // are present; otherwise the launch screen loads the data first.
        if (App.getInstance().isAppExist() && DataManager.get().mMenuEntries != null) {
            //---------------------------------------------------------------------------------------------------
            //Cleanup des Activities
            //---------------------------------------------------------------------------------------------------
            Class<?> clazz = Constant.IS_TABLET ? TabletMainActivity.class : MainActivity.class;
            launchIntent = new Intent(this, clazz);
            // CLEAR_TOP brings an existing main screen to the front and removes activities above
            // it.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            launchIntent = new Intent(this, LauncherActivity.class);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        startActivity(launchIntent);
    }
}
