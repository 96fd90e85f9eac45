/* Stand-in for the POI engine's reverse-geocoding result (com.ellaza.poiquery.ReverseGeocoderDetail). */
package com.ellaza.poiquery;

import android.graphics.Point;

public class ReverseGeocoderDetail {
    public Point naviPos;
    public Point pos;
    public String poiName;
    public String poiAddress;
    public String poiArea;
}
