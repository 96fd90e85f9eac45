package com.ellaza.meldeza.launcher.news.models.bean;

import java.util.ArrayList;
import java.util.List;

/** An article: text with [IMG_n] markers and its pictures in order. */
public class ContentBean {
    private String title;
    private String pubDate;
    private String source;
    private String newsType;
    private String author;
    private String content;
    private String vidUrl;
    private int picCount;
    private final List<PictureUrlBean> urlList = new ArrayList<>();

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public void setPubDate(String pubDate) { this.pubDate = pubDate; }
    public void setSource(String source) { this.source = source; }
    public void setNewsType(String newsType) { this.newsType = newsType; }
    public void setAuthor(String author) { this.author = author; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public void setVidUrl(String vidUrl) { this.vidUrl = vidUrl; }
    public void setPicCount(int picCount) { this.picCount = picCount; }

    public void addUrlList(String title, String url) {
        urlList.add(new PictureUrlBean(title, url));
    }

    public List<PictureUrlBean> getUrlList() { return urlList; }
}
