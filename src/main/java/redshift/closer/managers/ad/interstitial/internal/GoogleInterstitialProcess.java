/*
 * Loads an Ad Manager interstitial for one activity and shows it as soon as it loads. Load
 * failure, show failure, a click or a dismissal all go through onProcessFinished, which reports to
 * the listener at most once thanks to the finished flag. Impression and content-shown events are
 * ignored. A second start() on the same instance would report nothing, since the flag is never
 * cleared.
 */
package redshift.closer.managers.ad.interstitial.internal;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class GoogleInterstitialProcess {
    private Activity context;
    private String adUnitId;
    private InterstitialListener callback;
    private boolean finished;

    public GoogleInterstitialProcess(Activity context, String adUnitId, InterstitialListener callback) {
        this.callback = callback;
        this.context = context;
        this.adUnitId = adUnitId;
    }

    public void start() {
        Log.d("MyTEST", "[GOOGLE interstitial] ad requested");
        // create request
        AdRequest request = new AdRequest.Builder().build();

        // The callbacks below fire asynchronously once the request completes, so the activity must
        // still be usable by then.
        AdManagerInterstitialAd.load(context, adUnitId, request, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                onProcessFinished(false);
            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);

                // The content callback is set before show so that no show, click or dismissal
                // event is missed.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        // A click also reports success; the dismissal that follows is not reported
                        // again.
                        onProcessFinished(true);
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        onProcessFinished(true);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        onProcessFinished(false);
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();

                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();

                    }
                });

                // Shown immediately on load, using the activity given at construction.
                interstitialAd.show(context);
            }
        });
    }

    private void onProcessFinished(boolean success) {
        // This guard makes, for example, a click followed by a dismissal call the listener once
        // with true, not twice.
        if (!finished) {
            finished = true;
            callback.onInterstitialFinished(success);
        }
    }
}
