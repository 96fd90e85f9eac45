package com.meldeza.android.welink.wechat.model;

import java.io.Serializable;

/**
 * A group member: its chat-service names and head URL, and the ids the group-location server gives
 * it (userid, guin, bind id, status and whether its image was uploaded).
 */
public class MemberBean implements Serializable {
    private String userName;
    private String nickName;
    private String displayName;
    private String headUrl;
    private String chatroomId;
    private String userid;
    private String guin;
    private int status = -1;
    private int imgStatus;
    private String bindid;
    private String imgPath;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getChatroomId() {
        return chatroomId;
    }

    public void setChatroomId(String chatroomId) {
        this.chatroomId = chatroomId;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getGuin() {
        return guin;
    }

    public void setGuin(String guin) {
        this.guin = guin;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getImgStatus() {
        return imgStatus;
    }

    public void setImgStatus(int imgStatus) {
        this.imgStatus = imgStatus;
    }

    /** True once the group-location server holds this member's image. */
    public boolean hasUploadImg() {
        return imgStatus != 0;
    }

    public String getBindid() {
        return bindid;
    }

    public void setBindid(String bindid) {
        this.bindid = bindid;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    @Override
    public String toString() {
        return "MemberBean{userName=" + userName + ", nickName=" + nickName + ", displayName=" + displayName
                + ", userid=" + userid + ", guin=" + guin + ", status=" + status + ", imgStatus=" + imgStatus + "}";
    }
}
