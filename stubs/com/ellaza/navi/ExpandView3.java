/* Stand-in for the junction close-up view (com.ellaza.navi.ExpandView3): it never has a junction to show. */
package com.ellaza.navi;

import android.graphics.Rect;

public class ExpandView3 {
    private static String sStyleClass;

    public static void init() {
    }

    public static void loadStyleSheet(String name) {
    }

    public static boolean shouldDisplay() {
        return false;
    }

    public static void render(Rect rect) {
    }

    public static void closeOnce() {
    }

    public static void selectClass(String styleClass) {
        sStyleClass = styleClass;
    }
}
