/*
 * Stand-in for the statistics SDK's start parameters (com.autoai.wedata.kittx.uds.model.UDSInitInfo):
 * a plain bean of the app, account and device fields the SDK checks and stores.
 */
package com.autoai.wedata.kittx.uds.model;

import java.io.Serializable;

public class UDSInitInfo implements Serializable {
    /** 1 = app mode, 2 = service mode. */
    private int sdkType = 1;
    private String accType;
    private String access;
    private String appId;
    private String appKey;
    private String appStartTs;
    private String appStopTs;
    private String app_package;
    private String app_type;
    private String app_ver;
    private String areaCode;
    private String brand;
    private String cPU;
    private String carrier;
    private String cheName;
    private String cheType;
    private String cityCode;
    private String contact_type;
    private String country;
    private String deviceID;
    private String deviceModel;
    private String deviceStartTs;
    private String deviceStopTs;
    private String deviceType;
    private String deviceVer;
    private String factory;
    private String first_day;
    private String first_use;
    private String imei;
    private String imsi;
    private String is_first;
    private String is_update;
    private String keep_alive;
    private String language;
    private String link_start_ts;
    private String link_stop_ts;
    private String memCSize;
    private String memTSize;
    private String net_type;
    private String os_type;
    private String os_ver;
    private String provinceCode;
    private String screen_H;
    private String screen_W;
    private String screen_orient;
    private String screen_ratio;
    private String screen_size;
    private String storeCSize;
    private String storeTSize;
    private String userId;
    private String userName;
    private String vIN;
    private String ver_code;

    public int getSdkType() {
        return sdkType;
    }

    public void setSdkType(int sdkType) {
        this.sdkType = sdkType;
    }

    public String getAccType() {
        return accType;
    }

    public void setAccType(String accType) {
        this.accType = accType;
    }

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppStartTs() {
        return appStartTs;
    }

    public void setAppStartTs(String appStartTs) {
        this.appStartTs = appStartTs;
    }

    public String getAppStopTs() {
        return appStopTs;
    }

    public void setAppStopTs(String appStopTs) {
        this.appStopTs = appStopTs;
    }

    public String getApp_package() {
        return app_package;
    }

    public void setApp_package(String app_package) {
        this.app_package = app_package;
    }

    public String getApp_type() {
        return app_type;
    }

    public void setApp_type(String app_type) {
        this.app_type = app_type;
    }

    public String getApp_ver() {
        return app_ver;
    }

    public void setApp_ver(String app_ver) {
        this.app_ver = app_ver;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getCPU() {
        return cPU;
    }

    public void setCPU(String cPU) {
        this.cPU = cPU;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getCheName() {
        return cheName;
    }

    public void setCheName(String cheName) {
        this.cheName = cheName;
    }

    public String getCheType() {
        return cheType;
    }

    public void setCheType(String cheType) {
        this.cheType = cheType;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getContact_type() {
        return contact_type;
    }

    public void setContact_type(String contact_type) {
        this.contact_type = contact_type;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceStartTs() {
        return deviceStartTs;
    }

    public void setDeviceStartTs(String deviceStartTs) {
        this.deviceStartTs = deviceStartTs;
    }

    public String getDeviceStopTs() {
        return deviceStopTs;
    }

    public void setDeviceStopTs(String deviceStopTs) {
        this.deviceStopTs = deviceStopTs;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceVer() {
        return deviceVer;
    }

    public void setDeviceVer(String deviceVer) {
        this.deviceVer = deviceVer;
    }

    public String getFactory() {
        return factory;
    }

    public void setFactory(String factory) {
        this.factory = factory;
    }

    public String getFirst_day() {
        return first_day;
    }

    public void setFirst_day(String first_day) {
        this.first_day = first_day;
    }

    public String getFirst_use() {
        return first_use;
    }

    public void setFirst_use(String first_use) {
        this.first_use = first_use;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getIs_first() {
        return is_first;
    }

    public void setIs_first(String is_first) {
        this.is_first = is_first;
    }

    public String getIs_update() {
        return is_update;
    }

    public void setIs_update(String is_update) {
        this.is_update = is_update;
    }

    public String getKeep_alive() {
        return keep_alive;
    }

    public void setKeep_alive(String keep_alive) {
        this.keep_alive = keep_alive;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLink_start_ts() {
        return link_start_ts;
    }

    public void setLink_start_ts(String link_start_ts) {
        this.link_start_ts = link_start_ts;
    }

    public String getLink_stop_ts() {
        return link_stop_ts;
    }

    public void setLink_stop_ts(String link_stop_ts) {
        this.link_stop_ts = link_stop_ts;
    }

    public String getMemCSize() {
        return memCSize;
    }

    public void setMemCSize(String memCSize) {
        this.memCSize = memCSize;
    }

    public String getMemTSize() {
        return memTSize;
    }

    public void setMemTSize(String memTSize) {
        this.memTSize = memTSize;
    }

    public String getNet_type() {
        return net_type;
    }

    public void setNet_type(String net_type) {
        this.net_type = net_type;
    }

    public String getOs_type() {
        return os_type;
    }

    public void setOs_type(String os_type) {
        this.os_type = os_type;
    }

    public String getOs_ver() {
        return os_ver;
    }

    public void setOs_ver(String os_ver) {
        this.os_ver = os_ver;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getScreen_H() {
        return screen_H;
    }

    public void setScreen_H(String screen_H) {
        this.screen_H = screen_H;
    }

    public String getScreen_W() {
        return screen_W;
    }

    public void setScreen_W(String screen_W) {
        this.screen_W = screen_W;
    }

    public String getScreen_orient() {
        return screen_orient;
    }

    public void setScreen_orient(String screen_orient) {
        this.screen_orient = screen_orient;
    }

    public String getScreen_ratio() {
        return screen_ratio;
    }

    public void setScreen_ratio(String screen_ratio) {
        this.screen_ratio = screen_ratio;
    }

    public String getScreen_size() {
        return screen_size;
    }

    public void setScreen_size(String screen_size) {
        this.screen_size = screen_size;
    }

    public String getStoreCSize() {
        return storeCSize;
    }

    public void setStoreCSize(String storeCSize) {
        this.storeCSize = storeCSize;
    }

    public String getStoreTSize() {
        return storeTSize;
    }

    public void setStoreTSize(String storeTSize) {
        this.storeTSize = storeTSize;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getVIN() {
        return vIN;
    }

    public void setVIN(String vIN) {
        this.vIN = vIN;
    }

    public String getVer_code() {
        return ver_code;
    }

    public void setVer_code(String ver_code) {
        this.ver_code = ver_code;
    }

    @Override
    public String toString() {
        return "UDSInitInfo{appId=" + appId + ", cheName=" + cheName + ", userId=" + userId + ", deviceID=" + deviceID + "}";
    }
}
