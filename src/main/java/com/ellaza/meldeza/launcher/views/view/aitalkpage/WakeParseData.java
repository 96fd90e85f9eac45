/*
 * Turns wake-word command ids into launcher actions and spoken replies, and feeds TTS sound states
 * back into wake-word listening. parseWeakUpDataEBO reads the current page position from
 * MainActivity and matches the id string. Depending on the id, it zooms the map, sends a music
 * command through WmAitalkManager, switches pages, or speaks a reply through playWeakData. Replies
 * go to AitalkManager with this object as TTS listener, so later sound states arrive in
 * onSoundChanged. State 1 restarts listening and runs the one pending OnSoundEndListener, which is
 * how the "7" command starts navigation only at the sound state 1 that follows its reply.
 */
package com.ellaza.meldeza.launcher.views.view.aitalkpage;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.fvwcrs.android.launcher.R;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.util.LogManager;
import com.ellaza.meldeza.launcher.common.util.OutRecordingManager;
import com.ellaza.meldeza.launcher.models.bean.DriveResult;
import com.ellaza.meldeza.launcher.presenters.control.VoiceBroadcast;
import com.ellaza.meldeza.launcher.presenters.interfaces.OnAitalkTTSListener;
import com.ellaza.meldeza.launcher.presenters.manager.AitalkManager;
import com.ellaza.meldeza.launcher.presenters.manager.SoundRecordManager;
import com.ellaza.meldeza.launcher.presenters.manager.WmAitalkManager;
import com.ellaza.meldeza.launcher.presenters.manager.XPermissionManager;
import com.ellaza.meldeza.launcher.presenters.manager.navi.OutCallNaviManager;
import com.meldeza.welink.music.MusicConfigs;

public class WakeParseData implements OnAitalkTTSListener {

    /**
     * Lazily created shared instance; the pending end action lives on it, so the parse call and
     * the TTS callback must reach the same object through getInstance.
     */
    private static WakeParseData mWakeParseData = null;
    /**
     * Set only by the "7" branch; a new assignment replaces any pending action, and awakeUp clears
     * it right after running it, so it fires once.
     */
    private OnSoundEndListener mOnSoundEndListener;

    /**
     * The outer null check skips the lock once the instance exists; the inner one, inside the
     * lock, stops two threads that both saw null from each creating one.
     */
    public static WakeParseData getInstance() {
        if (mWakeParseData == null) {
            synchronized (WakeParseData.class) {
                if (mWakeParseData == null) {
                    mWakeParseData = new WakeParseData();
                }
            }
        }
        return mWakeParseData;
    }

    @Override
    public void onSoundChanged(int soundState) {
        awakeUp(soundState);
    }

