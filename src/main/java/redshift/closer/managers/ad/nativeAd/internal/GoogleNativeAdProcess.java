/*
 * Requests one Google native ad for a container, inflates it into a fixed layout and reports the
 * outcome. The constructor wires two listeners into an AdLoader: adLoadedListener fills the layout
 * fields from the ad and adds it to the container, while adListener reports success or failure to
 * the caller and logs the other events. start() sends the request. Subclasses change only the log
 * label through getTag().
 */
package redshift.closer.managers.ad.nativeAd.internal;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import redshift.closer.R;
import redshift.closer.managers.ad.AdManager;

public class GoogleNativeAdProcess {
    private ViewGroup adContainer;
    private AdLoader adLoader;
    private NativeAdListener callback;
    /**
     * Set during field initialization, so an overriding getTag runs before the subclass
     * constructor and must not rely on subclass fields.
     */
    protected String tag = getTag();

    private NativeAd.OnNativeAdLoadedListener adLoadedListener = ad -> {
        // Inflate a layout and add it to the parent ViewGroup.
        NativeAdView adView = (NativeAdView) LayoutInflater.from(adContainer.getContext()).inflate(R.layout.view_google_native_ad, adContainer, false);

        TextView textView = adView.findViewById(R.id.native_headline);
        textView.setText(ad.getHeadline());
        adView.setHeadlineView(textView);

        textView = adView.findViewById(R.id.native_call_to_action);
        textView.setText(ad.getCallToAction());
        adView.setCallToActionView(textView);

        ImageView imageView = adView.findViewById(R.id.native_icon);
        NativeAd.Image icon = ad.getIcon();
        // The icon may be absent; the image view is still registered as the icon view, just left
        // empty.
        if (icon != null) {
            imageView.setImageDrawable(icon.getDrawable());
        }
        adView.setIconView(imageView);

        textView = adView.findViewById(R.id.native_body);
        textView.setText(ad.getBody());
        adView.setBodyView(textView);

        MediaView mediaView = adView.findViewById(R.id.native_media);
        adView.setMediaView(mediaView);
        // The ad is bound only after every asset view is registered, so it is tied to the complete
        // set.
        adView.setNativeAd(ad);

        adContainer.addView(adView);
    };

    private AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {
            Log.i(AdManager.AD_LOG_TAG, "[GOOGLE " + tag + "] on ad closed");
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            // Failure is not logged here; the caller decides what follows, such as trying another
            // provider.
            callback.onNativeAdFinished(false);
        }

        @Override
        public void onAdOpened() {
            Log.i(AdManager.AD_LOG_TAG, "[GOOGLE " + tag + "] on ad opened");
        }

        @Override
        public void onAdLoaded() {
            Log.i(AdManager.AD_LOG_TAG, "[GOOGLE " + tag + "] on ad loaded");
            callback.onNativeAdFinished(true);
        }

        @Override
        public void onAdClicked() {
            Log.i(AdManager.AD_LOG_TAG, "[GOOGLE " + tag + "] on ad clicked");
        }

        @Override
        public void onAdImpression() {
            Log.i(AdManager.AD_LOG_TAG, "[GOOGLE " + tag + "] on ad impression");
        }
    };

    public GoogleNativeAdProcess(ViewGroup adContainer, NativeAdListener callback, @NonNull String adUnitId) {
        this.adContainer = adContainer;
        this.callback = callback;

        // Both listener fields are already initialized here, since field initializers run before
        // the constructor body.
        adLoader = new AdLoader.Builder(adContainer.getContext(), adUnitId)
                .withAdListener(adListener)
                .forNativeAd(adLoadedListener)
                .build();
    }

    public void start() {
        Log.i(AdManager.AD_LOG_TAG, "[GOOGLE " + tag + "] ad requested");
        // create request
        AdRequest request = new AdRequest.Builder().build();
        adLoader.loadAd(request);
    }

    protected String getTag() {
        return "native";
    }
}
