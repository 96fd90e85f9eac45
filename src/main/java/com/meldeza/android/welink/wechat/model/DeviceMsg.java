package com.meldeza.android.welink.wechat.model;

public class DeviceMsg {

    private String msg_id;
    private String msg_type;
    private String device_id;
    private String device_type;
    private String user;
    private DeviceLocInfo info;

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public String getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(String msg_type) {
        this.msg_type = msg_type;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public DeviceLocInfo getInfo() {
        return info;
    }

    public void setInfo(DeviceLocInfo info) {
        this.info = info;
    }

    @Override
    public String toString() {
        return "DeviceMsg{msg_id=" + msg_id + ", msg_type=" + msg_type + ", device_id=" + device_id + ", user=" + user + "}";
    }

}
