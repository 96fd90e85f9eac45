package com.ellaza.android.statistics;

/**
 * A position handed to the statistics SDK.
 */
public class GpsData {
    public String appId;
    public String userId;
    public String lon;
    public String lat;
    public String alt;
    public String ts;
    public String direct;

    @Override
    public String toString() {
        return "GpsData{appId=" + appId + ", userId=" + userId + ", lon=" + lon + ", lat=" + lat + ", alt=" + alt + ", ts=" + ts + ", direct=" + direct + "}";
    }
}
