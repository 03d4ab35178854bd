/*
 * A FrameLayout that fills itself with a native ad, trying providers from the shared helper in
 * turn. start() resets the helper and loads the first provider; each failed load clears the layout
 * and moves on to the next provider, and a success stops the chain. When providers run out, or an
 * unsupported one comes up, the layout is left empty.
 */
package redshift.closer.managers.ad.nativeAd;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import redshift.closer.managers.ad.AdManager;
import redshift.closer.managers.ad.AdProvider;
import redshift.closer.managers.ad.AdProviderHelper;
import redshift.closer.managers.ad.nativeAd.internal.GoogleNativeAdProcess;
import redshift.closer.managers.ad.nativeAd.internal.NativeAdListener;

public class NativeAdView extends FrameLayout {

    /**
     * Only failure triggers the fallback; on success the inflated ad already sits in this layout.
     */
    private final NativeAdListener nativeAdListener = success -> {
        if (!success) {
            loadNativeAd();
        }
    };
    private final AdProviderHelper adProviderHelper;

    public NativeAdView(Context context) {
        super(context);
        adProviderHelper = AdManager.getAdProviderHelper();
    }

    public NativeAdView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        adProviderHelper = AdManager.getAdProviderHelper();
    }

    public NativeAdView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        adProviderHelper = AdManager.getAdProviderHelper();
    }

    public void start() {
        adProviderHelper.reset();
        loadNativeAd();
    }

    /**
     * get next provider and load it
     */
    private void loadNativeAd() {
        // Clearing before each attempt removes whatever a previous provider left behind.
        removeAllViews();
        AdProvider provider = adProviderHelper.getNextProvider();

        if (provider == null) {
            stopNativeAdProcess();
        } else {
            switch (provider) {
                case GOOGLE_AD:
                    loadNativeAdGoogle();
                    break;
                default:
                    stopNativeAdProcess();
                    break;
            }
        }
    }

    private void loadNativeAdGoogle() {
        // This view itself is the container the ad is inflated into.
        new GoogleNativeAdProcess(
                this, nativeAdListener, "YOUR_NATIVE_AD_UNIT_ID"
        ).start();
    }

    private void stopNativeAdProcess() {
        removeAllViews();
    }
}
