package com.ellaza.meldeza.launcher.news.models.bean;

/** A picture of an article. */
public class PictureUrlBean {
    private final String title;
    private final String url;

    public PictureUrlBean(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() { return title; }
    public String getURL() { return url; }
}
