package com.meldeza.android.welink.wechat.model;

import java.util.ArrayList;
import java.util.List;

public class SyncKey {

    private int count;
    private List<SyncKeyItem> list = new ArrayList<SyncKeyItem>();

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<SyncKeyItem> getList() {
        return list;
    }

    public void setList(List<SyncKeyItem> list) {
        this.list = list;
    }

}
