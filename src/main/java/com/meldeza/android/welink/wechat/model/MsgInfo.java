package com.meldeza.android.welink.wechat.model;

import android.graphics.Point;

/**
 * A message handed to the app: type 1 text, 2 voice, 3 location, 2017 stream audio; point x is longitude and y latitude, both times 1e6.
 */
public class MsgInfo {

    private String msgId;
    private int msgType;
    private String fromUserName;
    private String toUserName;
    private String sayUserName;
    private String content = "";
    private String url = "";
    private Point point;
    private String poiname;
    private String address;
    private byte[] byteData;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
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

    public String getSayUserName() {
        return sayUserName;
    }

    public void setSayUserName(String sayUserName) {
        this.sayUserName = sayUserName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Point getPoint() {
        return point;
    }

    public void setPoint(Point point) {
        this.point = point;
    }

    public String getPoiname() {
        return poiname;
    }

    public void setPoiname(String poiname) {
        this.poiname = poiname;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public byte[] getByteData() {
        return byteData;
    }

    public void setByteData(byte[] byteData) {
        this.byteData = byteData;
    }

    @Override
    public String toString() {
        return "MsgInfo{msgId=" + msgId + ", msgType=" + msgType + ", from=" + fromUserName + ", to=" + toUserName
                + ", say=" + sayUserName + ", content=" + content + ", url=" + url + ", point=" + point
                + ", poiname=" + poiname + ", address=" + address + "}";
    }

}
