package com.evrara.apmservices.sdk.image;

import com.evrara.apmservices.sdk.APMServicesCore;

/**
 * Fetches the image at imageUrl through the core. The result arrives on the listener.
 */
public class APMServicesImage {

    /**
     * Get the image
     * @param imageUrl String
     * @param apmGetImageListener APMGetImageListener
     */
    public static void getImage(String imageUrl, APMGetImageListener apmGetImageListener) {
        APMServicesCore.getInstance().getImage(imageUrl, apmGetImageListener);
    }
}
