/*
 * Callback for a frequencies request, receiving an APMFrequencies object and a list of string
 * values on success, or an error otherwise.
 */
package com.evrara.apmservices.sdk.generosity;

import com.evrara.apmservices.model.APMFrequencies;
import com.evrara.apmservices.sdk.error.APMErrorListener;

import java.util.ArrayList;

public interface APMGenerosityFrequenciesListener extends APMErrorListener {
    void frequenciesSuccess(APMFrequencies frequencies, ArrayList<String> values);
}
