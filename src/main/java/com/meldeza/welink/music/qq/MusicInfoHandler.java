package com.meldeza.welink.music.qq;

import android.media.AudioFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.qplayauto.device.QPlayAutoArguments;

/**
 * Receives a song's media infos from the bridge, turns its bit depth and channel count into
 * AudioTrack codes, hands a copy to the page (what 101) and wakes the PCM feeder waiting on it.
 */
class MusicInfoHandler extends Handler {
    private final QPlayer player;

    MusicInfoHandler(QPlayer player) {
        super(Looper.getMainLooper());
        this.player = player;
    }

    @Override
    public void handleMessage(Message msg) {
        if (!(msg.obj instanceof QPlayAutoArguments.ResponseMediaInfos)) {
            return;
        }
        QPlayAutoArguments.ResponseMediaInfos infos =
                (QPlayAutoArguments.ResponseMediaInfos) ((QPlayAutoArguments.ResponseMediaInfos) msg.obj).clone();
        infos.Bit = infos.Bit == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
        infos.Channel = infos.Channel == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        player.mediaInfos = infos;
        if (player.handler != null) {
            player.handler.obtainMessage(101, infos.clone()).sendToTarget();
        }
        synchronized (this) {
            notifyAll();
        }
    }
}
