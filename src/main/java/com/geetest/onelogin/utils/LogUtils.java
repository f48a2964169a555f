/*
 * Writes to logcat under the single tag OneLogin, behind a volatile switch that starts off, so
 * nothing is logged until setEnabled(true).
 */
package com.geetest.onelogin.utils;

import android.util.Log;

/**
 * The one-login log, written to logcat only while the log switch is on.
 */
public class LogUtils {
    private static final String TAG = "OneLogin";
    private static volatile boolean enabled;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void log(String message) {
        if (enabled) {
            Log.i(TAG, message);
        }
    }

    /**
     * The extra tag goes inside the message text; the logcat tag stays OneLogin.
     */
    public static void logTagged(String tag, String message) {
        if (enabled) {
            Log.i(TAG, tag + ": " + message);
        }
    }

    public static void error(String message) {
        if (enabled) {
            Log.e(TAG, message);
        }
    }
}
