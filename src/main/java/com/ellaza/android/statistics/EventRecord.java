package com.ellaza.android.statistics;

import org.json.JSONException;
import org.json.JSONObject;

/** One event as written to the front end's record log. */
public class EventRecord {
    public long time;
    public String deviceId;
    public String sessionId;
    public String eventId;
    public String eventLabel;
    public int count;
    public long duration;

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("time", time).put("device_id", deviceId).put("session_id", sessionId)
                    .put("event_id", eventId).put("label", eventLabel).put("count", count).put("duration", duration);
        } catch (JSONException e) {
            return "{}";
        }
        return json.toString();
    }
}
