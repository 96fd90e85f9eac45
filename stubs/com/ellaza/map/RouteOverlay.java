/* Stand-in for the route line overlay of the map renderer (com.ellaza.map.RouteOverlay): keeps its route and whether it is the selected one. */
package com.ellaza.map;

import com.ellaza.navi.RouteBase;

public class RouteOverlay extends Overlay {
    private final RouteBase mRoute;
    private boolean mSelected;

    public RouteOverlay(RouteBase route) {
        mRoute = route;
    }

    public RouteBase getRoute() {
        return mRoute;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public static void releaseAll() {
    }
}
