package com.ellaza.meldeza.launcher.presenters.manager;

import android.content.Context;

import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.meldeza.android.welink.muapi.WLMuManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;

/**
 * Sends PCM audio and audio states to the car. A PCM frame (link type 18) is a 20-byte header of
 * big-endian ints - source (0 navigation, 1 music, 2 chat, 4 voice, 5 news, 6 background voice),
 * sample rate, bits, channels, mark (1 start, 0 data, 2 end) - followed by the PCM. The car
 * answers each source's start and end through the play callbacks (PcmPlayCallbackManager).
 */
public class PCMManager {
    public static final int TYPE_PCM = 18;
    public static final int SOURCE_MUSIC = 1;
    private static PCMManager sInstance;
    private final Context mContext;
    private volatile boolean sending = true;

    private PCMManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PCMManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PCMManager(context);
        }
        return sInstance;
    }

    /** Music PCM (mark 1 start, 0 data, 2 end). */
    public void sendMusicPackageToCar(byte[] pcm, int rate, int bit, int channel, int mark) {
        sendPackageToCar(pcm, rate, bit, channel, SOURCE_MUSIC, mark);
    }

    /** Speech PCM of a source; a start marks that source as playing on the car until it ends. */
    public void sendTTSPackageToCar(byte[] pcm, int rate, int bit, int channel, int type, int pos) {
        if (pos == 1 && Configs.isConnectCar) {
            switch (type) {
                case 0:
                    Configs.isNaviPlayingPCM = true;
                    break;
                case 2:
                    Configs.isWCPlayingPCM = true;
                    break;
                case 4:
                    Configs.isVRPlayingPCM = true;
                    break;
                case 6:
                    Configs.isBackgroundVRPlayingPCM = true;
                    break;
            }
        }
        sendPackageToCar(pcm, rate, bit, channel, type, pos);
    }

    public void sendPackageToCar(byte[] pcm, int rate, int bit, int channel, int type, int pos) {
        if (!Configs.isConnectCar || !sending) {
            return;
        }
        byte[] data = pcm == null ? new byte[0] : pcm;
        ByteBuffer frame = ByteBuffer.allocate(20 + data.length);
        frame.putInt(type).putInt(rate).putInt(bit).putInt(channel).putInt(pos).put(data);
        WLMuManager.getInstance(mContext).sendPcmData(frame.array(), TYPE_PCM);
    }

    /** Music state: 1 start, 2 stop, 3 list loop, 4 random, 5 single loop, 6 in order. */
    public void notifyCarMediaState(int state) {
        sendCommand("onMediaState", "state", state);
    }

    /** 1 mute, 2 unmute the car's music. */
    public void notifyCarChangeMuteState(int state) {
        sendCommand("onMuteState", "state", state);
    }

    /** Stops what the car plays for a source. */
    public void interruptPcmProtocol(int source) {
        sendCommand("onInterruptPcm", "source", source);
    }

    public void startPcmThread() {
        sending = true;
    }

    public void cancelpcmThread() {
        sending = false;
    }

    public void onDisConnect() {
        sending = false;
    }

    private void sendCommand(String method, String key, int value) {
        if (!Configs.isConnectCar) {
            return;
        }
        try {
            JSONObject command = new JSONObject().put("method", method).put("extData", new JSONObject().put(key, value));
            JSONObject data = new JSONObject().put("moduleName", "WeLink").put("version", 0)
                    .put("platform", "android|ios|ce").put("command", command);
            WLMuManager.getInstance(mContext).sendMessage(data.toString());
        } catch (JSONException e) {
            // keys are literals
        }
    }
}
