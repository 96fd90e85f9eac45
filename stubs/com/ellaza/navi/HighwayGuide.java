/* Stand-in for the navigation engine's highway board (com.ellaza.navi.HighwayGuide): the facilities ahead on the taken route's highway leg. */
package com.ellaza.navi;

public class HighwayGuide {
    private static int sMode;

    public static void setMode(int mode) {
        sMode = mode;
    }

    public static HighwayGuideItem[] getItems() {
        return NaviSession.getInstance().highwayItems();
    }
}
