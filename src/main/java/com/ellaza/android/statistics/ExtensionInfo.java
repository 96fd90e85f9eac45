package com.ellaza.android.statistics;

/**
 * Extension data (String, List, Map or byte[]) reported with the app and user it belongs to.
 */
public class ExtensionInfo {
    public Object data;
    public String appId;
    public String userId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "ExtensionInfo{data=" + data + ", appId=" + appId + ", userId=" + userId + "}";
    }
}
