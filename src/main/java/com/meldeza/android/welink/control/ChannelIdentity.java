package com.meldeza.android.welink.control;

import android.os.Build;

import org.json.JSONObject;

/** The phone's self-description that MessageChannel.sendIdentifier sends to the car. */
public class ChannelIdentity {

    public static String getIdentifier() {
        JSONObject extData = new JSONObject();
        try {
            extData.put("model", String.valueOf(Build.MODEL));
            extData.put("sdk", Build.VERSION.SDK_INT);
        } catch (Exception e) {
            // put with a plain key and value does not fail
        }
        return HeartbeatMessage.envelope("onMobileIdentifier", extData);
    }
}
