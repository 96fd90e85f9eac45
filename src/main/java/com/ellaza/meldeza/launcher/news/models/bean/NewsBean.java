package com.ellaza.meldeza.launcher.news.models.bean;

/** One headline of a channel's list. */
public class NewsBean {
    private String newsId;
    private String title;
    private String abstracts;
    private String smallpicurl;
    private String pubDate;
    private String source;
    private String newsType;
    private String author;
    private String content;

    public String getNewsId() { return newsId; }
    public void setNewsId(String newsId) { this.newsId = newsId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getAbstracts() { return abstracts; }
    public void setAbstracts(String abstracts) { this.abstracts = abstracts; }
    public String getSmallpicurl() { return smallpicurl; }
    public void setSmallpicurl(String smallpicurl) { this.smallpicurl = smallpicurl; }
    public String getPubDate() { return pubDate; }
    public void setPubDate(String pubDate) { this.pubDate = pubDate; }
    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
    public String getNewsType() { return newsType; }
    public void setNewsType(String newsType) { this.newsType = newsType; }
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
}
