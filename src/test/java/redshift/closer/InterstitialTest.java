/*
 * Checks that GoogleInterstitialProcess calls its finish callback exactly once, with true, when an
 * ad is clicked and then dismissed. The ClickedAd shadow replaces InterstitialAd.load so that
 * every load immediately returns an ad whose show fires both events in that order. The
 * instrumentedPackages setting lets Robolectric apply the shadow to the ads library's class.
 */
package redshift.closer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import redshift.closer.managers.ad.interstitial.internal.GoogleInterstitialProcess;

/** The splash interstitial, with an ad that loads (the stand-in never has one). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InterstitialTest.ClickedAd.class, instrumentedPackages = "com.google.android.gms.ads.interstitial")
public class InterstitialTest {

    /** Every load gives an ad that the user clicks, then dismisses. */
    @Implements(InterstitialAd.class)
    public static class ClickedAd {
        @Implementation
        protected static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
            // The load callback runs synchronously inside load, so the process has its ad before
            // start returns and no looper idling is needed.
            callback.onAdLoaded(new InterstitialAd() {
                private FullScreenContentCallback events;

                public void setFullScreenContentCallback(FullScreenContentCallback callback) {
                    events = callback;
                }

                public void show(Activity activity) {
                    // Firing the click before the dismissal from within show puts two finishing
                    // events into a single call. The assertion below then catches a callback fired
                    // once per event.
                    events.onAdClicked();
                    events.onAdDismissedFullScreenContent();
                }
            });
        }
    }

    @Test
    public void clickedThenDismissedAdFinishesOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> finished = new ArrayList<>();
        // finished records every value passed to the callback, so a second call or a false shows
        // up as a list other than [true].
        new GoogleInterstitialProcess(activity, "unit", finished::add).start();
        assertEquals(Collections.singletonList(true), finished);
    }
}
