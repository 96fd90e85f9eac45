package com.ellaza.meldeza.launcher.models.bean;

/**
 * A place picked by voice or shared in a chat message. The position is kept as the text
 * "lon,lat" in degrees (naviLocation); the coordinate getters read it back.
 */
public class Poi {
    private String name;
    private String address;
    private String briefalias;
    private String naviLocation;
    private double distance;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getBriefalias() { return briefalias; }
    public void setBriefalias(String briefalias) { this.briefalias = briefalias; }
    public String getNaviLocation() { return naviLocation; }
    public void setNaviLocation(String naviLocation) { this.naviLocation = naviLocation; }
    public double getDistance() { return distance; }
    public void setDistance(double distance) { this.distance = distance; }

    public double getLon() { return coordinate(0); }
    public double getLat() { return coordinate(1); }
    /** The voice engine's results carry the same "lon,lat" text. */
    public double getSougouLon() { return coordinate(0); }
    public double getSougouLat() { return coordinate(1); }

    private double coordinate(int index) {
        if (naviLocation == null) {
            return 0;
        }
        String[] parts = naviLocation.split(",");
        if (parts.length < 2) {
            return 0;
        }
        try {
            return Double.parseDouble(parts[index].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
