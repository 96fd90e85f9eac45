package com.ellaza.android.statistics;

/**
 * One entry of the link-id table (UdsSource.txt): the app's page or event name (value) and the id it is reported under.
 */
public class LinkIdInfo {
    public String id;
    public String value;
    public String evtCode;
    public String itemName;
    public String itemValue;

    @Override
    public String toString() {
        return "LinkIdInfo{id=" + id + ", value=" + value + ", evtCode=" + evtCode + ", itemName=" + itemName + ", itemValue=" + itemValue + "}";
    }
}
