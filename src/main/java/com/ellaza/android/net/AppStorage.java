package com.ellaza.android.net;

import android.os.Environment;

/** Where the app keeps its files on external storage (download database, debug logs). */
public final class AppStorage {

    public static String basePath = Environment.getExternalStorageDirectory().getAbsolutePath();

    private AppStorage() {
    }
}
