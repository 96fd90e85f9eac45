/* Stand-in for the navigation engine's highway board (com.ellaza.navi.HighwayGuide): no highway data exists here. */
package com.ellaza.navi;

public class HighwayGuide {
    private static int sMode;

    public static void setMode(int mode) {
        sMode = mode;
    }

    public static HighwayGuideItem[] getItems() {
        return new HighwayGuideItem[0];
    }
}
