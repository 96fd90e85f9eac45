package com.ellaza.meldeza.launcher.models.bean;

/** A voice scene's order mapped to the command index sent on, with its description. */
public class SwitchBean {
    private final int newIndex;
    private final String desc;

    public SwitchBean(int newIndex, String desc) {
        this.newIndex = newIndex;
        this.desc = desc;
    }

    public int getNewIndex() { return newIndex; }
    public String getDesc() { return desc; }
}
