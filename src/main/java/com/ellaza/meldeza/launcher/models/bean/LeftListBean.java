package com.ellaza.meldeza.launcher.models.bean;

/** One entry of the left menu of the settings and help pages. */
public class LeftListBean {
    private int type;
    private String name;

    public LeftListBean(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() { return type; }
    public String getName() { return name; }
}
