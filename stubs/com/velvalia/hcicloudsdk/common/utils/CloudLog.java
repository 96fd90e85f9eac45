package com.velvalia.hcicloudsdk.common.utils;

/** Stand-in for the cloud speech SDK's logger (outside SDK): error lines go to standard error. */
public final class CloudLog {
    private CloudLog() {
    }

    public static void e(String tag, String msg) {
        System.err.println("E/" + tag + ": " + msg);
    }
}
