/* Stand-in for the lane guidance data (com.ellaza.navi.NaviLaneCollection, events 31/32); no lane data exists here. */
package com.ellaza.navi;

public class NaviLaneCollection {
    public Lane[] lanes = new Lane[0];

    public static class Lane {
        public int direction;
        public boolean shouldEnter;
    }
}
