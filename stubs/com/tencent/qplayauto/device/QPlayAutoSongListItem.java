package com.tencent.qplayauto.device;

/**
 * Stand-in for the phone music app's QPlay bridge (outside code, a JNI library): one entry of a
 * song list or search result as the phone sends it. Type 1 is a song, 3 a radio; Duration is in
 * seconds.
 */
public class QPlayAutoSongListItem {
    public String ID;
    public String Name;
    public String Artist;
    public String Album;
    public int Duration;
    public int Type = 1;

    public QPlayAutoSongListItem() {
    }

    public QPlayAutoSongListItem(String id, String name, String artist, String album, int duration, int type) {
        ID = id;
        Name = name;
        Artist = artist;
        Album = album;
        Duration = duration;
        Type = type;
    }
}
