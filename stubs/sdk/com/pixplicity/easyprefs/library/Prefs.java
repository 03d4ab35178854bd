/*
 * Only boolean reads and writes are offered here, of the many typed accessors EasyPrefs has.
 */
package com.pixplicity.easyprefs.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Stand-in for EasyPrefs' Prefs (a library no registry here serves): static access to one
 * SharedPreferences file, the default one or a named one, chosen once by Builder.build().
 */
public final class Prefs {
    private static SharedPreferences prefs;

    private Prefs() {
    }

    private static SharedPreferences getPreferences() {
        if (prefs == null) {
            throw new RuntimeException("Prefs class not correctly instantiated. Please call Builder.build() in the Application class onCreate.");
        }
        return prefs;
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static final class Builder {
        private Context context;
        private String prefsName;
        private int mode = Context.MODE_PRIVATE;
        private boolean useDefault;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setPrefsName(String prefsName) {
            this.prefsName = prefsName;
            return this;
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder setUseDefaultSharedPreference(boolean useDefault) {
            this.useDefault = useDefault;
            return this;
        }

        /**
         * Without setContext this fails with a NullPointerException, where EasyPrefs throws its
         * own exception asking for a context.
         */
        public void build() {
            if (useDefault) {
                prefs = PreferenceManager.getDefaultSharedPreferences(context);
            } else {
                prefs = context.getSharedPreferences(prefsName != null ? prefsName : context.getPackageName(), mode);
            }
        }
    }
}
