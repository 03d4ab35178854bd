/*
 * Event names and parameters go unchecked here, unlike Firebase, which rejects events with invalid
 * names.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for Firebase Analytics (analytics service, not served here): events and the consent
 * given are recorded in the log, with the consent in force.
 */
public final class FirebaseAnalytics {
    private static final String LOG_TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private final Map<ConsentType, ConsentStatus> consent = new EnumMap<>(ConsentType.class);

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i(LOG_TAG, "event " + name + " " + params + " consent " + consent);
    }

    public void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
        consent.putAll(consentSettings);
        Log.i(LOG_TAG, "consent " + consent);
    }

    public static class Event {
        public static final String SELECT_CONTENT = "select_content";
    }

    public enum ConsentType {
        AD_STORAGE,
        ANALYTICS_STORAGE
    }

    public enum ConsentStatus {
        GRANTED,
        DENIED
    }
}
