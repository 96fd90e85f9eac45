package com.ellaza.meldeza.launcher.presenters.manager;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import com.ellaza.meldeza.launcher.common.util.AppUtils;
import com.ellaza.meldeza.launcher.presenters.interfaces.OnAitalkTTSListener;
import com.ellaza.meldeza.launcher.presenters.interfaces.OnTTSListener;
import com.meldeza.welink.message.common.enums.MsgEnum;
import com.meldeza.welink.message.models.bean.WeChatMessageBean;
import com.meldeza.welink.message.presenters.CacheManager;

/**
 * The app's speech output: assistant replies (type 4), wake-word replies (6) and message
 * read-outs (2) go through one TTSManager. Start (0) and end (1) are reported to whoever asked
 * for the current text: the assistant's OnAitalkTTSListener or the read-out queue's callback.
 * Audio focus is held while speaking.
 */
public class AitalkManager implements OnTTSListener {
    private static AitalkManager instance;

    private final TTSManager ttsManager;
    private final AudioManager audioManager;
    private OnAitalkTTSListener mAitalkTTSListener;
    private MessageBroadcastCallback mMessageCallback;

    public AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                stop();
            }
        }
    };

    /** Start (0) and end (1) of a message read-out. */
    public interface MessageBroadcastCallback {
        void onStatus(int status);
    }

    private AitalkManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        ttsManager = new TTSManager(this);
        ttsManager.init(context, null);
    }

    public static synchronized AitalkManager getInstance(Context context) {
        if (instance == null) {
            instance = new AitalkManager(context);
        }
        return instance;
    }

    /** Takes the audio focus for the assistant's speech. */
    public void setHighVoice() {
        if (audioManager != null) {
            audioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        }
    }

    public void playAitalkText(String text, int type, OnAitalkTTSListener listener) {
        mAitalkTTSListener = listener;
        mMessageCallback = null;
        setHighVoice();
        ttsManager.play(text, type);
    }

    public OnAitalkTTSListener getmAitalkTTSListener() {
        return mAitalkTTSListener;
    }

    /** Reads a message aloud: "sender说：text"; a voice message is announced and its audio sent along. */
    public void play(WeChatMessageBean bean, MessageBroadcastCallback callback) {
        mMessageCallback = callback;
        mAitalkTTSListener = null;
        setHighVoice();
        String sender = TextUtils.isEmpty(bean.getSource()) ? "" : bean.getSource();
        if (bean.getContentType() == MsgEnum.audio.type) {
            ttsManager.play(sender + "发来语音", AppUtils.readFormFile(CacheManager.getFile(bean.getExtra()).getPath()), 2);
        } else if (TextUtils.isEmpty(sender)) {
            ttsManager.play(bean.getContent(), 2);
        } else {
            ttsManager.play(sender + "说：" + bean.getContent(), 2);
        }
    }

    public void play(String text, int type) {
        mMessageCallback = null;
        mAitalkTTSListener = null;
        setHighVoice();
        ttsManager.play(text, type);
    }

    public boolean isFinish(int type, String text) {
        return ttsManager.isFinish(type, text);
    }

    public boolean isPlaying() {
        return ttsManager.isPlaying();
    }

    public void stop() {
        ttsManager.stop();
    }

    public void stop(SoundRecordManager.GuidanceCallback callback) {
        stop();
        if (callback != null) {
            callback.guidanceDone();
        }
    }

    /** Start (0) or end (1) reported by the car for PCM it played. */
    public void onPlayStateChanged(int status) {
        ttsManager.onPlayStateChanged(status);
    }

    /** With a car, speech goes there as PCM, sent by the PCM thread. */
    public void onConnectStateChanged(boolean isConnected) {
        ttsManager.onConnectStateChanged(isConnected);
        if (isConnected) {
            ttsManager.startTTSPcmThread();
        } else {
            ttsManager.cancelTTSPcmThread();
        }
    }

    public void releaseTTSPcmData() {
        ttsManager.releaseTTSPcmData();
    }

    public void setmIsStartPlaying(boolean isPlaying) {
        ttsManager.setmIsPlaying(isPlaying);
    }

    public void release() {
        ttsManager.stop();
        ttsManager.cancelTTSPcmThread();
        if (audioManager != null) {
            audioManager.abandonAudioFocus(mAudioFocusChangeListener);
        }
    }

    @Override
    public void onSoundChanged(int state) {
        if (state == 1 && audioManager != null && !ttsManager.isPlaying()) {
            audioManager.abandonAudioFocus(mAudioFocusChangeListener);
        }
        if (mAitalkTTSListener != null) {
            mAitalkTTSListener.onSoundChanged(state);
        } else if (mMessageCallback != null) {
            mMessageCallback.onStatus(state);
        }
    }
}
