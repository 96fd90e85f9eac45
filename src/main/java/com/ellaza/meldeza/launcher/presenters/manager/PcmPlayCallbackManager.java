/*
 * Turns each PCM playback callback into a source code and a play state, logs it, and routes it by
 * source: 0 to the navi handler, 2 to WX, 4 handled inline, 5 to news and 6 to background VR. The
 * handlers share static flags and state fields in Configs. The news and background-VR handlers
 * read and write pcmCurSourceState, which the navi handler later consumes, so the order of
 * callbacks decides who resumes mixing. When a navi prompt ends, a 200 ms delayed task on the
 * single shared Timer notifies the navi engine.
 */
package com.ellaza.meldeza.launcher.presenters.manager;

import android.content.Context;

import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.util.AppUtils;
import com.ellaza.meldeza.launcher.common.util.ByteUtil;
import com.ellaza.meldeza.launcher.common.util.CommonUtil;
import com.ellaza.meldeza.launcher.common.util.LogManager;
import com.ellaza.meldeza.launcher.presenters.control.VoiceBroadcast;
import com.ellaza.meldeza.launcher.presenters.manager.navi.NaviManager;

import java.util.Timer;
import java.util.TimerTask;

public class PcmPlayCallbackManager {

    /**
     * One Timer owns one background thread, so every delayed navi-engine notification runs off the
     * caller's thread, in the order it was scheduled.
     */
    private Timer timer;
    private Context context;

    public PcmPlayCallbackManager(Context context) {
        this.context = context;
        timer = new Timer();
    }

    /**
     * 解析pcm播报结果
     */
    public void parsePcmPlayCallback(byte[] data) {
        // Element 0 is read as the source code and element 1 as the play state. A null result
        // means the data could not be parsed, and the callback is dropped with no log.
        int[] sound = ByteUtil.getCommandSource(data);
        if (sound == null) {
            return;
        }

        int sourceCode = sound[0];
        int playState = sound[1];
        // Logged before the switch, so even source codes that are ignored below leave a trace in
        // the file.
        AppUtils.writeTxtToFile("callbackpcm", "--VR --parsePcmPlayCallback == sourceId = " + sourceCode + "---commandId = " + playState    );

        // 40010: 播放开始, 40020: 播放结束
        switch (sourceCode) {
            // The navi playing flag is cleared before the handler runs. News and background-VR end
            // handlers that run later will then see navi as idle and resume mixing themselves.
            case 0:
                LogManager.ds("navipcm", "--------- Configs.SOUND_NAV==+ commandId==" + playState);
                switch (playState) {
                    case 40020:
                        Configs.isNaviPlayingPCM = false;
                        break;
                }
                onNaviSourcePlayState(playState);
                break;
            case 2:
                switch (playState) {
                    case 40020:
                        Configs.isWCPlayingPCM = false;
                        // When WX playback ends, AITalk is told with state 1 before the WX handler
                        // resets pcmWXCurSourceState.
                        AitalkManager.getInstance(context).onPlayStateChanged(1);
                        break;
                }
                onWXSourcePlayState(playState);
                break;
            // Only the end state matters for source 4, and there is no per-source handler. AITalk
            // is notified only while a TTS listener is registered.
            case 4:
                switch (playState) {
                    case 40020:
                        LogManager.d("vr", "parsePcmPlayCallback: COMMAND_TO_PHONE_ENDS ");
                        Configs.isVRPlayingPCM = false;
                        if (AitalkManager.getInstance(context).getmAitalkTTSListener() != null) {
                            AitalkManager.getInstance(context).onPlayStateChanged(1);
                        }
                        break;
                }
                break;
            case 6:
                switch (playState) {
                    case 40010:
                        CommonUtil.writeTxtToFile("车机pcm播放开始");
                        break;
                    case 40020:
                        Configs.isBackgroundVRPlayingPCM = false;
                        CommonUtil.writeTxtToFile("车机pcm播放结束");
                        if (AitalkManager.getInstance(context).getmAitalkTTSListener() != null) {
                            AitalkManager.getInstance(context).onPlayStateChanged(1);
                        }
                        break;
                }
                onBackgroundVRSourcePlayState(playState);
                break;
            // The news flag follows start and end exactly; any other play state leaves it
            // unchanged.
            case 5:
                switch (playState) {
                    case 40010:
                        Configs.isNewsPlayingPCM = true;
                        break;
                    case 40020:
                        Configs.isNewsPlayingPCM = false;
                        break;
                }
                onNewsSourcePlayState(playState);
                break;
            default:
                break;
        }
    }

