package com.ellaza.meldeza.launcher.models.bean;

/**
 * Audio-book API error answer; a detail text marks an error (Gson maps the JSON keys onto the field names).
 */
public class XiMaApiResult {
    private String detail;

    public String getDetail() {
        return detail;
    }
}
