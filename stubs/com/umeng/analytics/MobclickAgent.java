/*
 * Stand-in for the Umeng analytics agent (com.umeng.analytics.MobclickAgent): an analytics service
 * that is not rebuilt. Calls are accepted and written to the log only.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public enum PageMode {
        AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL
    }

    public static void setPageCollectionMode(PageMode mode) {
        Log.d(TAG, "page mode " + mode);
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
        Log.d(TAG, "page start " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "page end " + page);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        Log.d(TAG, "event " + eventId + " " + map);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
        Log.d(TAG, "event " + eventId + " " + map + " value " + value);
    }

    public static void onKillProcess(Context context) {
    }

    public static void setCatchUncaughtExceptions(boolean enable) {
    }

    public static void reportError(Context context, String error) {
        Log.d(TAG, "error " + error);
    }

    public static void reportError(Context context, Throwable error) {
        Log.d(TAG, "error", error);
    }
}
