/* Stand-in for a highway facility ahead (com.ellaza.navi.HighwayGuideItem). */
package com.ellaza.navi;

public class HighwayGuideItem {
    public String name;
    public int distance;
    public int type;
}
