/*
 * Password-reset success callback given a status string; failure from APMErrorListener.
 */
package com.evrara.apmservices.sdk.user;

import com.evrara.apmservices.sdk.error.APMErrorListener;

public interface APMUserResetPasswordListener extends APMErrorListener {
    void userResetPasswordSuccess(String status);
}
