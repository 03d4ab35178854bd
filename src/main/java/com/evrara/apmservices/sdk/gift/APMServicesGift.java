package com.evrara.apmservices.sdk.gift;

import com.evrara.apmservices.model.APMGift;
import com.evrara.apmservices.sdk.APMServicesCore;

/**
 * Static entry points that forward to the core from getInstance(). Results arrive on the listener.
 */
public class APMServicesGift {
    /**
     * Get the list of available gift
     * @param groupIdentifier String
     * @param amount String
     * @param apmGiftListListener APMGiftListListener
     */
    public static void giftList(String groupIdentifier, String amount, APMGiftListListener apmGiftListListener) {
        // amount is a String here and is passed on without parsing.
        APMServicesCore.getInstance().getGifts(groupIdentifier, amount, apmGiftListListener);
    }

    /**
     * Check gift availability
     * @param gift APMGift
     * @param apmGiftCheckAvailabilityListener APMGiftCheckAvailabilityListener
     */
    public static void giftCheckAvailability(APMGift gift, APMGiftCheckAvailabilityListener apmGiftCheckAvailabilityListener) {
        APMServicesCore.getInstance().checkGiftAvailability(gift, apmGiftCheckAvailabilityListener);
    }
}
