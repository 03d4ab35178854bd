package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' LoadAdError (ad service, not served here): the error a failed
 * load reports. The stand-in loads always end with a no-fill one.
 */
public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    /**
     * The answer of an ad server with nothing to serve (a stand-in helper, not in the SDK).
     */
    public static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads");
    }
}