    /**
     * Runs on navi start and end. It looks at pcmCurSourceState, which the news and background-VR
     * end handlers set to 2 when they had to leave mixing paused because navi was still speaking.
     */
    private void onNaviSourcePlayState(int playState) {
        switch (playState) {
            case 40010:
                if (Configs.pcmCurSourceState == 5) {
                    MainActivity.getInstance().sendToPage(8,
                            25, 30);
                } else if (Configs.pcmCurSourceState ==  2 && Configs.pcmBackgroundVRCurSourceState != 2) {
                    VoiceBroadcast.getInstance(context).pauseMixing();///停止
                }
                break;
            case 40020:
                if (Configs.pcmCurSourceState ==  5) {
                    LogManager.e("news", "News_Play:");
                    MainActivity.getInstance().sendToPage(8,
                            25, 31);
                }else if (Configs.pcmCurSourceState == 2) {
                    AitalkManager.getInstance(context).releaseTTSPcmData();
                    VoiceBroadcast.getInstance(context).resumeMixing();
                    if (Configs.pcmBackgroundVRCurSourceState == 2) {
                        Configs.pcmBackgroundVRCurSourceState = 0;
                    }
                } else if (Configs.pcmCurSourceState == 6){
                    Configs.isBackgroundVRPlayingPCM = false;
                    AitalkManager.getInstance(context).onPlayStateChanged(1);
                }else {
                    if (VoiceBroadcast.getInstance(context).isLiveIn()) {
                        VoiceBroadcast.getInstance(context).resumeMixing();
                    }
                }
                // Reset on every navi end, so a deferred resume or page message is applied only
                // once.
                Configs.pcmCurSourceState = 0;
                LogManager.ds("navipcm", "--------- timer is null ====" + (timer == null));
                // The engine is notified 200 ms after playback ends, on the timer thread instead
                // of the callback thread.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        LogManager.ds("navipcm", "--------- timer.schedule====");
                        NaviManager.getNaviManager().notifyEngine();
                    }
                }, 200);
                break;
            default:
                break;
        }
    }


    /**
     * Same pattern as navi, but keyed on pcmNewsCurSourceState. Mixing is paused on start when
     * that state is 2 or when live-in or break-in is active.
     */
    private void onNewsSourcePlayState(int playState) {
        switch (playState) {
            case 40010:
                if (Configs.pcmNewsCurSourceState ==  2) {
                    VoiceBroadcast.getInstance(context).pauseMixing();///停止
                } else if (VoiceBroadcast.getInstance(context).isLiveIn() || VoiceBroadcast.getInstance(context).isBreakIn()) {
                    VoiceBroadcast.getInstance(context).pauseMixing();///停止
                }
                break;
            case 40020:
                // If navi is still playing when news ends, nothing resumes now. pcmCurSourceState
                // becomes 2 and onNaviSourcePlayState resumes mixing when navi ends.
                if (Configs.pcmNewsCurSourceState ==  2){
                    if (!Configs.isNaviPlayingPCM) {
                        VoiceBroadcast.getInstance(context).resumeMixing();
                    } else {
                        Configs.pcmCurSourceState = 2;
                    }
                } else if (VoiceBroadcast.getInstance(context).isLiveIn() || VoiceBroadcast.getInstance(context).isBreakIn()) {
                    VoiceBroadcast.getInstance(context).resumeMixing();
                }
                // Cleared after every news end, whichever branch ran.
                Configs.pcmNewsCurSourceState = 0;
                break;
            default:
                break;
        }
    }

    private void onBackgroundVRSourcePlayState(int playState) {
        switch (playState) {
            case 40010:
                if (Configs.pcmBackgroundVRCurSourceState == 2) {

                } else if (Configs.pcmBackgroundVRCurSourceState ==  5) {
                    MainActivity.getInstance().sendToPage(8,
                            25, 30);
                }
                break;
            case 40020:
                // Same deferral as news: resume now if navi is idle, otherwise hand state 2 to the
                // navi end handler.
                if (Configs.pcmBackgroundVRCurSourceState == 2) {
                    if (!Configs.isNaviPlayingPCM) {
                        VoiceBroadcast.getInstance(context).resumeMixing();
                    } else {
                        Configs.pcmCurSourceState = 2;
                    }
                } else if (Configs.pcmBackgroundVRCurSourceState ==  5){
                    MainActivity.getInstance().sendToPage(8,
                            25, 31);
                }
                // Cleared on every background-VR end, so its state lasts a single playback.
                Configs.pcmBackgroundVRCurSourceState = 0;
                break;
            default:
                break;
        }
    }

    private void onWXSourcePlayState(int playState) {
        switch (playState) {
            case 40010:
                if (Configs.pcmWXCurSourceState ==  5) {
                    MainActivity.getInstance().sendToPage(8,
                            25, 30);
                }
                break;
            case 40020:
                if (Configs.pcmWXCurSourceState ==  5) {
                    // The end page message is skipped while VoiceBroadcast reports live-in or
                    // location-in, but the WX state is still reset below.
                    if (!VoiceBroadcast.getInstance(context).isLiveIn()
                            && !VoiceBroadcast.getInstance(context).isLocationIn()) {
                        MainActivity.getInstance().sendToPage(8,
                                25, 31);
                    }
                }
                Configs.pcmWXCurSourceState = 0;
                break;
            default:
                break;
        }
    }

}
