package com.ellaza.meldeza.launcher.models.bean;

/**
 * Audio-book albums the user subscribed to (Gson maps the JSON keys onto the field names).
 */
public class XiMaAlbumUpdated {
    private java.util.List<Album> subscribe_albums;

    public java.util.List<Album> getSubscribe_albums() {
        return subscribe_albums;
    }

    /** One subscribed album. */
    public static class Album {
        private int id;

        public int getId() {
            return id;
        }
    }
}
