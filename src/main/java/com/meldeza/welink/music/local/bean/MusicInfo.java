package com.meldeza.welink.music.local.bean;

/**
 * One audio file on the phone: title, artist, duration in ms and its path.
 */
public class MusicInfo {
    private long id;
    private String song;
    private String artist;
    private int duration;
    private String path;

    public MusicInfo() {
    }

    public MusicInfo(long id, String song, String artist, int duration, String path) {
        this.id = id;
        this.song = song;
        this.artist = artist;
        this.duration = duration;
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public String getSong() {
        return song;
    }

    public void setSong(String song) {
        this.song = song;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
