package com.ellaza.meldeza.launcher.weather.models.bean;

/** A city whose weather was viewed before: its name and its longitude/latitude in degrees. */
public class WeatherFavHisBean {
    private String city;
    private float lng;
    private float lat;

    public String getCity() {
        return city;
    }

    public float getLng() {
        return lng;
    }

    public float getLat() {
        return lat;
    }
}
