package com.ellaza.android.statistics.api;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.autoai.wedata.kittx.uds.model.UDSInitInfo;
import com.ellaza.android.statistics.DeviceInfo2;
import com.ellaza.android.statistics.EventItem;
import com.ellaza.android.statistics.GpsData;
import com.ellaza.android.statistics.LinkIdInfo;
import com.ellaza.android.statistics.UdsManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's own statistics behind MapbarMobStat: it starts the session and the UDS statistics SDK,
 * catches crashes, and hands events (under the ids of the link-id table), errors, positions and
 * header data on to the SDK.
 */
public class MapbarStatistic {
    public static String engineVersion;
    public static String sessionId;
    public static String pushKey;
    public static String guid;

    private static Context context;
    private static Thread.UncaughtExceptionHandler previousHandler;
    private static boolean catching;

    /** Starts the session, crash capture and the UDS SDK with this app's start info. */
    public static void readyToStatistic(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        sessionId = DeviceInfo2.getSessionInfo(true);
        catchErrors();
        MapbarMobStat.udsStart(context, buildInitInfo(context), null);
    }

    /** App id from the package name, app key its MD5; a phone (device type 1) not yet linked to a car. */
    static UDSInitInfo buildInitInfo(Context ctx) {
        String pkg = ctx.getPackageName();
        String appId = pkg.replaceAll("[^0-9a-zA-Z]", "");
        UDSInitInfo info = new UDSInitInfo();
        info.setAppId(appId.length() > 32 ? appId.substring(0, 32) : appId);
        info.setAppKey(md5(pkg));
        info.setCheName("none");
        info.setCheType("0");
        info.setKeep_alive("0");
        info.setApp_type("1");
        info.setDeviceType("1");
        info.setDeviceID(DeviceInfo2.getInstance(ctx).getDeviceId());
        info.setDeviceModel(Build.MODEL);
        String factory = Build.MANUFACTURER;
        info.setFactory(factory != null && factory.length() > 20 ? factory.substring(0, 20) : factory);
        return info;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return null;
        }
    }

    private static synchronized void catchErrors() {
        if (catching) {
            return;
        }
        catching = true;
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                UdsManager.getInstance(context).addCrashData(Log.getStackTraceString(e));
                if (previousHandler != null) {
                    previousHandler.uncaughtException(t, e);
                }
            }
        });
    }

    public static synchronized void stopCatchError() {
        if (catching) {
            Thread.setDefaultUncaughtExceptionHandler(previousHandler);
            catching = false;
        }
    }

    public static void onEvent(Context ctx, String eventId, String label, int count, long duration, long stamp) {
        List<EventItem> items = new ArrayList<EventItem>();
        items.add(new EventItem("label", label));
        items.add(new EventItem("count", String.valueOf(count)));
        if (duration > 0) {
            items.add(new EventItem("duration", String.valueOf(duration)));
        }
        report(ctx, eventId, items);
    }

    public static void onEventKv(Context ctx, String eventId, Map<String, String> map, long duration) {
        List<EventItem> items = new ArrayList<EventItem>();
        if (map != null) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                items.add(new EventItem(e.getKey(), e.getValue()));
            }
        }
        if (duration > 0) {
            items.add(new EventItem("duration", String.valueOf(duration)));
        }
        report(ctx, eventId, items);
    }

    /** Events reach the SDK only under an id of the link-id table (E + four digits). */
    private static void report(Context ctx, String eventId, List<EventItem> items) {
        UdsManager manager = UdsManager.getInstance(ctx);
        LinkIdInfo link = manager.linkIdInfos.get(eventId);
        if (link != null) {
            manager.addEvent(link.id, items);
        }
    }

    public static void onError(Context ctx, String error) {
        UdsManager.getInstance(ctx).addCrashData(error);
    }

    public static void onError(Context ctx, int kind, String tag, String error) {
        UdsManager.getInstance(ctx).addCrashData(tag + ": " + error);
    }

    public static void onError(Context ctx, Exception error) {
        UdsManager.getInstance(ctx).addCrashData(Log.getStackTraceString(error));
    }

    public static void setLocationInfo(double lat, double lon, double accuracy, double altitude, long locationTime,
                                       String city) {
        if (context == null) {
            return;
        }
        UdsManager manager = UdsManager.getInstance(context);
        if (manager.sdk != null) {
            GpsData gps = new GpsData();
            gps.appId = manager.getAppId();
            gps.userId = manager.getUserId();
            gps.lat = String.valueOf(lat);
            gps.lon = String.valueOf(lon);
            gps.alt = String.valueOf(altitude);
            gps.ts = String.valueOf(locationTime);
            manager.sdk.setConfig(gps);
        }
    }

    /** The release channel goes with the header data. */
    public static void setChannel(String channel) {
        header("channel", channel);
    }

    public static void addPushId(String pushId, String pushType) {
        header("push_" + pushType, pushId);
    }

    private static void header(String key, String value) {
        if (context == null) {
            return;
        }
        Map<String, String> data = new HashMap<String, String>();
        data.put(key, value);
        UdsManager.getInstance(context).addExt(data);
    }
}