    /**
     * 唤醒成功 处理方式
     */
    private void awakeUp(int soundState) {
        // State 0 stops wake-word listening, state 1 restarts it before running the pending end
        // action, and every other state is ignored.
        switch (soundState) {
            case 0:
                SoundRecordManager.getSoundRecordManager().cancalAwakeUp();
                break;
            case 1:
                SoundRecordManager.getSoundRecordManager().awakeUp();
                if(mOnSoundEndListener!=null){
                    mOnSoundEndListener.onSoundEnd();
                    mOnSoundEndListener=null;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 对唤醒指令进行语音播报
     *
     * @param text
     */
    public void playWeakData(Context context, String text) {
        // Nothing is spoken for empty text or while Configs.isNaviPlayingPCM is true, so no
        // sound-state callback follows from this call.
        if (TextUtils.isEmpty(text)||Configs.isNaviPlayingPCM) {
            return;
        }
        // While Configs.isWCPlayingPCM is set, mixing is paused and Configs.isPlayingBV is marked
        // before the text is handed on.
        if(Configs.isWCPlayingPCM){
            Configs.isPlayingBV = true;
            VoiceBroadcast.getInstance(context).pauseMixing();
        }
        // Speech starts only if AitalkManager.isFinish(6, text) returns true; the same type 6 is
        // passed on to play.
        if (AitalkManager.getInstance(context).isFinish(6, text)) {
            play(context, text, 6);
        }
    }

    /**
     * Raises the voice level, then hands the text to playAitalkText with this object as listener,
     * which is what routes later sound states into awakeUp.
     */
    public void play(Context context, String text, int type) {
        AitalkManager.getInstance(context).setHighVoice();
        AitalkManager.getInstance(context).playAitalkText(text, type, this);
    }


    /**
     * 汽车车机唤醒词语音指令解析指令解析
     */
    public boolean parseWeakUpDataEBO(Context context, String text) {
        // Stays true for every matched id even when its branch does nothing, for example "4" off
        // page 20001; only an unmatched id makes the method return false.
        boolean isWCTop = true;
        LogManager.e("Music",text);
        // The context must be the MainActivity itself; any other Context throws ClassCastException
        // here.
        MainActivity mainActivity = (MainActivity) context;
        int curPagePosition = mainActivity.getCurrentPagePosition();
        // "4" zooms in and "2" zooms out, both only on page 20001; at the zoom limit the reply is
        // spoken and the map is left unchanged.
        if ("4".equals(text)) {
            if(20001 == curPagePosition){
                if (!OutCallNaviManager.isZoomLevelMax()) {
                    playWeakData(context, "即将放大地图");
                    OutCallNaviManager.zoomInMap();
                } else {
                    playWeakData(context, "已为最大地图");
                }
            }
        } else if ("2".equals(text)) {
            if (20001 == curPagePosition) {
                if (!OutCallNaviManager.isZoomLevelMin()) {
                    playWeakData(context, "即将缩小地图");
                    OutCallNaviManager.zoomOutMap();
                } else {
                    playWeakData(context, "已为最小地图");
                }
            }
        } else if ("3".equals(text)) {
            // With recordMusicPlay 0, local playback starts if local music exists, the same call
            // the "9" branch makes. Otherwise music command index 27 is sent, unless isPreSong
            // returns true, in which case only the not-found reply is spoken.
            if (MusicConfigs.recordMusicPlay == 0) {
                if (MusicConfigs.isLocalMusic(context)) {
                    OutRecordingManager.startLoclMusic(mainActivity,true);
                } else {
                    playWeakData(context, "未找到上一首");
                }
            }else{
                if(!MusicConfigs.isPreSong(context)){
                    DriveResult driveResult = new DriveResult();
                    driveResult.setIndex(27);
                    WmAitalkManager.getInstance(context).sendDiscernResult("com.meldeza.action.MUSIC_COMMAND_SEND", null, driveResult, 2);
                }else{
                    playWeakData(context, "未找到上一首");
                }
            }

        } else if ("9".equals(text)) {
            if (MusicConfigs.recordMusicPlay == 0) {
                if (MusicConfigs.isLocalMusic(context)) {
                    OutRecordingManager.startLoclMusic(mainActivity,true);
                } else {
                    playWeakData(context, "未找到下一首");
                }
            }else{
                if(!MusicConfigs.isNextSong(context)) {
                    DriveResult driveResult = new DriveResult();
                    driveResult.setIndex(26);
                    WmAitalkManager.getInstance(context).sendDiscernResult("com.meldeza.action.MUSIC_COMMAND_SEND", null, driveResult, 2);
                }else {
                    playWeakData(context, "未找到下一首");
                }
            }
        } else if ("8".equals(text)) {
            // "8" sends index 49 only when recordMusicPlay is non-zero; otherwise nothing happens,
            // yet true is still returned.
            if (MusicConfigs.recordMusicPlay != 0) {
                DriveResult driveResult = new DriveResult();
                driveResult.setIndex(49);
                WmAitalkManager.getInstance(context).sendDiscernResult("com.meldeza.action.MUSIC_COMMAND_SEND", null, driveResult, 2);
            }
        } else if ("6".equals(text)||"11".equals(text)) {
            // "6" and "11" send index 8 from either source; only when recordMusicPlay is 0 and
            // there is no local music is a reply spoken instead.
            if (MusicConfigs.recordMusicPlay == 0) {
                if (MusicConfigs.isLocalMusic(context)) {
                        DriveResult driveResult = new DriveResult();
                        driveResult.setIndex(8);
                        WmAitalkManager.getInstance(context).sendDiscernResult("com.meldeza.action.MUSIC_COMMAND_SEND", null, driveResult,2);
                } else {
                    playWeakData(context, "本地无音乐");
                }
            }else{
                    DriveResult driveResult = new DriveResult();
                    driveResult.setIndex(8);
                    WmAitalkManager.getInstance(context).sendDiscernResult("com.meldeza.action.MUSIC_COMMAND_SEND", null, driveResult,2);
            }
        } else if ("7".equals(text)) {
            // Needs both enableStartNavi and page 20001. The reply is queued first, and the start
            // call is stored as the pending end action, which awakeUp runs at the next sound state
            // 1.
            if(OutCallNaviManager.enableStartNavi()&&curPagePosition == 20001) {
                playWeakData(context, "好的");
                mOnSoundEndListener=new OnSoundEndListener() {
                    @Override
                    public void onSoundEnd() {
                        OutCallNaviManager.startNavi();
                    }
                };

            }
        } else if ("1".equals(text) || "12".equals(text)) {
            // "1" and "12" switch to page channel 4 unless a music page position is already
            // showing.
            if(isInMusicPage(curPagePosition)){
                playWeakData(context,"音乐已打开");
            }else {
                playWeakData(context,"已切换至音乐界面");
                mainActivity.showPageByMuChannel(4);
            }
        } else if ("5".equals(text)||"10".equals(text)) {
            if(isInNavPage(curPagePosition)){
                playWeakData(context,"导航已打开");
            }else {
                // Switching to page channel 2 needs all three permissions to be granted at this
                // moment.
                String[] permissions = new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };

                if (XPermissionManager.getInstance(MainActivity.getInstance()).checkPermissions(permissions)) {
                    playWeakData(context, "已切换至导航界面");
                    mainActivity.showPageByMuChannel(2);
                }else{
                    // Without them, the tip string is spoken and a request is started; the page is
                    // not switched in this call.
                    playWeakData(context, context.getString(R.string.crs_no_permission_tips));
                    OutCallNaviManager.requestPermission(new OutCallNaviManager.FilterPhoneFunction() {
                        @Override
                        public void filter() {

                        }
                    });
                }
            }
        } else {
            isWCTop = false;
        }
        return isWCTop;
    }

    private boolean isInMusicPage(int curPagePosition) {
        return curPagePosition == 10017
                ||curPagePosition == 10018
                ||curPagePosition == 10016;
    }

    /**
     * Page 100 counts as a navigation page too, so "5" and "10" only reply there.
     */
    private boolean isInNavPage(int curPagePosition) {
        return curPagePosition == 20001 ||  curPagePosition ==100;
    }
    public  interface OnSoundEndListener{
        void onSoundEnd();
    }
}
