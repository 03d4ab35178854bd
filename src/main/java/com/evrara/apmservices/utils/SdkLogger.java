/*
 * Writes SDK diagnostics to the Android log under the "APMServices" tag: the version name with its
 * code in parentheses, and whether the API runs in sandbox or production.
 */
package com.evrara.apmservices.utils;

import android.util.Log;

import com.evrara.apmservices.configuration.APMServicesConfig;

public class SdkLogger {
    public static void logVersion() {
        String log = APMServicesConfig.APM_SERVICES_VERSION_NAME + " (";
        log = log + APMServicesConfig.APM_SERVICES_VERSION_CODE;
        log = log + ") ";
        Log.i("APMServices", log);
    }

    public static void logApiMode() {
        Log.i("APMServices", "API : 2.0" + ((ApmUtils.isSandbox()) ? " SANDBOX" : " PROD"));
    }
}
