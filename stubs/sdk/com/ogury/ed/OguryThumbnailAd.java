package com.ogury.ed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.presage.common.AdConfig;

/**
 * Stand-in for Ogury's OguryThumbnailAd (ad service, not served here). It never has an ad: every
 * load ends, on the main thread, with a load-failed error to the callback, and there is nothing
 * to show.
 */
public class OguryThumbnailAd {
    /** Ogury's error code for a load that brought no ad. */
    public static final int LOAD_FAILED = 0;

    private final AdConfig config;
    private OguryThumbnailAdCallback callback;

    public OguryThumbnailAd(Context context, AdConfig config) {
        this.config = config;
    }

    public void setCallback(OguryThumbnailAdCallback callback) {
        this.callback = callback;
    }

    public void load(int maxWidth, int maxHeight) {
        Log.i("Ogury", "thumbnail " + config.getAdUnitId() + " " + maxWidth + "x" + maxHeight + ": no fill");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onAdError(LOAD_FAILED);
            }
        });
    }

    /**
     * Nothing is ever loaded, so nothing is shown.
     */
    public void show(Activity activity, int xMargin, int yMargin) {
    }
}
