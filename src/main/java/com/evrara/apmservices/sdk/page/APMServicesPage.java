/*
 * Static entry point asking the SDK core for the page with a numeric id, answering through the
 * listener.
 */
package com.evrara.apmservices.sdk.page;

import com.evrara.apmservices.sdk.APMServicesCore;

public class APMServicesPage {
    public static void page(int pageId, APMPageListener pageListener) {
        APMServicesCore.getInstance().getPage(pageId, pageListener);
    }
}
