/*
 * Static logging front end that formats messages and stack traces and prints them to Android's Log
 * under Dorrerio.TAG. Every public method funnels into log, which prints only while enabled is
 * true; debug output also needs setDebugEnabled(true), because debugEnabled starts false.
 */
package com.dorrerio.android.sdk.device;

import android.util.Log;

import com.dorrerio.android.sdk.Dorrerio;

public final class Logger2 {
    private static final String MESSAGE_FORMAT = "%1$s\n%2$s";
    private static volatile boolean enabled = true;
    private static volatile boolean debugEnabled;

    private Logger2() {
        super();
    }

    /**
     * Args are applied only when some are passed, so a message containing % with no args is
     * printed as is. With a throwable, a null message falls back to its getMessage, and the stack
     * trace is appended after a newline.
     */
    private static void log(int priority, Throwable t, String message, Object... args) {
        if (enabled) {
            if (args.length > 0) {
                message = String.format(message, args);
            }
            if (t != null) {
                if (message == null) {
                    message = t.getMessage();
                }
                message = String.format(MESSAGE_FORMAT, message, Log.getStackTraceString(t));
            }
            Log.println(priority, Dorrerio.TAG, message);
        }
    }

    public static void debug(String message, Object... args) {
        if (debugEnabled) {
            log(Log.DEBUG, null, message, args);
        }
    }

    public static void logException(Throwable t) {
        log(Log.ERROR, t, null);
    }

    public static void logExceptionWithMessage(Throwable throwable, String message,
            Object... args) {
        log(Log.ERROR, throwable, message, args);
    }

    public static void setDebugEnabled(boolean value) {
        debugEnabled = value;
    }

    public static void info(String message, Object... args) {
        log(Log.INFO, null, message, args);
    }

    public static void warn(String message, Object... args) {
        log(Log.WARN, null, message, args);
    }

    public static void error(String message, Object... args) {
        log(Log.ERROR, null, message, args);
    }
}
