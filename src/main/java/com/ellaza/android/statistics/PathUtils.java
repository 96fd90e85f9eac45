package com.ellaza.android.statistics;

import android.content.Context;

import com.ellaza.android.net.AppStorage;

import java.io.File;

/** Creates and names the statistics folders. */
public final class PathUtils {
    private PathUtils() {
    }

    public static void initPaths(Context context) {
        new File(AppPaths.dir).mkdirs();
    }

    public static String getRootDir() {
        return AppStorage.basePath;
    }
}
