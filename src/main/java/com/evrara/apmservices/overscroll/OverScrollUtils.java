package com.evrara.apmservices.overscroll;

import android.view.View;

public class OverScrollUtils
{
    /**
     * Disable over scroll
     * @param scrollView the ScrollView to disable over scroll
     */
    public static void disableOverScroll(View scrollView)
    {
        // This accepts any View, not only scroll views, and also removes the edge glow.
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }
}
