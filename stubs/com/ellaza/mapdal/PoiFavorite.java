/* Stand-in for the map engine's favourite/POI record (com.ellaza.mapdal): plain data, the members the app uses. */
package com.ellaza.mapdal;

import android.graphics.Point;

public class PoiFavorite {
    public Point pos;
    public Point displayPos;
    public String name;
    public String address;
    public String regionName;
    public long poiId;

    public PoiFavorite() {
    }

    public PoiFavorite(Point point) {
        pos = point == null ? null : new Point(point);
        displayPos = point == null ? null : new Point(point);
    }

    @Override
    public String toString() {
        return "PoiFavorite[name=" + name + ", address=" + address + ", region=" + regionName
                + ", pos=" + pos + ", displayPos=" + displayPos + ", poiId=" + poiId + "]";
    }
}
