package com.evrara.apmservices.sdk.generosity;

import com.evrara.apmservices.model.APMGenerosity;
import com.evrara.apmservices.sdk.APMServicesCore;

/**
 * Static entry points. Each call goes to the core from APMServicesCore.getInstance(), and the
 * result comes back only through the given listener.
 */
public class APMServicesGenerosity {

    /**
     * Get the list of generosity messages for the user
     * @param groupIdentifier String
     * @param apmGenerosityListListener APMGenerosityListListener
     */
    public static void generosityList(String groupIdentifier, APMGenerosityListListener apmGenerosityListListener) {
        APMServicesCore.getInstance().getGenerosities(groupIdentifier, apmGenerosityListListener);
    }

    /**
     * Remove the generosity messages from the list by the user
     * @param generosity APMGenerosity
     * @param apmGenerosityRemoveListener APMGenerosityRemoveListener
     */
    public static void generosityRemove(APMGenerosity generosity, APMGenerosityRemoveListener apmGenerosityRemoveListener) {
        APMServicesCore.getInstance().removeGenerosity(generosity, apmGenerosityRemoveListener);
    }


    /**
     * Save the generosity messages with new fields by the user
     * @param generosity APMGenerosity
     * @param value int
     * @param frequence int
     * @param ceiling int
     * @param apmGenerositySaveListener APMGenerositySaveListener
     */
    public static void generositySave(APMGenerosity generosity, int value, int frequence, int ceiling, APMGenerositySaveListener apmGenerositySaveListener) {
        // value, frequence and ceiling are handed on unchanged as ints. No range check happens
        // in this class.
        APMServicesCore.getInstance().saveGenerosity(generosity, value, frequence, ceiling, apmGenerositySaveListener);
    }
}
