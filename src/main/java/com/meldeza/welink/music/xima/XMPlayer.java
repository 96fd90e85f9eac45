package com.meldeza.welink.music.xima;

import android.content.Context;
import android.media.AudioManager;

import com.meldeza.welink.music.MusicConfigs;
import com.meldeza.welink.music.MusicHelper;
import com.meldeza.welink.music.player.control.PlayerController;
import com.meldeza.welink.music.xima.bean.XiMaMusicInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Plays the audio-book track list through the decoder engine (PlayerController), from each track's
 * MP3 address (playUrl64 in high quality, else playUrl32). Follows MusicConfigs.xiMaSignPlayMode
 * (0 list loop, 1 random, 2 single loop, 3 in order) and keeps MusicConfigs.xiMaPlayIndex.
 */
public class XMPlayer implements MusicHelper.OnStateListener, MusicHelper.OnProgressListener,
        MusicHelper.OnInformationListener, MusicHelper.TransportListener {

    private static XMPlayer instance;
    private final AudioManager audioManager;
    private PlayerController controller;
    private final List<XiMaMusicInfo> musicList = new ArrayList<XiMaMusicInfo>();
    private final Random random = new Random();
    private boolean highQuality;
    private boolean paused;
    private MusicHelper.OnInformationListener informationListener;
    private MusicHelper.PCMTransportListener pcmTransportListener;
    private MusicHelper.OnStateListener stateListener;
    private MusicHelper.OnProgressListener progressListener;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;

    private XMPlayer(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        newController();
    }

    public static synchronized XMPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new XMPlayer(context);
        }
        return instance;
    }

    private void newController() {
        controller = new PlayerController();
        controller.setOnStateListener(this);
        controller.setOnProgressListener(this);
        controller.setOnInformationListener(this);
        controller.setTransportListener(this);
    }

    public void switchQuality(boolean isHighQuality) {
        highQuality = isHighQuality;
    }

    public void setOnInformationListener(MusicHelper.OnInformationListener listener) {
        informationListener = listener;
    }

    public void setPCMTransportListener(MusicHelper.PCMTransportListener listener) {
        pcmTransportListener = listener;
    }

    public void setOnStateListener(MusicHelper.OnStateListener listener) {
        stateListener = listener;
    }

    public void setOnAudioFocusChangeListener(AudioManager.OnAudioFocusChangeListener listener) {
        audioFocusListener = listener;
    }

    public void setOnProgressListener(MusicHelper.OnProgressListener listener) {
        progressListener = listener;
    }

    public void setMusicList(List<XiMaMusicInfo> list) {
        musicList.clear();
        if (list != null) {
            musicList.addAll(list);
        }
    }

    public List<XiMaMusicInfo> getMusicList() {
        return musicList;
    }

    /** Plays track {@code index} of the list. */
    public void play(int index) {
        if (index < 0 || index >= musicList.size()) {
            notifyInfo(5);
            return;
        }
        XiMaMusicInfo info = musicList.get(index);
        String url = highQuality && info.getPlayUrl64() != null ? info.getPlayUrl64() : info.getPlayUrl32();
        if (url == null) {
            url = info.getPlayUrl64();
        }
        MusicConfigs.xiMaPlayIndex = index;
        MusicConfigs.recordMusicPlay = 3;
        paused = false;
        requestFocus();
        controller.play(url);
    }

    /** Resumes a paused track, or plays the current one. */
    public void play() {
        MusicConfigs.recordMusicPlay = 3;
        if (paused) {
            paused = false;
            requestFocus();
            controller.resumeDecoder();
        } else if (!controller.isPlaying()) {
            play(MusicConfigs.xiMaPlayIndex);
        }
    }

    public void pause() {
        if (controller.isPlaying()) {
            paused = true;
            controller.pauseDecoder();
        }
    }

    public void stop() {
        paused = false;
        controller.stopDecoder();
        audioManager.abandonAudioFocus(audioFocusListener);
    }

    /** Next track by the play mode; false (and notify 0) at the end of an in-order list. */
    public boolean playNext() {
        return step(1, false);
    }

    /** Previous track by the play mode; false (and notify 1) at the head of an in-order list. */
    public boolean playPre() {
        return step(-1, false);
    }

    private boolean step(int direction, boolean completed) {
        int size = musicList.size();
        if (size == 0) {
            notifyInfo(5);
            return false;
        }
        int index = MusicConfigs.xiMaPlayIndex;
        switch (MusicConfigs.xiMaSignPlayMode) {
            case 1:
                index = random.nextInt(size);
                break;
            case 2:
                if (!completed) {
                    index = (index + direction + size) % size;
                }
                break;
            case 3:
                index += direction;
                if (index < 0 || index >= size) {
                    notifyInfo(direction > 0 ? 0 : 1);
                    return false;
                }
                break;
            default:
                index = (index + direction + size) % size;
                break;
        }
        play(index);
        return true;
    }

    /** Position in ms. */
    public int getCurrentPosition() {
        return (int) controller.getCurrentPosition();
    }

    /** Duration in ms. */
    public int getDuration() {
        return (int) controller.getDuration();
    }

    public int getSampleRateInHz() {
        return controller.getSampleRate();
    }

    public boolean isPlaying() {
        return controller.isPlaying();
    }

    public void setVolume(float volume) {
        controller.setVolume(volume);
    }

    public void onDestroy() {
        controller.reset();
        newController();
        paused = false;
        audioManager.abandonAudioFocus(audioFocusListener);
    }

    private void requestFocus() {
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    private void notifyInfo(int what) {
        if (informationListener != null) {
            informationListener.onNotify(what);
        }
    }

    // ---- engine events (main thread) ----

    @Override
    public void onPrepared(String source) {
        if (stateListener != null) {
            stateListener.onPrepared(source);
        }
    }

    @Override
    public void onPrepardError() {
        if (stateListener != null) {
            stateListener.onPrepardError();
        }
    }

    @Override
    public void onPlayError() {
        if (stateListener != null) {
            stateListener.onPlayError();
        }
    }

    @Override
    public void onStartPlay() {
        if (stateListener != null) {
            stateListener.onStartPlay();
        }
    }

    @Override
    public void onPaused() {
        if (stateListener != null) {
            stateListener.onPaused();
        }
    }

    @Override
    public void onPlayComplete() {
        if (stateListener != null) {
            stateListener.onPlayComplete();
        }
        step(1, true);
    }

    @Override
    public void onStop() {
        if (stateListener != null) {
            stateListener.onStop();
        }
    }

    @Override
    public void onProgress(int total, int current) {
        if (progressListener != null) {
            progressListener.onProgress(total, current);
        }
    }

    /** 8: the track failed; the next one is tried. */
    @Override
    public void onNotify(int what) {
        notifyInfo(what);
        if (what == 8) {
            step(1, false);
        }
    }

    @Override
    public void onTransport(byte[] data, boolean isFirst) {
        if (pcmTransportListener != null) {
            pcmTransportListener.onTransport(data, isFirst);
        }
    }
}
