/*
 * Callbacks through which the SDK informs the app of loading, points won by a user, readiness with
 * connection state, disabling, and errors.
 */
package com.evrara.apmservices.sdk;

import com.evrara.apmservices.model.APMEarn;
import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.net.APMException;

public interface APMServicesListener {
    void apmServicesOnLoading();
    void apmServicesUserWinPoints(APMEarn earn, APMUser user);
    void apmServicesReady(boolean userConnected);
    void apmServicesDisable();
    void apmServicesShowError(APMException error);
}
