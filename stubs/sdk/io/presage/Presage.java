package io.presage;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Ogury's Presage SDK entry point (ad service, not served here): start only records
 * the asset key it was given.
 */
public class Presage {
    private static Presage instance;

    private String assetKey;

    public static synchronized Presage getInstance() {
        if (instance == null) {
            instance = new Presage();
        }
        return instance;
    }

    public void start(String assetKey, Context context) {
        this.assetKey = assetKey;
        Log.i("Presage", "start " + assetKey);
    }
}
