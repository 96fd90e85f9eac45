package com.meldeza.android.welink.wechat.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The sync request (session, sync key, rr) and its reply: new messages, changed and deleted
 * contacts and the own profile. The message list is also read as the messages, the changed and
 * deleted contact lists as the mod/del contacts, and the profile as the own contact.
 */
public class SyncResponse {
    private BaseRequest baseRequest;
    private long rr;
    private BaseResponse baseResponse = new BaseResponse();
    private SyncKey syncKey = new SyncKey();
    private int addMsgCount;
    private List<SyncMessage> addMsgList = new ArrayList<SyncMessage>();
    private int modContactCount;
    private List<WeChatContact> modContactList = new ArrayList<WeChatContact>();
    private int delContactCount;
    private List<WeChatContact> delContactList = new ArrayList<WeChatContact>();
    private WeChatContact profile;

    public SyncResponse() {
    }

    public SyncResponse(String uin, String sid, String skey, String deviceId) {
        this.baseRequest = new BaseRequest(uin, sid, skey, deviceId);
    }

    public BaseRequest getBaseRequest() {
        return baseRequest;
    }

    public long getRr() {
        return rr;
    }

    public void setRr(long rr) {
        this.rr = rr;
    }

    public BaseResponse getBaseResponse() {
        return baseResponse;
    }

    public void setBaseResponse(BaseResponse baseResponse) {
        this.baseResponse = baseResponse;
    }

    public SyncKey getSyncKey() {
        return syncKey;
    }

    public void setSyncKey(SyncKey syncKey) {
        this.syncKey = syncKey;
    }

    public int getAddMsgCount() {
        return addMsgCount;
    }

    public void setAddMsgCount(int addMsgCount) {
        this.addMsgCount = addMsgCount;
    }

    public List<SyncMessage> getAddMsgList() {
        return addMsgList;
    }

    public void setAddMsgList(List<SyncMessage> addMsgList) {
        this.addMsgList = addMsgList;
    }

    public List<SyncMessage> getMessages() {
        return addMsgList;
    }

    public int getModContactCount() {
        return modContactCount;
    }

    public void setModContactCount(int modContactCount) {
        this.modContactCount = modContactCount;
    }

    public List<WeChatContact> getModContactList() {
        return modContactList;
    }

    public void setModContactList(List<WeChatContact> modContactList) {
        this.modContactList = modContactList;
    }

    public List<WeChatContact> getModContacts() {
        return modContactList;
    }

    public int getDelContactCount() {
        return delContactCount;
    }

    public void setDelContactCount(int delContactCount) {
        this.delContactCount = delContactCount;
    }

    public List<WeChatContact> getDelContactList() {
        return delContactList;
    }

    public void setDelContactList(List<WeChatContact> delContactList) {
        this.delContactList = delContactList;
    }

    public List<WeChatContact> getDelContacts() {
        return delContactList;
    }

    public WeChatContact getProfile() {
        return profile;
    }

    public void setProfile(WeChatContact profile) {
        this.profile = profile;
    }

    public WeChatContact getOwnContact() {
        return profile;
    }
}
