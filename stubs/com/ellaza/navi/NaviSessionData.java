/* Stand-in for the navigation engine's guidance update (com.ellaza.navi.NaviSessionData, event 8). */
package com.ellaza.navi;

import android.graphics.Point;

public class NaviSessionData {
    public Point carPos;
    /** Heading in degrees, 0 = north, clockwise. */
    public int carOri;
    /** Metres per second. */
    public float speed;
    public String roadName = "";
    public String nextRoadName = "";
    public boolean hasTurn;
    public int distanceToTurn;
    public int curManeuverLength;
    public int routeLength;
    public int travelledDistance;
    public int turnIcon;
    /** 1 = sign text, 2 = exit/direction sign, 0 = none. */
    public int signInfo;
}
