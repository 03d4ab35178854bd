package com.evrara.apmservices.activity;

import android.app.Activity;

public class ActivityUtils
{
    /**
     * Define custom transition of activity
     * @param activity the Activity
     * @param enterAnim the enter transition
     * @param variantAnim the exit transition
     */
    public static void overrideTransition(Activity activity, int enterAnim, int variantAnim)
    {
        // This only takes effect right after startActivity or finish. Passing 0 for either
        // animation disables it.
        activity.overridePendingTransition(enterAnim, variantAnim);
    }
}
