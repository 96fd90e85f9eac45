package com.ellaza.meldeza.launcher.views.view.topic;

import java.util.List;

/** Hot-topic configuration (Gson): {"data":{"config":[{mark,status,title,iconType,icon}]}}. */
public class HotTopicBean {
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean {
        private List<ConfigBean> config;

        public List<ConfigBean> getConfig() { return config; }

        public static class ConfigBean {
            private String mark;
            private String status;
            private String title;
            private String iconType;
            private String icon;

            public String getMark() { return mark; }
            /** "1" = on. */
            public String getStatus() { return status; }
            public String getTitle() { return title; }
            /** "PNG" or "GIF". */
            public String getIconType() { return iconType; }
            public String getIcon() { return icon; }
        }
    }
}
