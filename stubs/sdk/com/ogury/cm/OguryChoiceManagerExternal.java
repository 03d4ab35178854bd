package com.ogury.cm;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for Ogury's choice manager (consent forwarding to an ad service, not served here):
 * the consent handed over by an outside CMP is only recorded.
 */
public class OguryChoiceManagerExternal {

    public static class TcfV2 {
        private static String tcString;

        public static void setConsent(Context context, String assetKey, String tcString, Integer[] nonIabVendorsAccepted) {
            TcfV2.tcString = tcString;
            Log.i("OguryChoiceManager", "setConsent " + assetKey + " tcString=" + tcString
                    + " nonIabVendors=" + Arrays.toString(nonIabVendorsAccepted));
        }
    }
}
