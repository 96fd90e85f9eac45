/* Stand-in for the POI engine's "search in this city instead" item (com.ellaza.poiquery.CitySuggestionItem). */
package com.ellaza.poiquery;

public class CitySuggestionItem {
    public String name;
    public String simpleName;

    public CitySuggestionItem(String name, String simpleName) {
        this.name = name;
        this.simpleName = simpleName;
    }
}
