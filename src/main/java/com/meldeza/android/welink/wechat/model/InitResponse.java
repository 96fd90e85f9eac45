package com.meldeza.android.welink.wechat.model;

import java.util.ArrayList;

public class InitResponse {

    private BaseResponse baseResponse = new BaseResponse();
    private int count;
    private ArrayList<WeChatContact> contactList = new ArrayList<WeChatContact>();
    private SyncKey syncKey = new SyncKey();
    private WeChatContact user;
    private String skey;
    private String chatSet;

    public BaseResponse getBaseResponse() {
        return baseResponse;
    }

    public void setBaseResponse(BaseResponse baseResponse) {
        this.baseResponse = baseResponse;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<WeChatContact> getContactList() {
        return contactList;
    }

    public void setContactList(ArrayList<WeChatContact> contactList) {
        this.contactList = contactList;
    }

    public SyncKey getSyncKey() {
        return syncKey;
    }

    public void setSyncKey(SyncKey syncKey) {
        this.syncKey = syncKey;
    }

    public WeChatContact getUser() {
        return user;
    }

    public void setUser(WeChatContact user) {
        this.user = user;
    }

    public String getSkey() {
        return skey;
    }

    public void setSkey(String skey) {
        this.skey = skey;
    }

    public String getChatSet() {
        return chatSet;
    }

    public void setChatSet(String chatSet) {
        this.chatSet = chatSet;
    }

    public void setSKey(String skey) {
        this.skey = skey;
    }

    /** The comma separated conversation names of the init reply ("ChatSet"). */
    public String getChatRoomNames() {
        return chatSet;
    }

    @Override
    public String toString() {
        return "InitResponse{count=" + count + ", user=" + user + ", chatSet=" + chatSet + "}";
    }

}
