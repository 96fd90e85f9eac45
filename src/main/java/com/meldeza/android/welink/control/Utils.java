package com.meldeza.android.welink.control;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Small helpers of the link: debug text files, time stamps, big-endian ints, storage and network state. */
public class Utils {

    protected Utils() {
    }

    /** Appends (or writes) a line to a file under external storage; relPath starts with "/". */
    public static void writeTxtToFile(String text, String relPath, boolean append) {
        try {
            File file = new File(Environment.getExternalStorageDirectory().getPath() + relPath);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file, append);
            out.write((text + "\r\n").getBytes());
            out.close();
        } catch (Exception e) {
            // a debug trace that cannot be written is dropped
        }
    }

    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(millis));
    }

    public static int getAndroidOsApi() {
        return Build.VERSION.SDK_INT;
    }

    /** The screen encoder's mode for an API level: 2 (codec input surface) from Lollipop on, else 1. */
    public static int formatCodecModec(int osApi) {
        return osApi >= 21 ? 2 : 1;
    }

    /** Reads four bytes from offset as a big-endian int (the frames' length field: 00 00 01 2C is 300). */
    public static int toInt(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xFF) << 24) | ((bytes[offset + 1] & 0xFF) << 16)
                | ((bytes[offset + 2] & 0xFF) << 8) | (bytes[offset + 3] & 0xFF);
    }

    public static boolean isSdCardUse() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The app's own data folder on external storage, or its internal files folder when there is none. */
    public static String getExtDataPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    public static boolean isNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
