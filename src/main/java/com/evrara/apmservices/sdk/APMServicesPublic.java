/*
 * Static access point to the SDK singleton, plus a thin implementation of APMServices. The
 * instance held in APMServicesCore.sharedInstance is created by sharedInstance(Context). Every
 * instance method here forwards to that static core and keeps no state of its own. Code must call
 * sharedInstance(Context) before any forwarding method, because each one reads the field directly.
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

/**
 * Any number of APMServicesPublic objects all act on the same single core, since no member of this
 * class stores anything.
 */
public class APMServicesPublic implements APMServices {


    /**
     * Returns the singleton instance
     *
     * @return APMServices instance
     */
    public static APMServices sharedInstance() {
        // Returns the field as it stands and never creates the core, so the result is null until
        // sharedInstance(Context) has run once.
        return APMServicesCore.sharedInstance;
    }

    /**
     * Returns the singleton instance, creating it if needed
     *
     * @return APMServices instance
     */
    public static APMServices sharedInstance(Context context) {
        // The first call builds the core around the given context. Later calls keep the existing
        // core and only swap its context. For example, calling from screen A and then screen B
        // leaves one core whose context is B.
        if (APMServicesCore.sharedInstance == null) {
            APMServicesCore.sharedInstance = new APMServicesCore(context);
        } else {
            APMServicesCore.sharedInstance.setContext(context);
        }
        // The core object itself is returned as an APMServices, not an APMServicesPublic wrapper.
        return APMServicesCore.sharedInstance;
    }

    /**
     * Triggers the action configured with the tag in parameter
     *
     * @param actionTag String, the tag corresponding to the action to be triggered
     */
    @Override
    public void triggerAction(String actionTag) {
        // The tag is handed over unchanged; the lookup of a matching registered action happens in
        // the core.
        APMServicesCore.sharedInstance.triggerAction(actionTag);
    }

    /**
     * Register an action that can then be triggered by the triggerAction method
     *
     * @param action APMAction
     */
    @Override
    public void registerAction(APMAction action) {
        APMServicesCore.sharedInstance.registerAction(action);
    }

    /**
     * Remove an action.
     *
     * @param actionTag String, the actionTag to remove
     */
    @Override
    public void removeAction(String actionTag) {
        APMServicesCore.sharedInstance.removeAction(actionTag);
    }

    /**
     * Set a new Android context
     *
     * @param context Context, the android context to set for the APMService.
     */
    @Override
    public void setContext(Context context) {
        // Replaces the context on the shared core, so it affects every caller, not only the
        // current screen.
        APMServicesCore.sharedInstance.setContext(context);
    }

    /**
     * Get the Android context
     *
     * @return Context, the used android context.
     */
    @Override
    public Context getContext() {
        return APMServicesCore.sharedInstance.getContext();
    }

    /**
     * To call in onNewIntent method
     * @param intent
     */
    @Override
    public void onNewIntent(Intent intent){
        // These lifecycle forwards pass their arguments through untouched. The host screen has to
        // call each one from its matching callback for the core to see the event.
        APMServicesCore.sharedInstance.onNewIntent(intent);
    }

    @Override
    public void onResume(Intent intent, String classIdentifier){
        // The class identifier travels with the resume call in the same step, so the core receives
        // both together.
        APMServicesCore.sharedInstance.onResume(intent, classIdentifier);
    }

