/* Stand-in for the POI engine's per-city hit count (com.ellaza.poiquery.CityDistributionItem). */
package com.ellaza.poiquery;

public class CityDistributionItem {
    public String name;
    public int num;

    public CityDistributionItem(String name, int num) {
        this.name = name;
        this.num = num;
    }
}
