/*
 * Static entry points for connecting, saving and logging out the client user. Each one first
 * checks StickerManager.isVersionApiEnough and, if that fails, returns without calling the
 * listener. Connect and logout go through the StickerManager instance obtained with the given
 * context, while save calls APMServicesUser directly.
 */
package com.evrara.apmsticker.sdk.service;

import android.content.Context;

import com.evrara.apmservices.sdk.user.APMServicesUser;
import com.evrara.apmservices.sdk.user.APMUserConnectListener;
import com.evrara.apmservices.sdk.user.APMUserLogoutListener;
import com.evrara.apmservices.sdk.user.APMUserSaveListener;
import com.evrara.apmsticker.sdk.StickerManager;

import org.json.JSONObject;

public class APMStickerUser {

    public static void userClientConnect(Context context, String firstName, String lastName, String address, String city, String postCode, String countryCode, APMUserConnectListener listener){

        if (!StickerManager.isVersionApiEnough()){
            return;
        }
        // Field-by-field variant; the other overload hands the same request over as one JSONObject
        // of user fields.
        StickerManager.sharedInstancePrivate(context).userClientConnect(firstName, lastName, address, city, postCode, countryCode, listener);
    }
    public static void userClientConnect(Context context, JSONObject userFields, APMUserConnectListener listener){

        if (!StickerManager.isVersionApiEnough()){
            return;
        }
        StickerManager.sharedInstancePrivate(context).userClientConnect(userFields, listener);
    }
    public static void userClientSave(Context context, JSONObject userFields, APMUserSaveListener listener){
        if (!StickerManager.isVersionApiEnough()){
            return;
        }
        APMServicesUser.userClientSave(userFields, listener);
    }

    public static void userClientSave(String firstName,String lastName,String email,String dateOfBirth,String address,String city,String postCode,String countryCode,String gender, APMUserSaveListener listener) {
        if (!StickerManager.isVersionApiEnough()){
            return;
        }
        // Arguments are passed by position to APMServicesUser.userClientSave in an order different
        // from this method's parameter list, with null in the fourth, eighth and ninth slots.
        APMServicesUser.userClientSave(firstName, lastName, email, null, gender, dateOfBirth, city, null, null, listener);

    }

    public static void userLogout(Context context, APMUserLogoutListener listener){
        if (!StickerManager.isVersionApiEnough()){
            return;
        }
        // The badge refresh is requested on the same instance as soon as userLogout returns,
        // without waiting for the listener.
        StickerManager.sharedInstancePrivate(context).userLogout(listener);
        StickerManager.sharedInstancePrivate(context).refreshBadge();
    }


}
