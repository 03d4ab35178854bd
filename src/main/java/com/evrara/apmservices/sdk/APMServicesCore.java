/*
 * Runs an SDK that tracks a user's points balance, earns, burns and gifts inside an Android app.
 * Construction loads partner credentials and cached program, user, device, generosity and gift
 * objects. Each onResume then decides whether to refetch the program, run a store check for the
 * connected user, or just report ready. Public calls send requests through ApmRequests and answer
 * through listener callbacks posted on one Handler, while app-wide state changes go to a single
 * APMServicesListener. Server responses replace the in-memory objects and are mirrored to private
 * files, so a restart resumes from them. Actions registered per class id gate triggerAction, which
 * may wait briefly for a location fix before sending.
 */
package com.evrara.apmservices.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.evrara.apmservices.configuration.APMServicesConfig;
import com.evrara.apmservices.model.APMAction;
import com.evrara.apmservices.model.APMBurn;
import com.evrara.apmservices.model.APMBurns;
import com.evrara.apmservices.model.APMDevice;
import com.evrara.apmservices.model.APMEarn;
import com.evrara.apmservices.model.APMEarns;
import com.evrara.apmservices.model.APMFrequencies;
import com.evrara.apmservices.model.APMGenerosities;
import com.evrara.apmservices.model.APMGenerosity;
import com.evrara.apmservices.model.APMGift;
import com.evrara.apmservices.model.APMGifts;
import com.evrara.apmservices.model.APMPages;
import com.evrara.apmservices.model.APMProg;
import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.net.ApiRequest;
import com.evrara.apmservices.net.ApmRequests;
import com.evrara.apmservices.net.ResponseListener;
import com.evrara.apmservices.sdk.error.APMErrorListener;
import com.evrara.apmservices.sdk.generosity.APMGenerosityFrequenciesListener;
import com.evrara.apmservices.sdk.generosity.APMGenerosityListListener;
import com.evrara.apmservices.sdk.generosity.APMGenerosityRemoveListener;
import com.evrara.apmservices.sdk.generosity.APMGenerositySaveListener;
import com.evrara.apmservices.sdk.gift.APMGiftCheckAvailabilityListener;
import com.evrara.apmservices.sdk.gift.APMGiftListListener;
import com.evrara.apmservices.sdk.image.APMGetImageListener;
import com.evrara.apmservices.sdk.page.APMPageListener;
import com.evrara.apmservices.sdk.user.APMUserConnectListener;
import com.evrara.apmservices.sdk.user.APMUserCreateListener;
import com.evrara.apmservices.sdk.user.APMUserHistoryBurnsListener;
import com.evrara.apmservices.sdk.user.APMUserHistoryEarnsListener;
import com.evrara.apmservices.sdk.user.APMUserLogoutListener;
import com.evrara.apmservices.sdk.user.APMUserRefreshListener;
import com.evrara.apmservices.sdk.user.APMUserResetPasswordListener;
import com.evrara.apmservices.sdk.user.APMUserSaveListener;
import com.evrara.apmservices.sdk.user.APMUserSavePasswordListener;
import com.evrara.apmservices.sdk.user.APMUserUnsubscribeListener;
import com.evrara.apmservices.utils.ApmUtils;
import com.evrara.apmservices.utils.ModeFlags;
import com.evrara.apmservices.utils.SdkLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LocationListener so requestLocation can hand this object to LocationManager and
 * receive fixes in onLocationChanged. The same object also answers the host activity's lifecycle
 * hooks.
 */
public class APMServicesCore implements APMServices, LocationListener {
    /**
     * Only getInstance reads this field here, so it is null until something assigns it.
     */
    protected static APMServicesCore sharedInstance;
    private LocationManager locationManager;
    /**
     * Half-second timeout for a location fix. It is replaced on each requestLocation and cancelled
     * when a fix arrives first.
     */
    private Timer locationTimer;
    private String apmVersionCode;
    private String apmVersionName;
    private String baseUrl;
    private String bundleIdentifier;
    private Context context;
    private String deviceId;
    /**
     * Built with the no-argument constructor in initialize, so it is bound to the Looper of the
     * thread that constructed this object. Every notify method and listener callback is posted
     * through it.
     */
    public Handler handler;
    private boolean sdkLifeCycleEnabled;
    /**
     * True while connectUserWithCredentials is in flight. The store check and the failure paths
     * clear it. While it is set, launchServices does nothing.
     */
    private boolean sdkIsLoading;
    private boolean geolocEnabled;
    /**
     * Tag id chosen by triggerAction and held until triggerPendingAction consumes it, either
     * straight away, on a location fix, or on the timeout.
     */
    private String pendingTagId = null;
    private String partnerId = null;
    private String partnerSecret = null;
    /**
     * Fallback level used whenever prog is null. It is read from preferences with a default of 3
     * and set to -1 when cached data is wiped. Level 1 blocks triggerAction and skips the
     * generosity step of the store check.
     */
    public int partnerLevel = -1;
    private APMServicesListener servicesListener = null;
    /**
     * True from the moment a token intent is read until setAdhesion answers. Meanwhile
     * launchServices skips all work, so it cannot start a second connection alongside the token
     * one.
     */
    private boolean tokenPending = false;
    private APMUser user;
    private APMProg prog;
    private APMGenerosity generosity;
    private APMGift gift;
    private APMDevice device;
    /**
     * Raw map from class id to an inner HashMap of action name to APMAction. registerAction fills
     * it, and getGenerosities and triggerAction read it.
     */
    private HashMap actionsByClassId;
    /**
     * Current class id, set by onResume or selectClassID. getGenerosities falls back to it, and
     * the local branch of triggerAction looks actions up under it.
     */
    private String classId;
    /**
     * Cached together with values by fetchFrequencies. Neither is cleared on logout, so they are
     * served again after a reconnect.
     */
    private APMFrequencies frequencies;
    private ArrayList<String> values;

    protected APMServicesCore(Context context) {
        // Protected, so instances come only from subclasses or this package; all setup happens in
        // initialize.
        initialize(context);
    }

    public static APMServicesCore getInstance() {
        return sharedInstance;
    }

