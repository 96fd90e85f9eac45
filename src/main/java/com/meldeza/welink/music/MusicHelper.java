package com.meldeza.welink.music;

import android.content.Context;

import com.meldeza.welink.music.local.AudioTrackBase;
import com.meldeza.welink.music.qq.QPlayer;
import com.meldeza.welink.music.xima.XMPlayer;

/**
 * Listener types shared by the players, and the switch that keeps one music source playing.
 */
public class MusicHelper {

    /**
     * Pauses the sources other than {@code keep} (1 phone music app, 2 local files, 3 audio book).
     */
    public static void pauseOther(Context context, int keep) {
        if (keep != 1 && QPlayer.getInstance(context).getPlayState() == android.media.AudioTrack.PLAYSTATE_PLAYING) {
            QPlayer.getInstance(context).pause();
        }
        if (keep != 2 && AudioTrackBase.instance(context).isPlaying()) {
            AudioTrackBase.instance(context).pause();
        }
        if (keep != 3 && XMPlayer.getInstance(context).isPlaying()) {
            XMPlayer.getInstance(context).pause();
        }
    }

    public interface OnProgressListener {
        void onProgress(int total, int current);
    }

    public interface OnInformationListener {
        /** 0 last song of the list, 1 first song, 5 no song, 8 a song failed and the next one is tried. */
        void onNotify(int what);
    }

    public interface PCMTransportListener {
        void onTransport(byte[] data, boolean isFirst, String... info);
    }

    public interface TransportListener {
        void onTransport(byte[] data, boolean isFirst);
    }

    public interface OnPlayStateChangeListener {
        void onPlaying(byte[] data, boolean isFirst);
    }

    public interface OnStateListener {
        void onPrepared(String source);

        void onPrepardError();

        void onPlayError();

        void onStartPlay();

        void onPaused();

        void onPlayComplete();

        void onStop();
    }
}
