package com.velvalia.hcicloudsdk.common;

/** Stand-in for the cloud speech SDK's session handle (outside SDK): the started session's configuration. */
public class Session {
    String config;

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }
}
