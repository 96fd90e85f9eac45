package com.meldeza.android.welink.wechat.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A contact or group as the chat service describes it. The nick name is also the display name,
 * the head image URL the head URL, the member list the members and the encrypted chat room id the
 * chat room id: each pair names one field.
 */
public class WeChatContact {
    private String userName;
    private String nickName;
    private String headImgUrl;
    private String remarkName;
    private int contactFlag;
    private int statues;
    private int verifyFlag = -1;
    private String encryChatRoomId;
    private long uin;
    private List<MemberBean> memberList = new ArrayList<MemberBean>();
    private HashMap<String, MemberBean> memberMap = new HashMap<String, MemberBean>();
    private int memberCount;
    private int index;
    private boolean updated;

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
        return nickName;
    }

    public void setDisplayName(String displayName) {
        this.nickName = displayName;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public String getHeadUrl() {
        return headImgUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headImgUrl = headUrl;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public int getContactFlag() {
        return contactFlag;
    }

    public void setContactFlag(int contactFlag) {
        this.contactFlag = contactFlag;
    }

    public int getStatues() {
        return statues;
    }

    public void setStatues(int statues) {
        this.statues = statues;
    }

    public int getVerifyFlag() {
        return verifyFlag;
    }

    public void setVerifyFlag(int verifyFlag) {
        this.verifyFlag = verifyFlag;
    }

    /** The flag the contact filter reads: the verify flag (-1 when the service sent none). */
    public int getFlag() {
        return verifyFlag;
    }

    public String getEncryChatRoomId() {
        return encryChatRoomId;
    }

    public void setEncryChatRoomId(String encryChatRoomId) {
        this.encryChatRoomId = encryChatRoomId;
    }

    public String getChatroomId() {
        return encryChatRoomId;
    }

    public void setChatroomId(String chatroomId) {
        this.encryChatRoomId = chatroomId;
    }

    public long getUin() {
        return uin;
    }

    public void setUin(long uin) {
        this.uin = uin;
    }

    public List<MemberBean> getMemberList() {
        return memberList;
    }

    public void setMemberList(List<MemberBean> memberList) {
        this.memberList = memberList;
    }

    public List<MemberBean> getMembers() {
        return memberList;
    }

    public HashMap<String, MemberBean> getMemberMap() {
        return memberMap;
    }

    public void setMemberMap(HashMap<String, MemberBean> memberMap) {
        this.memberMap = memberMap;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    @Override
    public String toString() {
        return "WeChatContact{userName=" + userName + ", nickName=" + nickName + ", headImgUrl=" + headImgUrl
                + ", verifyFlag=" + verifyFlag + ", chatroomId=" + encryChatRoomId + ", members=" + memberCount + "}";
    }
}
