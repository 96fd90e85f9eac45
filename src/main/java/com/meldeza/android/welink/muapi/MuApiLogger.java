package com.meldeza.android.welink.muapi;

/** The trace point of the TLS relay under its own name; it logs as MuLog.trace does. */
public class MuApiLogger {

    public static void log() {
        MuLog.log(3);
    }
}
