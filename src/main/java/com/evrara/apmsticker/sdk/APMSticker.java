/*
 * Declares the SDK's main operations: paired getters and setters for user, partner, sound,
 * vibration, geolocation, base URL, debug mode and the current Activity, plus app initialisation,
 * Activity lifecycle hooks, action registration and triggering, and badge display. Several
 * operations come as overloads that differ only by an optional Activity, base URL or call id.
 */
package com.evrara.apmsticker.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evrara.apmservices.model.APMAction;

/**
 * SDK functions interface
 * @see StickerManager
 */
public interface APMSticker {

    boolean isGeolocEnabled();
    void setGeolocEnabled(boolean enabled);
    boolean isSoundEnabled();
    void setSoundEnabled(boolean enabled);
    boolean isVibrateEnabled();
    void setVibrateEnabled(boolean enabled);
    String getUserEmail();
    void setUserEmail(String email);
    String getUserFirstname();
    void setUserFirstname(String firstname);
    String getUserLastname();
    void setUserLastname(String lastname);
    String getPartnerId();
    void setPartnerId(String partnerId);
    String getPartnerSecret();
    void setPartnerSecret(String partnerSecret);
    String getBaseUrl();
    void setBaseUrl(String baseUrl);
    boolean isDebugMode();
    void setDebugMode(boolean isDebugMode);
    Activity getActivity();
    void setActivity(Activity activity);

    void initApp(String partnerId, String partnerSecret);
    void initApp(String partnerId, String partnerSecret, String baseUrl);
    void selectClassID(String classId);
    /**
     * onCreate, onResume, onPause, onActivityResult and onNewIntent take the same arguments as the
     * Activity callbacks of those names, so a host Activity can forward each call.
     */
    void onCreate(Bundle savedInstanceState, Intent intent);
    void onResume(final Activity act, Intent intent, String classIdentifier);
    void onPause();
    void triggerAction(Activity activity, String actionId);
    void triggerAction(String actionId);
    void showBadge();
    void hideBadge();
    void triggerAuto(String callId);
    void triggerAuto();
    void removeAction(String actionId);
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onNewIntent(Intent intent);
    void openCurrentBadge();
    void registerAction(Activity activity, APMAction action);
    void registerAction(APMAction action);

}
