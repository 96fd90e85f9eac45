/*
 * Queues text items for a TTS engine that is set to output PCM only, and tracks whether an item is
 * playing. play() adds each item to playQueue and resolveQueue but starts the engine only when
 * idle; stateEnd() drops the finished head and starts the next one. When Configs.isConnectCar is
 * set, engine status and PCM callbacks are cut into packages by PackagePlasticEngine and queued in
 * mVector. A pool thread started by startTTSPcmThread drains those packages to PCMManager, tagging
 * each with currentType from resolveQueue. Otherwise status changes are posted to the main-thread
 * handler, which calls stateStart/stateEnd; isFinish() and playMessageList let callers defer a
 * message until the engine reports END or PAUSE.
 */
package com.ellaza.meldeza.launcher.presenters.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.tts.TtsService.IWelinkTTSPlayer;
import com.iflytek.tts.TtsService.TTSPlayerImpl;
import com.iflytek.tts.TtsService.TTSUserListener;
import com.ellaza.tts.mapdal.TTSPlayer;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.util.CommonUtil;
import com.ellaza.meldeza.launcher.common.util.LogManager;
import com.ellaza.meldeza.launcher.common.util.PackagePlasticEngine;
import com.ellaza.meldeza.launcher.common.util.ThreadPoolUtil;
import com.ellaza.meldeza.launcher.models.bean.PcmdataBean;
import com.ellaza.meldeza.launcher.presenters.interfaces.OnTTSListener;
import com.ellaza.meldeza.launcher.views.view.aitalkpage.WakeParseData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class TTSManager implements TTSUserListener {



    /**
     * Used as Handler message codes. onPlayStateChanged maps engine status 0 and 1 to START and
     * END; the handler has no case for PAUSE.
     */
    public static final int TTS_PLAY_STATE_START = 0;
    public static final int TTS_PLAY_STATE_END = 1;
    public static final int TTS_PLAY_STATE_PAUSE = 2;
    private IWelinkTTSPlayer ttsPlayer;


    private Context context;
    private boolean isConnectStateChanged;
    private OnTTSListener listener;
    /**
     * Volatile so that a write made on one thread, such as a caller of play(), is seen by reads on
     * another, such as the main-thread handler.
     */
    private volatile boolean mIsPlaying = false;
    private Handler handler;


    private PackagePlasticEngine packagePlasticEngine;

    /**
     * The head is the item being spoken. stateEnd removes it and plays the new head, so the order
     * of play() calls is the order of speech.
     */
    private List<PlayData> playQueue = new ArrayList<>();
    /**
     * resolveQueue mirrors playQueue so the PCM thread can tag each package with the type of the
     * current item; it is trimmed when a package with type 2 leaves the thread.
     */
    private List<PlayData> resolveQueue = Collections.synchronizedList(new ArrayList<PlayData>());

    /**
     * Written only by the PCM thread, and passed with every package to PCMManager as the type of
     * the item that package belongs to.
     */
    private int currentType;



    /**
     * Packages waiting for the PCM thread. As queued here, type 1 carries an empty array at a
     * start, type 0 carries audio, and type 2 carries an empty array at an end.
     */
    private Vector<PcmdataBean> mVector = new Vector<>();
    /**
     * Holds at most one deferred message per type. isFinish() fills it while an item is under way,
     * and stateEnd replays from it and then clears it.
     */
    private Map<Integer,String> playMessageList = new HashMap<>();
    /**
     * Set to false on START or RESUME and back to true on END or PAUSE; isFinish() reads it.
     */
    private boolean isFinish = true;


    public TTSManager(OnTTSListener listener) {
        this.listener = listener;
    }

    /**
     * Must run before play(), stop() or any engine callback, because ttsPlayer and handler are
     * created only here. Engine-made packages are sent with the fixed 16000/16/1 format set below.
     */
    public void init(Context context, String mapPath) {
        ttsPlayer = new TTSPlayerImpl();
        ttsPlayer.init(3);
        ttsPlayer.setTTSUserListener(this);
        ttsPlayer.setOnlyOutPcm(true);
        this.context = context;

        rate = 16000;
        bit = 16;
        channel = 1;
        setTTSPlayStateListener();

        // Runs on the main looper, so stateStart and stateEnd are called there for engine events.
        // An END is ignored when nothing is playing, so a late END after stop() does not pop
        // another item.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case TTS_PLAY_STATE_START:
                        stateStart();
                        break;
                    case TTS_PLAY_STATE_END:
                        if (mIsPlaying)
                            stateEnd();
                        break;
                }
            }
        };

    }

    /**
     * Sets the format used only for type-1 packages in the PCM thread; all other packages use
     * rate, bit and channel.
     */
    public void setVoiceHeadInfo(int sampleRate, int bitsPerSample, int numChannels) {
        this.sampleRate = sampleRate;
        this.bitsPerSample = bitsPerSample;
        this.numChannels = numChannels;
    }

    /**
     * A change during playback makes the next stateEnd keep the head item instead of removing it.
     */
    public void onConnectStateChanged(boolean isConnected) {
        if (mIsPlaying) {
            isConnectStateChanged = true;
        }
        if(ttsPlayer != null) {
            ttsPlayer.needPcmData(isConnected);
        }
    }

    /**
     * Values other than 0 and 1 are ignored.
     */
    public void onPlayStateChanged(int status) {
        switch (status) {
            case 0:
                handler.obtainMessage(TTS_PLAY_STATE_START).sendToTarget();
                break;
            case 1:
                handler.obtainMessage(TTS_PLAY_STATE_END).sendToTarget();
                break;
        }
    }

    /**
     * The item is always queued, even when the text is empty. stateStart runs at once rather than
     * waiting for the engine, so a second play() made right afterwards only queues and waits for
     * stateEnd.
     */
    public void play(String text,int type) {
        PlayData playData = new PlayData(text, type);
        playQueue.add(playData);
        resolveQueue.add(playData);
        LogManager.e("wechat_log","play :"+text+"|||| type :"+type+"||||| mIsPlaying :"+mIsPlaying);

        if (!TextUtils.isEmpty(text)) {
            LogManager.e("tts", "play:" + text+mIsPlaying);
        }

        if(!mIsPlaying) {
            CommonUtil.writeTxtToFile("TTS播放");
            ttsPlayer.play(text);
            stateStart();
        }
    }

    /**
     * Same as the text-only play(), but in car mode the stored voiceData is sent after the engine
     * reports END or PAUSE for this item.
     */
    public void play(String text, ArrayList<byte[]> pcmdata,int type){
        PlayData playData = new PlayData(text, type,pcmdata);
        playQueue.add(playData);
        resolveQueue.add(playData);
        if (!TextUtils.isEmpty(text)) {
            LogManager.e("tts", "play voice:" + text);
        }

        if(!mIsPlaying) {
            ttsPlayer.play(text);
            stateStart();
        }

    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    /**
     * Does nothing when not playing. The queues and playMessageList are cleared before stateEnd,
     * so stateEnd finds nothing to play next and no deferred message to replay.
     */
    public void stop() {
        if (!isPlaying()) return;
        if (ttsPlayer != null) {
            ttsPlayer.stop();
        }
        playQueue.clear();
        resolveQueue.clear();
        mVector.clear();
        playMessageList.clear();
        stateEnd();

        LogManager.e("wechat_log","TTManager stop() clear");
        Log.e("tts", "=======forceStop=======");
    }

    public void pausePlay() {
        if (ttsPlayer != null) {
            ttsPlayer.pause();
        }
    }

    public void resumePlay() {
        if (ttsPlayer != null) {
            ttsPlayer.resume();
        }
    }

    /**
     * Registers a static listener on TTSPlayer. Both of its events go through the handler, so the
     * state changes run on the main thread.
     */
    private void setTTSPlayStateListener() {
        TTSPlayer.setTTsPlayStateListener(new TTSPlayer.TTSPlayStateListener() {
            @Override
            public void onPlayStart() {
                LogManager.e("tts", "TTsPlayState.onPlayStart()");
                handler.obtainMessage(TTS_PLAY_STATE_START).sendToTarget();
            }

            @Override
            public void onPlayEnd() {
                LogManager.e("tts", "TTsPlayState.onPlayEnd()");
                handler.obtainMessage(TTS_PLAY_STATE_END).sendToTarget();
            }
        });
    }


    private void stateStart() {
        mIsPlaying = true;
        if (listener != null) {
            listener.onSoundChanged(0);
        }
    }

    /**
     * Example: playQueue [A, B] and A ends, so A is removed, B is played and stateStart marks
     * playing again. If a connection change was flagged, A stays at the head and is played again.
     */
    public void stateEnd() {
        mIsPlaying = false;
        if (isConnectStateChanged) {
            isConnectStateChanged = false;
        } else {
            if (playQueue.size() > 0) {
                playQueue.remove(0);
            }
        }

        // Outside car mode no package ever trims resolveQueue, so it is resynced here from
        // playQueue. In car mode only the PCM thread removes from it.
        if (!Configs.isConnectCar){
            resolveQueue.clear();
            resolveQueue.addAll(playQueue);
        }

        LogManager.e("tts", "tts play end");
        if (listener != null) {
            listener.onSoundChanged(1);
        }

        if (playQueue.size() > 0) {
            ttsPlayer.play(playQueue.get(0).content);
            stateStart();
        }
        // The deferred message is replayed only after the finished item's listener has had its
        // end. Only one is replayed: type 4 comes before type 6, and all the others are dropped by
        // the clear().
        String message4MC = playMessageList.get(4);
        String message6WakeWord = playMessageList.get(6);
        if (!TextUtils.isEmpty(message4MC)){
            SoundRecordManager.getSoundRecordManager().play(message4MC,4);
        } else if (!TextUtils.isEmpty(message6WakeWord)){
            WakeParseData.getInstance().play(context, message6WakeWord,6);
        }
        playMessageList.clear();
    }


    @Override
    public void onPlayProgressChange(int curMilliSecond, int totalMilliSecond, int percent) {

    }

    /**
     * Each PCM chunk is split by plastic() into zero or more packages, and each is queued as type
     * 0 with modePos 0.
     */
    @Override
    public void onPlayingData(int size, byte[] pcm) {
        if(Configs.isConnectCar){
            if(pcm != null && packagePlasticEngine != null){
                // packagePlasticEngine is created on START/RESUME. Data that comes before it, as
                // when the car connects mid-playback, is skipped.
                List<PackagePlasticEngine.PackageELF> list = packagePlasticEngine.plastic(pcm);
                if(list != null && list.size() > 0){
                    for(PackagePlasticEngine.PackageELF packageELF : list){
                        sendMessageToCar(packageELF.packageData, 0, 0);
                    }
                }
            }

        }
    }

    private int sampleRate;
    private int bitsPerSample;
    private int numChannels;
    private int rate;
    private int bit;
    private int channel;

    /**
     * START or RESUME opens a fresh package engine and queues a type-1 marker. END or PAUSE
     * flushes the engine's tail, then closes with a type-2 marker; if the head item has voiceData,
     * that data is sent first as modePos 1. Nothing is sent when playQueue is empty.
     */
    @Override
    public void onPlayStatus(TTSUserListener.PlayStatus status) {
        switch (status) {

            case START:
            case RESUME:
                isFinish = false;
                if (Configs.isConnectCar) {
                    if(packagePlasticEngine != null) {
                        packagePlasticEngine.destroy();
                        packagePlasticEngine = null;
                    }

                    // Replaced on every START or RESUME, so each play span gets its own engine
                    // instance.
                    packagePlasticEngine = new PackagePlasticEngine(8192);
                    sendMessageToCar(new byte[0], 1, 0);
                } else {
                    onPlayStateChanged(0);
                }
                break;

            case END:
            case PAUSE:
                isFinish = true;
                if (Configs.isConnectCar) {
                    if(packagePlasticEngine != null) {
                        PackagePlasticEngine.PackageELF packageELF = packagePlasticEngine.getTailPackageELF();
                        if (packageELF != null) {
                            if(packageELF.packageData != null) {
                                sendMessageToCar(packageELF.packageData, 0, 0);
                            }
                        }
                    }
                    // Example with three voiceData arrays: i=0 queues a type-1 marker with modePos
                    // 1, then each array's packages are queued as type 0, and at i=2 the tail and
                    // a type-2 marker follow.
                    if (playQueue != null && playQueue.size() > 0) {
                        ArrayList<byte[]> voiceData = playQueue.get(0).voiceData;
                        if (voiceData != null && voiceData.size() > 0 && packagePlasticEngine != null) {
                            for (int i = 0; i < voiceData.size(); i++) {
                                if (i == 0) {
                                    sendMessageToCar(new byte[0], 1, 1);
                                }
                                List<PackagePlasticEngine.PackageELF> list = packagePlasticEngine.plastic(voiceData.get(i));
                                if (list != null && list.size() > 0) {
                                    for (PackagePlasticEngine.PackageELF packageELF : list) {
                                        sendMessageToCar(packageELF.packageData, 0, 1);
                                    }
                                }
                                if (i == voiceData.size() - 1) {
                                    PackagePlasticEngine.PackageELF packageELF = packagePlasticEngine.getTailPackageELF();
                                    if (packageELF.packageData != null) {
                                        sendMessageToCar(packageELF.packageData, 0, 1);
                                    }
                                    sendMessageToCar(new byte[0], 2, 1);
                                }
                            }
                        } else {
                            sendMessageToCar(new byte[0], 2, 0);
                        }
                    }
                } else {
                    onPlayStateChanged(1);
                }
                break;
        }
    }

    public void startTTSPcmThread() {
        ThreadPoolUtil.getsInstance().execute(ttsPcmThread);
    }
    public void cancelTTSPcmThread() {
        ThreadPoolUtil.getsInstance().cancel(ttsPcmThread);
    }

    /**
     * Packages are dropped unless the car is connected, the device is not in standby, and
     * navigation PCM is not playing or aitalk is muted. A type-1 marker with modePos 0 first
     * clears pending packages; with modePos 1 it appends after the engine's own packages.
     */
    private void sendMessageToCar(byte[] pcmData, int type, int modePos){
        if(Configs.isConnectCar && (!Configs.isNaviPlayingPCM || Configs.isAitalkMute) && !Configs.isStandbyState) {
            if((type == 1) && (mVector != null) && (modePos != 1)){
                mVector.clear();
            }
            mVector.add(new PcmdataBean(pcmData, type, modePos));
        }
    }


    /**
     * Loops only while Configs.isConnectCar is true and ends when that flag turns false, so
     * startTTSPcmThread must be called again after a reconnect. Packages are sent 200 ms apart,
     * and an empty queue is polled every 1 ms.
     */
    private Thread ttsPcmThread = new Thread(){
        @Override
        public void run() {
            while (Configs.isConnectCar) {
                while((mVector != null) && (mVector.size() != 0)){
                    PcmdataBean pcmdataBean;
                    // The emptiness check is repeated under the Vector's own lock, because
                    // releaseTTSPcmData or a type-1 marker may clear mVector between the outer
                    // check and the remove.
                    synchronized (mVector) {
                        if (mVector.isEmpty()) break;
                        pcmdataBean = mVector.remove(0);
                    }

                    // Only type 2 packages remove items from resolveQueue, each tagged with the type
                    // of the item it ends. Any other package leaves the list as it is and sets
                    // currentType from its head.
                    synchronized (resolveQueue) {
                        // Example: resolveQueue [A type 3, B type 5]. A's packages are tagged 3,
                        // A's type-2 package removes A and is also tagged 3, and later packages
                        // are tagged 5.
                        if(pcmdataBean.getType() == 2 && resolveQueue.size() > 0){
                            currentType = resolveQueue.remove(0).type;
                        } else if(resolveQueue.size() > 0){
                            currentType = resolveQueue.get(0).type;
                        }
                    }

                    // Type-1 markers use the format from setVoiceHeadInfo; every other package
                    // uses the fixed format from init.
                    if(pcmdataBean.getType() == 1) {
                        LogManager.e("tts", "sendPcmToCar,type:" + pcmdataBean.getType());
                        PCMManager.getInstance(context).sendTTSPackageToCar(pcmdataBean.getPcm(), sampleRate, bitsPerSample, numChannels, currentType, pcmdataBean.getPos());
                    }else {
                        LogManager.e("tts", "sendPcmToCar,type:" + pcmdataBean.getType());
                        PCMManager.getInstance(context).sendTTSPackageToCar(pcmdataBean.getPcm(), rate, bit, channel, currentType, pcmdataBean.getPos());
                    }
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public void releaseTTSPcmData(){
        if(mVector != null){
            mVector.clear();
        }
    }

    /**
     * Sets the flag directly, without calling the listener or touching the queues.
     */
    public void setmIsPlaying(boolean mIsPlaying) {
        this.mIsPlaying = mIsPlaying;
    }

    public void setVolume(float leftVol, float rightVol){
    }

    /**
     * Returns true when no START/RESUME span is open. Otherwise it stores the message under its
     * type, replacing any earlier one, and returns false so the caller holds off until stateEnd
     * replays it.
     */
    public boolean isFinish(int type,String message) {

        if (!isFinish) {
            playMessageList.put(type,message);
            return false;
        } else {
            return true;
        }
    }

    /**
     * voiceData is null for items made by the text-only play().
     */
    public static class PlayData {
        String content;
        int type;
        ArrayList<byte[]> voiceData;

        public PlayData(String content, int type) {
            this.content = content;
            this.type = type;
        }

        public PlayData(String content,int type,ArrayList<byte[]> pcmData) {
            this.content = content;
            this.type = type;
            this.voiceData = pcmData;
        }
    }
}
