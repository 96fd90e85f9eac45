package com.ellaza.meldeza.launcher.models.bean;

/**
 * Audio-book request error answer; a positive error_no marks an error (Gson maps the JSON keys onto the field names).
 */
public class XiMaErrorResult {
    private int error_no;

    public int getError_no() {
        return error_no;
    }

}
