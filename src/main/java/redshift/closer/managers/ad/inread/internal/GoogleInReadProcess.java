/*
 * Runs an in-read ad through the Google native ad flow, adapting the in-read callback to the
 * native one and labelling its log lines "inRead" instead of "native".
 */
package redshift.closer.managers.ad.inread.internal;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import redshift.closer.managers.ad.nativeAd.internal.GoogleNativeAdProcess;
import redshift.closer.managers.ad.nativeAd.internal.NativeAdListener;

public class GoogleInReadProcess extends GoogleNativeAdProcess {

    @NonNull
    private static NativeAdListener buildNativeAdListener(@NonNull InReadListener listener) {
        return listener::onInReadFinished;
    }

    public GoogleInReadProcess(ViewGroup adContainer, InReadListener callback, String adUnitId) {
        super(adContainer, buildNativeAdListener(callback), adUnitId);
    }

    @Override
    protected String getTag() {
        // Called from the superclass field initializer before this constructor runs, so it must
        // not read fields of this class.
        return "inRead";
    }
}
