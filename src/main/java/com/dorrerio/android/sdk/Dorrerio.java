/*
 * Holds only the log tag constant; the private constructor prevents instances.
 */
package com.dorrerio.android.sdk;

public final class Dorrerio {
    public static final String TAG = "Dorrerio";

    private Dorrerio() {
        super();
    }
}
