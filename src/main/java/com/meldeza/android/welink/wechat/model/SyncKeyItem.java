package com.meldeza.android.welink.wechat.model;

public class SyncKeyItem {

    private int key;
    private long val;

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public long getVal() {
        return val;
    }

    public void setVal(long val) {
        this.val = val;
    }

}
