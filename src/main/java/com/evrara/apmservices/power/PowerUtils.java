package com.evrara.apmservices.power;

import android.content.Context;
import android.os.PowerManager;

public class PowerUtils
{
    /**
     * Check whether the device is interactive (screen on)
     * @param context the Context
     * @return true if the device is interactive
     */
    public static boolean isScreenOn(Context context) {
        // PowerManager.isInteractive needs API level 20 or later.
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
    }
}
