package com.meldeza.android.welink.wechat.model;

import java.util.HashMap;

public class GroupBindingResponse {

    private int status;
    private String groupId;
    private HashMap<String, String> bindIds = new HashMap<String, String>();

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

    public HashMap<String, String> getBindIds() {
        return bindIds;
    }

    public void setBindIds(HashMap<String, String> bindIds) {
        this.bindIds = bindIds;
    }

    public HashMap<String, String> getBindMap() {
        return bindIds;
    }

}
