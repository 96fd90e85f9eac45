/*
 * Wraps one shared XMPlayer so the launcher can play, pause and skip tracks, turn its state,
 * progress and message callbacks into listener calls and on-screen alerts, and react to audio
 * focus changes. While a car is connected, PCM buffers from onTransport pass to sendMsgToCar,
 * which reshapes them with MusicPackagePlasticEngine into packets queued in mVector. A pooled task
 * started by startXMLYPcmThread drains that queue into PCMManager. The queue, engine, rate and
 * isStopPcmThread are shared between the callback thread and that task, and cancelXMLYPcmThread
 * resets them. sendID3Info and sendID3Progress push track metadata and position to the car.
 */
package com.ellaza.meldeza.launcher.views.view.qplaypage;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;

import com.fvwcrs.android.launcher.R;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.util.CommonUtil;
import com.ellaza.meldeza.launcher.common.util.LogManager;
import com.ellaza.meldeza.launcher.common.util.MusicPackagePlasticEngine;
import com.ellaza.meldeza.launcher.common.util.QPlayUtil;
import com.ellaza.meldeza.launcher.common.util.ThreadPoolUtil;
import com.ellaza.meldeza.launcher.models.bean.PcmdataBean;
import com.ellaza.meldeza.launcher.models.dao.MyPreferenceManager;
import com.ellaza.meldeza.launcher.presenters.manager.AitalkManager;
import com.ellaza.meldeza.launcher.presenters.manager.ID3Manager;
import com.ellaza.meldeza.launcher.presenters.manager.PCMManager;
import com.ellaza.meldeza.launcher.presenters.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.presenters.manager.navi.OutCallNaviManager;
import com.meldeza.welink.music.MusicConfigs;
import com.meldeza.welink.music.MusicHelper;
import com.meldeza.welink.music.xima.XMPlayer;
import com.meldeza.welink.music.xima.bean.XiMaMusicInfo;

import java.util.List;
import java.util.Vector;

/**
 * 喜马拉雅播放器
 */
public class XiMaPlayer implements AudioManager.OnAudioFocusChangeListener, MusicHelper.OnInformationListener, MusicHelper.PCMTransportListener, MusicHelper.OnStateListener,MusicHelper.OnProgressListener {

    /**
     * Stays null when the first context given is not a MainActivity; getInstance fills it in on a
     * later call that passes one.
     */
    private MainActivity mainActivity;
    private XMPlayer xmPlayer;
    private static XiMaPlayer mMyXMPlayer;
    private OnPlayStateListener onPlayStateListener;
    private MusicPackagePlasticEngine musicPackagePlasticEngine;
    private PcmdataBean pcmData ;
    private List<MusicPackagePlasticEngine.PackageELF> packageELFList;
    /**
     * Packets waiting for the sender task; each PcmdataBean's position flag is 1 for a stream's
     * first buffer, 0 for a reshaped data packet and 2 for the empty end-of-stream buffer.
     */
    private Vector<PcmdataBean> mVector = new Vector<PcmdataBean>();
    /**
     * Refreshed from xmPlayer on every accepted buffer and read by the sender task for each packet
     * it sends.
     */
    int rate = 0;//采样率
    /**
     * Checked by both loops of the sender task, so setting it ends the drain after the current
     * packet.
     */
    private boolean isStopPcmThread = false;
    private String currentAlbumName = "";
    /**
     * Parsed as an integer in sendID3Info; a null or non-numeric value leaves the total count at
     * 0.
     */
    private String listTotalRecord;
    private OnProgressListener onProgressListener;

    private XiMaPlayer(Context context) {
        if (context instanceof MainActivity) {
            this.mainActivity = (MainActivity) context;
        }
        xmPlayer = XMPlayer.getInstance(context);
        // Quality preference is read once here, defaulting to false; switchQuality changes it
        // later without touching the stored preference.
        boolean isHighQuality = MyPreferenceManager.getInstance(context).getBoolean("isHighQuality", false);
        xmPlayer.switchQuality(isHighQuality);
        // The constructor is the only place these five listeners are registered, which is why the
        // instance is a singleton.
        xmPlayer.setOnInformationListener(this);
        xmPlayer.setPCMTransportListener(this);
        xmPlayer.setOnStateListener(this);
        xmPlayer.setOnAudioFocusChangeListener(this);
        xmPlayer.setOnProgressListener(this);
    }

