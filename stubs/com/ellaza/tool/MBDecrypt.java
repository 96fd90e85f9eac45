/*
 * Stand-in for the map engine's encrypted-file tool (native, not served by any registry). The
 * format is the engine's own and is not decoded here, so no licence file ever reads as one:
 * load finds nothing. save keeps the text as given.
 */
package com.ellaza.tool;

import java.io.FileOutputStream;

public class MBDecrypt {

    public static String load(String path) {
        return null;
    }

    public static boolean save(String path, String content) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            out.write(content.getBytes("UTF-8"));
            out.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
