package com.ellaza.meldeza.launcher.models.bean;

/**
 * Audio-book token refresh answer (Gson maps the JSON keys onto the field names).
 */
public class XiMaRefreshToken {
    private String access_token;
    private String refresh_token;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }
}
