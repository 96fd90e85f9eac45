package com.ellaza.meldeza.launcher.models.bean;

/**
 * A voice command's result handed to the pages: the command index and its text, description,
 * the song, singer and keywords of a music search, and the nearby-search type.
 */
public class DriveResult {
    private int index;
    private String name;
    private String desc;
    private String song;
    private String singer;
    private String keywords;
    private String nearby;

    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getSong() { return song; }
    public void setSong(String song) { this.song = song; }
    public String getSinger() { return singer; }
    public void setSinger(String singer) { this.singer = singer; }
    public String getKeywords() { return keywords; }
    public void setKeywords(String keywords) { this.keywords = keywords; }
    public String getNearby() { return nearby; }
    public void setNearby(String nearby) { this.nearby = nearby; }
}
