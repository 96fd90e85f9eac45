package com.meldeza.android.welink.wechat.model;

/**
 * Session part of every request body: {"Uin","Sid","Skey","DeviceID"}.
 */
public class BaseRequest {

    private String uin;
    private String sid;
    private String skey;
    private String deviceId;

    public String getUin() {
        return uin;
    }

    public void setUin(String uin) {
        this.uin = uin;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSkey() {
        return skey;
    }

    public void setSkey(String skey) {
        this.skey = skey;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public BaseRequest() {
    }

    public BaseRequest(String uin, String sid, String skey, String deviceId) {
        this.uin = uin;
        this.sid = sid;
        this.skey = skey;
        this.deviceId = deviceId;
    }

}
