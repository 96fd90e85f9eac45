package com.meldeza.android.welink.wechat.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A contact or group as the app shows it: names, head image, position in the list, whether it is
 * muted, and for a group its members (by user name and by group-server userid).
 */
public class ContactInfo implements Serializable {
    private String userName;
    private String nickName;
    private String remarkName;
    private String headImgUrl;
    private int sortNum;
    private boolean muted;
    private List<MemberBean> memberList = new ArrayList<MemberBean>();
    private HashMap<String, MemberBean> memberMaps = new HashMap<String, MemberBean>();
    private HashMap<String, MemberBean> useridMemberMaps = new HashMap<String, MemberBean>();
    private int memberCount;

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

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public int getSortNum() {
        return sortNum;
    }

    public void setSortNum(int sortNum) {
        this.sortNum = sortNum;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public List<MemberBean> getMemberList() {
        return memberList;
    }

    public void setMemberList(List<MemberBean> memberList) {
        this.memberList = memberList;
    }

    public HashMap<String, MemberBean> getMemberMaps() {
        return memberMaps;
    }

    public void setMemberMaps(HashMap<String, MemberBean> memberMaps) {
        this.memberMaps = memberMaps;
    }

    public HashMap<String, MemberBean> getUseridMemberMaps() {
        return useridMemberMaps;
    }

    public void setUseridMemberMaps(HashMap<String, MemberBean> useridMemberMaps) {
        this.useridMemberMaps = useridMemberMaps;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    @Override
    public String toString() {
        return "ContactInfo{userName=" + userName + ", nickName=" + nickName + ", remarkName=" + remarkName
                + ", headImgUrl=" + headImgUrl + ", sortNum=" + sortNum + ", muted=" + muted
                + ", memberCount=" + memberCount + "}";
    }
}
