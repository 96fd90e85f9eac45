package com.ellaza.meldeza.launcher.models.bean;

import java.util.List;

/** Chat-friend search reply (Gson): {"data":[{"userName":...}]}. */
public class WechatSearchBean {
    private List<WeChatDate> data;

    public List<WeChatDate> getData() { return data; }

    public static class WeChatDate {
        private String userName;

        public String getUserName() { return userName; }
    }
}
