package com.evrara.apmservices.utils;

import android.util.Log;

public class SdkLogger {
    public static void logVersion() {
        // This logs "1.2.7 (129) ", including the trailing space.
        String log = "1.2.7" + " (";
        log = log + "129";
        log = log + ") ";
        Log.i("APMServices", log);
    }

    public static void logApiMode() {
        Log.i("APMServices", "API : 2.0" + ((ApmUtils.isSandbox()) ? " SANDBOX" : " PROD"));
    }
}
