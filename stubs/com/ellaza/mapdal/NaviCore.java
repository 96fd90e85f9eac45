/* Stand-in for the map engine's core settings (com.ellaza.mapdal.NaviCore). */
package com.ellaza.mapdal;

public class NaviCore {
    private static int sLanguage;

    public static void setLanguage(int language) {
        sLanguage = language;
    }
}
