package com.evrara.apmservices.sdk.error;

import com.evrara.apmservices.net.APMException;

/**
 * Base of every services listener: the failure callback.
 */
public interface APMErrorListener {
    void failure(APMException exception);
}
