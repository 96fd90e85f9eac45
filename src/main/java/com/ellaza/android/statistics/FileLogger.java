package com.ellaza.android.statistics;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Debug trace of what the statistics front end receives: logcat when enabled, and also the file
 * <AppPaths.basePath>/records.log after enableLogInFile.
 */
public final class FileLogger {
    private static final String TAG = "MobStatLog";
    private static boolean enabled;
    private static boolean inFile;

    private FileLogger() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void enableLogInFile() {
        enabled = true;
        inFile = true;
    }

    public static void log(String msg) {
        write("log", msg);
    }

    public static void logPage(String msg) {
        write("page", msg);
    }

    public static void logRecord(String msg) {
        write("record", msg);
    }

    private static synchronized void write(String kind, String msg) {
        if (!enabled) {
            return;
        }
        Log.d(TAG, kind + " " + msg);
        if (inFile) {
            File file = new File(AppPaths.basePath, "records.log");
            file.getParentFile().mkdirs();
            try (FileWriter out = new FileWriter(file, true)) {
                out.write(System.currentTimeMillis() + "|" + kind + "|" + msg + "\n");
            } catch (IOException e) {
                Log.e(TAG, "write", e);
            }
        }
    }
}
