package com.ellaza.android.tools;

/** Debug switch of the framework. */
public final class LogUtil {

    public static boolean sDebug = false;

    private LogUtil() {
    }
}
