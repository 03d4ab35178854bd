/*
 * Callback for statistic tracking, with a success signal carrying no data, or an error.
 */
package com.evrara.apmservices.sdk.statistic;

import com.evrara.apmservices.sdk.error.APMErrorListener;

public interface APMStatisticListener extends APMErrorListener {
    void statisticSuccess();
}
