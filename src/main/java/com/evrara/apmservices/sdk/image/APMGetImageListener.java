/*
 * Success callback receiving image bytes; failure comes from APMErrorListener.
 */
package com.evrara.apmservices.sdk.image;

import com.evrara.apmservices.sdk.error.APMErrorListener;

public interface APMGetImageListener extends APMErrorListener {
    void getImageSuccess(byte[] image);
}
