/*
 * Callback for saving a generosity entry, receiving the resulting APMGenerosity on success, or an
 * error otherwise.
 */
package com.evrara.apmservices.sdk.generosity;

import com.evrara.apmservices.model.APMGenerosity;
import com.evrara.apmservices.sdk.error.APMErrorListener;

public interface APMGenerositySaveListener extends APMErrorListener {
    void generositySaveSuccess(APMGenerosity generosity);
}
