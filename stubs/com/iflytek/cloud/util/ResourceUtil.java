package com.iflytek.cloud.util;

import android.content.Context;

/** Stand-in for the speech SDK's resource-path helper (outside SDK). */
public final class ResourceUtil {
    public enum RESOURCE_TYPE { assets, res, path }

    private ResourceUtil() {
    }

    /** "assets:ivw/ivw.jet", "path:/sdcard/x" ... : the type, a colon and the path. */
    public static String generateResourcePath(Context context, RESOURCE_TYPE type, String path) {
        return type.name() + ":" + path;
    }
}