    private void initialize(Context context) {
        // Shared mode flags are reset before anything else, so flags set before this construction
        // do not carry into the new core.
        ModeFlags.getInstance().reset();
        SdkLogger.logVersion();
        this.context = context;
        this.handler = new Handler();
        // ANDROID_ID from Settings.Secure, exposed through getDeviceId and not used elsewhere in
        // this class.
        this.deviceId = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        this.baseUrl = "https://api.loyalty-platform.example/";
        // Starts as the bare package name; initApp later replaces it with the package name plus
        // the partner id. checkCredentials only needs it to be non-empty.
        this.bundleIdentifier = context.getPackageName();
        String packageName = this.bundleIdentifier;
        // Only other packages go through the partner setup below. For the matching package,
        // credentials, the action map, device and the flags keep their field defaults.
        // sdkLifeCycleEnabled then stays false, so onResume skips launchServices until
        // setSdkLifeCycleEnabled(true) is called.
        if (packageName != null && packageName.equals("fr.evrara.appsmiles")) {
            Log.i("APMServices", "Application Pointly qui utilise APMServices");
        } else {
            Log.i("APMServices", "Application partner");
            try {
                // 128 is PackageManager.GET_META_DATA, which makes metaData filled in. A missing
                // bundle, a missing key or a non-String value throws and lands in the catch.
                // Credentials then stay null until initApp supplies them.
                Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128).metaData;
                this.partnerId = (String) bundle.get("com.evrara.partnerID");
                this.partnerSecret = (String) bundle.get("com.evrara.partnerSecret");
            } catch (Exception e) {
                this.partnerId = null;
                this.partnerSecret = null;
            }
            // Runtime flags start cleared and lifecycle handling starts on. The action map starts
            // empty and no frequencies or values are cached, so the first getGenerosities fetches
            // them.
            this.geolocEnabled = false;
            this.sdkIsLoading = false;
            this.tokenPending = false;
            this.sdkLifeCycleEnabled = true;
            this.actionsByClassId = new HashMap();
            this.classId = null;
            this.frequencies = null;
            this.values = null;
            try {
                // Mode 0 is MODE_PRIVATE. Any exception while reading or casting one of the five
                // files jumps to the catch, which discards all of them, not just the bad one.
                SharedPreferences sharedPreferences = context.getSharedPreferences("shared_preference_sdk", 0);
                this.partnerLevel = sharedPreferences.getInt("shared_preference_sdk_partner_level", 3);
                this.prog = (APMProg) ApmUtils.readObjectFromFile(context, "apps_miles_file_prog_sdk_2");
                this.generosity = (APMGenerosity) ApmUtils.readObjectFromFile(context, "apps_miles_file_generosity_sdk_2");
                this.gift = (APMGift) ApmUtils.readObjectFromFile(context, "apps_miles_file_gift_sdk_2");
                this.user = (APMUser) ApmUtils.readObjectFromFile(context, "apps_miles_file_user_sdk_2");
                this.device = (APMDevice) ApmUtils.readObjectFromFile(context, "apps_miles_file_device_sdk_2");
            } catch (Exception e2) {
                // Resetting everything together means the next launch finds prog null and
                // refetches from the server, rather than combining some restored objects with
                // missing ones.
                e2.printStackTrace();
                Log.w("APMServices", "Error of data... removes all data and restart...");
                this.prog = null;
                ApmUtils.deleteInternalFile(context, "apps_miles_file_prog_sdk_2");
                Log.w("APMServices", "prog removed.");
                this.generosity = null;
                ApmUtils.deleteInternalFile(context, "apps_miles_file_generosity_sdk_2");
                Log.w("APMServices", "generosity removed.");
                this.gift = null;
                ApmUtils.deleteInternalFile(context, "apps_miles_file_gift_sdk_2");
                Log.w("APMServices", "gift removed.");
                this.user = null;
                ApmUtils.deleteInternalFile(context, "apps_miles_file_user_sdk_2");
                Log.w("APMServices", "user removed.");
                this.device = null;
                ApmUtils.deleteInternalFile(context, "apps_miles_file_device_sdk_2");
                Log.w("APMServices", "device removed.");
                // -1 matches no real level, so isInitialLevel stays false until a prog is fetched.
                this.partnerLevel = -1;
                try {
                    // commit writes synchronously; a failure here is only printed, since the
                    // in-memory level is already reset.
                    SharedPreferences.Editor edit = context.getSharedPreferences("shared_preference_sdk", 0).edit();
                    edit.remove("shared_preference_sdk_partner_level");
                    edit.commit();
                    Log.w("APMServices", "partnerLevel removed.");
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
            // Reached both after a normal read and after the wipe, so in the partner branch a
            // device always exists afterward. launchServices, triggerAction and triggerAuto call
            // device.getDeviceStatus() without a null check.
            if (this.device == null) {
                this.device = new APMDevice();
                ApmUtils.writeObjectToFile(this.context, "apps_miles_file_device_sdk_2", this.device, Context.MODE_PRIVATE);
            }
        }
    }

    private void handleIntent(Intent intent) {
        // Only fresh intents with the token action are handled. An intent reopened from recent
        // tasks carries FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY and is skipped, so its old token is
        // not replayed.
        if (intent != null) {
            int flags = intent.getFlags();
            if ((Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY & flags) == 0 && ApmUtils.isAction(intent, "intent_action_get_token")) {
                handleTokenIntent(intent);
            }
        }
    }

    /**
     * Synchronized because it is reached both from the Timer thread on timeout and from the main
     * looper on a location fix. Whichever runs first sends the tag and nulls it, so the second
     * finds null and sends nothing.
     */
    private synchronized void triggerPendingAction(final Location location) {
        if (this.pendingTagId != null) {
            triggerActionWithLocation(this.pendingTagId, location);
            this.pendingTagId = null;
        }
    }

    private void notifyUserWinPoints(final APMEarn earn, final APMUser winner) {
        // Each notify method posts only when a listener is set; hasListener logs an error
        // otherwise. The field is read when the Runnable runs, not when it is posted, so a
        // listener swapped in between receives the call.
        ApmUtils.logDebug("callServicesUserWinPoints(APMEarn " + earn + ", APMUser " + winner + ")");
        if (hasListener()) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    APMServicesCore.this.servicesListener.apmServicesUserWinPoints(earn, winner);
                }
            });
        }
    }

    private void notifyShowError(final APMException exception) {
        ApmUtils.logDebug("callServicesShowError(APMServicesException " + exception + ")");
        if (hasListener()) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    APMServicesCore.this.servicesListener.apmServicesShowError(exception);
                }
            });
        }
    }

    /**
     * Posted even when listener is null; the null check sits inside the Runnable, so every caller
     * may pass null.
     */
    private void notifyFailure(final APMErrorListener listener, final APMException exception) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.failure(exception);
                }
            }
        });
    }

    // Dispatches a result on the main thread to the success callback matching the listener's type.
    private void notifySuccess(final APMErrorListener listener, final Object result, final Object extra) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // The first matching interface wins, so a listener implementing several of these
                // gets only the earliest callback in this chain. A null listener matches none and
                // nothing is called. The logout and unsubscribe callbacks ignore result.
                if (listener instanceof APMGenerosityListListener) {
                    ((APMGenerosityListListener) listener).generosityListSuccess((APMGenerosities) result);
                } else if (listener instanceof APMGenerosityFrequenciesListener) {
                    ((APMGenerosityFrequenciesListener) listener).frequenciesSuccess((APMFrequencies) result, (ArrayList<String>) extra);
                } else if (listener instanceof APMGenerosityRemoveListener) {
                    ((APMGenerosityRemoveListener) listener).generosityRemoveSuccess((APMGenerosity) result);
                } else if (listener instanceof APMGenerositySaveListener) {
                    ((APMGenerositySaveListener) listener).generositySaveSuccess((APMGenerosity) result);
                } else if (listener instanceof APMGiftCheckAvailabilityListener) {
                    ((APMGiftCheckAvailabilityListener) listener).giftCheckAvailabilitySuccess((APMUser) result, (APMBurn) extra);
                } else if (listener instanceof APMGiftListListener) {
                    ((APMGiftListListener) listener).giftListSuccess((APMGifts) result);
                } else if (listener instanceof APMGetImageListener) {
                    ((APMGetImageListener) listener).getImageSuccess((byte[]) result);
                } else if (listener instanceof APMPageListener) {
                    ((APMPageListener) listener).pageSuccess((APMPages) result);
                } else if (listener instanceof APMUserConnectListener) {
                    ((APMUserConnectListener) listener).userConnectSuccess((APMUser) result);
                } else if (listener instanceof APMUserCreateListener) {
                    ((APMUserCreateListener) listener).userCreateSuccess((APMUser) result);
                } else if (listener instanceof APMUserHistoryBurnsListener) {
                    ((APMUserHistoryBurnsListener) listener).userHistoryBurnsSuccess((APMBurns) result);
                } else if (listener instanceof APMUserHistoryEarnsListener) {
                    ((APMUserHistoryEarnsListener) listener).userHistoryEarnsSuccess((APMEarns) result);
                } else if (listener instanceof APMUserLogoutListener) {
                    ((APMUserLogoutListener) listener).userLogoutSuccess();
                } else if (listener instanceof APMUserRefreshListener) {
                    ((APMUserRefreshListener) listener).userRefreshSuccess((APMUser) result);
                } else if (listener instanceof APMUserResetPasswordListener) {
                    ((APMUserResetPasswordListener) listener).userResetPasswordSuccess((String) result);
                } else if (listener instanceof APMUserSaveListener) {
                    ((APMUserSaveListener) listener).userSaveSuccess((APMUser) result);
                } else if (listener instanceof APMUserSavePasswordListener) {
                    ((APMUserSavePasswordListener) listener).userSavePasswordSuccess((APMUser) result);
                } else if (listener instanceof APMUserUnsubscribeListener) {
                    ((APMUserUnsubscribeListener) listener).userUnsubscribeSuccess();
                }
            }
        });
    }

    // Frequencies and values are fetched once and then served from memory.
    private void fetchFrequencies(final APMGenerosityFrequenciesListener listener) {
        // Both fields must be set for a cache hit. A first call made without a connected user
        // fails in checkUserConnected before any request is sent.
        if (this.frequencies != null && this.values != null) {
            ApmUtils.logDebug("Frequencies and Values already retrieved !");
            notifySuccess(listener, this.frequencies, this.values);
        } else {
            // Once a response arrives, both fields are set. values is an empty list even if the
            // array is missing, so the cache then counts as filled and is never refetched.
            ApmUtils.logDebug("Frequencies and Values null...");
            if (checkUserConnected(listener)) {
                // checkUserConnected posts the failure itself when no user is connected, so
                // nothing else is sent in that case.
                ApmRequests.getGenerosityParams(this.user.getUserToken(), new ResponseListener() {
                    @Override
                    public void onSuccess(ApiRequest apiRequest) {
                        JSONObject response = (JSONObject) apiRequest.out;
                        APMServicesCore.this.frequencies = new APMFrequencies();
                        APMServicesCore.this.frequencies.initWithJSONObject(response);
                        APMServicesCore.this.values = new ArrayList<>();
                        try {
                            // Values are read as strings in server order. A parse error keeps
                            // whatever was added so far, and success is still reported.
                            JSONArray valuesArray = response.getJSONArray("values");
                            for (int i = 0; i < valuesArray.length(); i++) {
                                APMServicesCore.this.values.add(valuesArray.getString(i));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        APMServicesCore.this.notifySuccess(listener, APMServicesCore.this.frequencies, APMServicesCore.this.values);
                    }

                    @Override
                    public void onError(ApiRequest apiRequest, APMException exception) {
                        // An invalid token clears the user and its files before the failure is
                        // posted, so the caller's next checkUserConnected fails fast.
                        if (exception.errorCode == APMServicesConfig.APM_EXCEPTION_INVALID_TOKEN) {
                            APMServicesCore.this.logoutUser(null);
                        }
                        APMServicesCore.this.notifyFailure(listener, exception);
                    }
                });
            }
        }
    }

    private void connectWithToken(final String userToken) {
        // A null or empty token only clears the pending flag, which lets the next launchServices
        // run normally.
        if (userToken != null && !userToken.equals("")) {
            notifyLoading();
            ApmRequests.setAdhesion(userToken, new ResponseListener() {
                @Override
                public void onSuccess(ApiRequest apiRequest) {
                    // A fresh user holding only the token is saved. The store check then fills its
                    // other fields from the response's user object; no email is sent here.
                    APMServicesCore.this.user = new APMUser();
                    APMServicesCore.this.user.setUserToken(userToken);
                    ApmUtils.writeObjectToFile(APMServicesCore.this.context, "apps_miles_file_user_sdk_2", APMServicesCore.this.user, Context.MODE_PRIVATE);
                    // The pending flag is cleared before the store check starts, so launchServices
                    // can run again once that check finishes.
                    APMServicesCore.this.tokenPending = false;
                    APMServicesCore.this.checkStoreService(userToken, null, "join");
                }

                @Override
                public void onError(ApiRequest apiRequest, APMException exception) {
                    // Failures go to the app-wide listener's error callback, since no per-call
                    // listener exists for an intent-driven connection.
                    APMServicesCore.this.tokenPending = false;
                    APMServicesCore.this.notifyShowError(exception);
                }
            });
        } else {
            this.tokenPending = false;
        }
    }

    private void triggerActionWithLocation(String tagId, Location location) {
        // With no connected user, nothing is sent. The pending tag was already dropped by
        // triggerPendingAction, so the trigger is lost rather than retried. location may be null
        // when geolocation is off, timed out or not permitted.
        if (this.user != null && this.user.isConnected()) {
            String date = ApmUtils.formatDate(Calendar.getInstance().getTime(), APMServicesConfig.APM_DEFAULT_DATE_FORMAT);
            ApmRequests.storeGenerosityWithLocation(this.user.getUserToken(), this.partnerId, tagId, date, location, new ResponseListener() {
                @Override
                public void onSuccess(ApiRequest apiRequest) {
                    // Admin users get no local updates or notifications on success.
                    if (APMServicesCore.this.user != null && !APMServicesCore.this.user.isAdmin(APMServicesCore.this.prog)) {
                        JSONObject response = (JSONObject) apiRequest.out;
                        try {
                            // userBalance is expected as a string. A missing key, another type or
                            // a bad number is swallowed and the balance stays as it was. For
                            // example "250" stores 250, while "-1" fails the balance > -1 test and
                            // is ignored.
                            int balance = Integer.parseInt((String) response.get("userBalance"));
                            if (balance > -1) {
                                APMServicesCore.this.user.setUserBalance(Integer.valueOf(balance));
                                ApmUtils.writeObjectToFile(APMServicesCore.this.context, "apps_miles_file_user_sdk_2", APMServicesCore.this.user, Context.MODE_PRIVATE);
                            }
                        } catch (Exception e) {
                        }
                        APMEarn earn;
                        try {
                            earn = new APMEarn();
                            earn.initWithJSONObject(response.getJSONObject("earn"));
                        } catch (Exception e) {
                            earn = null;
                        }
                        // The current generosity is dropped after every successful send, and its
                        // file too. triggerAction then refuses until a later store check stores a
                        // new generosityNext.
                        APMServicesCore.this.generosity = null;
                        ApmUtils.deleteInternalFile(APMServicesCore.this.context, "apps_miles_file_generosity_sdk_2");
                        try {
                            // The gift is replaced from the response. A missing or malformed gift
                            // object clears both the field and its file.
                            APMServicesCore.this.gift = new APMGift();
                            APMServicesCore.this.gift.initWithJSONObject((JSONObject) response.get("gift"));
                            ApmUtils.writeObjectToFile(APMServicesCore.this.context, "apps_miles_file_gift_sdk_2", APMServicesCore.this.gift, Context.MODE_PRIVATE);
                        } catch (Exception e) {
                            APMServicesCore.this.gift = null;
                            ApmUtils.deleteInternalFile(APMServicesCore.this.context, "apps_miles_file_gift_sdk_2");
                        }
                        // Only a positive earn value notifies the listener; a missing earn or a
                        // value of 0 stays silent but still reports ready.
                        if (earn != null && earn.getValue() != null && earn.getValue().intValue() > 0) {
                            APMServicesCore.this.notifyUserWinPoints(earn, APMServicesCore.this.user);
                        }
                        APMServicesCore.this.notifyReady(true);
                    }
                }

                @Override
                public void onError(ApiRequest apiRequest, APMException exception) {
                    // After an invalid token, logout clears the user and launchServices recomputes
                    // state without one: it fetches the prog if the TTL has elapsed, otherwise it
                    // reports ready(false) or nothing.
                    if (exception.errorCode == APMServicesConfig.APM_EXCEPTION_INVALID_TOKEN) {
                        APMServicesCore.this.logoutUser(null);
                        APMServicesCore.this.launchServices();
                    }
                }
            });
        }
    }

    private void checkStoreService(final String userToken, final String email, final String action) {
        // Callers must set user before calling, because its partner client id is read while
        // building the request. The level sent is the prog's when a prog is cached, otherwise the
        // fallback partnerLevel. action is one of "join", "create" or "launch" from the callers
        // here.
        final String formatDate = ApmUtils.formatDate(Calendar.getInstance().getTime(), APMServicesConfig.APM_DEFAULT_DATE_FORMAT);
        notifyLoading();
        ApmRequests.initialCheckStore(this.partnerId, this.partnerSecret, userToken, this.user.getPartnerClientID(), email, "auto", action, formatDate, null, this.generosity, this.prog != null ? this.prog.getPartnerLevel() : this.partnerLevel, new ResponseListener() {
            @Override
            public void onSuccess(ApiRequest apiRequest) {
                JSONObject response = (JSONObject) apiRequest.out;
                try {
                    // The prog is rebuilt from the nested prog object. If that object is missing,
                    // getJSONObject throws into the outer catch, which reports disable.
                    APMServicesCore.this.prog = new APMProg();
                    APMServicesCore.this.prog.initWithJSONObject(APMServicesCore.this.context, response.getJSONObject("prog"));
                    ApmUtils.writeObjectToFile(APMServicesCore.this.context, "apps_miles_file_prog_sdk_2", APMServicesCore.this.prog, Context.MODE_PRIVATE);
                    // A missing device object leaves a default APMDevice, which is still saved.
                    // That keeps device non-null for the status checks.
                    APMServicesCore.this.device = new APMDevice();
                    try {
                        APMServicesCore.this.device.initWithJSONObject(response.getJSONObject("device"));
                    } catch (Exception e) {
                    }
                    ApmUtils.writeObjectToFile(APMServicesCore.this.context, "apps_miles_file_device_sdk_2", APMServicesCore.this.device, Context.MODE_PRIVATE);
                    // Both conditions must hold for user data to be stored: an active prog and a
                    // device status other than opt-out. Otherwise the listener only hears disable.
                    if (APMServicesCore.this.prog.isActive() && APMServicesCore.this.device.getDeviceStatus().intValue() != APMServicesConfig.APM_DEVICE_STATUS_OPTIN_OFF) {
                        // Updates the existing user object in place and persists it, so a token
                        // set earlier by connectWithToken is kept unless the response changes it.
                        APMServicesCore.this.user.initWithJSONObject(response.getJSONObject("user"));
                        ApmUtils.writeObjectToFile(APMServicesCore.this.context, "apps_miles_file_user_sdk_2", APMServicesCore.this.user, Context.MODE_PRIVATE);
                        if (!APMServicesCore.this.user.isAdmin(APMServicesCore.this.prog)) {
                            try {
                                APMEarn earn = new APMEarn();
                                earn.initWithJSONObject(response.getJSONObject("earn"));
                                // A missing earn or null value throws and is swallowed; only a
                                // value above 0 notifies, for example 10 notifies and 0 does not.
                                if (earn.getValue().intValue() > 0) {
                                    APMServicesCore.this.notifyUserWinPoints(earn, APMServicesCore.this.user);
                                }
                            } catch (Exception e) {
                            }
                            // At partner level 1 this step is skipped, so any previously cached
                            // generosity stays as it was.
                            if (APMServicesCore.this.prog.getPartnerLevel() != 1) {
                                try {
                                    APMServicesCore.this.generosity = new APMGenerosity();
                                    APMServicesCore.this.generosity.initWithJSONObject(response.getJSONObject("generosityNext"));
                                    // Only a positive value is kept and saved. A value of 0 clears
                                    // the field and file, so triggerAction later logs that no
                                    // generosity exists.
                                    if (APMServicesCore.this.generosity != null && APMServicesCore.this.generosity.getGenerosityValue().intValue() > 0) {
                                        ApmUtils.writeObjectToFile(APMServicesCore.this.context, "apps_miles_file_generosity_sdk_2", APMServicesCore.this.generosity, Context.MODE_PRIVATE);
                                    } else {
                                        APMServicesCore.this.generosity = null;
                                        ApmUtils.deleteInternalFile(APMServicesCore.this.context, "apps_miles_file_generosity_sdk_2");
                                    }
                                } catch (Exception e) {
                                    APMServicesCore.this.generosity = null;
                                    ApmUtils.deleteInternalFile(APMServicesCore.this.context, "apps_miles_file_generosity_sdk_2");
                                }
                            }
                            try {
                                APMServicesCore.this.gift = new APMGift();
                                APMServicesCore.this.gift.initWithJSONObject((JSONObject) response.get("gift"));
                                ApmUtils.writeObjectToFile(APMServicesCore.this.context, "apps_miles_file_gift_sdk_2", APMServicesCore.this.gift, Context.MODE_PRIVATE);
                            } catch (Exception e) {
                                APMServicesCore.this.gift = null;
                                ApmUtils.deleteInternalFile(APMServicesCore.this.context, "apps_miles_file_gift_sdk_2");
                            }
                        }
                        // The loading flag is cleared on every success branch, including the
                        // parse-failure catch and once more after the branches.
                        APMServicesCore.this.sdkIsLoading = false;
                        APMServicesCore.this.notifyReady(true);
                    } else {
                        APMServicesCore.this.sdkIsLoading = false;
                        APMServicesCore.this.notifyDisable();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    APMServicesCore.this.sdkIsLoading = false;
                    APMServicesCore.this.notifyDisable();
                }
                APMServicesCore.this.sdkIsLoading = false;
            }

            @Override
            public void onError(ApiRequest apiRequest, APMException exception) {
                // A service-loading error is ignored entirely. The loading flag stays as it is and
                // no listener hears anything.
                if (exception.errorCode == APMServicesConfig.APM_EXCEPTION_SERVICE_LOADING) return;
                APMServicesCore.this.sdkIsLoading = false;
                // An invalid token logs out, then relaunches to reload state without a user;
                // disable is not reported in that case.
                if (exception.errorCode == APMServicesConfig.APM_EXCEPTION_INVALID_TOKEN) {
                    APMServicesCore.this.logoutUser(null);
                    APMServicesCore.this.launchServices();
                    return;
                }
                APMServicesCore.this.notifyDisable();
            }
        });
    }

    private void notifyReady(final boolean ready) {
        ApmUtils.logDebug("callServicesReady(boolean " + ready + ")");
        if (hasListener()) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    APMServicesCore.this.servicesListener.apmServicesReady(ready);
                }
            });
        }
    }

    private void handleTokenIntent(Intent intent) {
        boolean haveToken;
        // Missing extras count as no token.
        if (intent.getExtras() != null) {
            haveToken = intent.getExtras().getBoolean("have_token", false);
        } else {
            haveToken = false;
        }
        if (haveToken) {
            // The flag is set before the request, so a launchServices arriving during the
            // connection waits.
            this.tokenPending = true;
            String userToken = intent.getExtras().getString("user_token");
            // The extras are blanked on the same Intent object, so handling it again finds
            // have_token false and does not reconnect.
            intent.putExtra("user_token", "");
            intent.putExtra("have_token", false);
            connectWithToken(userToken);
        }
    }

    /**
     * Same response handling as triggerActionWithLocation, except that no location is sent, the
     * cached generosity is kept, and there is no admin check in the callback because triggerAuto
     * already rejects admins.
     */
    private void triggerAutoRequest(String actionName) {
        if (this.user != null && this.user.isConnected()) {
            ApmRequests.autoStoreGenerosity(this.user.getUserToken(), this.partnerId, "auto", actionName, ApmUtils.formatDate(Calendar.getInstance().getTime(), APMServicesConfig.APM_DEFAULT_DATE_FORMAT), null, new ResponseListener() {
                @Override
                public void onSuccess(ApiRequest apiRequest) {
                    APMEarn earn;
                    JSONObject response = (JSONObject) apiRequest.out;
                    try {
                        // The outer try covers a missing key or a non-String value; the inner try
                        // covers a non-numeric string. Both leave the balance unchanged.
                        String balanceText = (String) response.get("userBalance");
                        try {
                            int balance = Integer.parseInt(balanceText);
                            if (balance > -1) {
                                APMServicesCore.this.user.setUserBalance(Integer.valueOf(balance));
                                ApmUtils.writeObjectToFile(APMServicesCore.this.context, "apps_miles_file_user_sdk_2", APMServicesCore.this.user, Context.MODE_PRIVATE);
                            }
                        } catch (Exception e) {
                        }
                    } catch (Exception e) {
                    }
                    try {
                        earn = new APMEarn();
                        earn.initWithJSONObject(response.getJSONObject("earn"));
                    } catch (Exception e) {
                        earn = null;
                    }
                    try {
                        APMServicesCore.this.gift = new APMGift();
                        APMServicesCore.this.gift.initWithJSONObject((JSONObject) response.get("gift"));
                        ApmUtils.writeObjectToFile(APMServicesCore.this.context, "apps_miles_file_gift_sdk_2", APMServicesCore.this.gift, Context.MODE_PRIVATE);
                    } catch (Exception e) {
                        APMServicesCore.this.gift = null;
                        ApmUtils.deleteInternalFile(APMServicesCore.this.context, "apps_miles_file_gift_sdk_2");
                    }
                    if (earn != null && earn.getValue() != null && earn.getValue().intValue() > 0) {
                        APMServicesCore.this.notifyUserWinPoints(earn, APMServicesCore.this.user);
                    }
                    // Ready is reported after every successful auto request, whether or not points
                    // were won.
                    APMServicesCore.this.notifyReady(true);
                }

                @Override
                public void onError(ApiRequest apiRequest, APMException exception) {
                    if (exception.errorCode == APMServicesConfig.APM_EXCEPTION_INVALID_TOKEN) {
                        APMServicesCore.this.logoutUser(null);
                        APMServicesCore.this.launchServices();
                    }
                }
            });
        }
    }

    /**
     * Returns the flag and logs when it is off. Only onResume acts on the result; the other
     * lifecycle hooks call it just for the log.
     */
    private boolean checkLifeCycle() {
        if (this.sdkLifeCycleEnabled) {
            return true;
        }
        ApmUtils.logDebug("sdkLifeCycleEnabled is false");
        return false;
    }

    private boolean hasListener() {
        if (this.servicesListener != null) {
            return true;
        }
        // Logs at error level on each notify attempt made without a listener; the event itself is
        // dropped.
        ApmUtils.logMessage("APMServicesControllerListener not set, please call \"APMServicesPublic.sharedInstance().setServicesListener()\"", Log.ERROR);
        return false;
    }

    private void notifyLoading() {
        ApmUtils.logDebug("callServicesOnLoading");
        if (hasListener()) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    APMServicesCore.this.servicesListener.apmServicesOnLoading();
                }
            });
        }
    }

    private void notifyDisable() {
        ApmUtils.logDebug("callServicesDisable()");
        if (hasListener()) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    APMServicesCore.this.servicesListener.apmServicesDisable();
                }
            });
        }
    }

    /**
     * Used when no prog is cached, or when the TTL elapsed without a connected user. Here the
     * whole response is the prog, while the device is nested under device.
     */
    private void fetchProg() {
        notifyLoading();
        ApmRequests.getProg(this.partnerId, this.partnerSecret, new ResponseListener() {
            @Override
            public void onSuccess(ApiRequest apiRequest) {
                JSONObject response = (JSONObject) apiRequest.out;
                APMServicesCore.this.prog = new APMProg();
                APMServicesCore.this.prog.initWithJSONObject(APMServicesCore.this.context, response);
                ApmUtils.writeObjectToFile(APMServicesCore.this.context, "apps_miles_file_prog_sdk_2", APMServicesCore.this.prog, Context.MODE_PRIVATE);
                APMServicesCore.this.device = new APMDevice();
                try {
                    APMServicesCore.this.device.initWithJSONObject(response.getJSONObject("device"));
                } catch (JSONException e) {
                }
                ApmUtils.writeObjectToFile(APMServicesCore.this.context, "apps_miles_file_device_sdk_2", APMServicesCore.this.device, Context.MODE_PRIVATE);
                // Ready(true) needs both an active prog and a non-opt-out device; anything else
                // reports disable.
                if (APMServicesCore.this.prog.isActive() && APMServicesCore.this.device.getDeviceStatus().intValue() != APMServicesConfig.APM_DEVICE_STATUS_OPTIN_OFF) {
                    APMServicesCore.this.notifyReady(true);
                } else {
                    APMServicesCore.this.notifyDisable();
                }
            }

            @Override
            public void onError(ApiRequest apiRequest, APMException exception) {
                // A service-loading error is dropped without notifying; other errors report
                // disable.
                if (exception.errorCode == APMServicesConfig.APM_EXCEPTION_SERVICE_LOADING) return;
                APMServicesCore.this.notifyDisable();
            }
        });
    }

    /**
     * All three checks run even after one fails, so every missing value is logged. Priority 6 is
     * Log.ERROR.
     */
    private boolean checkCredentials() {
        boolean hasPartnerSecret = true;
        boolean hasPartnerId = (this.partnerId == null || this.partnerId.equals("")) ? false : true;
        if (!hasPartnerId) {
            ApmUtils.logMessage("WARNING : APMPartnerID needed", 6);
        }
        if (this.partnerSecret == null || this.partnerSecret.equals("")) {
            hasPartnerSecret = false;
        }
        if (!hasPartnerSecret) {
            ApmUtils.logMessage("WARNING : APMPartnerSecret needed", 6);
        }
        boolean hasBundleIdentifier = (this.bundleIdentifier == null || this.bundleIdentifier.equals("")) ? false : true;
        if (!hasBundleIdentifier) {
            ApmUtils.logMessage("WARNING : Bundle identifier needed", 6);
        }
        return hasPartnerId && hasPartnerSecret && hasBundleIdentifier;
    }

    /**
     * Entry point from onResume and after invalid tokens. It does nothing without credentials,
     * while a token connection is pending, or while a user connection is loading.
     */
    private void launchServices() {
        if (!checkCredentials()) {
            return;
        }
        if (this.tokenPending) {
            ApmUtils.logDebug("APM SDK handle intent...");
        } else if (sdkIsLoading()) {
        } else {
            if (this.prog != null) {
                // An inactive prog or an opt-out device reports disable, but the flow continues
                // into the checks below.
                if (!this.prog.isActive() || this.device.getDeviceStatus().intValue() == APMServicesConfig.APM_DEVICE_STATUS_OPTIN_OFF) {
                    notifyDisable();
                }
                // An inactive prog whose off duration has not elapsed stops here with no request.
                // Once that duration elapses, the TTL check below decides.
                if (!this.prog.isActive() && !this.prog.isOffDurationElapsed()) {
                    ApmUtils.logMessage("APM SDK sleeping", Log.WARN);
                    return;
                } else if (this.prog.isProgTTLElapsed()) {
                    if (this.user != null && this.user.isConnected()) {
                        ApmUtils.logDebug("request initialCheckStoreService service");
                        checkStoreService(this.user.getUserToken(), this.user.getEmail(), "launch");
                        return;
                    }
                } else {
                    // When the TTL has not elapsed, no request is sent. Ready(false) is reported
                    // only for an active prog and an opted-in device, so an inactive prog whose
                    // off duration has passed reports just disable.
                    ApmUtils.logDebug("progTTL not elapsed");
                    if (this.prog.isActive() && this.device.getDeviceStatus().intValue() != APMServicesConfig.APM_DEVICE_STATUS_OPTIN_OFF) notifyReady(false);
                    return;
                }
            }
            // Reached with no cached prog, or with an elapsed TTL and no connected user.
            ApmUtils.logDebug("request getProg service");
            fetchProg();
        }
    }

    /**
     * The manager is looked up once and reused. If neither GPS nor network is enabled, the action
     * is sent at once with no location.
     */
    private void requestLocation() {
        if (this.locationManager == null) {
            this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        }
        boolean gpsEnabled = this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gpsEnabled || networkEnabled) {
            try {
                if (gpsEnabled) {
                    // A minimum time and distance of 0 ask for the first fix as soon as possible.
                    // Callbacks run on the main looper, so onLocationChanged runs on the main
                    // thread.
                    this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f, this, android.os.Looper.getMainLooper());
                }
                if (networkEnabled) {
                    this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0f, this, android.os.Looper.getMainLooper());
                }
            } catch (SecurityException e) {
                triggerPendingAction(null);
                return;
            }
            // Any previous timer is cancelled first, so only one timeout is live at a time.
            if (this.locationTimer != null) {
                this.locationTimer.cancel();
                this.locationTimer = null;
            }
            this.locationTimer = new Timer();
            // After 500 ms, on the Timer's own thread, updates are removed and the tag is sent
            // with a null location. If a fix arrived first, the timer was cancelled or
            // pendingTagId is already null, and nothing is sent twice.
            this.locationTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    ApmUtils.logDebug("Timeout location");
                    APMServicesCore.this.locationManager.removeUpdates(APMServicesCore.this);
                    APMServicesCore.this.triggerPendingAction(null);
                }
            }, 500L);
            return;
        }
        triggerPendingAction(null);
    }

    /**
     * Called on the first fix to cancel the timeout and unregister this listener from both
     * providers.
     */
    private void stopLocationUpdates() {
        if (this.locationTimer != null) {
            this.locationTimer.cancel();
            this.locationTimer = null;
        }
        if (this.locationManager != null) {
            this.locationManager.removeUpdates(this);
        }
    }

    /**
     * Logs in with email and password. The listener gets the new user before the follow-up store
     * check with "join" finishes, and that check's outcome goes to the app-wide listener.
     */
    public void connectUser(String email, String password, final APMUserConnectListener listener) {
        notifyLoading();
        ApmRequests.checkCredentials(email, password, null, null, new ResponseListener() {
            @Override
            public void onSuccess(ApiRequest apiRequest) {
                APMServicesCore.this.user = new APMUser();
                APMServicesCore.this.user.initWithJSONObject((JSONObject) apiRequest.out);
                ApmUtils.writeObjectToFile(APMServicesCore.this.context, "apps_miles_file_user_sdk_2", APMServicesCore.this.user, Context.MODE_PRIVATE);
                APMServicesCore.this.notifySuccess(listener, APMServicesCore.this.user, null);
                APMServicesCore.this.checkStoreService(APMServicesCore.this.user.getUserToken(), APMServicesCore.this.user.getEmail(), "join");
            }

            @Override
            public void onError(ApiRequest apiRequest, APMException exception) {
                APMServicesCore.this.notifyFailure(listener, exception);
            }
        });
    }

    /**
     * The JSON is parsed into a throwaway APMUser only to pull out fields, which then go through
     * connectUserWithCredentials.
     */
    public void connectUserFromJson(JSONObject json, APMUserConnectListener listener) {
        APMUser parsedUser = new APMUser();
        parsedUser.initWithJSONObject(json);
        connectUserWithCredentials(parsedUser.getFirstName(), parsedUser.getLastName(), parsedUser.getEmail(), parsedUser.getPassword(), parsedUser.getFacebookID(), parsedUser.getPartnerClientID(), listener);
    }

    public void connectUserWithCredentials(final String firstName, final String lastName, final String email, final String password, final String facebookId, final String partnerClientId, final APMUserConnectListener listener) {
        if (checkCredentials()) {
            // Set before any request and cleared on every failure path; on success the store check
            // clears it when it ends.
            this.sdkIsLoading = true;
            // The same user is one whose stored email and partner client id both equal the
            // arguments and who already has a token. For example, stored "a@x" with client "42"
            // and arguments "a@x"/"42" skip straight to the store check, while "b@x"/"42" takes
            // the full path.
            if (email == null || partnerClientId == null || this.user == null || this.user.getEmail() == null || this.user.getPartnerClientID() == null || this.user.getUserToken() == null || !email.equals(this.user.getEmail()) || !partnerClientId.equals(this.user.getPartnerClientID())) {
                ApmUtils.logDebug("Not same user or new user, getProg, checkCredentials, ICS");
                ApmRequests.getProg(this.partnerId, this.partnerSecret, new ResponseListener() {
                    @Override
                    public void onSuccess(ApiRequest apiRequest) {
                        JSONObject response = (JSONObject) apiRequest.out;
                        // The previous user's generosity, gift and user files are cleared before
                        // the new user is created; credentials were already checked, so logout
                        // runs.
                        APMServicesCore.this.logoutUser(null);
                        APMServicesCore.this.prog = new APMProg();
                        APMServicesCore.this.prog.initWithJSONObject(APMServicesCore.this.context, response);
                        ApmUtils.writeObjectToFile(APMServicesCore.this.context, "apps_miles_file_prog_sdk_2", APMServicesCore.this.prog, Context.MODE_PRIVATE);
                        APMServicesCore.this.device = new APMDevice();
                        try {
                            APMServicesCore.this.device.initWithJSONObject(response.getJSONObject("device"));
                        } catch (JSONException e) {
                        }
                        ApmUtils.writeObjectToFile(APMServicesCore.this.context, "apps_miles_file_device_sdk_2", APMServicesCore.this.device, Context.MODE_PRIVATE);
                        // A new user is created only for an active prog and an opted-in device;
                        // otherwise the caller gets SERVICE_NOT_ACTIVE.
                        if (APMServicesCore.this.prog.isActive() && APMServicesCore.this.device.getDeviceStatus().intValue() != APMServicesConfig.APM_DEVICE_STATUS_OPTIN_OFF) {
                            ApmRequests.createClientUser(email, password, firstName, lastName, facebookId, partnerClientId, new ResponseListener() {
                                @Override
                                public void onSuccess(ApiRequest innerRequest) {
                                    APMServicesCore.this.user = new APMUser();
                                    APMServicesCore.this.user.initWithJSONObject((JSONObject) innerRequest.out);
                                    // The partner client id is stored locally because the
                                    // same-user check above compares against it on the next call.
                                    APMServicesCore.this.user.setPartnerClientID(partnerClientId);
                                    ApmUtils.writeObjectToFile(APMServicesCore.this.context, "apps_miles_file_user_sdk_2", APMServicesCore.this.user, Context.MODE_PRIVATE);
                                    if (listener != null) {
                                        APMServicesCore.this.notifySuccess(listener, APMServicesCore.this.user, null);
                                    }
                                    APMServicesCore.this.checkStoreService(APMServicesCore.this.user.getUserToken(), APMServicesCore.this.user.getEmail(), "join");
                                }

                                @Override
                                public void onError(ApiRequest innerRequest, final APMException exception) {
                                    APMServicesCore.this.sdkIsLoading = false;
                                    // The failure and disable are posted in one Runnable, so the
                                    // caller's failure always runs before the disable
                                    // notification.
                                    APMServicesCore.this.handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (listener != null) {
                                                listener.failure(exception);
                                            }
                                            APMServicesCore.this.notifyDisable();
                                        }
                                    });
                                }
                            });
                            return;
                        }
                        APMServicesCore.this.sdkIsLoading = false;
                        APMServicesCore.this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.failure(new APMException(APMServicesConfig.APM_EXCEPTION_SERVICE_NOT_ACTIVE, "services not active..."));
                                }
                                APMServicesCore.this.notifyDisable();
                            }
                        });
                    }

                    @Override
                    public void onError(ApiRequest apiRequest, final APMException exception) {
                        APMServicesCore.this.sdkIsLoading = false;
                        APMServicesCore.this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.failure(exception);
                                }
                                APMServicesCore.this.notifyDisable();
                            }
                        });
                    }
                });
                return;
            }
            // The cached user is reported at once, then the store check refreshes it; sdkIsLoading
            // stays true until that check ends.
            ApmUtils.logDebug("User already connected, launch ICS");
            if (listener != null) {
                notifySuccess(listener, this.user, null);
            }
            checkStoreService(this.user.getUserToken(), this.user.getEmail(), "join");
            return;
        }
        // This config failure is called directly on the caller's thread, not posted like the other
        // failures.
        if (listener != null) {
            listener.failure(new APMException(APMServicesConfig.APM_EXCEPTION_CONFIG, "error on partnerID, partnerSecret or appID..."));
        }
    }

    /**
     * Public gate used by most calls. A false result has already posted ACCOUNT_NOT_CONNECTED to
     * the listener.
     */
    public boolean checkUserConnected(APMErrorListener listener) {
        if (this.user != null && this.user.isConnected()) {
            return true;
        }
        notifyFailure(listener, new APMException(APMServicesConfig.APM_EXCEPTION_ACCOUNT_NOT_CONNECTED, "user not connected..."));
        return false;
    }

    /**
     * Like connectUser, but the follow-up store check is tagged "create".
     */
    public void createUser(String email, String password, String firstName, String lastName, String facebookId, final APMUserCreateListener listener) {
        notifyLoading();
        ApmRequests.createUser(email, password, firstName, lastName, facebookId, null, new ResponseListener() {
            @Override
            public void onSuccess(ApiRequest apiRequest) {
                APMServicesCore.this.user = new APMUser();
                APMServicesCore.this.user.initWithJSONObject((JSONObject) apiRequest.out);
                ApmUtils.writeObjectToFile(APMServicesCore.this.context, "apps_miles_file_user_sdk_2", APMServicesCore.this.user, Context.MODE_PRIVATE);
                APMServicesCore.this.notifySuccess(listener, APMServicesCore.this.user, null);
                APMServicesCore.this.checkStoreService(APMServicesCore.this.user.getUserToken(), APMServicesCore.this.user.getEmail(), "create");
            }

            @Override
            public void onError(ApiRequest apiRequest, APMException exception) {
                APMServicesCore.this.notifyFailure(listener, exception);
            }
        });
    }

    /**
     * Needs no user. The raw response is handed on as the byte array that getImageSuccess expects.
     */
    public void getImage(String url, final APMGetImageListener listener) {
        ApmRequests.requestUriPlain(url, new ResponseListener() {
            @Override
            public void onSuccess(ApiRequest apiRequest) {
                APMServicesCore.this.notifySuccess(listener, apiRequest.out, null);
            }

            @Override
            public void onError(ApiRequest apiRequest, APMException exception) {
                APMServicesCore.this.notifyFailure(listener, exception);
            }
        });
    }

    public void getGenerosities(String requestedClassId, final APMGenerosityListListener listener) {
        if (checkUserConnected(listener)) {
            // A null or empty argument falls back to the class id recorded by onResume or
            // selectClassID.
            final String selectedClassId = (requestedClassId == null || requestedClassId.equals("")) ? this.classId : requestedClassId;
            // Frequencies are loaded or reused first. Their values are not used here; the call
            // only makes sure they are cached. An error in that step reaches the failure below.
            fetchFrequencies(new APMGenerosityFrequenciesListener() {
                @Override
                public void frequenciesSuccess(APMFrequencies frequencies, ArrayList<String> values) {
                    // With no class id at all, an empty list is returned without a generosity
                    // request.
                    if (selectedClassId == null || selectedClassId.equals("")) {
                        APMServicesCore.this.notifySuccess(listener, new APMGenerosities(), null);
                    } else {
                        ApmRequests.getGenerosities(APMServicesCore.this.user.getUserToken(), selectedClassId, new ResponseListener() {
                            @Override
                            public void onSuccess(ApiRequest apiRequest) {
                                APMGenerosities generosities = new APMGenerosities();
                                ApmUtils.logDebug("ClassId : " + selectedClassId);
                                ApmUtils.logDebug("Actions registered : " + APMServicesCore.this.actionsByClassId);
                                // Local entries come from registered actions of this class: one
                                // entry per non-empty tag label whose tag id is non-empty. For
                                // example, an action with labels "Bronze" and "Gold" mapping to
                                // ids "T1" and "T2" yields two entries.
                                HashMap actions = (HashMap) APMServicesCore.this.actionsByClassId.get(selectedClassId);
                                if (actions != null) {
                                    for (String actionName : (Set<String>) actions.keySet()) {
                                        APMAction action = (APMAction) actions.get(actionName);
                                        ArrayList<String> tagLabels = action.getTagLabels();
                                        if (tagLabels != null) {
                                            for (int i = 0; i < tagLabels.size(); i++) {
                                                String tagLabel = tagLabels.get(i);
                                                if (tagLabel != null && !tagLabel.equals("")) {
                                                    String tagIDForLabel = action.tagIDForLabel(tagLabel);
                                                    if (tagIDForLabel != null && !tagIDForLabel.equals("")) {
                                                        APMGenerosity actionGenerosity = new APMGenerosity();
                                                        actionGenerosity.setTagID(tagIDForLabel);
                                                        actionGenerosity.setTagLabel(tagLabel);
                                                        actionGenerosity.setClassID(action.getClassID());
                                                        actionGenerosity.setActionName(action.getActionName());
                                                        generosities.add(actionGenerosity);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                APMGenerosities serverGenerosities = new APMGenerosities();
                                serverGenerosities.initWithJSONObject((JSONObject) apiRequest.out);
                                // Server entries overwrite value, frequency, ceiling, message and
                                // label on the local entry with the same tag id. For example,
                                // server "T2" with value 50 fills in local "T2". Unmatched server
                                // entries are added only when the class id is "global".
                                for (int i = 0; i < serverGenerosities.size(); i++) {
                                    APMGenerosity serverGenerosity = serverGenerosities.get(i);
                                    int j = 0;
                                    boolean found = false;
                                    while (true) {
                                        if (j >= generosities.size()) {
                                            break;
                                        }
                                        APMGenerosity localGenerosity = generosities.get(j);
                                        if (localGenerosity.getTagID().equals(serverGenerosity.getTagID())) {
                                            localGenerosity.setTagID(serverGenerosity.getTagID());
                                            localGenerosity.setTagLabel(serverGenerosity.getTagLabel());
                                            localGenerosity.setGenerosityValue(serverGenerosity.getGenerosityValue());
                                            localGenerosity.setGenerosityFrequence(serverGenerosity.getGenerosityFrequence());
                                            localGenerosity.setGenerosityCeiling(serverGenerosity.getGenerosityCeiling());
                                            localGenerosity.setGenerosityMsg(serverGenerosity.getGenerosityMsg());
                                            found = true;
                                            break;
                                        }
                                        j++;
                                    }
                                    if (!found && selectedClassId.equals("global")) {
                                        generosities.add(serverGenerosity);
                                    }
                                }
                                // Sorts by action name, ignoring case, with null names last. For
                                // example, first null and second "b" return 1, so the null sorts
                                // after; two nulls compare equal.
                                Collections.sort(generosities, new Comparator<APMGenerosity>() {
                                    public int compareByActionName(APMGenerosity first, APMGenerosity second) {
                                        String actionName = first.getActionName();
                                        String otherActionName = second.getActionName();
                                        if (actionName == null || otherActionName == null) {
                                            return actionName == null ? (otherActionName == null ? 0 : 1) : -1;
                                        }
                                        return actionName.compareToIgnoreCase(otherActionName);
                                    }

                                    @Override
                                    public int compare(APMGenerosity first, APMGenerosity second) {
                                        return compareByActionName(first, second);
                                    }
                                });
                                APMServicesCore.this.notifySuccess(listener, generosities, null);
                            }

                            @Override
                            public void onError(ApiRequest apiRequest, APMException exception) {
                                // An invalid token logs out before the failure is posted, as in
                                // the other user calls.
                                if (exception.errorCode == APMServicesConfig.APM_EXCEPTION_INVALID_TOKEN) {
                                    APMServicesCore.this.logoutUser(null);
                                }
                                APMServicesCore.this.notifyFailure(listener, exception);
                            }
                        });
                    }
                }

                @Override
                public void failure(APMException exception) {
                    if (exception.errorCode == APMServicesConfig.APM_EXCEPTION_INVALID_TOKEN) {
                        APMServicesCore.this.logoutUser(null);
                    }
                    APMServicesCore.this.notifyFailure(listener, exception);
                }
            });
        }
    }

    public void getGifts(String category, String amount, final APMGiftListListener listener) {
        if (checkUserConnected(listener)) {
            // The partner id goes with the token so the gift list can be scoped; category and
            // amount pass through unchanged.
            ApmRequests.getGifts(this.user.getUserToken(), category, amount, this.partnerId, new ResponseListener() {
                @Override
                public void onSuccess(ApiRequest apiRequest) {
                    APMGifts gifts = new APMGifts();
                    gifts.initWithJSONObject((JSONObject) apiRequest.out);
                    APMServicesCore.this.notifySuccess(listener, gifts, null);
                }

                @Override
                public void onError(ApiRequest apiRequest, APMException exception) {
                    if (exception.errorCode == APMServicesConfig.APM_EXCEPTION_INVALID_TOKEN) {
                        APMServicesCore.this.logoutUser(null);
                    }
                    APMServicesCore.this.notifyFailure(listener, exception);
                }
            });
        }
    }

    public void getPage(int pageId, final APMPageListener listener) {
        // Needs no user or credentials; the page id is sent as given.
        ApmRequests.requestPage(pageId, new ResponseListener() {
            @Override
            public void onSuccess(ApiRequest apiRequest) {
                APMPages pages = new APMPages();
                pages.initWithJSONObject((JSONObject) apiRequest.out);
                APMServicesCore.this.notifySuccess(listener, pages, null);
            }

            @Override
            public void onError(ApiRequest apiRequest, APMException exception) {
                APMServicesCore.this.notifyFailure(listener, exception);
            }
        });
    }

    public void getUserHistoryBurns(final APMUserHistoryBurnsListener listener) {
        if (checkUserConnected(listener)) {
            // Burn history for the current token; an invalid token logs out, like the earn history
            // below.
            ApmRequests.getHistoryBurns(this.user.getUserToken(), new ResponseListener() {
                @Override
                public void onSuccess(ApiRequest apiRequest) {
                    APMBurns burns = new APMBurns();
                    burns.initWithJSONObject((JSONObject) apiRequest.out);
                    APMServicesCore.this.notifySuccess(listener, burns, null);
                }

                @Override
                public void onError(ApiRequest apiRequest, APMException exception) {
                    if (exception.errorCode == APMServicesConfig.APM_EXCEPTION_INVALID_TOKEN) {
                        APMServicesCore.this.logoutUser(null);
                    }
                    APMServicesCore.this.notifyFailure(listener, exception);
                }
            });
        }
    }

    public void getUserHistoryEarns(final APMUserHistoryEarnsListener listener) {
        if (checkUserConnected(listener)) {
            ApmRequests.getHistoryEarns(this.user.getUserToken(), new ResponseListener() {
                @Override
                public void onSuccess(ApiRequest apiRequest) {
                    APMEarns earns = new APMEarns();
                    earns.initWithJSONObject((JSONObject) apiRequest.out);
                    APMServicesCore.this.notifySuccess(listener, earns, null);
                }

                @Override
                public void onError(ApiRequest apiRequest, APMException exception) {
                    if (exception.errorCode == APMServicesConfig.APM_EXCEPTION_INVALID_TOKEN) {
                        APMServicesCore.this.logoutUser(null);
                    }
                    APMServicesCore.this.notifyFailure(listener, exception);
                }
            });
        }
    }

    public void logoutUser(final APMUserLogoutListener listener) {
        // Clears generosity, gift and user in memory and on disk; prog, device, frequencies and
        // registered actions are kept. Internal callers pass null, so when credentials are missing
        // the user silently stays in place.
        if (checkCredentials()) {
            this.generosity = null;
            this.gift = null;
            this.user = null;
            ApmUtils.deleteInternalFile(this.context, "apps_miles_file_generosity_sdk_2");
            ApmUtils.deleteInternalFile(this.context, "apps_miles_file_gift_sdk_2");
            ApmUtils.deleteInternalFile(this.context, "apps_miles_file_user_sdk_2");
            if (listener != null) {
                // Called directly on the current thread, not posted through the handler.
                listener.userLogoutSuccess();
                return;
            }
            return;
        }
        if (listener != null) {
            listener.failure(new APMException(APMServicesConfig.APM_EXCEPTION_CONFIG, "error on partnerID, partnerSecret or appID..."));
        }
    }

    public void refreshUser(final APMUserRefreshListener listener) {
        if (checkUserConnected(listener)) {
            // Sends only the token; the response updates the existing user in place and is saved.
            ApmRequests.editUser(this.user.getUserToken(), new ResponseListener() {
                @Override
                public void onSuccess(ApiRequest apiRequest) {
                    APMServicesCore.this.user.initWithJSONObject((JSONObject) apiRequest.out);
                    ApmUtils.writeObjectToFile(APMServicesCore.this.context, "apps_miles_file_user_sdk_2", APMServicesCore.this.user, Context.MODE_PRIVATE);
                    APMServicesCore.this.notifySuccess(listener, APMServicesCore.this.user, null);
                }

                @Override
                public void onError(ApiRequest apiRequest, APMException exception) {
                    if (exception.errorCode == APMServicesConfig.APM_EXCEPTION_INVALID_TOKEN) {
                        APMServicesCore.this.logoutUser(null);
                    }
                    APMServicesCore.this.notifyFailure(listener, exception);
                }
            });
        }
    }

    public void resetPassword(String email, final APMUserResetPasswordListener listener) {
        // Needs no user. A response without status yields an empty string, which is still reported
        // as success.
        ApmRequests.renewPasswordForLogin(email, new ResponseListener() {
            @Override
            public void onSuccess(ApiRequest apiRequest) {
                String status;
                try {
                    status = ((JSONObject) apiRequest.out).getString("status");
                } catch (Exception e) {
                    e.printStackTrace();
                    status = "";
                }
                APMServicesCore.this.notifySuccess(listener, status, null);
            }

            @Override
            public void onError(ApiRequest apiRequest, APMException exception) {
                APMServicesCore.this.notifyFailure(listener, exception);
            }
        });
    }

    public void saveGenerosity(final APMGenerosity generosityToSave, int value, int frequence, int ceiling, final APMGenerositySaveListener listener) {
        if (checkUserConnected(listener)) {
            // The caller's object is changed before the request. On error its three fields are set
            // back to null, not to their earlier values.
            generosityToSave.setGenerosityValue(Integer.valueOf(value));
            generosityToSave.setGenerosityFrequence(Integer.valueOf(frequence));
            generosityToSave.setGenerosityCeiling(Integer.valueOf(ceiling));
            ApmRequests.saveGenerosity(this.user.getUserToken(), generosityToSave, new ResponseListener() {
                @Override
                public void onSuccess(ApiRequest apiRequest) {
                    APMServicesCore.this.notifySuccess(listener, generosityToSave, null);
                }

                @Override
                public void onError(ApiRequest apiRequest, APMException exception) {
                    generosityToSave.setGenerosityValue(null);
                    generosityToSave.setGenerosityFrequence(null);
                    generosityToSave.setGenerosityCeiling(null);
                    if (exception.errorCode == APMServicesConfig.APM_EXCEPTION_INVALID_TOKEN) {
                        APMServicesCore.this.logoutUser(null);
                    }
                    APMServicesCore.this.notifyFailure(listener, exception);
                }
            });
        }
    }

    public void saveUser(String email, String firstName, String lastName, String mobileNumber, String gender, String birthDate, String town, final APMUserSaveListener listener) {
        if (checkUserConnected(listener)) {
            // The response replaces the user's fields in place and is saved before success is
            // reported.
            ApmRequests.saveProfile(this.user.getUserToken(), email, firstName, lastName, mobileNumber, gender, birthDate, town, null, new ResponseListener() {
                @Override
                public void onSuccess(ApiRequest apiRequest) {
                    APMServicesCore.this.user.initWithJSONObject((JSONObject) apiRequest.out);
                    ApmUtils.writeObjectToFile(APMServicesCore.this.context, "apps_miles_file_user_sdk_2", APMServicesCore.this.user, Context.MODE_PRIVATE);
                    APMServicesCore.this.notifySuccess(listener, APMServicesCore.this.user, null);
                }

                @Override
                public void onError(ApiRequest apiRequest, APMException exception) {
                    if (exception.errorCode == APMServicesConfig.APM_EXCEPTION_INVALID_TOKEN) {
                        APMServicesCore.this.logoutUser(null);
                    }
                    APMServicesCore.this.notifyFailure(listener, exception);
                }
            });
        }
    }

    public void saveUserFromJson(JSONObject json, APMUserSaveListener listener) {
        APMUser parsedUser = new APMUser();
        parsedUser.initWithJSONObject(json);
        saveUserWithPartnerClient(parsedUser.getEmail(), parsedUser.getFirstName(), parsedUser.getLastName(), parsedUser.getMobileNumber(), parsedUser.getGenderString(), parsedUser.getBirthDateString(), parsedUser.getTown(), parsedUser.getFacebookID(), parsedUser.getPartnerClientID(), listener);
    }

    public void saveUserWithPartnerClient(String email, String firstName, String lastName, String mobileNumber, String gender, String birthDate, String town, String facebookId, final String partnerClientId, final APMUserSaveListener listener) {
        // Needs both credentials and a connected user. The missing-credential failure is called
        // directly, while the not-connected failure is posted.
        if (checkCredentials()) {
            if (checkUserConnected(listener)) {
                ApmRequests.saveClientProfile(this.user.getUserToken(), email, firstName, lastName, mobileNumber, gender, birthDate, town, facebookId, partnerClientId, new ResponseListener() {
                    @Override
                    public void onSuccess(ApiRequest apiRequest) {
                        APMServicesCore.this.user.initWithJSONObject((JSONObject) apiRequest.out);
                        // The partner client id is stored from the argument, so the same-user
                        // check in connectUserWithCredentials matches it later.
                        APMServicesCore.this.user.setPartnerClientID(partnerClientId);
                        ApmUtils.writeObjectToFile(APMServicesCore.this.context, "apps_miles_file_user_sdk_2", APMServicesCore.this.user, Context.MODE_PRIVATE);
                        APMServicesCore.this.notifySuccess(listener, APMServicesCore.this.user, null);
                    }

                    @Override
                    public void onError(ApiRequest apiRequest, APMException exception) {
                        if (exception.errorCode == APMServicesConfig.APM_EXCEPTION_INVALID_TOKEN) {
                            APMServicesCore.this.logoutUser(null);
                        }
                        APMServicesCore.this.notifyFailure(listener, exception);
                    }
                });
                return;
            }
            return;
        }
        if (listener != null) listener.failure(new APMException(APMServicesConfig.APM_EXCEPTION_CONFIG, "error on partnerID, partnerSecret or appID..."));
    }

    public void savePassword(String currentPassword, String newPassword, String passwordConfirmation, final APMUserSavePasswordListener listener) {
        if (checkUserConnected(listener)) {
            // The three password strings are sent unchanged for the server to validate.
            ApmRequests.changePassword(this.user.getUserToken(), currentPassword, newPassword, passwordConfirmation, new ResponseListener() {
                @Override
                public void onSuccess(ApiRequest apiRequest) {
                    APMServicesCore.this.user.initWithJSONObject((JSONObject) apiRequest.out);
                    ApmUtils.writeObjectToFile(APMServicesCore.this.context, "apps_miles_file_user_sdk_2", APMServicesCore.this.user, Context.MODE_PRIVATE);
                    APMServicesCore.this.notifySuccess(listener, APMServicesCore.this.user, null);
                }

                @Override
                public void onError(ApiRequest apiRequest, APMException exception) {
                    if (exception.errorCode == APMServicesConfig.APM_EXCEPTION_INVALID_TOKEN) {
                        APMServicesCore.this.logoutUser(null);
                    }
                    APMServicesCore.this.notifyFailure(listener, exception);
                }
            });
        }
    }

    public void removeGenerosity(final APMGenerosity generosityToRemove, final APMGenerosityRemoveListener listener) {
        if (checkUserConnected(listener)) {
            ApmRequests.removeGenerosity(this.user.getUserToken(), generosityToRemove, new ResponseListener() {
                @Override
                public void onSuccess(ApiRequest apiRequest) {
                    // On success the caller's generosity keeps its ids but loses value, frequency
                    // and ceiling.
                    generosityToRemove.setGenerosityValue(null);
                    generosityToRemove.setGenerosityFrequence(null);
                    generosityToRemove.setGenerosityCeiling(null);
                    APMServicesCore.this.notifySuccess(listener, generosityToRemove, null);
                }

                @Override
                public void onError(ApiRequest apiRequest, APMException exception) {
                    if (exception.errorCode == APMServicesConfig.APM_EXCEPTION_INVALID_TOKEN) {
                        APMServicesCore.this.logoutUser(null);
                    }
                    APMServicesCore.this.notifyFailure(listener, exception);
                }
            });
        }
    }

    public void checkGiftAvailability(final APMGift selectedGift, final APMGiftCheckAvailabilityListener listener) {
        if (checkUserConnected(listener)) {
            // The gift id is sent as a string by concatenating it onto an empty string.
            ApmRequests.checkGiftAvailability(this.user.getUserToken(), "" + selectedGift.getGiftID(), new ResponseListener() {
                @Override
                public void onSuccess(ApiRequest apiRequest) {
                    JSONObject response = (JSONObject) apiRequest.out;
                    APMBurn burn = new APMBurn();
                    burn.initWithJSONObject(response);
                    burn.setPartnerLabel(selectedGift.getPartnerLabel());
                    burn.setLabel(selectedGift.getLabel());
                    // The balance is reduced locally by the gift's value rather than read from the
                    // response. For example, 500 minus a gift worth 120 stores 380.
                    int newBalance = APMServicesCore.this.user.getUserBalance().intValue() - selectedGift.getValue().intValue();
                    APMServicesCore.this.user.setUserBalance(Integer.valueOf(newBalance));
                    ApmUtils.writeObjectToFile(APMServicesCore.this.context, "apps_miles_file_user_sdk_2", APMServicesCore.this.user, Context.MODE_PRIVATE);
                    APMServicesCore.this.notifySuccess(listener, APMServicesCore.this.user, burn);
                }

                @Override
                public void onError(ApiRequest apiRequest, APMException exception) {
                    if (exception.errorCode == APMServicesConfig.APM_EXCEPTION_INVALID_TOKEN) {
                        APMServicesCore.this.logoutUser(null);
                    }
                    APMServicesCore.this.notifyFailure(listener, exception);
                }
            });
        }
    }

    public void unsubscribeUser(String comment, final APMUserUnsubscribeListener listener) {
        // The response's device object replaces the cached device, so later launches and triggers
        // check its new status. No user or prog data is changed.
        if (checkUserConnected(listener)) ApmRequests.unsubscribeWithComment(this.user.getUserToken(), comment, new ResponseListener() {
            @Override
            public void onSuccess(ApiRequest apiRequest) {
                JSONObject response = (JSONObject) apiRequest.out;
                APMServicesCore.this.device = new APMDevice();
                try {
                    APMServicesCore.this.device.initWithJSONObject(response.getJSONObject("device"));
                } catch (Exception e) {
                }
                ApmUtils.writeObjectToFile(APMServicesCore.this.context, "apps_miles_file_device_sdk_2", APMServicesCore.this.device, Context.MODE_PRIVATE);
                // Both result and extra are null, because the unsubscribe callback takes no
                // arguments.
                APMServicesCore.this.notifySuccess(listener, null, null);
            }

            @Override
            public void onError(ApiRequest apiRequest, APMException exception) {
                APMServicesCore.this.notifyFailure(listener, exception);
            }
        });
    }

    @Override
    public String getApmVersionName() {
        return this.apmVersionName;
    }

    @Override
    public void setApmVersionName(String versionName) {
        this.apmVersionName = versionName;
    }

    @Override
    public String getApmVersionCode() {
        return this.apmVersionCode;
    }

    @Override
    public void setApmVersionCode(String versionCode) {
        this.apmVersionCode = versionCode;
    }

    @Override
    public APMProg getProg() {
        return this.prog;
    }

    @Override
    public APMUser getUser() {
        return this.user;
    }

    @Override
    public APMDevice getDevice() {
        return this.device;
    }

    @Override
    public APMGenerosity getGenerosity() {
        return this.generosity;
    }

    @Override
    public APMGift getGift() {
        return this.gift;
    }

    @Override
    public APMFrequencies getFrequencies() {
        return this.frequencies;
    }

    @Override
    public ArrayList<String> getValues() {
        return this.values;
    }

    @Override
    public String getClassId() {
        return this.classId;
    }

    public String getBundleIdentifier() {
        return this.bundleIdentifier;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    @Override
    public String getBaseUrl() {
        return this.baseUrl;
    }

    @Override
    public void setBaseUrl(String url) {
        // Also logs the API mode through SdkLogger.
        this.baseUrl = url;
        SdkLogger.logApiMode();
    }

    @Override
    public Context getContext() {
        return this.context;
    }

    @Override
    public void setContext(Context context) {
        // Later file writes and a first location lookup use this context; a location manager
        // already obtained is kept.
        this.context = context;
    }

    @Override
    public String getPartnerId() {
        return this.partnerId;
    }

    @Override
    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    @Override
    public String getPartnerSecret() {
        return this.partnerSecret;
    }

    @Override
    public void setPartnerSecret(String partnerSecret) {
        this.partnerSecret = partnerSecret;
    }

    @Override
    public boolean isGeolocEnabled() {
        return this.geolocEnabled;
    }

    @Override
    public void setGeolocEnabled(boolean enabled) {
        // When true, triggerAction waits up to 500 ms for a location before sending.
        this.geolocEnabled = enabled;
    }

    @Override
    public boolean sdkIsLoading() {
        // Logs every time it is queried while loading, including from launchServices.
        if (this.sdkIsLoading) {
            ApmUtils.logDebug("APM SDK is loading...");
        }
        return this.sdkIsLoading;
    }

    @Override
    public boolean isDebugMode() {
        return ModeFlags.getInstance().isDebugMode();
    }

    @Override
    public void setDebugMode(boolean debugMode) {
        ModeFlags.getInstance().setDebugMode(debugMode);
    }

    @Override
    public APMServicesListener getServicesListener() {
        return this.servicesListener;
    }

    @Override
    public void setServicesListener(APMServicesListener listener) {
        // Notify methods read this field when their Runnable runs.
        this.servicesListener = listener;
    }

    @Override
    public boolean isSdkLifeCycleEnabled() {
        return this.sdkLifeCycleEnabled;
    }

    @Override
    public void setSdkLifeCycleEnabled(boolean enabled) {
        // Only onResume honours this flag; the other lifecycle hooks run either way.
        this.sdkLifeCycleEnabled = enabled;
    }

    @Override
    public void initApp(String partnerId, String partnerSecret) {
        // Overrides the manifest credentials. The bundle identifier becomes the package name, a
        // dot and the partner id; for example "com.shop.app" and "42" give "com.shop.app.42".
        this.partnerId = partnerId;
        this.partnerSecret = partnerSecret;
        this.bundleIdentifier = this.context.getPackageName() + "." + partnerId;
    }

    @Override
    public void initApp(String partnerId, String partnerSecret, String baseUrl) {
        initApp(partnerId, partnerSecret);
        // setBaseUrl runs after the credentials, so its mode log sees the new partner id.
        setBaseUrl(baseUrl);
    }

    @Override
    public boolean isInitialLevel() {
        // The prog's level wins when a prog is cached; otherwise the fallback from preferences is
        // used.
        return (this.prog != null ? this.prog.getPartnerLevel() : this.partnerLevel) == 1;
    }

    @Override
    public HashMap getActionsForClassId(String classIdToFind) {
        // Returns the live inner map, so changes made by the caller affect later triggers.
        if (this.actionsByClassId == null || classIdToFind == null || classIdToFind.equals("")) {
            return null;
        }
        return (HashMap) this.actionsByClassId.get(classIdToFind);
    }

    @Override
    public void triggerAction(String actionName) {
        String message;
        ApmUtils.logDebug("triggerAction with actionName : " + actionName);
        if (!checkCredentials()) {
            return;
        }
        // Checks run in order and the first failing reason is logged as a warning. Credentials,
        // prog, active state, level 1, opt-out, action name, user, admin and generosity are all
        // checked before matching.
        if (this.prog == null) {
            message = "No prog, triggerAction --> KO";
        } else if (!this.prog.isActive()) {
            message = "Prog is disabled, triggerAction --> KO";
        } else if (this.prog.getPartnerLevel() == 1) {
            message = "triggerAction() not available on INITIAL version of APMBanner, triggerAction --> KO";
        } else if (this.device.getDeviceStatus().intValue() == APMServicesConfig.APM_DEVICE_STATUS_OPTIN_OFF) {
            message = "Device status is OPTIN_OFF, triggerAction --> KO";
        } else if (actionName == null || actionName.equals("")) {
            message = "ActionName can not be null or empty, triggerAction --> KO";
        } else if (this.user == null || !this.user.isConnected()) {
            message = "No user or user not connected, triggerAction --> KO";
        } else if (this.user.isAdmin(this.prog)) {
            message = "triggerAction() not available for admin account --> KO";
        } else if (this.generosity == null) {
            message = "No generosity at trigger, triggerAction --> KO";
        } else if (this.generosity.getTagID() == null || this.generosity.getTagID().equals("")) {
            message = "Error on current generosity, tagID KO, triggerAction --> KO";
        } else {
            ApmUtils.logDebug("Current classID : " + this.classId);
            // Cleared before matching, so a mismatch leaves nothing queued from an earlier call.
            this.pendingTagId = null;
            boolean matches = true;
            // A generosity with no class id, or class "global", matches only an action name equal
            // to its tag id, for example action "T1" against tag "T1".
            if (this.generosity.getClassID() == null || this.generosity.getClassID().equals("") || this.generosity.getClassID().equals("global")) {
                ApmUtils.logDebug("Generosity GLOBAL");
                ApmUtils.logMessage("Current tagID : " + this.generosity.getTagID(), Log.INFO);
                if (!actionName.equals(this.generosity.getTagID())) {
                    ApmUtils.logMessage("triggerAction : " + actionName + " --> KO", Log.WARN);
                    ApmUtils.logMessage("Current generosity do not match to the action : " + actionName, Log.WARN);
                    matches = false;
                }
            } else {
                ApmUtils.logDebug("Generosity LOCAL");
                // A local generosity needs registered actions, a current class id, and the named
                // action under that class id.
                if (this.actionsByClassId == null || this.actionsByClassId.size() <= 0) {
                    ApmUtils.logMessage("No registered actions detected, so please, register action before trigger them, triggerAction --> KO", Log.WARN);
                    matches = false;
                } else if (this.classId == null || this.classId.equals("")) {
                    ApmUtils.logMessage("classID is nil or empty, triggerAction --> KO", Log.WARN);
                    matches = false;
                } else {
                    HashMap actions = (HashMap) this.actionsByClassId.get(this.classId);
                    if (actions == null || actions.size() <= 0) {
                        ApmUtils.logMessage("Action not registered : " + actionName, Log.WARN);
                        return;
                    }
                    APMAction action = (APMAction) actions.get(actionName);
                    if (action == null) {
                        ApmUtils.logMessage("Action not registered : " + actionName, Log.WARN);
                        return;
                    }
                    // The action's max tag id must start with the current tag id. For example, max
                    // "ABC_3" with tag "ABC" matches, while tag "ABD" does not. A null max never
                    // matches.
                    String tagIDMax = action.tagIDMax();
                    if (tagIDMax != null) {
                        ApmUtils.logMessage("Current tagID : " + this.generosity.getTagID(), Log.INFO);
                        ApmUtils.logMessage("tagID max of action : " + tagIDMax, Log.INFO);
                        if (!tagIDMax.startsWith(this.generosity.getTagID())) {
                            ApmUtils.logMessage("triggerAction : " + actionName + " --> KO", Log.WARN);
                            ApmUtils.logMessage("Current generosity do not match to the action : " + actionName, Log.WARN);
                            matches = false;
                        }
                    } else {
                        matches = false;
                    }
                }
            }
            if (matches) {
                ApmUtils.logMessage("triggerAction : " + actionName + " --> OK", Log.INFO);
                this.pendingTagId = this.generosity.getTagID();
                // With geolocation on, the send waits for a fix or the timeout; otherwise it goes
                // out at once with no location.
                if (this.geolocEnabled) {
                    requestLocation();
                    return;
                } else {
                    triggerPendingAction(null);
                    return;
                }
            }
            return;
        }
        ApmUtils.logMessage(message, Log.WARN);
    }

    @Override
    public void triggerAuto() {
        // The default auto action is "launch".
        triggerAuto("launch");
    }

    @Override
    public void triggerAuto(String actionName) {
        String message;
        ApmUtils.logDebug("triggerAuto with actionName : " + actionName);
        if (!checkCredentials()) {
            return;
        }
        // Fewer gates than triggerAction: no level-1 or generosity checks, so auto requests also
        // run at partner level 1.
        if (this.prog == null) {
            message = "No prog, triggerAuto --> KO";
        } else if (!this.prog.isActive()) {
            message = "Prog is disabled, triggerAuto --> KO";
        } else if (this.device.getDeviceStatus().intValue() == APMServicesConfig.APM_DEVICE_STATUS_OPTIN_OFF) {
            message = "Device status is OPTIN_OFF, triggerAction --> KO";
        } else if (actionName == null || actionName.equals("")) {
            message = "ActionName can not be null or empty, triggerAuto --> KO";
        } else if (this.user == null || !this.user.isConnected()) {
            message = "No user or user not connected, triggerAuto --> KO";
        } else if (this.user.isAdmin(this.prog)) {
            message = "triggerAuto() not available for admin account, triggerAuto --> KO";
        } else {
            triggerAutoRequest(actionName);
            return;
        }
        ApmUtils.logMessage(message, Log.WARN);
    }

    /**
     * Required by LocationListener; provider changes are not tracked.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onLocationChanged(Location location) {
        // The first non-null fix stops updates and the timer, then sends the pending tag with that
        // location.
        if (location != null) {
            stopLocationUpdates();
            triggerPendingAction(location);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        checkLifeCycle();
        // Only a successful result carrying request code 951 and an intent is treated as a token
        // reply.
        if (requestCode == 951 && resultCode == Activity.RESULT_OK && intent != null) {
            handleTokenIntent(intent);
        }
    }

    @Override
    public void onCreate(Bundle bundle, Intent intent) {
        checkLifeCycle();
        // onCreate and onNewIntent both route to handleIntent, so a token can arrive on first
        // launch or on re-delivery.
        handleIntent(intent);
    }

    @Override
    public void onNewIntent(Intent intent) {
        checkLifeCycle();
        handleIntent(intent);
    }

    @Override
    public void onPause() {
        // Only logs when lifecycle handling is off; nothing else happens on pause.
        checkLifeCycle();
    }

    @Override
    public void onResume(Intent intent, String classId) {
        if (checkLifeCycle()) {
            // The class id is recorded before launching, so getGenerosities and triggerAction see
            // this screen's id.
            this.classId = classId;
            launchServices();
        }
    }

    @Override
    public void registerAction(APMAction action) {
        ApmUtils.logDebug("registerAction with action : " + action);
        // Invalid actions are rejected with a warning.
        if (action == null || !action.isValid()) {
            ApmUtils.logMessage("action is not set properly, registerAction --> KO", Log.WARN);
            return;
        }
        // Actions are grouped by class id, then by name; a second action with the same name in the
        // same class replaces the first.
        HashMap actions = (HashMap) this.actionsByClassId.get(action.getClassID());
        if (actions != null) {
            actions.put(action.getActionName(), action);
        } else {
            HashMap newActions = new HashMap();
            newActions.put(action.getActionName(), action);
            this.actionsByClassId.put(action.getClassID(), newActions);
        }
        // At level 1 the action is still stored, only a warning is logged, and triggerAction keeps
        // refusing at that level.
        if (this.prog != null && this.prog.getPartnerLevel() == 1) {
            ApmUtils.logMessage("registeredAction available on STANDARD version of APMServices", Log.WARN);
        }
    }

    @Override
    public void removeAction(String actionName) {
        ApmUtils.logDebug("removeAction with actionName : " + actionName);
        HashMap actionsMap = this.actionsByClassId;
        // An empty map returns at once.
        if (actionsMap.size() <= 0) {
            return;
        }
        Iterator it = actionsMap.keySet().iterator();
        // The name is removed from every class group. Inner maps left empty stay in place and
        // count toward the registered-action check in triggerAction.
        while (it.hasNext()) {
            HashMap actions = (HashMap) actionsMap.get(it.next());
            if (actions != null) {
                actions.remove(actionName);
            }
        }
    }

    @Override
    public void selectClassID(String classId) {
        ApmUtils.logDebug("selectClassID : " + classId);
        // Unlike onResume, this records the class id without launching services.
        this.classId = classId;
    }
}
