package com.ellaza.android.statistics;

/**
 * The device record of a start.
 */
public class DeviceInfo3 {
    public String guid;
    public String deviceId;
    public String vin;
    public String deviceType;
    public String deviceVer;
    public String deviceModel;
    public String storeTSize;
    public String storeCSize;
    public String memTSize;
    public String memCSize;
    public String screenH;
    public String screenW;
    public String screenSize;
    public String screenRatio;
    public String screenOrient;
    public String imsi;
    public String imei;
    public String cpu;
    public String brand;
    public String deviceStartTs;
    public String deviceStopTs;
    public String osVer;
    public String osType;
    public String netType;
    public String carrier;
    public String contactType;
    public String factory;
    public String country;
    public String language;
    public String linkStartTs;
    public String linkStopTs;

    @Override
    public String toString() {
        return "DeviceInfo3{guid=" + guid + ", deviceId=" + deviceId + ", vin=" + vin + ", deviceType=" + deviceType + ", deviceVer=" + deviceVer + ", deviceModel=" + deviceModel + ", storeTSize=" + storeTSize + ", storeCSize=" + storeCSize + ", memTSize=" + memTSize + ", memCSize=" + memCSize + ", screenH=" + screenH + ", screenW=" + screenW + ", screenSize=" + screenSize + ", screenRatio=" + screenRatio + ", screenOrient=" + screenOrient + ", imsi=" + imsi + ", imei=" + imei + ", cpu=" + cpu + ", brand=" + brand + ", deviceStartTs=" + deviceStartTs + ", deviceStopTs=" + deviceStopTs + ", osVer=" + osVer + ", osType=" + osType + ", netType=" + netType + ", carrier=" + carrier + ", contactType=" + contactType + ", factory=" + factory + ", country=" + country + ", language=" + language + ", linkStartTs=" + linkStartTs + ", linkStopTs=" + linkStopTs + "}";
    }
}
