package com.ellaza.android.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * App facts of the statistics records: package and version, first start and update flags, free space.
 */
public final class CommonUtils {
    private static final String PREFS = "uds_app_state";

    private CommonUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** First start of the day; unless keepFlag, today is recorded as started. */
    public static boolean isFirstStart(Context context, boolean keepFlag) {
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        boolean first = !today.equals(prefs(context).getString("start_day", ""));
        if (!keepFlag) {
            prefs(context).edit().putString("start_day", today).apply();
        }
        return first;
    }

    /** True once after the version code changed since the last start. */
    public static boolean isUpdated(Context context) {
        int current = getVersionCode(context);
        int saved = prefs(context).getInt("version_code", -1);
        prefs(context).edit().putInt("version_code", current).apply();
        return saved != -1 && saved != current;
    }

    /** True at the first start after installation only. */
    public static boolean isFirstUse(Context context) {
        boolean first = !prefs(context).getBoolean("used", false);
        prefs(context).edit().putBoolean("used", true).apply();
        return first;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static long getStoreSize() {
        return StringUtils.getAvailStorageSize();
    }

    public static long getMemorySize(Context context) {
        return StringUtils.getAvailMemory(context);
    }
}
