package com.meldeza.welink.message.common.enums;

/** Kind of a message as stored and shown: the type value is kept in the database. */
public enum MsgEnum {
    empty(0), text(1), audio(2), location(3), tips(4);

    public int type;

    MsgEnum(int type) {
        this.type = type;
    }

    /** The kind of a stored type value; an unknown value is read as text. */
    public static MsgEnum getType(int type) {
        for (MsgEnum value : values()) {
            if (value.type == type) {
                return value;
            }
        }
        return text;
    }
}
