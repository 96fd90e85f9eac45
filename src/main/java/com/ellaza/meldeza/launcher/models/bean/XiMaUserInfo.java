package com.ellaza.meldeza.launcher.models.bean;

/**
 * Audio-book user: id, nickname and avatar address (Gson maps the JSON keys onto the field names).
 */
public class XiMaUserInfo {
    private int id;
    private String nickname;
    private String avatar_url;

    public int getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar_url() {
        return avatar_url;
    }
}
