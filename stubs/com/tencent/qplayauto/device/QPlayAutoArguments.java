package com.tencent.qplayauto.device;

/**
 * Stand-in for the phone music app's QPlay bridge (outside code, a JNI library): the reply objects
 * the bridge hands to the app's handlers.
 */
public class QPlayAutoArguments {

    /** Format of a song's PCM: Frequency in Hz, Bit 8/16, Channel 1/2, SongDuration in seconds. */
    public static class ResponseMediaInfos implements Cloneable {
        public int Frequency;
        public int Bit;
        public int Channel;
        public int SongDuration;
        public String SongID;

        @Override
        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** One page of a song list. */
    public static class ResponsePlayList {
        public QPlayAutoSongListItem[] PlayList;
        public int PageIndex;
        public String ParentID;
    }

    /** One page of search results. */
    public static class ResponseSearch {
        public QPlayAutoSongListItem[] searchList;
        public int PageIndex;
        public String Key;
    }

    /** A request the phone refused (105 song missing, 109 no copyright, 110 not logged in ...). */
    public static class CommandError {
        public int ErrorNo;
    }
}
