/* Stand-in for the turn-arrow renderer (com.ellaza.navi.ArrowRenderer): keeps which maneuver the arrow is on. */
package com.ellaza.navi;

public class ArrowRenderer {
    private static RouteBase sRoute;
    private static int sIndex = -1;

    public static void updateByDescriptionIndex(RouteBase route, int index) {
        sRoute = route;
        sIndex = index;
    }
}
