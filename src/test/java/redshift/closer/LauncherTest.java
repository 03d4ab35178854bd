package redshift.closer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import redshift.closer.activities.LauncherActivity;
import redshift.closer.activities.MainActivity;

/** Phone: the splash screen, past the consent notice. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest extends WithContentServer {

    @Test
    public void leavingAndComingBackAfterTheInterstitialStillOpensMain() throws Exception {
        Prefs.putBoolean("PREF_FIRST_CALL_DIDOMI", false);
        ActivityController<LauncherActivity> splash = Robolectric.buildActivity(LauncherActivity.class).setup();
        // the interstitial ends (no fill) before the data is there; then the user leaves and comes back
        shadowOf(Looper.getMainLooper()).idle();
        splash.pause().stop().start().resume();
        Phone.idleUntil(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
