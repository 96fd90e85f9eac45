/*
 * Shows and controls local music playback on the launcher. It reads the device music list through
 * MusicLoader only while storage read permission is held, hands the list to the shared
 * LocalMusicPlayer, and registers itself as that player's listener. The player's callbacks (ready,
 * start, progress, play state, error) drive the title, artist, seek bar and button icons. Button
 * clicks, voice requests through setFilterObj and page messages through onReceiveData drive the
 * player. View updates that can come from other threads go through one Handler. Static flags in
 * MusicConfigs and Configs (call state, standby, mute, user pause, search mode) decide whether
 * playback may start.
 */
package com.ellaza.meldeza.launcher.views.view.qplaypage;

import android.Manifest;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fvwcrs.android.launcher.R;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.FilterObj;
import com.ellaza.android.model.OnDialogListener;
import com.ellaza.scale.ScaleTextView;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.constants.GlobalConfig;
import com.ellaza.meldeza.launcher.common.util.CommonUtil;
import com.ellaza.meldeza.launcher.common.util.LogManager;
import com.ellaza.meldeza.launcher.common.util.QPlayUtil;
import com.ellaza.meldeza.launcher.models.dao.MyPreferenceManager;
import com.ellaza.meldeza.launcher.presenters.interfaces.LocalMusicPageListener;
import com.ellaza.meldeza.launcher.presenters.manager.LocalMusicPlayer;
import com.ellaza.meldeza.launcher.presenters.manager.PermissionLimitViewManager;
import com.ellaza.meldeza.launcher.presenters.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.presenters.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.presenters.manager.XPermissionManager;
import com.ellaza.meldeza.launcher.presenters.manager.sendDataToCarManager;
import com.ellaza.meldeza.launcher.views.widget.AOAToast;
import com.ellaza.meldeza.launcher.views.widget.HotWordNav;
import com.ellaza.meldeza.launcher.views.widget.MySeekBar;
import com.meldeza.welink.music.MusicConfigs;
import com.meldeza.welink.music.local.MusicLoader;
import com.meldeza.welink.music.local.bean.MusicInfo;
import com.meldeza.welink.music.qq.bean.MusicBean;

import java.util.ArrayList;
import java.util.List;

/**
 * instance, list and mediaPlayBase are set in controlLocalMusic and reused by the click, message
 * and lifecycle methods.
 */
public class LocalMusicPage extends BasePage implements View.OnClickListener, LocalMusicPageListener {
    private ImageView play, sortButton;
    private TextView tvTotalTime, tvCurrTime,
            tvMusicSong,
            tvMusicSinger,
            tvLocalMusicEmpty;
    private ImageView imvArrowHint;
    private RelativeLayout localMusicControl;
    private MySeekBar seekBar;
    private Context mContext;
    private View mView;
    private ActivityInterface mAif;
    /**
     * Message codes read by handler; each one selects one branch of handleMessage.
     */
    private final int HANDLER_SEARCH_LOCAL_MUSIC = 1;
    private final int UPDATA_MUSIC_STATE_BACKGROUND = 2;
    private final int UPDATA_MUSIC_PLAY_TYPE_BACKGROUND = 3;
    private final int HOME_GOTO_LOCALMUSCI = 4;
    /**
     * Player singleton fetched in controlLocalMusic, so it is set once the constructor returns.
     */
    private LocalMusicPlayer mediaPlayBase;
    private MainActivity mActivity;
    /**
     * Loader's music list; assigned only when read permission is held and refreshed in
     * viewWillAppear and onResume.
     */
    private List<MusicInfo> list;
    /**
     * Time the page appeared; the same value goes to showHotNav on both appear and disappear.
     */
    private long currentTimeMillis;
    /**
     * Starts at 7 (list loop) and is overwritten with the player's mode whenever the handler
     * refreshes the mode icon.
     */
    private int currModel = 7;
    private int currIndex = 0;
    /**
     * Becomes true once a non-empty music list is seen and is never set back to false; it gates
     * the page start/end statistics calls.
     */
    private boolean isMobStat = false;
    private HotWordNav hotWordNav;
    private RelativeLayout hotwordRelay;
    private ScaleTextView hotLaunchTxt;

