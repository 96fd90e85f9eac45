package com.meldeza.android.welink.control;

import android.content.Context;

import org.json.JSONObject;

/**
 * The JSON texts the phone sends of its own accord, in the envelope the app uses for every
 * command to the car: the reply to a car's heartbeat request and the activation result.
 */
public class HeartbeatMessage {

    /** The reply to {"command":{"method":"reqHeartbeat","extData":{"heartbeatType":1}}}. */
    public static String createHeartbeat() {
        JSONObject extData = new JSONObject();
        try {
            extData.put("heartbeatType", 1);
            extData.put("time", System.currentTimeMillis());
        } catch (Exception e) {
            // put with a plain key and value does not fail
        }
        return envelope("resHeartbeat", extData);
    }

    /** The licence result that the car waits for before it shows the phone's screen. */
    public static String createActivationMessage(Context context, int state, int errCode, boolean notify,
                                                 String message, int extra, int phoneWidth, int phoneHeight) {
        JSONObject extData = new JSONObject();
        try {
            extData.put("state", state);
            extData.put("errCode", errCode);
            extData.put("notify", notify);
            extData.put("message", message == null ? "" : message);
            extData.put("extra", extra);
            extData.put("phoneWidth", phoneWidth);
            extData.put("phoneHeight", phoneHeight);
            extData.put("packageName", context == null ? "" : context.getPackageName());
        } catch (Exception e) {
            // put with a plain key and value does not fail
        }
        return envelope("onActivation", extData);
    }

    /** {"moduleName":"WeLink","version":0,"platform":"android","command":{"method":..,"extData":..}} */
    public static String envelope(String method, JSONObject extData) {
        JSONObject json = new JSONObject();
        try {
            json.put("moduleName", "WeLink");
            json.put("version", 0);
            json.put("platform", "android");
            JSONObject command = new JSONObject();
            command.put("method", method);
            command.put("extData", extData);
            json.put("command", command);
        } catch (Exception e) {
            // put with a plain key and value does not fail
        }
        return json.toString();
    }
}
