package com.ellaza.android.statistics;

/**
 * A crash report handed to the statistics SDK.
 */
public class CrashData {
    public String appId;
    public String userId;
    public String error;
    public String errTs;
    public String ipAddr;
    public String appVer;
    public String deviceModel;
    public String osVersion;
    public String sdkVersion;
    public String extra;

    @Override
    public String toString() {
        return "CrashData{appId=" + appId + ", userId=" + userId + ", error=" + error + ", errTs=" + errTs + ", ipAddr=" + ipAddr + ", appVer=" + appVer + ", deviceModel=" + deviceModel + ", osVersion=" + osVersion + ", sdkVersion=" + sdkVersion + ", extra=" + extra + "}";
    }
}
