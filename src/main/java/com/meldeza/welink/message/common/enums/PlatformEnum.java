package com.meldeza.welink.message.common.enums;

/** Where a message comes from; the type value is kept in the database. */
public enum PlatformEnum {
    wechat(1), weather(2);

    public int type;

    PlatformEnum(int type) {
        this.type = type;
    }
}
