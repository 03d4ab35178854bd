/*
 * Public contract of the SDK's central service: actions registered and triggered by tag, Activity
 * lifecycle hooks, partner credentials and server address, and read access to the user and loaded
 * model data. APMServicesPublic implements it by forwarding each call to one static core object,
 * and that core is itself returned as an APMServices. The lifecycle hooks are meant to be called
 * from the host screen, and initApp supplies the partner id and secret.
 */
package com.evrara.apmservices.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evrara.apmservices.model.APMAction;
import com.evrara.apmservices.model.APMDevice;
import com.evrara.apmservices.model.APMFrequencies;
import com.evrara.apmservices.model.APMGenerosity;
import com.evrara.apmservices.model.APMGift;
import com.evrara.apmservices.model.APMProg;
import com.evrara.apmservices.model.APMUser;

import java.util.ArrayList;
import java.util.HashMap;

public interface APMServices {
    void triggerAction(String actionTag);
    void registerAction(APMAction action);
    void removeAction(String actionTag);
    void setContext(Context context);
    Context getContext();
    void onNewIntent(Intent intent);
    /**
     * Unlike the other hooks, onResume also receives a class identifier, the same kind of string
     * that triggerAuto, selectClassID and getActionsForClassId accept.
     */
    void onResume(Intent intent, String classIdentifier);
    void onPause();
    void onActivityResult(int requestCode, int responseCode, Intent intent);
    void onCreate(Bundle savedInstanceState, Intent intent);

    void setSdkLifeCycleEnabled(boolean sdkLifeCycleEnabled);
    boolean isSdkLifeCycleEnabled();
    void setServicesListener(APMServicesListener servicesListener);
    APMServicesListener getServicesListener();
    void setPartnerId(String partnerId);
    String getPartnerId();
    void setPartnerSecret(String partnerSecret);
    String getPartnerSecret();
    void setBaseUrl(String baseUrl);
    String getBaseUrl();
    void setDebugMode(boolean debugMode);
    boolean isDebugMode();
    void setGeolocEnabled(boolean geolocEnabled);
    boolean isGeolocEnabled();
    APMUser getUser();
    void triggerAuto();
    boolean isInitialLevel();
    String getClassId();
    void initApp(String partnerId, String partnerSecret);
    /**
     * The three-argument overload also sets the base URL, which the two-argument form leaves to
     * the implementation.
     */
    void initApp(String partnerId, String partnerSecret, String baseUrl);
    boolean sdkIsLoading();
    String getApmVersionCode();
    String getApmVersionName();
    void setApmVersionCode(String apmVersionCode);
    void setApmVersionName(String apmVersionName);
    void triggerAuto(String classIdentifier);
    void selectClassID(String classIdentifier);
    /**
     * The map is a raw HashMap, so its key and value types are not fixed by this contract.
     */
    HashMap getActionsForClassId(String classIdentifier);
    APMGift getGift();
    APMProg getProg();
    APMGenerosity getGenerosity();
    APMDevice getDevice();
    APMFrequencies getFrequencies();
    ArrayList<String> getValues();
}
