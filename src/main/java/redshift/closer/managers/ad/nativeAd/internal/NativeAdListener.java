/*
 * Reports the end of one native ad request and whether it succeeded.
 */
package redshift.closer.managers.ad.nativeAd.internal;

public interface NativeAdListener {
    void onNativeAdFinished(boolean success);
}
