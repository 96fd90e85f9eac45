package com.ellaza.android.statistics;

import android.content.Context;

/** The statistics SDK's own preferences. */
public final class SharedPrefs {
    private static final String NAME = "uds_prefs";

    private SharedPrefs() {
    }

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
