package com.meldeza.android.welink.control.input.util;

import android.util.Log;

/** Log switch and helpers of the input module. */
public class LogManager {
    private static final String TAG = "WLInput";

    /** On when the tag's log level is DEBUG or lower (adb shell setprop log.tag.WLInput DEBUG). */
    public static boolean isLoggable() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void e(String msg) {
        if (isLoggable()) {
            Log.e(TAG, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (isLoggable()) {
            Log.d(tag, msg);
        }
    }
}
