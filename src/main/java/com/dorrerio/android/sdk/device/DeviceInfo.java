/*
 * Collects device, app, locale and time zone details from Build, the package manager, the default
 * Locale and TimeZone, and writes them under fixed keys into a JSONObject the caller supplies.
 * fillInfo calls each package-private getter once; the getters hold no shared state and read their
 * values at call time.
 */
package com.dorrerio.android.sdk.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dorrerio.android.sdk.R;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {


    public DeviceInfo() {
        super();
    }

    /**
     * Mutates and returns the same dest object. If a put throws JSONException, keys already put
     * stay in dest, the rest are skipped, and dest is still returned.
     */
    public JSONObject fillInfo(Context context, JSONObject dest) {

        try {
            dest.put("os_version", this.getOsVersion());
            dest.put("device_brand", this.getDeviceBrand());
            dest.put("device_id", this.getDeviceModel());
            dest.put("system_name", this.getSystemName());
            dest.put("app_version", this.getAppVersion(context));
            dest.put("device_locale", this.getLocale());
            dest.put("device_country", this.getCountry());
            dest.put("timezone", this.getTimezone());
            dest.put("User-Agent", this.getUserAgent());
            dest.put("device_name", this.getDeviceName());
            dest.put("is_tablet", this.isTablet(context));
            return dest;
        } catch (JSONException ex) {
            Logger2.logException(ex);
        }
        return dest;
    }

    String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    String getDeviceBrand() {
        return Build.MANUFACTURER;
    }

    /**
     * Reads a boolean resource, so the result follows whichever resource qualifiers match the
     * current configuration.
     */
    boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.is_tablet);
    }

    String getDeviceModel() {
        return Build.MODEL;
    }

    String getSystemName() {
        return "Android OS";
    }

    /**
     * versionName can be null when the manifest sets none; the empty string is returned only when
     * the package lookup fails.
     */
    String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            Logger2.logException(ex);
        }
        return "";
    }

    /**
     * Always empty, so device_name in fillInfo is always an empty string.
     */
    String getDeviceName() {
        return "";
    }

    /**
     * Language and country come from the default Locale at call time, for example en and US for
     * en_US, and either may be empty.
     */
    String getLocale() {
        return Locale.getDefault().getLanguage();
    }

    String getCountry() {
        return Locale.getDefault().getCountry();
    }

    String getTimezone() {
        return TimeZone.getDefault().getID();
    }

    String getUserAgent() {
        return "android/1.0.4-1";
    }
}
