package com.meldeza.android.welink.wechat.model;

public class StatusNotifyRequest {

    private BaseRequest baseRequest;
    private int code = 3;
    private String fromUserName;
    private String toUserName;
    private String clientMsgId;

    public BaseRequest getBaseRequest() {
        return baseRequest;
    }

    public void setBaseRequest(BaseRequest baseRequest) {
        this.baseRequest = baseRequest;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public String getClientMsgId() {
        return clientMsgId;
    }

    public void setClientMsgId(String clientMsgId) {
        this.clientMsgId = clientMsgId;
    }

    public StatusNotifyRequest(String uin, String sid, String skey, String deviceId) {
        this.baseRequest = new BaseRequest(uin, sid, skey, deviceId);
    }

}