    /**
     * Double-checked lazy singleton; the activity is kept from the first caller that passes it.
     */
    public static XiMaPlayer getInstance(Context context) {
        if (null == mMyXMPlayer) {
            synchronized (XiMaPlayer.class) {
                if (null == mMyXMPlayer) {
                    mMyXMPlayer = new XiMaPlayer(context);
                }
            }
        }
        // Keeps the first MainActivity seen; later activities never replace it.
        if (mMyXMPlayer.mainActivity == null && context instanceof MainActivity) {
            mMyXMPlayer.mainActivity = (MainActivity) context;
        }
        return mMyXMPlayer;
    }

    public void play(int index) {
        LogManager.e("Music", "xima:play,index:" + index);
        // Unlike play(), this neither pauses other sources nor restores the volume.
        xmPlayer.play(index);
        // true starts the module timer; pause, stop, the error callbacks and onDestroy send false
        // to end it.
        StatisticsManager.getInstance().onEvent_ModuleTime(mainActivity,"ModuleTime_Music_XiMa",true,System.currentTimeMillis());
    }

    public void play() {
        LogManager.e("Music", "xima:play");
        StatisticsManager.getInstance().onEvent_ModuleTime(mainActivity,"ModuleTime_Music_XiMa",true,System.currentTimeMillis());
        // 3 matches the value onAudioFocusChange stores in MusicConfigs.recordMusicPlay and
        // sendMsgToCar requires, so it identifies this player as the source.
        MusicHelper.pauseOther(mainActivity, 3);
        xmPlayer.play();
        //未在导航时恢复音量
        if(!OutCallNaviManager.isNaving()) {
            LogManager.d("Music", "setVolume");
            xmPlayer.setVolume(1.0f);
        }
    }

    public void pause() {
        StatisticsManager.getInstance().onEvent_ModuleTime(mainActivity,"ModuleTime_Music_XiMa",false,System.currentTimeMillis());
        LogManager.e("Music", "xima:pause");
        xmPlayer.pause();
    }

    public void playNext() {
        StatisticsManager.getInstance().onEvent_ModuleTime(mainActivity,"ModuleTime_Music_XiMa",true,System.currentTimeMillis());
        LogManager.e("Music", "xima:playNext");
        MusicHelper.pauseOther(mainActivity, 3);
        xmPlayer.playNext();
    }

    public void playPre() {
        StatisticsManager.getInstance().onEvent_ModuleTime(mainActivity,"ModuleTime_Music_XiMa",true,System.currentTimeMillis());
        LogManager.e("Music", "xima:playPre");
        MusicHelper.pauseOther(mainActivity, 3);
        xmPlayer.playPre();
    }

    private void sendStartState() {
        // Sent when the first buffer of a stream arrives; sendStopState sends 2 when the empty
        // closing buffer arrives.
        PCMManager.getInstance(mainActivity).notifyCarMediaState(1);
    }

    private void sendStopState() {
        PCMManager.getInstance(mainActivity).notifyCarMediaState(2);
    }

    public void stop() {
        StatisticsManager.getInstance().onEvent_ModuleTime(mainActivity,"ModuleTime_Music_XiMa",false,System.currentTimeMillis());
        xmPlayer.stop();
    }

    public void setMusicList(List<XiMaMusicInfo> list) {
        xmPlayer.setMusicList(list);
    }

    public List<XiMaMusicInfo> getMusicList() {
        return xmPlayer.getMusicList();
    }

    public int getCurrentPosition() {
        return xmPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return xmPlayer.getDuration();
    }