    @Override
    public void onPause(){
        APMServicesCore.sharedInstance.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent){
        // Request and response codes are passed as received, with no filtering of which requests
        // belong to the SDK.
        APMServicesCore.sharedInstance.onActivityResult(requestCode, responseCode, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent) {
        APMServicesCore.sharedInstance.onCreate(savedInstanceState, intent);
    }

    @Override
    public void setSdkLifeCycleEnabled(boolean sdkLifeCycleEnabled) {
        // This flag is stored on the core and read back through isSdkLifeCycleEnabled, nothing is
        // cached here.
        APMServicesCore.sharedInstance.setSdkLifeCycleEnabled(sdkLifeCycleEnabled);
    }

    @Override
    public boolean isSdkLifeCycleEnabled() {
        return APMServicesCore.sharedInstance.isSdkLifeCycleEnabled();
    }

    @Override
    public void setServicesListener(APMServicesListener servicesListener) {
        // The listener is kept by the core, so replacing it from one screen replaces it for all
        // users of the singleton.
        APMServicesCore.sharedInstance.setServicesListener(servicesListener);
    }

    @Override
    public APMServicesListener getServicesListener() {
        return APMServicesCore.sharedInstance.getServicesListener();
    }

    @Override
    public void setPartnerId(String partnerId) {
        APMServicesCore.sharedInstance.setPartnerId(partnerId);
    }

    @Override
    public String getPartnerId() {
        return APMServicesCore.sharedInstance.getPartnerId();
    }

    @Override
    public void setPartnerSecret(String partnerSecret) {
        // The secret is only stored and read back here; getPartnerSecret returns whatever the core
        // holds.
        APMServicesCore.sharedInstance.setPartnerSecret(partnerSecret);
    }

    @Override
    public String getPartnerSecret() {
        return APMServicesCore.sharedInstance.getPartnerSecret();
    }

    @Override
    public void setBaseUrl(String baseUrl) {
        APMServicesCore.sharedInstance.setBaseUrl(baseUrl);
    }

    @Override
    public String getBaseUrl() {
        return APMServicesCore.sharedInstance.getBaseUrl();
    }

    @Override
    public void setDebugMode(boolean debugMode) {
        APMServicesCore.sharedInstance.setDebugMode(debugMode);
    }

    @Override
    public boolean isDebugMode() {
        return APMServicesCore.sharedInstance.isDebugMode();
    }

    @Override
    public void setGeolocEnabled(boolean geolocEnabled) {
        APMServicesCore.sharedInstance.setGeolocEnabled(geolocEnabled);
    }

    @Override
    public boolean isGeolocEnabled() {
        return APMServicesCore.sharedInstance.isGeolocEnabled();
    }

    @Override
    public APMUser getUser() {
        // Each getter reads the core at call time, so a value can change between two calls if the
        // core updates it.
        return APMServicesCore.sharedInstance.getUser();
    }

    @Override
    public void triggerAuto() {
        APMServicesCore.sharedInstance.triggerAuto();
    }

    @Override
    public boolean isInitialLevel() {
        return APMServicesCore.sharedInstance.isInitialLevel();
    }

    @Override
    public String getClassId(){
        return APMServicesCore.sharedInstance.getClassId();
    }

    @Override
    public void initApp(String partnerId, String partnerSecret) {
        // Both initApp overloads forward unchanged. Only the three-argument form supplies a base
        // URL at the same time as the credentials.
        APMServicesCore.sharedInstance.initApp(partnerId, partnerSecret);
    }

    @Override
    public void initApp(String partnerId, String partnerSecret, String baseUrl) {
        APMServicesCore.sharedInstance.initApp(partnerId, partnerSecret, baseUrl);
    }

    @Override
    public boolean sdkIsLoading(){
        return APMServicesCore.sharedInstance.sdkIsLoading();
    }

    /**
     * The version code and name are held by the core as strings and set through the matching
     * setters below.
     */
    @Override
    public String getApmVersionCode() { return APMServicesCore.sharedInstance.getApmVersionCode();}

    @Override
    public String getApmVersionName() { return APMServicesCore.sharedInstance.getApmVersionName(); }

    @Override
    public void setApmVersionCode(String apmVersionCode){
        APMServicesCore.sharedInstance.setApmVersionCode(apmVersionCode);
    }

    @Override
    public void setApmVersionName(String apmVersionName){
        APMServicesCore.sharedInstance.setApmVersionName(apmVersionName);
    }

    @Override
    public void triggerAuto(String classIdentifier) {
        // This overload takes an explicit class identifier, whereas the no-argument triggerAuto
        // leaves the choice to the core.
        APMServicesCore.sharedInstance.triggerAuto(classIdentifier);
    }

    @Override
    public void selectClassID(String classIdentifier) {
        APMServicesCore.sharedInstance.selectClassID(classIdentifier);
    }

    @Override
    public HashMap getActionsForClassId(String classIdentifier) {
        // The raw HashMap from the core is returned as is, without copying or typing.
        return APMServicesCore.sharedInstance.getActionsForClassId(classIdentifier);
    }

    @Override
    public APMGift getGift() {
        return APMServicesCore.sharedInstance.getGift();
    }

    @Override
    public APMProg getProg() {
        return APMServicesCore.sharedInstance.getProg();
    }

    @Override
    public APMGenerosity getGenerosity() {
        return APMServicesCore.sharedInstance.getGenerosity();
    }

    @Override
    public APMDevice getDevice() {
        return APMServicesCore.sharedInstance.getDevice();
    }

    @Override
    public APMFrequencies getFrequencies() {
        return APMServicesCore.sharedInstance.getFrequencies();
    }

    @Override
    public ArrayList<String> getValues() {
        // Returns the core's list object directly, so changes made to it by a caller may reach the
        // core's data.
        return APMServicesCore.sharedInstance.getValues();
    }
}
