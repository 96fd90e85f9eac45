package com.ellaza.android.model;

import java.util.ArrayList;

/**
 * What one page hands to the next: an action, a flag, a type, a position, a key, a tag and a list
 * of objects. A FilterObj with action -1000 and a position is routed by the activity to the page
 * of that position.
 */
public class FilterObj {

    private int action;
    private int flag;
    private int type;
    private int position;
    private Object tag;
    private String key;
    private ArrayList<Object> objs;

    public FilterObj() {
    }

    /** The number is read as the flag by some pages and as the tag by others, so it is both. */
    public FilterObj(int flag) {
        this.flag = flag;
        this.tag = flag;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public ArrayList<Object> getObjs() {
        return objs;
    }

    public void setObjs(ArrayList<Object> objs) {
        this.objs = objs;
    }
}
