/*
 * Logs the SDK version and build number, as "1.2.6 (129) " with a trailing space, at info level
 * under the APMSticker tag with no mode check.
 */
package com.evrara.apmsticker.utils;

import android.util.Log;

/** {@hide} */
public class SdkVersionLogger {

    public static void logVersion(){
        String message = "1.2.6"+" (";
        message += "129";
        message += ") ";
        Log.i("APMSticker", message);
    }

}
