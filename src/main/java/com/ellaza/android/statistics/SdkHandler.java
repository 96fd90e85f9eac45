package com.ellaza.android.statistics;

/** The app and user the SDK runs for, and its mode (1 app, 2 service). */
public class SdkHandler {
    public String appId;
    public String userId;
    public int sdkType = 1;

    public void setSdkType(int sdkType) {
        this.sdkType = sdkType;
    }
}
