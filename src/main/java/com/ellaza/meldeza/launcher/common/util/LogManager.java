package com.ellaza.meldeza.launcher.common.util;

import android.util.Log;

/** The launcher's log: logcat lines with a tag, on while {@link #isLoggable()}. */
public final class LogManager {

    private static final String DEFAULT_TAG = "Launcher";

    /** Switch of the launcher's logs. */
    public static boolean sLoggable = true;

    private LogManager() {
    }

    public static boolean isLoggable() {
        return sLoggable;
    }

    public static void d(String tag, String msg) {
        if (sLoggable) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (sLoggable) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (sLoggable) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    /** Debug line of a sound source. */
    public static void ds(String tag, String msg) {
        d(tag, msg);
    }

    /** Info line of a page's state. */
    public static void is(String tag, String msg) {
        i(tag, msg);
    }
}
