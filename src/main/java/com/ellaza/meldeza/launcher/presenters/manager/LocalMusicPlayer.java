package com.ellaza.meldeza.launcher.presenters.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.util.CommonUtil;
import com.ellaza.meldeza.launcher.models.dao.MyPreferenceManager;
import com.ellaza.meldeza.launcher.presenters.interfaces.LocalMusicPageListener;
import com.fvwcrs.android.launcher.R;
import com.meldeza.welink.music.MusicConfigs;
import com.meldeza.welink.music.MusicHelper;
import com.meldeza.welink.music.local.AudioTrackBase;
import com.meldeza.welink.music.local.bean.MusicInfo;

import java.util.List;

/**
 * Plays the phone's music files for the local music page and the home page, over the library's
 * AudioTrackBase; keeps the last track (1-based) in the preference "musicindex", reports to the
 * page and, while a car is connected, sends the decoded PCM and the song information to it. Play
 * modes: 4 in order, 5 random, 6 single loop, 7 list loop.
 */
public class LocalMusicPlayer implements MusicHelper.OnStateListener, MusicHelper.OnProgressListener,
        MusicHelper.OnInformationListener, MusicHelper.TransportListener {

    private static LocalMusicPlayer sInstance;
    private final Context mContext;
    private final AudioTrackBase player;
    private LocalMusicPageListener pageListener;
    private volatile boolean isSendFirst = false;

    private LocalMusicPlayer(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        player = AudioTrackBase.instance(mContext);
        player.setOnStateListener(this);
        player.setOnProgressListener(this);
        player.setOnInformationListener(this);
        player.setTransportListener(this);
    }

    public static synchronized LocalMusicPlayer getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocalMusicPlayer(context);
        }
        return sInstance;
    }

    public void setList(List<MusicInfo> list) {
        player.setList(list);
    }

    public List<MusicInfo> getList() {
        return player.getList();
    }

    public void setLocalMusicPageListener(LocalMusicPageListener listener) {
        pageListener = listener;
    }

    /** 0 prepares the last played track, 1 pauses, 2 starts or resumes. */
    public void play(int cmd) {
        switch (cmd) {
            case 0:
                int last = MyPreferenceManager.getInstance(mContext).getInt("musicindex", 0) - 1;
                player.prepare(last >= 0 && last < player.getList().size() ? last : 0);
                if (pageListener != null) {
                    pageListener.onReadyPlayMusic(player.getCurrentIndex());
                }
                break;
            case 1:
                player.pause();
                break;
            case 2:
                MusicHelper.pauseOther(mContext, 2);
                if (player.getCurrentIndex() < 0) {
                    int saved = MyPreferenceManager.getInstance(mContext).getInt("musicindex", 0) - 1;
                    player.prepare(Math.max(saved, 0));
                }
                player.play();
                break;
        }
    }

    public void start(int index) {
        MusicHelper.pauseOther(mContext, 2);
        player.start(index);
    }

    public void pre(int curIndex) {
        MusicHelper.pauseOther(mContext, 2);
        player.pre(curIndex);
    }

    public void next(int curIndex) {
        MusicHelper.pauseOther(mContext, 2);
        player.next(curIndex, false);
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    /** Duration in ms. */
    public int getDuration() {
        return player.getDuration();
    }

    /** Position in ms. */
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public int getCurrentIndex() {
        return player.getCurrentIndex();
    }

    public int getPlayMode() {
        return player.getPlayMode();
    }

    public void setPlayMode(int mode) {
        player.setPlayMode(mode);
    }

    public String getSinger() {
        MusicInfo info = player.getCurrent();
        return info == null ? "" : info.getArtist();
    }

    public String getSong() {
        MusicInfo info = player.getCurrent();
        return info == null ? "" : info.getSong();
    }

    /** The play mode as the car counts it: 0 list loop, 1 random, 2 single loop, 3 in order. */
    private int carPlayMode() {
        switch (player.getPlayMode()) {
            case AudioTrackBase.MODE_RANDOM:
                return 1;
            case AudioTrackBase.MODE_SINGLE:
                return 2;
            case AudioTrackBase.MODE_ORDER:
                return 3;
            default:
                return 0;
        }
    }

    public void sendID3Info() {
        if (!MusicConfigs.isConnectCar || player.getCurrent() == null) {
            return;
        }
        Bitmap bitmap = CommonUtil.drawableToBitmap(mContext.getResources().getDrawable(R.drawable.qplay_qqmusic_none_details));
        byte[] image = bitmap == null ? null : CommonUtil.bitmap2Bytes(bitmap);
        String data = ID3Manager.getID3Data("本地音乐", getSinger(), getSong(), "", null,
                bitmap == null ? 0 : bitmap.getWidth(), bitmap == null ? 0 : bitmap.getHeight(), getDuration() / 1000,
                player.getList().size(), String.valueOf(player.getCurrentIndex() + 1), carPlayMode());
        ID3Manager.sendID3ToCar(mContext, data, image);
    }

    public void sendID3Progress(int progressMs) {
        if (!MusicConfigs.isConnectCar) {
            return;
        }
        ID3Manager.sendID3Progress(mContext, progressMs, carPlayMode());
    }

    /** PCM to the car: a start mark before the first buffer, an empty buffer ends the stream. */
    public void sendMessageToCar(byte[] data, boolean isFirst) {
        if (!MusicConfigs.isConnectCar || MusicConfigs.recordMusicPlay != 2) {
            return;
        }
        if (!isSendFirst && !isFirst) {
            return;
        }
        int rate = player.getSampleRate() > 0 ? player.getSampleRate() : 44100;
        int mark = 0;
        if (isFirst) {
            isSendFirst = true;
            PCMManager.getInstance(mContext).notifyCarMediaState(1);
            mark = 1;
        } else if (data.length == 0) {
            isSendFirst = false;
            PCMManager.getInstance(mContext).notifyCarMediaState(2);
            mark = 2;
        }
        PCMManager.getInstance(mContext).sendMusicPackageToCar(data, rate, 16, 2, mark);
    }

    /** Stops sending PCM to the car until the next stream starts. */
    public void cancelLocalMusicPcmThread() {
        isSendFirst = false;
    }

    // ---- player events (main thread, transport on the decoding thread) ----

    @Override
    public void onPrepared(String source) {
        if (pageListener != null) {
            pageListener.onReadyPlayMusic(player.getCurrentIndex());
        }
    }

    @Override
    public void onPrepardError() {
        if (pageListener != null) {
            pageListener.onError();
        }
    }

    @Override
    public void onPlayError() {
        if (pageListener != null) {
            pageListener.onError();
        }
    }

    @Override
    public void onStartPlay() {
        MyPreferenceManager.getInstance(mContext).commitInt("musicindex", player.getCurrentIndex() + 1);
        if (pageListener != null) {
            pageListener.onStartPlay();
            pageListener.onPlayState(0);
            pageListener.onUpdatePlayState();
        }
    }

    @Override
    public void onPaused() {
        if (pageListener != null) {
            pageListener.onPlayState(1);
            pageListener.onUpdatePlayState();
        }
    }

    @Override
    public void onPlayComplete() {
    }

    @Override
    public void onStop() {
        if (pageListener != null) {
            pageListener.onPlayState(1);
        }
    }

    @Override
    public void onProgress(int total, int current) {
        if (pageListener != null) {
            pageListener.onProgress(total, current);
        }
    }

    @Override
    public void onNotify(int what) {
        MainActivity activity = MainActivity.getInstance();
        if (activity == null) {
            return;
        }
        switch (what) {
            case 0:
                activity.showAlert(R.string.local_last_song);
                break;
            case 1:
                activity.showAlert(R.string.local_first_song);
                break;
            case 5:
                activity.showAlert(R.string.not_song);
                break;
        }
    }

    @Override
    public void onTransport(byte[] data, boolean isFirst) {
        sendMessageToCar(data, isFirst);
    }
}
