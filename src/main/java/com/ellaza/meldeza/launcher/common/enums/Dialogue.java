package com.ellaza.meldeza.launcher.common.enums;

/** One line of the voice dialogue: who said it (request, response, encyclopedia answer), its text and extra JSON. */
public class Dialogue {

    public enum Type {
        REQUEST, RESPONSE, BAIKE
    }

    public Type type;
    public String message;
    public String expand;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getExpand() {
        return expand;
    }

    public void setExpand(String expand) {
        this.expand = expand;
    }
}
