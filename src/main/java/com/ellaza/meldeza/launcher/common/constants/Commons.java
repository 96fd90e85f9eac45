package com.ellaza.meldeza.launcher.common.constants;

/** Screen metrics and paths of the navigation engine. */
public class Commons {

    public static int mWight;
    public static int mHeight;
    public static int densityDpi;
    /** The screen's density relative to mdpi times 3 (3 = 1.0), used as the map's dpi factor. */
    public static float DPI_SCALE = 3;
    public static String naviPath;
    public static boolean isDestHostSearch;
}
