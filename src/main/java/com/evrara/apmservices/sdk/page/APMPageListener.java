/*
 * Callback for a page request that receives the loaded APMPages, or an error.
 */
package com.evrara.apmservices.sdk.page;

import com.evrara.apmservices.model.APMPages;
import com.evrara.apmservices.sdk.error.APMErrorListener;

public interface APMPageListener extends APMErrorListener {
    void pageSuccess(APMPages pages);
}
