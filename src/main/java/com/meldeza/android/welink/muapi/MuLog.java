package com.meldeza.android.welink.muapi;

import android.util.Log;

import com.meldeza.android.welink.control.GlobalConfig;

/** Trace points of the link: while GlobalConfig.DEBUG is on, each logs the method and line it was called from. */
public class MuLog {

    public static void trace() {
        log(3);
    }

    static void log(int depth) {
        if (!GlobalConfig.DEBUG) {
            return;
        }
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        if (stack.length > depth) {
            StackTraceElement e = stack[depth];
            Log.d("WeLink", e.getClassName() + "." + e.getMethodName() + ":" + e.getLineNumber());
        }
    }
}
