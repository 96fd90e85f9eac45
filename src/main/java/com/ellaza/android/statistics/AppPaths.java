package com.ellaza.android.statistics;

import com.ellaza.android.net.AppStorage;

import java.io.File;

/** Folders of the statistics data on external storage. */
public final class AppPaths {
    public static String basePath = AppStorage.basePath + File.separator + "mapbar" + File.separator + "uds";
    public static String dir = basePath + File.separator + "data";

    private AppPaths() {
    }
}
