package com.evrara.apmservices.layout;

import android.content.Context;
import android.view.View;

public class ViewUtils
{
    /**
     * Define scroll bar size in dp
     * @param view the View
     * @param context the Context
     * @param dpSize the scroll bar size in dp
     */
    public static void setScrollBarSizeDp(View view, Context context, int dpSize)
    {
        // Converts dp to pixels and truncates: 3 dp at density 2.75 gives 8.25, so 8 px.
        view.setScrollBarSize((int)(dpSize * context.getResources().getDisplayMetrics().density));
    }
}
