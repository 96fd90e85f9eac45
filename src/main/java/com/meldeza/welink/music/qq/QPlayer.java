/*
 * Plays PCM audio from QPlayAutoJNI through one AudioTrack as a process-wide singleton. play(int)
 * records the index in MusicConfigs, requests album art and lyrics, and appends the song ID to
 * songQueue. A QPlayerPcmFeeder thread started by startPlay works with this player, which builds
 * the track from the stream's frequency, channel and bit settings. playNext and playPre move
 * MusicConfigs.playIndex according to MusicConfigs.signPlayMode. Progress and lyric messages go to
 * a caller-supplied handler, and on a car connection PCM goes to pcmTransportListener while
 * silence is written locally.
 */
package com.meldeza.welink.music.qq;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.text.TextUtils;

import com.tencent.qplayauto.device.QPlayAutoArguments;
import com.tencent.qplayauto.device.QPlayAutoJNI;
import com.tencent.qplayauto.device.QPlayAutoSongListItem;
import com.meldeza.welink.music.MusicConfigs;
import com.meldeza.welink.music.MusicHelper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class QPlayer {
    AudioTrack audioTrack; //播放控制类
    /**
     * Frequency is the divisor for the position getters, which return 0 while it is 0.
     */
    volatile QPlayAutoArguments.ResponseMediaInfos mediaInfos; //媒体文件信息
    /**
     * isPlaying returns its negation. releaseTrack and notifyStop set it to true.
     */
    volatile boolean stopped = true;// 停止标志
    Handler handler = null;//消息handler
    boolean playExitFlag = true; //退出标志
    private AudioManager audioManager; //音频管理

    private HashMap<String, String> lyrics; //歌词
    private String currentLyric;

    private Thread playThread = null;//播放线程
    /**
     * Reset to 5 on each play(int).
     */
    int retryCount = 5;
    /**
     * lastSongId tags the empty end packet that play(int) sends when switching songs.
     */
    String lastSongId = null;
    int lastPlayIndex = -1;

    //播放回调监听
    private MusicHelper.OnInformationListener informationListener;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    private MusicHelper.OnProgressListener progressListener;
    MusicHelper.PCMTransportListener pcmTransportListener;

    /**
     * Static FIFO of URLs and song IDs. Both play overloads append to it, and nothing in this
     * class removes entries.
     */
    static Queue<String> songQueue = new LinkedList<>();

    private static QPlayer instance = null;

    private QPlayer(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mediaInfos = new QPlayAutoArguments.ResponseMediaInfos();
        // Field initializers run before this body, so musicInfoHandler already exists when it is
        // registered with the JNI layer.
        QPlayAutoJNI.setMusicInfoHandler(musicInfoHandler);
    }

    /**
     * Double-checked creation. The context is used only on the first call.
     */
    public static QPlayer getInstance(Context context) {
        if (instance == null) {
            synchronized (QPlayer.class) {
                if (instance == null) {
                    instance = new QPlayer(context);
                }
            }
        }
        return instance;
    }

    /**
     * Releases focus, the track and the feeder thread, then clears the handler and play list.
     * play(int) needs a handler, so setHandler must be called again before the next song.
     */
    public void exitPlay() {
        abandonFocus();
        playExitFlag = true;
        releaseTrack();
        if (playThread != null) {
            playThread.interrupt();
            playThread = null;
        }
        if (handler != null) {
            handler.removeCallbacks(progressRunnable);
            handler = null;
        }
        if (MusicConfigs.playMusicList != null) {
            MusicConfigs.playMusicList.clear();
            MusicConfigs.playMusicList = null;
        }
        MusicConfigs.signFinalName = "";
    }

    public AudioTrack getAudioTrack() {
        return audioTrack;
    }

    public boolean getPlayExitFlagState() {
        return playExitFlag;
    }

    /**
     * Whole seconds played, from frames divided by sample rate. For example, 132300 frames at
     * 44100 Hz gives 3. Any exception yields 0.
     */
    public int getPlayPosition() {
        if (audioTrack != null && mediaInfos.Frequency != 0) {
            if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) {
                return 0;
            }
            try {
                return audioTrack.getPlaybackHeadPosition() / mediaInfos.Frequency;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public long getPlayPositionMs() {
        if (audioTrack != null && mediaInfos.Frequency != 0) {
            if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) {
                return 0;
            }
            try {
                // Multiplying by 1000L first keeps sub-second precision in long arithmetic. For
                // example, 66150 frames at 44100 Hz gives 1500 ms.
                return (audioTrack.getPlaybackHeadPosition() * 1000L) / mediaInfos.Frequency;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Returns -1 when no usable track exists; otherwise it returns an AudioTrack PLAYSTATE value.
     */
    public int getPlayState() {
        if (audioTrack != null && audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
            return audioTrack.getPlayState();
        }
        return -1;
    }

    public int getTotalTimes() {
        return mediaInfos.SongDuration;
    }

    public boolean isPlaying() {
        return !stopped;
    }

    /**
     * Audio focus is given up before pausing, and progress callbacks stop even when there is no
     * usable track.
     */
    public void pause() {
        if (audioTrack != null && audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
            abandonFocus();
            try {
                audioTrack.pause();
            } catch (Exception e) {
            }
        }
        if (handler != null)
            handler.removeCallbacks(progressRunnable);
    }

    /**
     * Ignored unless a track exists and MusicConfigs.isLink is set.
     */
    public void play() {
        if (audioTrack == null)
            return;
        if (!MusicConfigs.isLink)
            return;
        MusicConfigs.userManualClickPause = false;
        MusicConfigs.recordMusicPlay = 1;// 播放音乐
        if (audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
            requestAudioFocus(); //获取手机音频焦点
            try {
                audioTrack.play();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Null or empty buffers are skipped. The offset and length go to AudioTrack.write unchanged.
     */
    public void playAudioTrack(byte[] audioByte, int startPosition, int length) {
        if (audioByte == null || audioByte.length == 0)
            return;
        audioTrack.write(audioByte, startPosition, length);
    }

    //播放下一首
    public boolean playNext() {
        // play(int) clears isRequestSuccess, so further next or previous calls return false until
        // something sets it again.
        if (MusicConfigs.isRequestSuccess) {
            if (MusicConfigs.playMusicList == null || MusicConfigs.playMusicList.size() == 0) {
                return false;
            }
            switch (MusicConfigs.signPlayMode) {
                case 0:// 列表循环

                    // For example, with 3 songs index 2 becomes 3 and wraps to 0.
                    MusicConfigs.playIndex += 1;
                    if (MusicConfigs.playMusicList.size() <= MusicConfigs.playIndex) {
                        MusicConfigs.playIndex = 0;// 列表循环
                    }
                    play(MusicConfigs.playIndex);
                    break;
                case 1:// 随机播放
                    // Picks any index in [0, size), which may be the current song.
                    MusicConfigs.playIndex = (int) (Math.random() * MusicConfigs.playMusicList.size());
                    play(MusicConfigs.playIndex);
                    break;
                case 2:// 单曲循环
                    // When singlePlayState is set, the same index plays once more and the flag is
                    // cleared. Otherwise this advances like list loop.
                    if (MusicConfigs.singlePlayState) {
                        play(MusicConfigs.playIndex);
                        MusicConfigs.singlePlayState = false;
                    } else {
                        MusicConfigs.playIndex += 1;
                        if (MusicConfigs.playMusicList.size() <= MusicConfigs.playIndex) {
                            MusicConfigs.playIndex = 0;// 列表循环
                        }
                        play(MusicConfigs.playIndex);
                    }
                    break;
                case 3:// 顺序播放
                    // At the end of the list the index is stepped back to the last song,
                    // onNotify(0) fires, and nothing plays.
                    MusicConfigs.playIndex += 1;
                    if (MusicConfigs.playMusicList.size() <= MusicConfigs.playIndex) {
                        MusicConfigs.playIndex -= 1;
                        //列表播放完成
                        if (informationListener != null) {
                            informationListener.onNotify(0);
                        }
                        return false;
                    }
                    play(MusicConfigs.playIndex);
                    break;
            }
            // Placeholder text, so the next lyric line that updateLyric finds differs from it and
            // is sent.
            currentLyric = "歌词";
            return true;
        }
        return false;
    }

    //播放前一首
    public boolean playPre() {
        if (MusicConfigs.isRequestSuccess) {
            if (MusicConfigs.playMusicList == null || MusicConfigs.playMusicList.size() == 0) {
                return false;
            }
            switch (MusicConfigs.signPlayMode) {
                case 0:// 列表循环

                    // From index 0 this wraps to the last song. For example, with 3 songs, 0
                    // becomes 2.
                    MusicConfigs.playIndex -= 1;
                    if (MusicConfigs.playIndex < 0) {
                        MusicConfigs.playIndex = MusicConfigs.playMusicList.size() - 1;
                    }
                    if (MusicConfigs.playMusicList.size() <= MusicConfigs.playIndex) {
                        if (informationListener != null) {
                            informationListener.onNotify(5);
                        }
                        return false;
                    }
                    play(MusicConfigs.playIndex);
                    break;
                case 1:// 随机播放
                    MusicConfigs.playIndex = (int) (Math.random() * MusicConfigs.playMusicList.size());
                    play(MusicConfigs.playIndex);
                    break;
                case 2:// 单曲循环
                    // Previous in single-loop mode steps back like list loop rather than
                    // replaying.
                    MusicConfigs.playIndex -= 1;
                    if (MusicConfigs.playIndex < 0) {
                        MusicConfigs.playIndex = MusicConfigs.playMusicList.size() - 1;
                    }
                    if (MusicConfigs.playMusicList.size() <= MusicConfigs.playIndex) {
                        if (informationListener != null) {
                            informationListener.onNotify(5);
                        }
                        return false;
                    }
                    play(MusicConfigs.playIndex);
                    break;
                case 3:// 顺序播放
                    // At the first song the index stays 0, onNotify(1) fires, and nothing plays.
                    MusicConfigs.playIndex -= 1;
                    if (MusicConfigs.playIndex < 0) {
                        MusicConfigs.playIndex = 0;
                        if (informationListener != null) {
                            informationListener.onNotify(1);
                        }
                        return false;
                    }
                    if (MusicConfigs.playMusicList.size() <= MusicConfigs.playIndex) {
                        if (informationListener != null) {
                            informationListener.onNotify(5);
                        }
                        return false;
                    }
                    play(MusicConfigs.playIndex);
                    break;
            }
            currentLyric = "歌词";
            return true;
        }
        return false;
    }

    /**
     * Cancels progress on the old handler. If the track is playing, progress resumes on the new
     * one after 100 ms.
     */
    public void setHandler(Handler mainHandler) {
        if (handler != null) {
            //清理原来的handler
            handler.removeCallbacks(progressRunnable);
            handler = null;
        }
        handler = mainHandler;
        if (audioTrack != null) {
            if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                handler.postDelayed(progressRunnable, 100);
            }
        }
    }

    public void setLyricList(HashMap<String, String> mapLyricList) {
        lyrics = mapLyricList;
    }

    public void setOnAudioFocusChangeListener(AudioManager.OnAudioFocusChangeListener afChangeListener) {
        this.audioFocusListener = afChangeListener;
    }

    public void setOnInformationListener(MusicHelper.OnInformationListener listener) {
        this.informationListener = listener;
    }

    public void setOnProgressListener(MusicHelper.OnProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setPCMTransportListener(MusicHelper.PCMTransportListener pcmTransportListener) {
        this.pcmTransportListener = pcmTransportListener;
    }

    public void setPlayExitFlagState(boolean state) {
        playExitFlag = state;
    }

    public void setVolume(float vol) {
        if (audioTrack == null)
            return;
        audioTrack.setVolume(vol);
    }

    public void startPlay() {
        playThread = new Thread(new QPlayerPcmFeeder(this));
        playThread.start();
    }

    public void stop() {
        if (audioTrack != null && audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
            try {
                abandonFocus();
                audioTrack.stop();
            } catch (Exception e) {
            }
        }
        if (handler != null)
            handler.removeCallbacks(progressRunnable);
    }

    /**
     * Static bridge to the private createAudioTrack.
     */
    static void createAudioTrack(QPlayer player, QPlayAutoArguments.ResponseMediaInfos infos) {
        player.createAudioTrack(infos);
    }

    /**
     * Skips null entries in the shared JNI queue and returns the first array found, or null once
     * the queue is empty. It never blocks.
     */
    final byte[] pollPcmData() {
        byte[] data = null;

        while (QPlayAutoJNI.PcmQueue.size() > 0) {
            data = QPlayAutoJNI.PcmQueue.poll();
            if (data != null)
                break;
        }

        return data;
    }

    private void abandonFocus() {
        audioManager.abandonAudioFocus(audioFocusListener);
    }

    /**
     * Flushing before stop discards unplayed buffered data. Duration and stopped are reset
     * whenever a track exists, even an uninitialized one.
     */
    final void releaseTrack() {
        if (audioTrack != null) {
            mediaInfos.SongDuration = 0;
            stopped = true;
            if (audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {

                try {
                    audioTrack.flush();
                    audioTrack.stop();
                } catch (Exception e) {
                }

                audioTrack.release();
            }
        }
    }

    /**
     * 更新歌词
     */
    final void updateLyric() {
        // Lyrics are keyed by whole-second position as text, so at 3 s the key is "3". A new line
        // is sent with what 17; otherwise the current line is sent again. A handler must be set.
        if (lyrics != null && lyrics.size() != 0) {
            String currentensubstring = lyrics.get("" + getPlayPosition());
            if (!TextUtils.isEmpty(currentensubstring) && !currentensubstring.equals(currentLyric)) {
                currentLyric = currentensubstring;
                handler.obtainMessage(17, currentensubstring).sendToTarget();
            } else {
                handler.obtainMessage(17, currentLyric).sendToTarget();
            }
        }
    }

    /**
     * 更新当前的进度
     */
    final void notifyProgress() {
        // Reports the total as SongDuration and the position in whole seconds.
        if (progressListener != null) {
            progressListener.onProgress(getTotalTimes(), getPlayPosition());
        }
    }

    private void requestAudioFocus() {
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * With sendProgress set, the progress runnable is removed and reposted so only one stays
     * pending. A handler must be set.
     */
    public void playAudioTrack(byte[] audioByte, int startPosition, int length, String songId,boolean sendProgress) {
        if (audioByte == null || audioByte.length == 0)
            return;
        if(sendProgress) {
            handler.removeCallbacks(progressRunnable);
            handler.post(progressRunnable);
        }
            // 判断是否是连接车机，连接时数据回传，本地写入静音数据
            byte[] mVoiceBufferPlay = new byte[length];
        // On a car connection the real PCM goes to the listener, and a zero-filled buffer of the
        // same length is written so the local track keeps advancing silently.
        if (MusicConfigs.isConnectCar) {
            if (pcmTransportListener != null)
                pcmTransportListener.onTransport(audioByte, sendProgress, songId);
            audioTrack.write(mVoiceBufferPlay, startPosition, length);
        } else {
            audioTrack.write(audioByte, startPosition, length);
        }

    }

    static boolean isQueueReady(QPlayer player, ConcurrentLinkedQueue queue) {
        return player.isQueueReady(queue);
    }

    /**
     * Only queues the URL; nothing starts playing here.
     */
    public void play(String songUrl) {
        songQueue.add(songUrl);
    }

    /**
     * Buffer size is AudioTrack's minimum for these settings. The notification marker is set at
     * Frequency / 2 frames, i.e. half a second, so at 44100 Hz PlaybackMarkerListener fires at
     * frame 22050. Playback starts immediately.
     */
    private void createAudioTrack(QPlayAutoArguments.ResponseMediaInfos infos) {
        //准备播放音频
        //获取最小缓冲区
        int bufsize = AudioTrack.getMinBufferSize(infos.Frequency, infos.Channel, infos.Bit);
        //创建播放音频对象
        audioTrack =
                new AudioTrack(AudioManager.STREAM_MUSIC, infos.Frequency,
                        infos.Channel, infos.Bit, bufsize, AudioTrack.MODE_STREAM);
        audioTrack.setPlaybackPositionUpdateListener(new PlaybackMarkerListener(this));

        //播放半秒后触发标记回调
        audioTrack.setNotificationMarkerPosition(infos.Frequency / 2);
        audioTrack.play();
    }

    //播放第几首
    public void play(int playIndex) {

        // If the previous song is still playing, an empty end packet tagged with lastSongId is
        // sent before switching.
        if (audioTrack != null) {
            if (audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING && pcmTransportListener != null) {
                MusicConfigs.writeLog("qqpcm", "change music,send end package");
                pcmTransportListener.onTransport(new byte[0], false, lastSongId);// 换歌时发送结束包
            }
        }
        MusicConfigs.playIndex = playIndex; //记录正在播放的位置
        // Message 14 is sent before the song is requested, so a handler must be set. playIndex
        // must be within playMusicList, or get throws.
        handler.obtainMessage(14).sendToTarget();
        if (lyrics != null) {
            lyrics.clear();
        }
        MusicConfigs.recordMusicPlay = 1;// 赋值正在播放音乐的状态
        MusicConfigs.isLastSong = false;
        //请求点播
        QPlayAutoSongListItem songListItem = MusicConfigs.playMusicList.get(playIndex);
        QPlayAutoJNI.RequestAlbumData(songListItem.ID, 0); //请求专辑封面
        QPlayAutoJNI.RequestLyricData(songListItem.ID, 0, 0); //请求歌词
        // Blocks playNext and playPre until the flag is set again.
        MusicConfigs.isRequestSuccess = false;
        retryCount = 5;
        requestAudioFocus();
        MusicConfigs.userManualClickPause = false;
        songQueue.add(songListItem.ID);
    }

    /**
     * 判断缓冲队列中的数据是否可以开始播放
     */
    private boolean isQueueReady(ConcurrentLinkedQueue<byte[]> bufferMQ) {
        // Ready only when the size is 0, 30, 60 or 90. An empty queue is ready, and any
        // zero-length entry makes it not ready. For example, size 45 gives false, and 60 non-empty
        // arrays give true.
        if (bufferMQ.size() < 100 && bufferMQ.size() % 30 == 0) {
            Object[] queueComment = bufferMQ.toArray();
            if (queueComment.length == 0)
                return true;
            for (Object obbyte : queueComment) {
                if (((byte[]) obbyte).length == 0)
                    return false;
            }
            return true;
        }
        return false;
    }

    /**
     * 播放进度刷新
     */
    private Runnable progressRunnable = new ProgressRunnable(this);

    /**
     * Registered with QPlayAutoJNI in the constructor.
     */
    Handler musicInfoHandler = new MusicInfoHandler(this);

    /**
     * Clears duration, marks the player stopped, sets the JNI package index to -1, and sends
     * message 11 with the mode, position and song ID when a handler exists.
     */
    final void notifyStop(int playMode, int playMusicPos, Object songId) {
        mediaInfos.SongDuration = 0;
        stopped = true;
        QPlayAutoJNI.PCMPackageIndex = -1;
        if (handler != null) {
            handler.obtainMessage(11, playMode, playMusicPos, songId).sendToTarget();
        }
    }
}
