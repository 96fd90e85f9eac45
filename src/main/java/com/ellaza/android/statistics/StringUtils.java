package com.ellaza.android.statistics;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import com.ellaza.android.net.BackgroundTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * String checks of the statistics fields, file helpers and device measurements.
 */
public final class StringUtils {
    /** Key of the device-id file encoding. */
    private static final String FILE_KEY = "61";

    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** "0" or "1". */
    public static boolean isValidFlag(String s) {
        return "0".equals(s) || "1".equals(s);
    }

    public static boolean isValidVersionCode(String s) {
        return s != null && s.matches("[0-9]{1,10}");
    }

    /** Seconds (10 digits) or milliseconds (13 digits) since 1970. */
    public static boolean isValidTimestamp(String s) {
        return s != null && (s.matches("[0-9]{10}") || s.matches("[0-9]{13}"));
    }

    /** Dotted version such as "9" or "12.1.3". */
    public static boolean isValidVersion(String s) {
        return s != null && s.matches("[0-9]+(\\.[0-9]+)*");
    }

    public static boolean isValidNumber(String s) {
        return s != null && s.matches("-?[0-9]+(\\.[0-9]+)?");
    }

    /** Two or three letter country or language code. */
    public static boolean isValidLocaleCode(String s) {
        return s != null && s.matches("[a-zA-Z]{2,3}");
    }

    public static String readAsset(Context context, String name) throws Exception {
        InputStream in = context.getAssets().open(name);
        try {
            return new String(readAll(in), "UTF-8");
        } finally {
            in.close();
        }
    }

    /** The file's bytes, or null when it cannot be read. */
    public static byte[] readFile(String path) {
        try {
            InputStream in = new FileInputStream(path);
            try {
                return readAll(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean writeFile(String path, byte[] data) {
        try {
            File file = new File(path);
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static byte[] encode(byte[] data) throws Exception {
        return BackgroundTask.NetUtils.xorBytes(data, FILE_KEY);
    }

    public static byte[] decode(byte[] data) throws Exception {
        return BackgroundTask.NetUtils.xorBytes(data, FILE_KEY);
    }

    public static long getTotalStorageSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getTotalBytes();
    }

    public static long getAvailStorageSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes();
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    public static long getTotalMemory(Context context) {
        return memoryInfo(context).totalMem;
    }

    public static long getAvailMemory(Context context) {
        return memoryInfo(context).availMem;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Subscriber and device ids are not readable by apps on current Android: empty. */
    public static String getImsi(Context context) {
        return "";
    }

    public static String getImei(Context context) {
        return "";
    }

    /** "0" none, "1" Wi-Fi, "2" mobile, "3" other. */
    public static String getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "0";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "1";
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? "2" : "3";
    }

    /** "1" China Mobile, "2" China Unicom, "0" any other or no operator. */
    public static String getCarrier(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm == null ? null : tm.getSimOperator();
        if (op == null) {
            return "0";
        }
        if (op.equals("46000") || op.equals("46002") || op.equals("46007")) {
            return "1";
        }
        if (op.equals("46001") || op.equals("46006")) {
            return "2";
        }
        return "0";
    }
}
