/*
 * Callback for removing a generosity entry, receiving the affected APMGenerosity on success, or an
 * error otherwise.
 */
package com.evrara.apmservices.sdk.generosity;

import com.evrara.apmservices.model.APMGenerosity;
import com.evrara.apmservices.sdk.error.APMErrorListener;

public interface APMGenerosityRemoveListener extends APMErrorListener {
    void generosityRemoveSuccess(APMGenerosity generosity);
}
