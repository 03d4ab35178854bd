/*
 * Static helpers that report display statistics for a generosity or a gift to the server. Each
 * helper gets the SDK core and checks that a user is connected. It then sends a tracking request
 * carrying the user's token and the given ids. The outcome is relayed to the optional listener as
 * success or failure.
 */
package com.evrara.apmservices.sdk.statistic;

import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.net.ApiRequest;
import com.evrara.apmservices.net.ApmRequests;
import com.evrara.apmservices.net.ResponseListener;
import com.evrara.apmservices.sdk.APMServicesCore;

public class APMServicesStatistic {
    public static void statisticGenerosityDisplay(String generosityId, String tagId, APMStatisticListener statisticListener) {
        APMServicesCore sdk = APMServicesCore.getInstance();
        // If the connection check fails, the method returns before any request is sent, and the
        // listener is handed to that check.
        if (!sdk.checkUserConnected(statisticListener)) {
            return;
        }
        // The token is read from the current user at call time. The check above is what makes
        // getUser usable here.
        ApmRequests.trackGenerosityDisplay(sdk.getUser().getUserToken(), generosityId, tagId, new ResponseListener() {
            @Override
            public void onSuccess(ApiRequest apiRequest) {
                // Both callbacks skip a null listener, so callers may pass none and the request is
                // still sent.
                if (statisticListener != null) {
                    statisticListener.statisticSuccess();
                }
            }

            @Override
            public void onError(ApiRequest apiRequest, APMException error) {
                if (statisticListener != null) {
                    // The APMException from the request goes to the listener unchanged.
                    statisticListener.failure(error);
                }
            }
        });
    }

    public static void statisticGiftDisplay(String giftId, String giftLabel, APMStatisticListener statisticListener) {
        APMServicesCore sdk = APMServicesCore.getInstance();
        // The same guard as for generosity display applies: with no connected user, nothing is
        // tracked.
        if (!sdk.checkUserConnected(statisticListener)) {
            return;
        }

        // giftId and giftLabel are passed as given, with no check for null or empty values in this
        // method.
        ApmRequests.trackGiftDisplay(sdk.getUser().getUserToken(), giftId, giftLabel, new ResponseListener() {
            @Override
            public void onSuccess(ApiRequest apiRequest) {
                if (statisticListener != null) {
                    statisticListener.statisticSuccess();
                }
            }

            @Override
            public void onError(ApiRequest apiRequest, APMException error) {
                if (statisticListener != null) {
                    // Only the error is forwarded here, and the ApiRequest object is not given to
                    // the listener.
                    statisticListener.failure(error);
                }
            }
        });
    }
}
