package com.ellaza.meldeza.launcher.views.view.qplaypage;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.FilterObj;
import com.ellaza.android.net.ServerSettings;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.util.CommonUtil;
import com.ellaza.meldeza.launcher.common.util.ImageCacheUtil;
import com.ellaza.meldeza.launcher.common.util.QPlayUtil;
import com.ellaza.meldeza.launcher.models.dao.MusicFavHelper;
import com.ellaza.meldeza.launcher.presenters.manager.sendDataToCarManager;
import com.ellaza.meldeza.launcher.views.widget.MySeekBar;
import com.fvwcrs.android.launcher.R;
import com.meldeza.welink.music.MusicConfigs;
import com.meldeza.welink.music.xima.bean.XiMaMusicInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The audio-book player page (10018): plays a track list handed to it (action 209 with the list as
 * tag and the start position), shows the track, its cover and progress, and offers play/pause,
 * previous/next, the play mode (0 list loop, 1 random, 2 single loop, 3 in order) and the track
 * list dialog. It is the home of the platform account: without a valid token it signs in on the
 * platform's sign-in page, then shows the user's name and subscribed albums.
 */
public class XiMaPage extends BasePage implements View.OnClickListener, XiMaPlayer.OnPlayStateListener,
        XiMaPlayer.OnProgressListener, XiMaAccount.CallBack {

    /** Whether the player layout is showing (the cover loader paints its background only then). */
    public static boolean isMusicLayShown;

    /** Told when an album subscription changed. */
    public interface subscribeCallBack {
        void onSuccess(int tag);
    }

    private final Context mContext;
    private final ActivityInterface mAif;
    private final View mView;
    private final XiMaPlayer player;
    private View musicLay;
    private ImageView backgroundImg, playButton, modeButton;
    private TextView songName, singer, currentTime, totalTime;
    private MySeekBar seekBar;
    private int lastProgressSecond = -1;
    private final XiMaAccount account = XiMaAccount.getInStance();
    private final MusicFavHelper favourites;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WebView signInView;
    private TextView userName, albums;
    /** The step that waits for the sign-in (the account's request tag). */
    private int signInTag = 2003;

    public XiMaPage(Context context, View view, ActivityInterface aif) {
        super(context, view, aif);
        mContext = context;
        mAif = aif;
        mView = view;
        player = XiMaPlayer.getInstance(context);
        player.setOnPlayStateListener(this);
        player.setOnProgressListener(this);
        initView();
        favourites = new MusicFavHelper(context);
        account.init(context, aif, this, favourites);
    }

    private void initView() {
        musicLay = mView.findViewById(R.id.rlyt_music_lay);
        backgroundImg = (ImageView) mView.findViewById(R.id.imv_background_img);
        playButton = (ImageView) mView.findViewById(R.id.imv_play_song);
        modeButton = (ImageView) mView.findViewById(R.id.imv_play_mode);
        songName = (TextView) mView.findViewById(R.id.tv_song_name);
        singer = (TextView) mView.findViewById(R.id.tv_singer);
        currentTime = (TextView) mView.findViewById(R.id.tv_conduct_time);
        totalTime = (TextView) mView.findViewById(R.id.tv_time);
        seekBar = (MySeekBar) mView.findViewById(R.id.pbar_play);
        userName = (TextView) mView.findViewById(R.id.tv_xima_user);
        albums = (TextView) mView.findViewById(R.id.tv_xima_albums);
        signInView = (WebView) mView.findViewById(R.id.wv_xima_sign_in);
        signInView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(XiMaConfig.Url_H5_Redirect)) {
                    return false;
                }
                signInView.setVisibility(View.GONE);
                String code = Uri.parse(url).getQueryParameter("code");
                if (code != null) {
                    account.getToken(code);
                }
                return true;
            }
        });
        playButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);
        mView.findViewById(R.id.imv_next_song).setOnClickListener(this);
        mView.findViewById(R.id.imv_pre_song).setOnClickListener(this);
        mView.findViewById(R.id.imv_song_list).setOnClickListener(this);
        mView.findViewById(R.id.imv_page_back).setOnClickListener(this);
        mView.findViewById(R.id.imv_submit_music_source).setOnClickListener(this);
    }

    @Override
    public int getMyViewPosition() {
        return 10018;
    }

    @Override
    public void setFilterObj(int sourcePageId, FilterObj filterObj) {
        super.setFilterObj(sourcePageId, filterObj);
        if (filterObj != null && filterObj.getAction() == 209) {
            playList(filterObj);
        }
        updateTrack();
    }

    /** Plays the track list in the tag of a 209 request from its position. */
    @SuppressWarnings("unchecked")
    private void playList(FilterObj filterObj) {
        if (!(filterObj.getTag() instanceof List)) {
            return;
        }
        List<XiMaMusicInfo> list = new ArrayList<XiMaMusicInfo>((List<XiMaMusicInfo>) filterObj.getTag());
        if (list.isEmpty()) {
            return;
        }
        player.setMusicList(list);
        player.setListTotalRecord(String.valueOf(list.size()));
        MusicConfigs.currentPage = 1;
        int position = filterObj.getPosition() >= 0 && filterObj.getPosition() < list.size() ? filterObj.getPosition() : 0;
        MusicConfigs.userClickXMPause = false;
        player.play(position);
        updateTrack();
    }

    @Override
    public void onReceiveData(int pageId, int what, Object data) {
        super.onReceiveData(pageId, what, data);
        if (pageId != getMyViewPosition()) {
            return;
        }
        switch (what) {
            case 29:
                updateModeIcon();
                break;
            case 38:
                if (data instanceof FilterObj) {
                    MusicConfigs.userClickXMPause = false;
                    player.play(((FilterObj) data).getFlag());
                    updateTrack();
                }
                break;
            case 54:
                // the whole list is here already: the dialog shows it as completely loaded
                if (QPlayUtil.musicDialog != null && QPlayUtil.musicDialog.isShowing()) {
                    List<XiMaMusicInfo> list = player.getMusicList();
                    QPlayUtil.musicDialog.refreshXMData(new ArrayList<XiMaMusicInfo>(list), String.valueOf(list.size()));
                }
                break;
            case 55:
            case 60:
                updatePlayIcon();
                break;
            case 59:
                if (MusicConfigs.xmlyBackGroundBitmap != null && musicLay != null) {
                    musicLay.setBackground(new BitmapDrawable(mContext.getResources(), MusicConfigs.xmlyBackGroundBitmap));
                }
                break;
            case 64:
                if (MusicConfigs.recordMusicPlay == 3 && !MusicConfigs.userClickXMPause && !player.isPlaying()
                        && !player.getMusicList().isEmpty()) {
                    player.play();
                }
                break;
            case 209:
                if (data instanceof FilterObj) {
                    playList((FilterObj) data);
                }
                break;
            case 66:
                player.sendID3Info();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imv_play_song:
                if (player.isPlaying()) {
                    MusicConfigs.userClickXMPause = true;
                    player.pause();
                } else {
                    MusicConfigs.userClickXMPause = false;
                    player.play();
                }
                updatePlayIcon();
                break;
            case R.id.imv_next_song:
                player.playNext();
                updateTrack();
                break;
            case R.id.imv_pre_song:
                player.playPre();
                updateTrack();
                break;
            case R.id.imv_play_mode:
                MusicConfigs.xiMaSignPlayMode = (MusicConfigs.xiMaSignPlayMode + 1) % 4;
                // to the car: 3 list loop, 4 random, 5 single loop, 6 in order
                QPlayUtil.sendMusicMode(mContext, MusicConfigs.xiMaSignPlayMode + 3);
                updateModeIcon();
                break;
            case R.id.imv_song_list:
                QPlayUtil.setMusicDialog(mContext, 2, mAif, 3, MusicConfigs.xiMaPlayIndex, null);
                break;
            case R.id.imv_submit_music_source:
                QPlayUtil.setMusicDialog(mContext, 1, mAif, 0, 0, null);
                break;
            case R.id.imv_page_back:
                mAif.showPrevious(null);
                break;
        }
    }

    private void updateTrack() {
        List<XiMaMusicInfo> list = player.getMusicList();
        int index = MusicConfigs.xiMaPlayIndex;
        if (list == null || index < 0 || index >= list.size()) {
            songName.setText(R.string.xima_unknown);
            singer.setText("");
        } else {
            XiMaMusicInfo info = list.get(index);
            songName.setText(info.getTrackTitle());
            singer.setText(info.getNickname());
            if (info.getCoverUrlLarge() != null && mContext instanceof MainActivity) {
                new ImageCacheUtil(mContext).display(musicLay, backgroundImg, info.getCoverUrlLarge(), R.drawable.qplay_qqmusic_none_details);
            }
        }
        updatePlayIcon();
        updateModeIcon();
    }

    private void updatePlayIcon() {
        playButton.setImageResource(player.isPlaying() ? R.drawable.qplay_qqmusic_ic_details_play_p
                : R.drawable.qplay_qqmusic_ic_details_play_n);
    }

    private void updateModeIcon() {
        switch (MusicConfigs.xiMaSignPlayMode) {
            case 1:
                modeButton.setImageResource(R.drawable.qplay_qqmusic_ic_random);
                break;
            case 2:
                modeButton.setImageResource(R.drawable.qplay_qqmusic_ic_oneloop);
                break;
            case 3:
                modeButton.setImageResource(R.drawable.qplay_qqmusic_ic_order);
                break;
            default:
                modeButton.setImageResource(R.drawable.qplay_qqmusic_ic_loop);
                break;
        }
    }

    @Override
    public void viewWillAppear(int lastPageId) {
        super.viewWillAppear(lastPageId);
        isMusicLayShown = true;
        sendDataToCarManager.getInstance(mContext).onMuChannel(4);
        updateTrack();
        if (TextUtils.isEmpty(account.getNickName())) {
            account.getUserInfo();
        }
    }

    @Override
    public void viewWillDisappear(int nextPageId) {
        super.viewWillDisappear(nextPageId);
        isMusicLayShown = false;
        if (QPlayUtil.musicDialog != null && QPlayUtil.musicDialog.isShowing()) {
            QPlayUtil.musicDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (signInView.getVisibility() == View.VISIBLE) {
                signInView.setVisibility(View.GONE);
            } else {
                mAif.showPrevious(null);
            }
            return true;
        }
        return false;
    }

    // ---- account events (from the account's request threads) ----

    @Override
    public void goH5aouth(final int tag) {
        mainHandler.post(new Runnable() {
            public void run() {
                signInTag = tag;
                signInView.setVisibility(View.VISIBLE);
                signInView.loadUrl(ServerSettings.url(XiMaConfig.Url_H5_Login));
            }
        });
    }

    @Override
    public void onSuccess(final int tag) {
        mainHandler.post(new Runnable() {
            public void run() {
                switch (tag) {
                    case 2001:
                    case 2002:
                        // signed in or token refreshed: the step that waited goes on
                        if (signInTag == 2004) {
                            account.getAlbumUpdated();
                        } else if (signInTag == 2005) {
                            account.updateAlbumLast();
                        } else {
                            account.getUserInfo();
                        }
                        break;
                    case 2003:
                        userName.setText(account.getNickName());
                        account.getAlbumUpdated();
                        break;
                    case 2004:
                        albums.setText(mContext.getString(R.string.xima_subscribed, TextUtils.join("、", favourites.getAllAlbum())));
                        break;
                    default:
                        // a subscription changed: the list is synced again
                        account.getAlbumUpdated();
                        break;
                }
            }
        });
    }

    @Override
    public void onNetError(Object result) {
        mainHandler.post(new Runnable() {
            public void run() {
                mAif.showAlert(R.string.xima_net_failed);
            }
        });
    }

    @Override
    public void onFailureApi(final int tag, Object object) {
        mainHandler.post(new Runnable() {
            public void run() {
                if (tag == 2001 || tag == 2002) {
                    // the code or the refresh token is refused: sign in again
                    account.setRefresh_token("");
                    account.getUserInfo();
                } else if (tag == 2003 || tag == 2004) {
                    // the access token is refused: refresh it
                    account.setAccess_token("");
                    account.getUserInfo();
                } else {
                    mAif.showAlert(R.string.xima_net_failed);
                }
            }
        });
    }

    @Override
    public void onFailure(int tag, Object object) {
        onFailureApi(tag, object);
    }

    // ---- player events ----

    @Override
    public void onPrepared() {
        updateTrack();
    }

    @Override
    public void onPrepareError() {
        updatePlayIcon();
    }

    @Override
    public void onPlay() {
        updateTrack();
        player.sendID3Info();
    }

    @Override
    public void onPaused() {
        updatePlayIcon();
    }

    @Override
    public void onPlayError() {
        updatePlayIcon();
    }

    @Override
    public void onProgress(int current, int total) {
        if (total > 0) {
            seekBar.setMax(total);
            totalTime.setText(CommonUtil.formatTime(total));
        }
        seekBar.setProgress(current);
        currentTime.setText(CommonUtil.formatTime(current));
        if (current / 1000 != lastProgressSecond) {
            lastProgressSecond = current / 1000;
            player.sendID3Progress(current);
        }
    }
}
