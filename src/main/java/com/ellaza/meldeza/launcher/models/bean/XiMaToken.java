package com.ellaza.meldeza.launcher.models.bean;

/**
 * Audio-book sign-in answer: tokens, user id and lifetime in seconds (Gson maps the JSON keys onto the field names).
 */
public class XiMaToken {
    private String access_token;
    private String refresh_token;
    private int uid;
    private int expires_in;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public int getUid() {
        return uid;
    }

    public int getExpires_in() {
        return expires_in;
    }
}
