/* Stand-in for the map engine's native environment (com.ellaza.mapdal.NativeEnv): keeps the data folder. */
package com.ellaza.mapdal;

import android.content.Context;

public class NativeEnv {
    private static String sDataPath;
    private static int sGLVersion;

    public static void setGLVersion(int version) {
        sGLVersion = version;
    }

    public static void init(Context context, NativeEnvParams params) {
        sDataPath = params == null ? null : params.dataPath;
    }

    /** The engine's data folder (ends with '/'), or null before init. */
    static String dataPath() {
        if (sDataPath == null) {
            return null;
        }
        return sDataPath.endsWith("/") ? sDataPath : sDataPath + "/";
    }
}
