/*
 * Logs messages under the APMSticker tag only while ModeFlags reports active, picking the Log
 * method from the given priority. It also sets a TextView to one of two fixed characters according
 * to an expanded flag.
 */
package com.evrara.apmsticker.utils;

import android.util.Log;
import android.widget.TextView;

import com.evrara.apmservices.utils.ModeFlags;

/** {@hide} */
public class Logger2 {

    public static void setIconText(TextView textView, boolean expand) {

        if (expand) {
            textView.setText("\ue610");
        } else {
            textView.setText("\ue60e");
        }
    }

    public static void logDebug(String messageDebug) {

        log(messageDebug, Log.DEBUG);
    }

    /**
     * Any priority not listed, such as Log.ASSERT, falls to the default branch and logs at debug
     * level.
     */
    public static void log(String message, int priority) {

        if (ModeFlags.getInstance().isActive()) {
            switch (priority) {
                case Log.VERBOSE:
                    Log.v("APMSticker", message);
                    break;
                case Log.DEBUG:
                default:
                    Log.d("APMSticker", message);
                    break;
                case Log.INFO:
                    Log.i("APMSticker", message);
                    break;
                case Log.WARN:
                    Log.w("APMSticker", message);
                    break;
                case Log.ERROR:
                    Log.e("APMSticker", message);
                    break;
            }
        }
    }

}
