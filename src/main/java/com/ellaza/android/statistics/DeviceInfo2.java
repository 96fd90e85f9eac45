package com.ellaza.android.statistics;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The device id of the statistics records (kept in the SDK preferences once made), the device
 * description and the current session id.
 */
public final class DeviceInfo2 {
    private static DeviceInfo2 instance;
    private static String sessionId;
    private final Context context;

    private DeviceInfo2(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized DeviceInfo2 getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo2(context);
        }
        return instance;
    }

    public String getDeviceId() {
        String id = SharedPrefs.getString(context, SpKeys.deviceIdKey, "");
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
            }
            SharedPrefs.putString(context, SpKeys.deviceIdKey, id);
        }
        return id;
    }

    public static String getDeviceInfo(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    /** The current session id; a new one when asked for and none exists yet. */
    public static synchronized String getSessionInfo(boolean create) {
        if (sessionId == null && create) {
            sessionId = String.valueOf(System.currentTimeMillis());
        }
        return sessionId;
    }
}