    @Override
    public void onNotify(int what) {
        LogManager.e("Music", "code:" + what);
        // Codes come from xmPlayer; 2, 3, 4 and unknown codes are ignored, and alerts appear only
        // once an activity is known.
        switch (what) {
            case 0x00:// 已是列表中最后一首
                if (mainActivity != null) {
                    mainActivity.showAlert(mainActivity.getString(R.string.local_last_song));
                }
                break;
            case 0x01:// 已是列表中第一首
                if (mainActivity != null) {
                    mainActivity.showAlert(mainActivity.getString(R.string.local_first_song));
                }
                break;
            case 0x02:
            case 0x03:
            case 0x04:
                break;
            case 0x05:// 未搜索到歌曲
                if (mainActivity != null) {
                    mainActivity.showAlert(mainActivity.getString(R.string.xima_no_song_to_play));
                }
                break;
            case 0x08:
                if (mainActivity != null) {
                    mainActivity.showAlert(mainActivity.getString(R.string.local_song_error_next2));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 发送音源到车机
     * @param buffer
     * @param isFirst
     */
    public void sendMsgToCar(byte[] buffer, boolean isFirst) {
        // Gates run in order: the car link, then a first buffer must have been seen unless this
        // one is first, then this player must be the active source, otherwise the sender task is
        // stopped and its queue emptied.
        if (!MusicConfigs.isConnectCar)
            return;

        if (!isSendFirst && !isFirst)
            return;
        if (MusicConfigs.recordMusicPlay != 3) {
            cancelXMLYPcmThread();
            return;
        }
        // Only the first call after a cancel creates the engine and submits the task; later calls
        // just clear the stop flag.
        startXMLYPcmThread();
         rate = xmPlayer.getSampleRateInHz();

        if (isFirst) {
            sendStartState();
            // startXMLYPcmThread normally created the engine already; this keeps the same 16 *
            // 1024 size if it did not.
            if (musicPackagePlasticEngine == null) {
                musicPackagePlasticEngine = new MusicPackagePlasticEngine(16 * 1024);
            }
            // Drops packets left from the previous stream before the new one starts.
            if (packageELFList != null) {
                packageELFList.clear();
            }
            isSendFirst = true;
            // Queued unchanged with flag 1, which makes the sender wait 50 ms before passing it
            // on.
            mVector.add(new PcmdataBean(buffer, 1));
        } else {
            if (buffer.length > 0) {
                // A null or empty result from plastic queues nothing for this buffer.
                packageELFList = musicPackagePlasticEngine.plastic(buffer);

                if (packageELFList != null && packageELFList.size() > 0) {
                    // Configs.isConnectCar is a separate flag from MusicConfigs.isConnectCar
                    // checked at entry; both must be true for packets to be queued.
                    if (!Configs.isConnectCar ) {
                        return;
                    }
                    for (MusicPackagePlasticEngine.PackageELF packageELF : packageELFList) {//塑形
                        mVector.add(new PcmdataBean(packageELF.packageData, 0));
                    }
                }

            } else {
                // An empty buffer ends the stream: it is queued with flag 2 and the stop state
                // goes out at once, possibly before earlier packets have drained.
                mVector.add(new PcmdataBean(buffer, 2));
                sendStopState();
            }
        }
    }

    //线程不断调用
    private Thread XmlyPcmThread = new Thread() {
        public void run() {

            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);//设置线程优先级
            // When the car link drops or the stop flag is set, run returns and the task ends.
            while (Configs.isConnectCar && !isStopPcmThread) {
                try {
                    while (mVector.size() != 0 && !isStopPcmThread) {
                        // Re-checked before removal because cancelXMLYPcmThread can clear the
                        // vector from another thread.
                        if (!mVector.isEmpty() && !isStopPcmThread) {
                            pcmData = mVector.remove(0);
                            if (pcmData != null && pcmData.getPos() == 1) {
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            PCMManager.getInstance(mainActivity).sendMusicPackageToCar(pcmData.getPcm(), rate, 16, 2, pcmData.getPos());
                        }
                    }
                    // A 1 ms pause between drains keeps the empty-queue loop from spinning flat
                    // out.
                    Thread.sleep(1);


                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    public void setListTotalRecord(String listTotalRecord){
        this.listTotalRecord=listTotalRecord;
    }
    public void setCurrentAlbumName(String currentAlbumName){
        this.currentAlbumName=currentAlbumName;
    }
    /**
     * 向车机发送ID3信息
     */
    public void sendID3Info() {
        if (!Configs.isConnectCar)
            return;

        // Play mode is read from shared config, not from xmPlayer.
        int playMode = MusicConfigs.xiMaSignPlayMode;

        int totalCount=0;
        try{
            totalCount=Integer.parseInt(listTotalRecord);
        }catch (Exception e){
        }
        int imageWidth = 0;
        int imageHeight = 0;
        byte[] image=null;
        Bitmap bitmap=null;

        try{
            if(MusicConfigs.xmlyBoardBitmap!=null){
                bitmap= MusicConfigs.xmlyBoardBitmap;
                image = CommonUtil.bitmap2Bytes(bitmap);
                imageWidth=MusicConfigs.xmlyBackGroundBitmap.getWidth();
                imageHeight=MusicConfigs.xmlyBackGroundBitmap.getHeight();
            }else {
                // Fallback image when no album bitmap is cached; it is recycled once encoded,
                // since only its bytes and size are sent.
                bitmap = CommonUtil.drawableToBitmap(mainActivity.getResources().getDrawable(R.drawable.qplay_qqmusic_none_details));//设置默认图片
                if (bitmap!=null) {
                    image = CommonUtil.bitmap2Bytes(bitmap);
                    imageWidth = bitmap.getWidth();
                    imageHeight = bitmap.getHeight();
                    bitmap.recycle();
                }

            }
        }catch(Exception e){
            // Any failure while building the image sends the metadata without a picture.
            image = null;
        }

        String data= null;
        try {
            // Artist and title come from the list entry at xiMaPlayIndex, shown 1-based, so index
            // 4 sends "5"; getDuration() / 1000 turns 245000 into 245. An out-of-range index
            // throws, is caught, and nothing is sent.
            data = ID3Manager.getID3Data("喜马拉雅", getMusicList().get(MusicConfigs.xiMaPlayIndex).getNickname(), getMusicList().get(MusicConfigs.xiMaPlayIndex).getTrackTitle(),
                    currentAlbumName,
                    null, imageWidth, imageHeight, getDuration() / 1000,
                    totalCount, String.valueOf(MusicConfigs.xiMaPlayIndex + 1), playMode);
            ID3Manager.sendID3ToCar(mainActivity, data, image);
        }catch(Exception e) {

        }
    }
    /**
     * 向车机发送ID3 进度信息
     */
    public void sendID3Progress(int progress) {
        if (!Configs.isConnectCar)
            return;

        int playMode = MusicConfigs.xiMaSignPlayMode;
        ID3Manager.sendID3Progress(mainActivity,progress,playMode);
    }

    public boolean isPlaying(){
        return xmPlayer.isPlaying();
    }

    @Override
    public void onTransport(byte[] data, boolean isFirst, String... info) {
        // The extra info strings are ignored; only the buffer and first flag are forwarded.
        sendMsgToCar(data, isFirst);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // While a car is connected, focus changes never pause, resume or duck this player.
        if (Configs.isConnectCar)
            return;

        // Resumes only when the voice view is hidden and no navigation broadcast is active, then
        // marks this player as source 3 and clears the user-pause flag.
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN && !Configs.isShowAitalkView && !Configs.navi_Brocast) {
            LogManager.e("Music", "xima:play");
            play();
            MusicConfigs.recordMusicPlay = 3;
            MusicConfigs.userClickXMPause = false;
            if (null != mainActivity)
                mainActivity.sendToPage(1, 41, null);

            LogManager.d("Music", "setVolume");
            xmPlayer.setVolume(1.0f);
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            // Pauses and notifies the page only if something was playing, so repeated losses send
            // no extra page updates.
            if (isPlaying()) {
                LogManager.e("Music", "xima:pause");
                pause();
                if (null != mainActivity)
                    mainActivity.sendToPage(1, 20, null);
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            // Ducks to 0.3 in every case except when the voice view is shown, no navigation
            // broadcast is active and AitalkManager is not playing.
            if (!Configs.isShowAitalkView || Configs.navi_Brocast || AitalkManager.getInstance(mainActivity).isPlaying()) {
                LogManager.d("Music", "setVolume");
                xmPlayer.setVolume(0.3f);
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            // A transient loss is treated like a full loss; resuming relies on a later
            // AUDIOFOCUS_GAIN.
            if (isPlaying()) {
                LogManager.e("Music", "xima:pause");
                pause();

                if (null != mainActivity)
                    mainActivity.sendToPage(1, 20, null);
            }
        }
    }

    public void onDestroy() {
        StatisticsManager.getInstance().onEvent_ModuleTime(mainActivity,"ModuleTime_Music_XiMa",false,System.currentTimeMillis());
        // The singleton reference is kept, so getInstance afterwards returns this same wrapper.
        xmPlayer.onDestroy();
    }

    @Override
    public void onPrepared(String s) {
        LogManager.e("Music", "onPrepared:" + s);
        if (null != onPlayStateListener) {
            onPlayStateListener.onPrepared();
        }
    }

    @Override
    public void onPrepardError() {
        StatisticsManager.getInstance().onEvent_ModuleTime(mainActivity,"ModuleTime_Music_XiMa",false,System.currentTimeMillis());
        if (null != onPlayStateListener) {
            onPlayStateListener.onPrepareError();
        }
    }

    @Override
    public void onPlayError() {
        StatisticsManager.getInstance().onEvent_ModuleTime(mainActivity,"ModuleTime_Music_XiMa",false,System.currentTimeMillis());
        if (null != onPlayStateListener) {
            onPlayStateListener.onPlayError();
        }
        QPlayUtil.updateAnimation();
    }

    @Override
    public void onStartPlay() {
        StatisticsManager.getInstance().onEvent_ModuleTime(mainActivity,"ModuleTime_Music_XiMa",true,System.currentTimeMillis());
        if (null != onPlayStateListener) {
            onPlayStateListener.onPlay();
        }
        QPlayUtil.updateAnimation();
    }

    @Override
    public void onPaused() {
        StatisticsManager.getInstance().onEvent_ModuleTime(mainActivity,"ModuleTime_Music_XiMa",false,System.currentTimeMillis());
        if (null != onPlayStateListener) {
            onPlayStateListener.onPaused();
        }
        QPlayUtil.updateAnimation();
    }

    @Override
    public void onPlayComplete() {
        // Clearing the cached album image makes the next sendID3Info fall back to the default
        // drawable.
        MusicConfigs.xmlyBoardBitmap=null;
                MusicDialog musicDialog = QPlayUtil.musicDialog;
                if(musicDialog!=null&&musicDialog.isShowing()){
                    musicDialog.onReceiveData(3, 0);
                }
        QPlayUtil.updateAnimation();
    }

    @Override
    public void onStop() {
        QPlayUtil.updateAnimation();
    }

    public interface OnPlayStateListener {
        void onPrepared();

        void onPrepareError();

        void onPlay();

        void onPaused();

        void onPlayError();
    }

    public void setOnPlayStateListener(OnPlayStateListener onPlayStateListener) {
        this.onPlayStateListener = onPlayStateListener;
    }
    public interface OnProgressListener {
        /**
         * @param current callback now time
         * @param total   all time
         */
        void onProgress(int current, int total);
    }
    public void setOnProgressListener(OnProgressListener onProgressListener){
        this.onProgressListener=onProgressListener;
    }
    @Override
    public void onProgress(int total, int current){
        if (onProgressListener != null) {
            onProgressListener.onProgress(current, total);
        }
    }
    /**
     * Set by the first buffer of a stream and never reset here, so every later non-first buffer
     * passes the entry gate in sendMsgToCar.
     */
    public boolean isSendFirst = false;

    public void switchQuality(boolean isHighQuality) {
        xmPlayer.switchQuality(isHighQuality);
    }

    public void startXMLYPcmThread() {
        // Cleared before the early return so a running task keeps draining even when no new task
        // is submitted.
        isStopPcmThread = false;
        if(musicPackagePlasticEngine!=null)
            return ;
        if (mVector==null){
            mVector=new Vector<>();
        }
        musicPackagePlasticEngine = new MusicPackagePlasticEngine(16 * 1024);
        ThreadPoolUtil.getsInstance().execute(XmlyPcmThread);
    }

    public void cancelXMLYPcmThread() {
        // The flag is set first so a running task stops taking packets; nulling the engine lets
        // the next startXMLYPcmThread submit a fresh task.
        isStopPcmThread=true;
        if(musicPackagePlasticEngine !=null) {
            musicPackagePlasticEngine.destroy();
            musicPackagePlasticEngine = null;
        }
        if(mVector!=null)
            mVector.clear();

        ThreadPoolUtil.getsInstance().cancel(XmlyPcmThread);
    }
}
