package com.ellaza.android.statistics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/** One key-value event as written to the front end's record log. */
public class KvEventRecord {
    public long time;
    public String deviceId;
    public String sessionId;
    public String eventId;
    public Map<String, String> params;
    public long duration;

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("time", time).put("device_id", deviceId).put("session_id", sessionId)
                    .put("event_id", eventId).put("duration", duration);
            if (params != null) {
                json.put("params", new JSONObject(params));
            }
        } catch (JSONException e) {
            return "{}";
        }
        return json.toString();
    }
}
