package com.ellaza.android.statistics;

/**
 * An event waiting in the collector queue, with the time base and thread it was added on.
 */
public class EventWrapper {
    public UdsEvent event;
    public String contextInfo;
    public long threadId;

    @Override
    public String toString() {
        return "EventWrapper{event=" + event + ", contextInfo=" + contextInfo + ", threadId=" + threadId + "}";
    }
}
