package com.batch.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.EnumSet;

/**
 * Stand-in for the Batch push SDK (push service, not served here). The activity lifecycle calls
 * do nothing; the messaging do-not-disturb flag, the pending message and the notification types
 * are kept in memory.
 */
public final class Batch {
    private static final String LOG_TAG = "Batch";

    private Batch() {
    }

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onNewIntent(Activity activity, Intent intent) {
    }

    public static final class Messaging {
        private static boolean doNotDisturb;
        private static BatchMessage pendingMessage;

        public static void setDoNotDisturbEnabled(boolean enabled) {
            doNotDisturb = enabled;
        }

        /**
         * Returns the message held back while do-not-disturb was on, and forgets it.
         */
        public static BatchMessage popPendingMessage() {
            BatchMessage message = pendingMessage;
            pendingMessage = null;
            return message;
        }

        public static void show(Context context, BatchMessage message) {
            Log.i(LOG_TAG, "show message " + message);
        }
    }

    public static final class Push {
        private static EnumSet<PushNotificationType> notificationsType;

        /**
         * The types last set, or null when none were ever set.
         */
        public static EnumSet<PushNotificationType> getNotificationsType(Context context) {
            return notificationsType == null ? null : EnumSet.copyOf(notificationsType);
        }

        public static void setNotificationsType(EnumSet<PushNotificationType> types) {
            notificationsType = EnumSet.copyOf(types);
        }
    }
}
