/* Stand-in for the lane guidance data (com.ellaza.navi.NaviLaneCollection, event 31): the lanes before a turn, left to right. */
package com.ellaza.navi;

public class NaviLaneCollection {
    public Lane[] lanes = new Lane[0];

    public static class Lane {
        /** 1 straight, 2 left, 4 right. */
        public int direction;
        public boolean shouldEnter;
    }
}
