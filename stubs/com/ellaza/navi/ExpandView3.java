/*
 * Stand-in for the junction close-up view (com.ellaza.navi.ExpandView3): shown before each highway
 * exit of the taken route; render keeps the place that the map view fills with a plain placeholder.
 */
package com.ellaza.navi;

import android.graphics.Rect;

public class ExpandView3 {
    private static String sStyleClass;
    private static Rect sRect;

    public static void init() {
    }

    public static void loadStyleSheet(String name) {
    }

    public static boolean shouldDisplay() {
        return NaviSession.getInstance().junctionAhead();
    }

    /** The rect's bottom below its top is a margin from the bottom of the map. */
    public static void render(Rect rect) {
        sRect = new Rect(rect);
    }

    /** Where the map view draws the junction view (null: none), for a map of this height. */
    public static Rect rendered(int height) {
        if (sRect == null || !shouldDisplay()) {
            return null;
        }
        Rect r = new Rect(sRect);
        if (r.bottom <= r.top) {
            r.bottom = height - r.bottom;
        }
        return r;
    }

    public static void closeOnce() {
        sRect = null;
        NaviSession.getInstance().closeJunction();
    }

    public static void selectClass(String styleClass) {
        sStyleClass = styleClass;
    }
}
