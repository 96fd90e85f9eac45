/* Stand-in for the POI engine's region result (com.ellaza.poiquery.RegionPoiItem): the keyword names a region. */
package com.ellaza.poiquery;

public class RegionPoiItem {
    public String name;

    public RegionPoiItem(String name) {
        this.name = name;
    }
}
