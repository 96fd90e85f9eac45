package com.ellaza.android.statistics;

/**
 * The app record of a start: car, app and session fields.
 */
public class AppInfo {
    public String appId;
    public String appKey;
    public String userId;
    public String sessionId;
    public String cheName;
    public String cheType;
    public String appVer;
    public String appPackage;
    public String verCode;
    public String isUpdate;
    public String isFirst;
    public String firstUse;
    public String firstDay;
    public String keepAlive;
    public String appType;
    public String appStartTs;
    public String appStopTs;

    @Override
    public String toString() {
        return "AppInfo{appId=" + appId + ", appKey=" + appKey + ", userId=" + userId + ", sessionId=" + sessionId + ", cheName=" + cheName + ", cheType=" + cheType + ", appVer=" + appVer + ", appPackage=" + appPackage + ", verCode=" + verCode + ", isUpdate=" + isUpdate + ", isFirst=" + isFirst + ", firstUse=" + firstUse + ", firstDay=" + firstDay + ", keepAlive=" + keepAlive + ", appType=" + appType + ", appStartTs=" + appStartTs + ", appStopTs=" + appStopTs + "}";
    }
}
