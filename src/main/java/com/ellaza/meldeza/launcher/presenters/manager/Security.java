package com.ellaza.meldeza.launcher.presenters.manager;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs requests to the signed weather host and checks its replies: the signature is the
 * HMAC-SHA256 (hex) of the body followed by the time, under the app's key. A reply carries
 * "time" and "sign" beside its "data".
 */
public class Security {
    private static final String KEY = "YOUR_SIGN_KEY";
    private static Security instance;

    public static synchronized Security getInstance() {
        if (instance == null) {
            instance = new Security();
        }
        return instance;
    }

    public String signStr(String body, String time) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] sig = mac.doFinal((body + time).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : sig) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            return "";
        }
    }

    /** True when the reply's sign matches its data and time. */
    public boolean checkSign(String response) {
        try {
            JSONObject o = new JSONObject(response);
            String data = o.has("data") ? o.get("data").toString() : "";
            return o.optString("sign").equals(signStr(data, o.optString("time")));
        } catch (JSONException | NullPointerException e) {
            return false;
        }
    }
}
