package com.ellaza.meldeza.launcher.common.util.permission;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes bytes into a file on external storage. */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Writes (or appends) the bytes to dir/name, making the folder; false when it fails. A dir
     * under "/sdcard/" means the same place on the external storage.
     */
    public static boolean writeByteArray2SDCard(String dir, String name, byte[] data, boolean append) {
        if (data == null) {
            return false;
        }
        File folder = dir.startsWith("/sdcard/")
                ? new File(Environment.getExternalStorageDirectory(), dir.substring("/sdcard/".length())) : new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(folder, name), append);
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
