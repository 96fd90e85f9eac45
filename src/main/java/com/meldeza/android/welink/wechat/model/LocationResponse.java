package com.meldeza.android.welink.wechat.model;

import java.util.ArrayList;

public class LocationResponse {

    private int status;
    private int gs;
    private ArrayList<LocInfo> locations = new ArrayList<LocInfo>();

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getGs() {
        return gs;
    }

    public void setGs(int gs) {
        this.gs = gs;
    }

    public ArrayList<LocInfo> getLocations() {
        return locations;
    }

    public void setLocations(ArrayList<LocInfo> locations) {
        this.locations = locations;
    }

}