    /**
     * af must be a MainActivity or the cast throws ClassCastException; initView has to run before
     * controlLocalMusic, because the latter sets the visibility of the views it finds.
     */
    public LocalMusicPage(Context context, View view, ActivityInterface af) {
        super(context, view, af);
        this.mContext = context;
        this.mView = view;
        this.mAif = af;
        this.mActivity = (MainActivity) mAif;
        initView();
        controlLocalMusic();
    }

    private void updateBg(int flag) {

    }

    /**
     * Progress is applied only when checkProgressState accepts it and it is below the total, e.g.
     * total 200000 and record 1500 gives second 1, which is accepted; a later 1900 is still second
     * 1 and is dropped.
     */
    public void setProgress(int totalTime, int playRecord) {
        if (checkProgressState(playRecord)) {
            if (playRecord < totalTime) {
                seekBar.setProgress(playRecord);
                seekBar.setMax(totalTime);
                tvCurrTime.setText(CommonUtil.formatTime(playRecord));
                mediaPlayBase.sendID3Progress(playRecord);
            }
        }
    }

    /**
     * Last accepted whole second of progress; reset to 0 when a position under one second arrives.
     */
    private int endProgress = 0;

    /***
     * 1.会过滤快进快退到同一秒
     * 2.向后拖动进度会过滤
     * @return 是否为有效进度
     */
    private boolean checkProgressState(int time) {
        // Integer division truncates, so 0 to 999 ms all give second 0.
        int s = time / 1000;//毫秒转成秒
        // At second 0 the record resets but the call still returns false, because 0 is not greater
        // than 0; the next position of 1000 ms or more is accepted, e.g. after a new track starts.
        if(s<=0){//拖动到下一首进度从0开始
          endProgress=0;
        }
        // A backward seek to a nonzero second stays rejected until playback passes the highest
        // second already accepted.
        if (s > endProgress) {//秒数大于上次记录的秒数才算有效进度
            endProgress = s;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Looks up the views and makes this page the click listener for the seven ids handled in
     * onClick.
     */
    private void initView() {
        tvLocalMusicEmpty = (TextView) mView.findViewById(R.id.tv_local_music_empty);
        tvMusicSong = (TextView) mView.findViewById(R.id.tv_music_song);
        mView.findViewById(R.id.iv_back).setOnClickListener(this);
        tvMusicSinger = (TextView) mView.findViewById(R.id.tv_music_singer);
        mView.findViewById(R.id.imv_music_source_img).setOnClickListener(this);
        imvArrowHint = (ImageView) mView.findViewById(R.id.imv_arrow_to_source);

        localMusicControl = (RelativeLayout) mView.findViewById(R.id.rlyt_local_music_control);
        tvCurrTime = (TextView) mView.findViewById(R.id.tv_curr_time);
        seekBar = (MySeekBar) mView.findViewById(R.id.sekbar_one);
        tvTotalTime = (TextView) mView.findViewById(R.id.tv_total_time);

        sortButton = (ImageView) mView.findViewById(R.id.imv_play_type);
        sortButton.setOnClickListener(this);
        mView.findViewById(R.id.imv_pre).setOnClickListener(this);
        mView.findViewById(R.id.imv_next).setOnClickListener(this);
        play = (ImageView) mView.findViewById(R.id.imv_play);
        play.setOnClickListener(this);
        mView.findViewById(R.id.imv_music_select).setOnClickListener(this);

        hotwordRelay = (RelativeLayout) mView.findViewById(R.id.hotword_relay);
        hotLaunchTxt = (ScaleTextView) mView.findViewById(R.id.hot_launch_txt);
    }

    /**
     * Sets the seek bar and both time labels straight from the player, bypassing the
     * checkProgressState filter; used by setMusicInfo and onError.
     */
    private void initSeekBar() {
        seekBar.setMax(mediaPlayBase.getDuration());
        seekBar.setProgress(mediaPlayBase.getCurrentPosition());
        tvTotalTime.setText(CommonUtil.formatTime(mediaPlayBase.getDuration()));
        tvCurrTime.setText(CommonUtil.formatTime(mediaPlayBase.getCurrentPosition()));
    }

    private MusicLoader instance;

    /**
     * 控制本地播放器
     */
    private void controlLocalMusic() {
        MusicConfigs.setLocalMusicLog(GlobalConfig.LOG_OUTPUT);
        // Without permission the loader is not created here, so instance and list keep whatever
        // they held before.
        boolean permission = XPermissionManager.getInstance(mActivity).checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permission) {
            instance = MusicLoader.instance(mContext);
            list = instance.getMusicList();
        }
        // The player is fetched even without permission, so later methods always have a player
        // after construction.
        mediaPlayBase = LocalMusicPlayer.getInstance(mContext);
        //根据getFlagMusic()和歌曲列表判断是否有本地音乐
        if (instance != null && instance.getFlagMusic() && list.size() != 0) {
            // While a voice search has set isSearchLocalMusic, the reordered list from
            // onReceiveData stays in the player instead of being replaced by the loader order.
            if (!MusicConfigs.isSearchLocalMusic) {
                mediaPlayBase.setList(list);
            }
            mediaPlayBase.setLocalMusicPageListener(this);
            localMusicControl.setVisibility(View.VISIBLE);
            tvLocalMusicEmpty.setVisibility(View.GONE);
            imvArrowHint.setVisibility(View.GONE);
            setPlayTypeIcon();
            // A stored "musicindex" of 1 or more counts as a previous record and goes through
            // playMusic's checks; otherwise play(0) is called directly.
            boolean hasMusicRecord = MyPreferenceManager.getInstance(mContext).getInt("musicindex", 0) >= 1;
            if (hasMusicRecord) {
                playMusic();
            } else {
                LogManager.e("Music", "call IDLE:");
                mediaPlayBase.play(0);
            }
        } else {
            // The text changes to the no-storage message only when permission is missing; with
            // permission but no songs the layout's own text stays.
            if (!XPermissionManager.getInstance(mActivity).checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                tvLocalMusicEmpty.setText(mContext.getString(R.string.bendi_no_storage_music));
            }
            tvLocalMusicEmpty.setVisibility(View.VISIBLE);
            imvArrowHint.setVisibility(View.VISIBLE);
            localMusicControl.setVisibility(View.GONE);
        }
    }

    /**
     * Posted rather than applied directly; the handler reads the mode from the player and also
     * resyncs currModel.
     */
    private void setPlayTypeIcon() {
        Message msg = handler.obtainMessage();
        msg.what = UPDATA_MUSIC_PLAY_TYPE_BACKGROUND;
        handler.sendMessage(msg);
    }

    /**
     * Playback starts only if the user has not paused, the head unit is not muted, no phone call
     * is active and the player is idle; the views are refreshed in every case.
     */
    public void playMusic() {
        if (!MusicConfigs.userClickLocalMusicPause && !Configs.isHUMusicMute && !Configs.isTelphoneState) {
            if (!mediaPlayBase.isPlaying()) {//正在播放则不再重新开始播放
                LogManager.e("Music", "call start:");
                mediaPlayBase.play(2);
            }
        }
        setMusicInfo();
    }

    /**
     * The icon follows the player's real state, so if playMusic skipped starting, the play icon is
     * shown.
     */
    private void setMusicInfo() {
        if (!mediaPlayBase.isPlaying()) {
            play.setImageResource(R.drawable.qplay_qqmusic_ic_details_play_n);
        } else {
            play.setImageResource(R.drawable.qplay_qqmusic_ic_details_play_p);
        }
        initSeekBar();
        setSongInfo();
    }

    /**
     * The dialog is given the player's current index.
     */
    private void selectMusic() {
        QPlayUtil.setMusicDialog(mContext, 2, mActivity, 1, mediaPlayBase.getCurrentIndex(), null);
    }

    /**
     * Each click moves one step round 7 list loop, 5 random, 6 single loop, 4 order and back to 7,
     * updating the player, the icon and the mode sent out by sendMusicMode; any other currModel
     * does nothing.
     */
    private void sortPlay() {
        switch (currModel) {
            case 4: // 顺序
                currModel = 7;//列表循环
                mediaPlayBase.setPlayMode(currModel);
                sortButton.setImageResource(R.drawable.qplay_qqmusic_ic_loop);
                sendMusicMode();
                break;
            case 5: // 随机
                currModel = 6;//单曲循环
                mediaPlayBase.setPlayMode(currModel);
                sortButton.setImageResource(R.drawable.qplay_qqmusic_ic_oneloop);
                sendMusicMode();
                break;
            case 6: // 单曲循环
                currModel = 4;//顺序
                mediaPlayBase.setPlayMode(currModel);
                sortButton.setImageResource(R.drawable.qplay_qqmusic_ic_order);
                sendMusicMode();
                break;
            case 7: // 列表循环
                currModel = 5;//随机
                mediaPlayBase.setPlayMode(currModel);
                sortButton.setImageResource(R.drawable.qplay_qqmusic_ic_random);
                sendMusicMode();
                break;
        }
    }

    private void setSongInfo() {
        tvMusicSinger.setText(LocalMusicPlayer.getInstance(mContext).getSinger());
        tvMusicSong.setText(LocalMusicPlayer.getInstance(mContext).getSong());
    }

    public void back() {
        // Passes null to showPrevious.
        mAif.showPrevious(null);
    }

    /**
     * Player callbacks may arrive off the UI thread, so the icon change is posted to the handler.
     * A playState of 1 means paused and shows the play icon; any other value shows the pause icon.
     */
    public void setPlayBackground(int playState) {
        Message message = handler.obtainMessage();
        message.what = UPDATA_MUSIC_STATE_BACKGROUND;
        message.arg1 = playState;
        handler.sendMessage(message);
    }

    public void updatePlayState() {
        // Relays the player's state-update callback to another page through the activity.
        mActivity.sendToPage(1, 20, null);
    }

    @Override
    public void setFilterObj(int what, FilterObj filterObj) {
        // Boolean.TRUE.equals means a null or non-Boolean tag is ignored; the handler branch still
        // checks that music exists before playing.
        super.setFilterObj(what, filterObj);
        // voice "play local music" opens the page with the tag true: start playing
        if (filterObj != null && Boolean.TRUE.equals(filterObj.getTag())) {
            handler.sendEmptyMessage(HOME_GOTO_LOCALMUSCI);
        }
    }

    @Override
    public void onReceiveData(int from, int what, Object obj) {
        // Only messages whose source equals this page's position (10017) are handled.
        super.onReceiveData(from, what, obj);
        if (from == getMyViewPosition()) {
            if (what == 43) {//按歌名或歌手把匹配的歌曲排到列表前面
                MusicBean mb = (MusicBean) obj;
                // Example: loader list [A,B,C,D], index 2 and song "b" matching B: C is taken out,
                // leaving [A,B,D]; the match list becomes [B], the rest [A,D], giving [B,A,D], and
                // C goes in front: [C,B,A,D].
                int index = mb.getSongIndex();
                // songIndex is a position in the loader's list (the player's may have been
                // reordered by an earlier voice search), so the loader's list is reordered. A
                // songIndex outside the list throws IndexOutOfBoundsException.
                List<MusicInfo> list = new ArrayList<MusicInfo>(MusicLoader.instance(mContext).getMusicList());
                List<MusicInfo> listSong = new ArrayList<MusicInfo>();
                MusicInfo songIndex = list.get(index);
                list.remove(index);
                // The song name takes precedence; the singer is matched only when the song is
                // empty, and if both are empty only the chosen song moves to the front and
                // isSearchLocalMusic is left unchanged.
                if (!mb.getSong().equals("")) {
                    MusicConfigs.isSearchLocalMusic = true;
                    for (int i = 0; i < list.size(); i++) {

                        String name = list.get(i).getSong();
                        if (!name.equals("")) {
                            if (name.equalsIgnoreCase(mb.getSong())) {
                                listSong.add(list.get(i));
                            }

                        }
                    }

                } else {
                    if (!mb.getSinger().equals("")) {
                        MusicConfigs.isSearchLocalMusic = true;
                        for (int i = 0; i < list.size(); i++) {

                            String singer = list.get(i).getArtist();
                            if (!singer.equals("")) {
                                if (singer.equalsIgnoreCase(mb.getSinger())) {
                                    listSong.add(list.get(i));
                                }
                            }
                        }
                    }
                }
                // removeAll drops every element equal to a matched one, so matches are not
                // repeated after the front block.
                list.removeAll(listSong);
                listSong.addAll(list);
                listSong.add(0, songIndex);
                mediaPlayBase.setList(listSong);
                // The new list's index 0, the chosen song, is started 300 ms later by the handler.
                handler.sendEmptyMessageDelayed(HANDLER_SEARCH_LOCAL_MUSIC, 300);
            } else if (what == 29) {//更新播放背景（背景，暂停播放图标变换等）
                // Message 29 refreshes the mode icon through the handler and the play icon on the
                // UI thread.
                setPlayTypeIcon();
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (mediaPlayBase.isPlaying()) {
                            play.setImageResource(R.drawable.qplay_qqmusic_ic_details_play_p);
                        } else {
                            play.setImageResource(R.drawable.qplay_qqmusic_ic_details_play_n);
                        }
                    }
                });
            } else if (what == 38) {//从本地音乐界面选择了歌曲播放
                // The FilterObj flag is used as an index into the player's list and started
                // directly, without the call and pause checks of playMusic.
                if (obj != null) {
                    FilterObj filterObj = (FilterObj) obj;
                    currIndex = filterObj.getFlag();
                    mediaPlayBase.start(currIndex);
                }
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the page; every
     * view update posted by this class runs here.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_SEARCH_LOCAL_MUSIC) {
                // After message 43 this starts the chosen song, which sits at index 0.
                mediaPlayBase.start(0);

            } else if (msg.what == UPDATA_MUSIC_STATE_BACKGROUND) {//更新播放图标
                if (msg.arg1 == 1) {
                    play.setImageResource(R.drawable.qplay_qqmusic_ic_details_play_n);
                } else {
                    play.setImageResource(R.drawable.qplay_qqmusic_ic_details_play_p);
                }
            } else if (msg.what == UPDATA_MUSIC_PLAY_TYPE_BACKGROUND) {//更新播放模式图标
                // Resyncing currModel here makes the next sortPlay step start from the player's
                // actual mode.
                currModel = mediaPlayBase.getPlayMode();
                if (currModel == 4) {// 顺序
                    sortButton.setImageResource(R.drawable.qplay_qqmusic_ic_order);
                } else if (currModel == 5) {// 随机
                    sortButton.setImageResource(R.drawable.qplay_qqmusic_ic_random);

                } else if (currModel == 6) {// 单曲循环
                    sortButton.setImageResource(R.drawable.qplay_qqmusic_ic_oneloop);

                } else if (currModel == 7) {// 列表循环
                    sortButton.setImageResource(R.drawable.qplay_qqmusic_ic_loop);
                }
            } else if (msg.what == HOME_GOTO_LOCALMUSCI) {
                // A voice request starts playback even after a user pause, without clearing
                // userClickLocalMusicPause; it still waits for music to exist, the player to be
                // idle and no call.
                if (instance != null && instance.getFlagMusic() && list.size() > 0) {//有本地音乐时才播放
                    if (mediaPlayBase != null && !mediaPlayBase.isPlaying() && !Configs.isTelphoneState) {//未在播放且不在通话中
                        LogManager.e("Music", "call start:");
                        mediaPlayBase.play(2);
                    }
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // During a call or standby every button, back included, only shows a toast.
        if (Configs.isTelphoneState) {
            AOAToast.makeText(mContext, mContext.getResources().getString(R.string.welink_mix_telphone_str), Toast.LENGTH_SHORT).show();
            return;
        }
        if (Configs.isStandbyState) {
            AOAToast.makeText(mContext, mContext.getResources().getString(R.string.welink_mix_standby_str), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (v.getId()) {
            case R.id.imv_play_type:
                // Clearing isLastLocalMusic on a mode change matters because the next button
                // leaves the user-pause flag alone while it is set.
                if (MusicConfigs.isLastLocalMusic) {
                    MusicConfigs.isLastLocalMusic = false;
                }
                sortPlay();
                break;
            case R.id.imv_pre:
                LogManager.e("Music", "onClick:pre");
                mediaPlayBase.pre(mediaPlayBase.getCurrentIndex());
                MusicConfigs.userClickLocalMusicPause = false;
                break;
            case R.id.imv_next:
                LogManager.e("Music", "onClick:next");
                mediaPlayBase.next(mediaPlayBase.getCurrentIndex());
                if (!MusicConfigs.isLastLocalMusic) {

                    MusicConfigs.userClickLocalMusicPause = false;
                }
                break;
            case R.id.imv_play:
                // When isDelectLocalMusicAll is set, the button only shows an alert; otherwise
                // pausing sets the user-pause flag so playMusic will not restart, and starting
                // clears it.
                if (!MusicConfigs.isDelectLocalMusicAll) {
                    if (mediaPlayBase.isPlaying()) {
                        MusicConfigs.userClickLocalMusicPause = true;
                        mediaPlayBase.play(1);
                    } else {
                        MusicConfigs.userClickLocalMusicPause = false;
                        LogManager.e("Music", "call start:");
                        mediaPlayBase.play(2);
                    }
                } else {
                    mAif.showAlert(getString(R.string.local_file_not_song));
                }
                break;
            case R.id.imv_music_select:
                StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "LocalMusic_MusicList");
                selectMusic();
                break;
            case R.id.imv_music_source_img:
                // 统计
                StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "Music_SoundSource");
                QPlayUtil.setMusicDialog(mContext, 1, mActivity, 0, 0, null);
                break;
            case R.id.iv_back:
                back();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        int code = keyEvent.getKeyCode(); // 获取按键keyCode值
        if (code == KeyEvent.KEYCODE_BACK) { // 返回键
            back();
        }
        return code == KeyEvent.KEYCODE_BACK;
    }

    @Override
    public void viewWillAppear(int type) {
        super.viewWillAppear(type);
        Log.e("message", "本地音乐界面开始计时");
        currentTimeMillis = System.currentTimeMillis();
        hotWordNav = mActivity.getHotWordNav();
        hotWordNav.showHotNav(true, hotwordRelay, hotLaunchTxt, 3, currentTimeMillis);
        // 统计模块启动
        StatisticsManager.getInstance().onEvent_ModuleOpen(mContext, "Music_Local");
        StatisticsManager.getInstance().onEvent_ModuleTime(mContext, "ModuleTime_Music_Local", true, System.currentTimeMillis());

        //汽车模式控制多媒体切换
        sendDataToCarManager.getInstance(mContext).onMuChannel(4);

        if (isMobStat) {
            StatisticsManager.getInstance().onStatisticsPageStart(mContext, "Launcher_LocalMusic_PlayDetailPage");
        }

        // Granting reruns controlLocalMusic, which reloads the list and may restart playback; a
        // permanent denial shows a dialog whose OK opens the settings page and whose cancel does
        // nothing.
        XPermissionManager.getInstance(mActivity).requestPermissions(110, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new XPermissionManager.OnPermissionListener() {
            @Override
            public void onPermissionGranted() {
                controlLocalMusic();
            }

            @Override
            public void onPermissionDenied(String[] deniedPermissions, boolean alwaysDenied, String rejectTips) {
                if (alwaysDenied) {
                    String rejectType;
                    rejectType = mActivity.getString(R.string.crs_no_read_storage_permission_tips);
                    PopDialogManager.getInstance(MainActivity.getInstance()).showPermissionDialog(102, rejectType, new OnDialogListener() {
                        @Override
                        public void onOk() {
                            XPermissionManager.getInstance(MainActivity.getInstance()).openSettingsPage();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
            }

            @Override
            public void onShowTips(int pageIndex, boolean isFirstShow) {
                // Tips are shown only on the first show and only when a car is connected; any
                // later call dismisses them.
                if (isFirstShow) {
                    if (Configs.isConnectCar) {
                        PermissionLimitViewManager.getInstance(MainActivity.getInstance()).showPermissonTips(pageIndex);
                    }
                } else {
                    PermissionLimitViewManager.getInstance(MainActivity.getInstance()).dismissPermissionTips();
                }
            }
        });
        if (instance != null) {
            list = instance.getMusicList();
            if (instance.getFlagMusic() && list.size() > 0) {
                isMobStat = true;
            }
        }
        if (mediaPlayBase != null) {
            currIndex = mediaPlayBase.getCurrentIndex();
            // The seek bar is synced here only when idle or when recordMusicPlay is 2, and only if
            // the position is below the current max; otherwise the progress callbacks move it.
            if (!mediaPlayBase.isPlaying() || MusicConfigs.recordMusicPlay == 2) {//同步进度条和当前播放时间
                if (mediaPlayBase.getCurrentPosition() < seekBar.getMax()) {

                    seekBar.setProgress(mediaPlayBase.getCurrentPosition());
                    tvCurrTime.setText(CommonUtil.formatTime(mediaPlayBase.getCurrentPosition()));
                }
            }
        }

        sendMusicMode();
    }

    @Override
    public void viewWillDisappear(int type) {
        // Relies on viewWillAppear having set hotWordNav; the same start time is passed so the
        // hot-word navigation gets a matching pair of calls.
        super.viewWillDisappear(type);
        Log.e("message", "本地音乐界面结束计时");
        hotWordNav.showHotNav(false, hotwordRelay, hotLaunchTxt, 3, currentTimeMillis);
        StatisticsManager.getInstance().onEvent_ModuleTime(mContext, "ModuleTime_Music_Local", false, System.currentTimeMillis());
        if (isMobStat) {
            StatisticsManager.getInstance().onStatisticsPageEnd(mContext, "Launcher_LocalMusic_PlayDetailPage");
        }
        //如果选择音源界面打开，切换页面取消
        if (QPlayUtil.musicDialog != null && QPlayUtil.musicDialog.isShowing()) {
            QPlayUtil.musicDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        // Refreshes the list and isMobStat like viewWillAppear; the play icon is only ever set to
        // its idle image here, never to the playing one.
        super.onResume();
        if (isMobStat) {
            StatisticsManager.getInstance().onStatisticsPageStart(mContext, "Launcher_LocalMusic_PlayDetailPage");
        }
        if (instance != null) {
            list = instance.getMusicList();
            if (instance.getFlagMusic() && list.size() > 0) {
                isMobStat = true;
            }
        }
        if (mediaPlayBase != null && !mediaPlayBase.isPlaying()) {
            play.setImageResource(R.drawable.qplay_qqmusic_ic_details_play_n);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isMobStat) {
            StatisticsManager.getInstance().onStatisticsPageEnd(mContext, "Launcher_LocalMusic_PlayDetailPage");
        }
    }

    @Override
    public void onReadyPlayMusic(int index) {
        LogManager.e("Music", "onReadyPlayMusic,index:" + index);
        setMusicInfo();
    }

    @Override
    public void onStartPlay() {
        currIndex = mediaPlayBase.getCurrentIndex();
        LogManager.e("Music", "onStartPlay,index:" + currIndex);
        setMusicInfo();
        //设置多媒体ID3信息
        mediaPlayBase.sendID3Info();
        if (Configs.isTelphoneState) {
            mediaPlayBase.play(1);
        }
    }

    @Override
    public void onUpdatePlayState() {
        LogManager.e("Music", "onUpdatePlayState");
        updatePlayState();
    }

    @Override
    public void onPlayState(int playState) {//播放状态：1 暂停，其他显示为播放
        LogManager.e("Music", "onPlayState:" + playState);
        setPlayBackground(playState);
    }

    @Override
    public void onProgress(int total, int current) {
        setProgress(total, current);
    }

    @Override
    public void onError() {
        initSeekBar();
    }

    /**
     * Maps the player's mode to the code sent out: 4 gives 6, 6 gives 5, 7 gives 3 and 5 gives 4;
     * any other mode sends nothing.
     */
    private void sendMusicMode() {
        int playMode = LocalMusicPlayer.getInstance(mContext).getPlayMode();
        switch (playMode) {
            case 4:
                QPlayUtil.sendMusicMode(mContext, 6);
                break;
            case 6:
                QPlayUtil.sendMusicMode(mContext, 5);
                break;
            case 7:
                QPlayUtil.sendMusicMode(mContext, 3);
                break;
            case 5:
                QPlayUtil.sendMusicMode(mContext, 4);
                break;
        }
    }

    @Override
    public int getMyViewPosition() {
        return 10017;
    }
}
