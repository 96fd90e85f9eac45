package com.meldeza.android.welink.wechat.model;

import java.util.ArrayList;

public class ContactListResponse {

    private BaseResponse baseResponse = new BaseResponse();
    private int count;
    private ArrayList<WeChatContact> contactList = new ArrayList<WeChatContact>();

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

    @Override
    public String toString() {
        return "ContactListResponse{count=" + count + ", contactList=" + contactList + "}";
    }

}
