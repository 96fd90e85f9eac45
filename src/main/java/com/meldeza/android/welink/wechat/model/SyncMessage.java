package com.meldeza.android.welink.wechat.model;

/**
 * One message of a sync reply ("AddMsgList"). The app message type is also read as the app id,
 * the sub message type as the sub type, the status notify code as the status, the status notify
 * user names as the notify user names and the original content as the location XML.
 */
public class SyncMessage {
    private int appMsgType;
    private String content = "";
    private long createTime;
    private String fromUserName = "";
    private String fromGroupUserName;
    private String msgId = "";
    private int msgType;
    private int subMsgType;
    private int statusNotifyCode;
    private String statusNotifyUserName;
    private String toUserName = "";
    private String url = "";
    private String oriContent;
    private String voiceUrl;

    public int getAppMsgType() {
        return appMsgType;
    }

    public void setAppMsgType(int appMsgType) {
        this.appMsgType = appMsgType;
    }

    public int getAppId() {
        return appMsgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getFromGroupUserName() {
        return fromGroupUserName;
    }

    public void setFromGroupUserName(String fromGroupUserName) {
        this.fromGroupUserName = fromGroupUserName;
    }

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

    public int getSubMsgType() {
        return subMsgType;
    }

    public void setSubMsgType(int subMsgType) {
        this.subMsgType = subMsgType;
    }

    public int getSubType() {
        return subMsgType;
    }

    public int getStatusNotifyCode() {
        return statusNotifyCode;
    }

    public void setStatusNotifyCode(int statusNotifyCode) {
        this.statusNotifyCode = statusNotifyCode;
    }

    public int getStatus() {
        return statusNotifyCode;
    }

    public String getStatusNotifyUserName() {
        return statusNotifyUserName;
    }

    public void setStatusNotifyUserName(String statusNotifyUserName) {
        this.statusNotifyUserName = statusNotifyUserName;
    }

    public String getNotifyUserNames() {
        return statusNotifyUserName;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getOriContent() {
        return oriContent;
    }

    public void setOriContent(String oriContent) {
        this.oriContent = oriContent;
    }

    public String getLocationXml() {
        return oriContent;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    @Override
    public String toString() {
        return "SyncMessage{msgId=" + msgId + ", msgType=" + msgType + ", subMsgType=" + subMsgType
                + ", from=" + fromUserName + ", to=" + toUserName + ", content=" + content + "}";
    }
}
