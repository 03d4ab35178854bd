package com.batch.android;

/**
 * Stand-in for Batch's PushNotificationType (push service, not served here): the kinds of
 * notification the user allows.
 */
public enum PushNotificationType {
    NONE,
    SOUND,
    VIBRATE,
    LIGHTS,
    ALERT
}
