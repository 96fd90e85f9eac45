package com.ellaza.android.statistics;

/**
 * A crash as stored: the crash report fields the native error record takes.
 */
public class ExceptionInfo {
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
        return "ExceptionInfo{appId=" + appId + ", userId=" + userId + ", error=" + error + ", errTs=" + errTs + ", ipAddr=" + ipAddr + ", appVer=" + appVer + ", deviceModel=" + deviceModel + ", osVersion=" + osVersion + ", sdkVersion=" + sdkVersion + ", extra=" + extra + "}";
    }
}
