/* Stand-in for one maneuver of a route (com.ellaza.navi.RouteDescriptionItem). */
package com.ellaza.navi;

import android.graphics.Point;

public class RouteDescriptionItem {
    public String title = "";
    public String name = "";
    /** Length of the maneuver's road in metres; Integer.MAX_VALUE = none. */
    public int distance = Integer.MAX_VALUE;
    public int iconId;
    public Point position;
}
