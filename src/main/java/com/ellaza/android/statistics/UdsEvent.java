package com.ellaza.android.statistics;

import java.io.Serializable;
import java.util.List;

/**
 * An event handed to the statistics SDK: page (P+four digits) or event (E+four digits) with its items.
 */
public class UdsEvent implements Serializable {
    public String appId;
    public String userId;
    public String appKey;
    public String eventId;
    public int touchType;
    public UdsEventType type;
    public String protocolVersion;
    public String dataType;
    public List<EventItem> items;

    @Override
    public String toString() {
        return "UdsEvent{appId=" + appId + ", userId=" + userId + ", appKey=" + appKey + ", eventId=" + eventId + ", touchType=" + touchType + ", type=" + type + ", protocolVersion=" + protocolVersion + ", dataType=" + dataType + ", items=" + items + "}";
    }
}
