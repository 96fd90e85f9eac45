package com.ellaza.android.guid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** A random GUID made once per installation and kept in the app's preferences. */
public final class GUIDController {

    private static final String PREFS = "guid";
    private static final String KEY = "guid";

    private GUIDController() {
    }

    public static synchronized String getRandomGUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String guid = sp.getString(KEY, null);
        if (guid == null) {
            guid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY, guid).apply();
        }
        return guid;
    }
}
