package com.dorrerio.android.sdk.device;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.dorrerio.android.sdk.DorrerioException;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceIds {
    private static volatile DeviceIds instance;
    /**
     * Matches any string of exactly twelve characters other than line terminators; isValidId
     * checks the whole string.
     */
    private Pattern pattern = Pattern.compile("............");

    public static DeviceIds getInstance() {
        if (instance == null) {
            synchronized (DeviceIds.class) {
                if (instance == null) {
                    instance = new DeviceIds();
                }
            }
        }
        return instance;
    }

    // constructor should be private
    private DeviceIds() {
        super();
    }

    /**
     * Replaces the shared instance. getInstance returns it from then on, and null makes the next
     * call create a fresh one.
     */
    public static void setInstance(DeviceIds ids) {
        instance = ids;
    }

    private String getWifiMac(Context context) {
        // getWifiMacAddress exists from API 24. Below that, or when the component is not an active
        // admin, null is returned.
        if (Build.VERSION.SDK_INT >= 24) {
            DeviceAdminReceiver adminReceiver = new DeviceAdminReceiver();
            DevicePolicyManager manager = adminReceiver.getManager(context.getApplicationContext());
            ComponentName componentName = adminReceiver.getWho(context.getApplicationContext());

            if (manager.isAdminActive(componentName)) {
                return manager.getWifiMacAddress(componentName);
            }
        }
        return null;
    }

    /**
     * Get the api key from the app's manifest meta-data.
     *
     * @param context The current app context
     * @return The api key, or null if it cannot be read
     */
    public String getApiKey(Context context) {
        try {
            // Missing meta-data throws NullPointerException, caught below; a missing key yields
            // null.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle aBundle = ai.metaData;
            return aBundle.getString("dorrerio_api_key");
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.error("Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Logger2.error("Failed to load meta-data, NullPointer: " + e.getMessage());
        }
        return null;
    }


    /**
     * encode a string to base64.
     *
     * @param message the message to encode
     * @return the encoded message, or an empty string if the encoding fails
     */
    public String encodeBase64(final String message) {
        try {
            // DEFAULT adds a line break at the end and after every 76 output characters.
            byte[] data = message.getBytes("UTF-8");
            return Base64.encodeToString(data, Base64.DEFAULT);
        } catch (Exception ex) {
            Logger2.logException(ex);
        }
        return "";
    }


    /**
     * Return the status of permission per application.
     *
     * @param context          The current app context
     * @param permission       The permission to check (android.manifest.permission.*)
     * @param recursiveAttempt the number of recursive attempts.
     * @return is this permission granted?
     */
    public boolean hasPermission(Context context, String permission, int recursiveAttempt) {
        try {
            return context.getPackageManager().checkPermission(permission, context.getPackageName())
                    == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            Logger2.logException(e);
            // Only one retry, with the application context. recursiveAttempt 0 allows it; 1 or
            // more returns false.
            if (recursiveAttempt < 1) {
                return hasPermission(context.getApplicationContext(), permission, recursiveAttempt + 1);
            } else {
                return false;
            }
        }
    }

    /**
     * Return the Mac address of the wlan0 interface, falling back to the device admin's wifi Mac
     * address.
     *
     * @return the Mac address, or null if none is available
     */
    public String getMacAddress(Context context) {
        String macAddr = this.getMacAddressOf("wlan0");
        // Empty means no wlan0 or no hardware address. The fallback may still give null.
        if (TextUtils.isEmpty(macAddr)) {
            macAddr = this.getWifiMac(context);
        }
        return macAddr;
    }

    /**
     * decode a string from base64.
     *
     * @param encoded the string to decode
     * @return the decoded message, or an empty string if the decoding fails
     */
    public String decodeBase64(final String encoded) {
        try {
            // The decoder skips the line breaks encodeBase64 inserts. Bad input is logged and
            // yields "".
            byte[] data = Base64.decode(encoded, Base64.DEFAULT);
            return new String(data, "UTF-8");
        } catch (Exception ex) {
            Logger2.logException(ex);
        }
        return "";
    }


    /**
     * Return the advertising ID.
     *
     * @param context The current app context
     * @return the GoogleAdId, empty string in case of failure or when called from the main thread
     * @throws DorrerioException in case if play services invalid/disabled.
     */
    public String getAdvertisingId(Context context) throws DorrerioException {
        String adId = "";

        // The advertising ID lookup blocks, so it is refused on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Logger2.error("Should not be called from the main thread !");
            return adId;
        }

        AdvertisingIdClient.Info idInfo = null;
        try {
            idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IOException ex) {
            Logger2.logException(ex);
        } catch (GooglePlayServicesNotAvailableException e) {
            Logger2.logException(e);
            throw DorrerioException.Code.PLAY_SERVICES_INVALID.newInstance();
        } catch (GooglePlayServicesRepairableException e) {
            Logger2.logException(e);
            throw DorrerioException.Code.PLAY_SERVICES_DISABLED.newInstance();
        }
        if (idInfo != null) {
            adId = idInfo.getId();
        }
        return adId;
    }

    /**
     * Get the Mac address of a specific network interface name.
     *
     * @param interfaceName the network interface name (“wlan0”, “eth0”)
     * @return the mac address of the device in upper case, or an empty string
     */
    public String getMacAddressOf(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface netInterface : interfaces) {
                if (!netInterface.getName().equalsIgnoreCase(interfaceName)) {
                    continue;
                }
                // The first interface with a matching name decides the result. A null address
                // returns "" without checking the others.
                byte[] macBytes = netInterface.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder result = new StringBuilder();
                for (byte b : macBytes) {
                    // %02X formats a negative byte as unsigned, e.g. {0x02, 0xAB} gives "02:AB:"
                    // before the last colon is cut.
                    result.append(String.format("%02X:", b));
                }

                // An empty address array leaves nothing to cut and returns "".
                if (result.length() > 0) {
                    result.deleteCharAt(result.length() - 1);
                }
                return result.toString();
            }
        } catch (Exception ex) {
            Logger2.logException(ex);
        }
        return "";
    }


    /**
     * test if an id is valid.
     * validation is done on the length.
     *
     * @param gawId the Id to test
     * @return true if the ID is valid
     */
    public boolean isValidId(String gawId) {
        // Passing null throws NullPointerException from matcher.
        Matcher matcher = this.pattern.matcher(gawId);
        return matcher.matches();
    }

    /**
     * False for both null and "".
     */
    public boolean isNotEmpty(String str) {
        return !TextUtils.isEmpty(str);
    }
}
