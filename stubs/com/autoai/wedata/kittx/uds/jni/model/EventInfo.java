/* Stand-in for the statistics SDK's native event record (com.autoai.wedata.kittx.uds.jni.model.EventInfo). */
package com.autoai.wedata.kittx.uds.jni.model;

import java.util.List;

public class EventInfo {
    public String app_id;
    public String user_id;
    public String session_id;
    public EventType eventType;
    public String eventId;
    public int touchType;
    public List<EventDetailInfo> udsEvtList;
}
