package com.meldeza.android.welink.wechat.model;

import java.util.HashMap;

/**
 * Group-location server reply to login/update/group info; members keyed by guin.
 */
public class GroupInfoResponse {

    private int status;
    private String groupId;
    private String userId;
    private String nickName;
    private HashMap<String, MemberBean> members = new HashMap<String, MemberBean>();

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public HashMap<String, MemberBean> getMembers() {
        return members;
    }

    public void setMembers(HashMap<String, MemberBean> members) {
        this.members = members;
    }

    public HashMap<String, MemberBean> getMemberMap() {
        return members;
    }

}
