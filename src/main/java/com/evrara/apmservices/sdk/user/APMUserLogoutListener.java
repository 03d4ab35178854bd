/*
 * Logout success callback with no arguments; failure comes from APMErrorListener.
 */
package com.evrara.apmservices.sdk.user;

import com.evrara.apmservices.sdk.error.APMErrorListener;

public interface APMUserLogoutListener extends APMErrorListener {
    void userLogoutSuccess();
}
