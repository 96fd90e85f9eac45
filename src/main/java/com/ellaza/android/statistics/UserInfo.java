package com.ellaza.android.statistics;

/**
 * The account record of a start.
 */
public class UserInfo {
    public long id;
    public String guid;
    public String appId;
    public String userId;
    public String userName;
    public String accType;
    public String access;
    public String provinceCode;
    public String cityCode;
    public String areaCode;

    @Override
    public String toString() {
        return "UserInfo{id=" + id + ", guid=" + guid + ", appId=" + appId + ", userId=" + userId + ", userName=" + userName + ", accType=" + accType + ", access=" + access + ", provinceCode=" + provinceCode + ", cityCode=" + cityCode + ", areaCode=" + areaCode + "}";
    }
}
