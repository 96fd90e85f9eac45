package com.ellaza.android.statistics;

import java.io.Serializable;

/**
 * One name/value item of an event.
 */
public class EventItem implements Serializable {
    public String name;
    public String value;

    public EventItem() {
    }

    public EventItem(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return "EventItem{name=" + name + ", value=" + value + "}";
    }
}
