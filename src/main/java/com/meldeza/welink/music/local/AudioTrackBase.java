package com.meldeza.welink.music.local;

import android.content.Context;

import com.meldeza.welink.music.MusicConfigs;
import com.meldeza.welink.music.MusicHelper;
import com.meldeza.welink.music.local.bean.MusicInfo;
import com.meldeza.welink.music.player.control.PlayerController;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Plays the local music list through the decoder engine (PlayerController). Play modes: 4 in
 * order, 5 random, 6 single loop, 7 list loop. A file that fails is remembered in
 * MusicConfigs.getHasMap() and skipped; when every file failed, isDelectLocalMusicAll is set.
 */
public class AudioTrackBase implements MusicHelper.OnStateListener, MusicHelper.OnProgressListener,
        MusicHelper.OnInformationListener, MusicHelper.TransportListener {

    public static final int MODE_ORDER = 4;
    public static final int MODE_RANDOM = 5;
    public static final int MODE_SINGLE = 6;
    public static final int MODE_LOOP = 7;

    private static AudioTrackBase instance;
    private PlayerController controller;
    private final List<MusicInfo> list = new ArrayList<MusicInfo>();
    private final Random random = new Random();
    private int currentIndex = -1;
    private int playMode = MODE_LOOP;
    private boolean paused;
    private MusicHelper.OnStateListener stateListener;
    private MusicHelper.OnProgressListener progressListener;
    private MusicHelper.OnInformationListener informationListener;
    private MusicHelper.TransportListener transportListener;

    private AudioTrackBase() {
        newController();
    }

    public static synchronized AudioTrackBase instance(Context context) {
        if (instance == null) {
            instance = new AudioTrackBase();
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

    public void setList(List<MusicInfo> musicList) {
        list.clear();
        if (musicList != null) {
            list.addAll(musicList);
        }
        MusicConfigs.getHasMap().clear();
        MusicConfigs.isDelectLocalMusicAll = false;
        if (currentIndex >= list.size()) {
            currentIndex = list.isEmpty() ? -1 : 0;
        }
    }

    public List<MusicInfo> getList() {
        return list;
    }

    /** Makes {@code index} the current file without playing it. */
    public void prepare(int index) {
        if (index >= 0 && index < list.size()) {
            currentIndex = index;
        }
    }

    /** Plays the file at {@code index}. */
    public void start(int index) {
        if (index < 0 || index >= list.size()) {
            return;
        }
        currentIndex = index;
        paused = false;
        MusicConfigs.recordMusicPlay = 2;
        MusicConfigs.isLastLocalMusic = false;
        controller.play(list.get(index).getPath());
    }

    /** Resumes, or starts the current file when none is loaded. */
    public void play() {
        if (paused) {
            paused = false;
            MusicConfigs.recordMusicPlay = 2;
            controller.resumeDecoder();
        } else if (!controller.isPlaying()) {
            start(currentIndex < 0 ? 0 : currentIndex);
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
    }

    public boolean isPlaying() {
        return controller.isPlaying();
    }

    /** Plays the one before {@code position} by the play mode; false when there is none. */
    public boolean pre(int position) {
        if (list.isEmpty()) {
            notifyInfo(5);
            return false;
        }
        int target;
        if (playMode == MODE_RANDOM) {
            target = random.nextInt(list.size());
        } else if (position - 1 < 0) {
            if (playMode == MODE_ORDER) {
                notifyInfo(1);
                return false;
            }
            target = list.size() - 1;
        } else {
            target = position - 1;
        }
        start(target);
        return true;
    }

    /**
     * Plays the one after {@code position} by the play mode; {@code completed} is true when the
     * song at position has just ended (single loop then plays it again). False when there is none.
     */
    public boolean next(int position, boolean completed) {
        if (list.isEmpty()) {
            notifyInfo(5);
            return false;
        }
        int target;
        if (completed && playMode == MODE_SINGLE) {
            target = position;
        } else if (playMode == MODE_RANDOM) {
            target = random.nextInt(list.size());
        } else if (position + 1 >= list.size()) {
            if (playMode == MODE_ORDER) {
                MusicConfigs.isLastLocalMusic = true;
                notifyInfo(0);
                return false;
            }
            target = 0;
        } else {
            target = position + 1;
        }
        start(target);
        return true;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public MusicInfo getCurrent() {
        return currentIndex >= 0 && currentIndex < list.size() ? list.get(currentIndex) : null;
    }

    /** Position in ms. */
    public int getCurrentPosition() {
        return (int) controller.getCurrentPosition();
    }

    /** Duration in ms (from MediaStore until the decoder knows it). */
    public int getDuration() {
        MusicInfo info = getCurrent();
        long decoded = controller.getDuration();
        return decoded > 1000 ? (int) decoded : info != null ? info.getDuration() : 0;
    }

    public int getSampleRate() {
        return controller.getSampleRate();
    }

    public int getPlayMode() {
        return playMode;
    }

    public void setPlayMode(int mode) {
        playMode = mode;
    }

    public void setVolume(float volume) {
        controller.setVolume(volume);
    }

    public void setOnStateListener(MusicHelper.OnStateListener listener) {
        stateListener = listener;
    }

    public void setOnProgressListener(MusicHelper.OnProgressListener listener) {
        progressListener = listener;
    }

    public void setOnInformationListener(MusicHelper.OnInformationListener listener) {
        informationListener = listener;
    }

    public void setTransportListener(MusicHelper.TransportListener listener) {
        transportListener = listener;
    }

    public void onDestroy() {
        controller.reset();
        newController();
        paused = false;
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
        if (currentIndex >= 0) {
            MusicConfigs.getHasMap().put(currentIndex, currentIndex);
        }
        if (stateListener != null) {
            stateListener.onPlayError();
        }
        if (MusicConfigs.getHasMap().size() >= list.size()) {
            MusicConfigs.isDelectLocalMusicAll = true;
            return;
        }
        // skip to the next file that has not failed
        int index = currentIndex;
        for (int i = 0; i < list.size(); i++) {
            index = (index + 1) % list.size();
            if (!MusicConfigs.getHasMap().containsKey(index)) {
                start(index);
                return;
            }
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
        next(currentIndex, true);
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

    @Override
    public void onNotify(int what) {
        notifyInfo(what);
    }

    @Override
    public void onTransport(byte[] data, boolean isFirst) {
        if (transportListener != null) {
            transportListener.onTransport(data, isFirst);
        }
    }
}
