package com.meldeza.android.welink.wechat.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SyncCheckResponse {

    private String retcode = "-1";
    private String selector = "0";

    public String getRetcode() {
        return retcode;
    }

    public void setRetcode(String retcode) {
        this.retcode = retcode;
    }

    public String getSelector() {
        return selector;
    }

    public void setSelector(String selector) {
        this.selector = selector;
    }

    private static final Pattern RETCODE = Pattern.compile("retcode\\s*:\\s*\"?(\\d+)");
    private static final Pattern SELECTOR = Pattern.compile("selector\\s*:\\s*\"?(\\d+)");

    /** Reads {@code window.synccheck={retcode:"0",selector:"2"}}; retcode stays -1 on other text. */
    public static SyncCheckResponse parse(String text) {
        SyncCheckResponse response = new SyncCheckResponse();
        if (text == null) {
            return response;
        }
        Matcher m = RETCODE.matcher(text);
        if (m.find()) {
            response.setRetcode(m.group(1));
        }
        m = SELECTOR.matcher(text);
        if (m.find()) {
            response.setSelector(m.group(1));
        }
        return response;
    }

}
