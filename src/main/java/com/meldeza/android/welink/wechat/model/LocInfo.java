package com.meldeza.android.welink.wechat.model;

/**
 * One group member's position from the group-location server.
 */
public class LocInfo {

    private double lat;
    private double lng;
    private String userid;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

}
