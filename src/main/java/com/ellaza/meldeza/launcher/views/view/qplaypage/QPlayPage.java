/*
 * Runs the head-unit page that links to the phone music app (package com.tencent.qqmusic) through
 * the QPlayAuto JNI layer, lets the user pick a playlist, chart, radio station or search result,
 * and shows playback state, lyrics and album art. The JNI layer and MainActivity both post to the
 * inner QPlayHandler, which sends SDK commands to ParseMobileCommand, forwards PCM packages to the
 * car and updates the views. Playlist responses are filtered into musicList and copied into the
 * static MusicConfigs fields (playMusicList, playIndex, signName, signFinalName, isLink), which
 * MainActivity plays from and other pages also read. updateLayout switches between seven numbered
 * screens and records lastMusicState so the player-screen statistics start and end on each change.
 * The constructor registers the handler and progress listener before initData, so any playback
 * initData starts reports back to this page.
 */
package com.ellaza.meldeza.launcher.views.view.qplaypage;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fvwcrs.android.launcher.R;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.FilterObj;
import com.ellaza.scale.ScaleImageView;
import com.ellaza.scale.ScaleTextView;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.util.AppUtils;
import com.ellaza.meldeza.launcher.common.util.CommonUtil;
import com.ellaza.meldeza.launcher.common.util.LogManager;
import com.ellaza.meldeza.launcher.common.util.QPlayUtil;
import com.ellaza.meldeza.launcher.presenters.manager.PCMManager;
import com.ellaza.meldeza.launcher.presenters.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.presenters.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.presenters.manager.sendDataToCarManager;
import com.ellaza.meldeza.launcher.views.view.aitalkpage.WakeParseData;
import com.ellaza.meldeza.launcher.views.widget.AOAToast;
import com.ellaza.meldeza.launcher.views.widget.HotWordNav;
import com.ellaza.meldeza.launcher.views.widget.MySeekBar;
import com.tencent.qplayauto.device.QPlayAutoArguments;
import com.tencent.qplayauto.device.QPlayAutoDeviceInfos;
import com.tencent.qplayauto.device.QPlayAutoJNI;
import com.tencent.qplayauto.device.QPlayAutoSongListItem;
import com.meldeza.welink.music.MusicConfigs;
import com.meldeza.welink.music.MusicHelper;
import com.meldeza.welink.music.local.AudioTrackBase;
import com.meldeza.welink.music.qq.LrcParser;
import com.meldeza.welink.music.qq.QrcParser;
import com.meldeza.welink.music.qq.bean.MusicBean;
import com.meldeza.welink.music.qq.bean.MusicPackageInfo;
import com.meldeza.welink.music.qq.bean.QMusicBean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Page shown at view position 10016; it handles every click on its own controls and receives
 * playback progress from MainActivity.
 */
public class QPlayPage extends BasePage implements View.OnClickListener, MusicHelper.OnProgressListener {
	@SuppressWarnings("unused")
	private static final String TAG = "QPlayAutoActivity";
	private View view = null;
	private RelativeLayout submitLayout = null;
	private RelativeLayout searchFailLayout = null;
	private RelativeLayout netWorkError = null;
	private LinearLayout loginSuccessLayout = null;
	private RelativeLayout playerLayout = null;
	private ImageView startSong = null;
	private TextView tvSongName = null;
	private TextView tvSinger = null;
	private TextView lyric = null;
	private ImageView songIcon = null;
	private MySeekBar progressPlay = null;
	private TextView currentTime = null;
	private TextView time = null;
	private TextView promptText = null;
	private ImageView playMode = null;
	private RelativeLayout downloadLayout = null;
	private RelativeLayout loginLayout = null;
	private Button loginButton = null;
	private TextView submitBack = null;
	private ImageView submitMusicSource = null;
	private ImageView submitGoMusicStop = null;
	private TextView loginPromptText = null;
	private TextView loginPrompt = null;
	private RelativeLayout playerDefaultBG = null;
	private LinearLayout mLoadingDialog = null;
	private ActivityInterface aif = null;
	private Context mContext = null;
	/**
	 * Raw items collected across pages of one playlist response, or one search response; it is
	 * cleared when page 0 or a new search arrives.
	 */
	private ArrayList<QPlayAutoSongListItem> songItems = new ArrayList<QPlayAutoSongListItem>();
	private MainActivity mMainActivity = null;
	/**
	 * Set when the link drops (connect codes 2 or 4) so that msgFlag 34 in onReceiveData
	 * reconnects; cleared again on any connect result except those two.
	 */
	private boolean ictQQMusic = false;
	/**
	 * Sent as the brand in the device-info reply, in QPlayAutoJNI.Start and in the login deep
	 * link, so all three carry the same value.
	 */
	private static final String carBrandName = "NAVINFO";
	/**
	 * True while the chart tab is shown and false for the radio tab; the left and right arrows use
	 * it to choose which scroll view to move.
	 */
	private boolean isMusicPhb = true;
	private HorizontalScrollView horizontalScrollView;
	private HorizontalScrollView radioScrollView;
	/**
	 * Screen width in pixels, left at 0 if no WindowManager is available; the pre-draw listener
	 * uses it to cap the scroll width.
	 */
	private int pmWidth;
	/**
	 * A quarter of the measured scroll width, set once in the pre-draw listener; arrow scrolls are
	 * multiples of it.
	 */
	private int itemWidth;
	private TextView musicHallPage;
	private TextView musicHallBoard;
	private HotWordNav hotWordNav;
	private ScaleTextView hotLaunchTxt;
	private RelativeLayout hotwordRelay;
	private TextView musicHallRadio;
	private ImageView musicHallLeft;
	private ImageView musicHallRight;
	private LinearLayout musicHallLayout;
	/**
	 * Whether the radio row is on its second page, so switching back to the radio tab scrolls it
	 * there again.
	 */
	private boolean isDTMoveToTwoPage;
	/**
	 * Same as isDTMoveToTwoPage for the chart row.
	 */
	private boolean isPhbMoveToTwoPage;
	private boolean isYuYinStart;// 是否语音开始
	/**
	 * Six chart request keys passed unchanged to RequestPlayList through setPlayMusic; onClick
	 * maps the six chart buttons to indices 0 to 5 in this order.
	 */
	private String[] musicID = { "RANK:{\"KEY_ID\":26,\"KEY_TYPE\":10005,\"KEY_NAME\":\"巅峰榜·热歌\"}",
			"RANK:{\"KEY_ID\":27,\"KEY_TYPE\":10005,\"KEY_NAME\":\"巅峰榜·新歌\"}",
			"RANK:{\"KEY_ID\":28,\"KEY_TYPE\":10005,\"KEY_NAME\":\"巅峰榜·网络歌曲\"}",
			"RANK:{\"KEY_ID\":36,\"KEY_TYPE\":10005,\"KEY_NAME\":\"巅峰榜·K歌金曲\"}",
			"RANK:{\"KEY_ID\":5,\"KEY_TYPE\":10005,\"KEY_NAME\":\"巅峰榜·内地\"}",
			"RANK:{\"KEY_ID\":6,\"KEY_TYPE\":10005,\"KEY_NAME\":\"巅峰榜·港台\"}", };
	/**
	 * Eight radio request keys; onClick maps the eight radio buttons onto indices 7 down to 0, and
	 * the shared hot-song event name comes with index 0.
	 */
	private String[] radioID = { "ONLINE_RADIO:{\"KEY_ID\":199,\"KEY_TYPE\":10004,\"KEY_NAME\":\"热歌\"}",
			"ONLINE_RADIO:{\"KEY_ID\":307,\"KEY_TYPE\":10004,\"KEY_NAME\":\"一人一首招牌歌\"}",
			"ONLINE_RADIO:{\"KEY_ID\":347,\"KEY_TYPE\":10004,\"KEY_NAME\":\"车载低音炮\"}",
			"ONLINE_RADIO:{\"KEY_ID\":270,\"KEY_TYPE\":10004,\"KEY_NAME\":\"KTV必点歌\"}",
			"ONLINE_RADIO:{\"KEY_ID\":167,\"KEY_TYPE\":10004,\"KEY_NAME\":\"网络流行\"}",
			"ONLINE_RADIO:{\"KEY_ID\":215,\"KEY_TYPE\":10004,\"KEY_NAME\":\"DJ热碟\"}",
			"ONLINE_RADIO:{\"KEY_ID\":99,\"KEY_TYPE\":10004,\"KEY_NAME\":\"个性电台\"}",
			"ONLINE_RADIO:{\"KEY_ID\":136,\"KEY_TYPE\":10004,\"KEY_NAME\":\"伤感\"}", };
	private LinearLayout boardHotMusic;
	private LinearLayout boardNewMusic;
	private LinearLayout boardNetMusic;
	private LinearLayout boardKMusic;
	private LinearLayout boardMainLandMusic;
	private LinearLayout boardHkMusic;
	private LinearLayout radioSadMusic;
	private LinearLayout radioClassicMusic;
	private LinearLayout radioDJMusic;
	private LinearLayout radioNetPopularMusic;
	private LinearLayout radioKTVMusic;
	private LinearLayout radioBassMusic;
	private LinearLayout radioFamousMusic;
	private LinearLayout radioHotMusic;
	/**
	 * Playable subset of songItems: only entries with Type 1 and a positive Duration are kept, and
	 * it is copied into MusicConfigs.playMusicList.
	 */
	private List<QPlayAutoSongListItem> musicList = new ArrayList<QPlayAutoSongListItem>();
	private boolean isLinkQQMusic = false;// 标识连接上QQ音乐后是否需要搜索
	private MusicBean result = null;// 接收到YuYin发送的数据
	/**
	 * Shown song title, or the unknown-song string when the item name is empty.
	 */
	private String songName = null;
	/**
	 * Shown artist, or the unknown-singer string when the item artist is empty.
	 */
	private String signerName = null;
	/**
	 * Message code posted 600 ms after the page appears; the handler only refreshes the playing
	 * animation for it.
	 */
	private static final int updatePalyState = 301;
	/**
	 * Sample format of the last PCM package sent; see sendPCMToCar for the defaults.
	 */
	private int bit;
	private int channel;
	private byte[] data;
	private int rate;
	private int packageLength;
	private int audioNumMark;
	/**
	 * Last code given to updateLayout, -1 until the first call; onResume and the statistics calls
	 * compare against LayoutTwo.
	 */
	private int lastMusicState = -1;
	/**
	 * Shared by MainActivity and the JNI layer; the no-argument Handler binds to the looper of the
	 * thread that builds the page.
	 */
	private Handler mHandler = new QPlayHandler();
	/**
	 * Last SDK error number, -1 meaning none; while it is positive showDialog does nothing and the
	 * play button shows the error instead of playing. Media info or a play-request state with a
	 * positive arg2 resets it.
	 */
	private int mCurErrorNo = -1;
	/**
	 * Time of the last accepted next-song click, compared with MIN_CLICK_DELAY_TIME.
	 */
	private long lastNextClickTime = 0;
	private long lastPreClickTime = 0;
	/**
	 * Last playlist response; UpdateListData reads its PageIndex and the song-list dialog receives
	 * it.
	 */
	private QPlayAutoArguments.ResponsePlayList playList;
	/**
	 * Count of playable songs in musicList, also pushed to QPlayUtil.
	 */
	private int currentMusicListCount;
	/**
	 * Time this page last appeared, passed to the hot-word bar on both show and hide so they
	 * match.
	 */
	private long currentTimeMillis;
	/**
	 * True after the search page was opened from here; search results and album pictures are then
	 * forwarded to page 10022 instead of being used here. Reset each time this page appears.
	 */
	private boolean isSearch;
	private List lyrcList;

	/**
	 * Format of the current song, replaced by a converted copy on every MSG_UPDATE_MEDIA_INFOS;
	 * sendPCMToCar reads it.
	 */
	private QPlayAutoArguments.ResponseMediaInfos infos = new QPlayAutoArguments.ResponseMediaInfos();
	/**
	 * Debounce window in milliseconds for the previous and next buttons.
	 */
	public static final int MIN_CLICK_DELAY_TIME = 1500;

	/**
	 * ai must be the MainActivity, as it is cast directly; another ActivityInterface would throw
	 * ClassCastException here.
	 */
	public QPlayPage(Context context, View view, ActivityInterface ai) {
		super(context, view, ai);
		this.view = view;
		this.aif = ai;
		this.mContext = context;
		// Kept as MainActivity to reach playback control that ActivityInterface lacks.
		mMainActivity = (MainActivity) ai;
		WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		if (windowManager != null) {
			pmWidth = windowManager.getDefaultDisplay().getWidth();
		}
		initFindView();
		// MainActivity and the JNI layer both deliver to mHandler, so SDK and player messages are
		// handled on one thread in the order posted.
		mMainActivity.setHandler(mHandler);
		mMainActivity.setOnProgressListener(this);
		QPlayAutoJNI.differentiateReturnDataType = true;
		QPlayAutoJNI.SetHandler(mHandler);
		// Runs last because it may call updateLayout and play, which need the views and the
		// handler registered above.
		initData();
	}

	/**
	 * Looks up all views, makes this page the click listener for each control so onClick's switch
	 * on the view id handles them, and sizes the music-hall items once the container has been
	 * measured.
	 */
	private void initFindView() {
		submitLayout = (RelativeLayout) view.findViewById(R.id.rlyt_submit_layout);
		loginSuccessLayout = (LinearLayout) view.findViewById(R.id.rlyt_login_success_layout);
		LinearLayout downloadMusicLayout = (LinearLayout) view.findViewById(R.id.lnlyt_download_music);
		hotwordRelay = (RelativeLayout) view.findViewById(R.id.hotword_relay);
		hotLaunchTxt = (ScaleTextView) view.findViewById(R.id.hot_launch_txt);
		playerLayout = (RelativeLayout) view.findViewById(R.id.rlty_player_layout);
		ImageView songListImage = (ImageView) view.findViewById(R.id.imv_song_list);
		startSong = (ImageView) view.findViewById(R.id.imv_play_song);
		ImageView preSongImage = (ImageView) view.findViewById(R.id.imv_pre_song);
		ImageView nextSongImage = (ImageView) view.findViewById(R.id.imv_next_song);
		LinearLayout likeLayout = (LinearLayout) view.findViewById(R.id.lnlyt_like);
		LinearLayout recentPlayLayout = (LinearLayout) view.findViewById(R.id.lnlyt_recent_play);
		LinearLayout musicHallEntry = (LinearLayout) view.findViewById(R.id.lnlyt_music_hall);
		downloadLayout = (RelativeLayout) view.findViewById(R.id.rlyt_download_layout);
		loginLayout = (RelativeLayout) view.findViewById(R.id.rlyt_login_layout);
		loginButton = (Button) view.findViewById(R.id.btn_login_button);
		final Button submitButton = (Button) view.findViewById(R.id.btn_submit);
		tvSongName = (TextView) view.findViewById(R.id.tv_song_name);
		tvSinger = (TextView) view.findViewById(R.id.tv_singer);
		lyric = (TextView) view.findViewById(R.id.tv_lyric);
		songIcon = (ImageView) view.findViewById(R.id.imv_song_icon);
		progressPlay = (MySeekBar) view.findViewById(R.id.pbar_play);
		currentTime = (TextView) view.findViewById(R.id.tv_conduct_time);
		time = (TextView) view.findViewById(R.id.tv_time);
		promptText = (TextView) view.findViewById(R.id.tv_prompt_text);
		playMode = (ImageView) view.findViewById(R.id.imv_play_mode);
		final Button downloadButton = (Button) view.findViewById(R.id.btn_download);
		submitBack = (TextView) view.findViewById(R.id.tv_submit_back);
		submitMusicSource = (ImageView) view.findViewById(R.id.imv_submit_music_source);
		submitGoMusicStop = (ImageView) view.findViewById(R.id.imv_submit_go_music_stop);
		loginPromptText = (TextView) view.findViewById(R.id.tv_login_prompt_text);
		loginPrompt = (TextView) view.findViewById(R.id.tv_login_prompt);
		playerDefaultBG = (RelativeLayout) view.findViewById(R.id.playr_default_bg);
		ImageView pageBackImage = (ImageView) view.findViewById(R.id.imv_page_back);
		mLoadingDialog = (LinearLayout) view.findViewById(R.id.lnlyt_loading_dialog);
		searchFailLayout = (RelativeLayout) view.findViewById(R.id.rlyt_search_fail);
		netWorkError = (RelativeLayout) view.findViewById(R.id.rlyt_network_error);
		// imvSearch is the package-level field declared next to the layout codes.
		imvSearch = (ScaleImageView) view.findViewById(R.id.imv_qq_music_search);
		imvSearch.setOnClickListener(QPlayPage.this);
		submitButton.setOnClickListener(QPlayPage.this);
		downloadMusicLayout.setOnClickListener(QPlayPage.this);
		likeLayout.setOnClickListener(QPlayPage.this);
		recentPlayLayout.setOnClickListener(QPlayPage.this);
		musicHallEntry.setOnClickListener(QPlayPage.this);
		songListImage.setOnClickListener(QPlayPage.this);
		startSong.setOnClickListener(QPlayPage.this);
		preSongImage.setOnClickListener(QPlayPage.this);
		nextSongImage.setOnClickListener(QPlayPage.this);
		playMode.setOnClickListener(QPlayPage.this);
		downloadButton.setOnClickListener(QPlayPage.this);
		loginButton.setOnClickListener(QPlayPage.this);
		submitMusicSource.setOnClickListener(QPlayPage.this);
		submitGoMusicStop.setOnClickListener(QPlayPage.this);
		pageBackImage.setOnClickListener(QPlayPage.this);
		submitBack.setOnClickListener(QPlayPage.this);
		// Starts with the transparent player background; updateLayout changes it per screen.
		updateBg(1);
		musicHallLayout = (LinearLayout) view.findViewById(R.id.lnlty_music_hall_layout);
		musicHallPage = (TextView) view.findViewById(R.id.tv_music_hall_page);
		musicHallBoard = (TextView) view.findViewById(R.id.tv_music_hall_music_board);
		musicHallBoard.setOnClickListener(QPlayPage.this);
		musicHallRadio = (TextView) view.findViewById(R.id.tv_music_hall_radio);
		musicHallRadio.setOnClickListener(QPlayPage.this);
		musicHallLeft = (ImageView) view.findViewById(R.id.imv_music_hall_left);
		musicHallLeft.setOnClickListener(QPlayPage.this);
		musicHallRight = (ImageView) view.findViewById(R.id.imv_music_hall_right);
		musicHallRight.setOnClickListener(QPlayPage.this);
		set();
		boardHotMusic = (LinearLayout) view.findViewById(R.id.lnlyt_board_hot_music);
		boardHotMusic.setOnClickListener(QPlayPage.this);
		boardNewMusic = (LinearLayout) view.findViewById(R.id.lnlyt_board_new_music);
		boardNewMusic.setOnClickListener(QPlayPage.this);
		boardNetMusic = (LinearLayout) view.findViewById(R.id.lnlyt_board_net_music);
		boardNetMusic.setOnClickListener(QPlayPage.this);
		boardKMusic = (LinearLayout) view.findViewById(R.id.lnlyt_board_k_music);
		boardKMusic.setOnClickListener(QPlayPage.this);
		boardMainLandMusic = (LinearLayout) view.findViewById(R.id.lnlyt_board_main_land_music);
		boardMainLandMusic.setOnClickListener(QPlayPage.this);
		boardHkMusic = (LinearLayout) view.findViewById(R.id.lnlyt_board_hk_music);
		boardHkMusic.setOnClickListener(QPlayPage.this);
		radioClassicMusic = (LinearLayout) view.findViewById(R.id.lnlyt_radio_classic_music);
		radioClassicMusic.setOnClickListener(QPlayPage.this);
		radioSadMusic = (LinearLayout) view.findViewById(R.id.lnlyt_radio_sad_music);
		radioSadMusic.setOnClickListener(QPlayPage.this);
		radioDJMusic = (LinearLayout) view.findViewById(R.id.lnlyt_radio_dj_music);
		radioDJMusic.setOnClickListener(QPlayPage.this);
		radioNetPopularMusic = (LinearLayout) view.findViewById(R.id.lnlyt_radio_net_popular_music);
		radioNetPopularMusic.setOnClickListener(QPlayPage.this);
		radioKTVMusic = (LinearLayout) view.findViewById(R.id.lnlyt_radio_ktv_music);
		radioKTVMusic.setOnClickListener(QPlayPage.this);
		radioBassMusic = (LinearLayout) view.findViewById(R.id.lnlyt_radio_bass_music);
		radioBassMusic.setOnClickListener(QPlayPage.this);
		radioFamousMusic = (LinearLayout) view.findViewById(R.id.lnlyt_radio_famous_music);
		radioFamousMusic.setOnClickListener(QPlayPage.this);
		radioHotMusic = (LinearLayout) view.findViewById(R.id.lnlyt_radio_hot_music);
		radioHotMusic.setOnClickListener(QPlayPage.this);
		horizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.sclv_music_hall_content);
		radioScrollView = (HorizontalScrollView) view.findViewById(R.id.sclv_music_radio_content);
		final RelativeLayout viewScrollView = (RelativeLayout) view.findViewById(R.id.view_scrollView);
		// The listener removes itself on its first call, so the sizing below runs once, after the
		// container has a measured width.
		viewScrollView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				viewScrollView.getViewTreeObserver().removeOnPreDrawListener(this);
				int width = viewScrollView.getMeasuredWidth();
				int dialogWidth = 0;
				// Screens wider than 2000 px keep a 500 px margin and those from 1901 to 2000 keep
				// 300 px; narrower screens use the measured width as is. For pmWidth 2560 and a
				// measured 2400 the width becomes 2060 and each item 515.
				if (pmWidth > 2000) {
					dialogWidth = pmWidth - 500;
					if (width > dialogWidth) {
						width = dialogWidth;
					}
				} else if (pmWidth > 1900) {
					dialogWidth = pmWidth - 300;
					if (width > dialogWidth) {
						width = dialogWidth;
					}
				}
				// Both scroll views get this same LayoutParams object, so they always have equal
				// size and are both centred.
				android.widget.RelativeLayout.LayoutParams param = new android.widget.RelativeLayout.LayoutParams(
						width, radioScrollView.getLayoutParams().height);
				param.addRule(RelativeLayout.CENTER_IN_PARENT);
				radioScrollView.setLayoutParams(param);
				horizontalScrollView.setLayoutParams(param);
				// Four items fill one page: the chart row of six then scrolls by two items and the
				// radio row of eight by four.
				itemWidth = width / 4;
				// A width under 4 px gives 0 here, and the items keep their layout sizes.
				if (itemWidth > 0) {
					setItemWidth();
				}
				return true;
			}
		});
		// Consuming every touch stops the user from dragging the row; only the arrow buttons move
		// it.
		horizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// Same touch block for the radio row.
		radioScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * Sets the play icon, then picks the first screen: the download screen if the music app is
	 * missing, otherwise the linked or connect screen. With a shared playlist and a live link it
	 * restores title, artist, length, art and mode, shows the player and resumes playback.
	 */
	private void initData() {
		// Play state 3 is the state onClick treats as playing, so the icon shows the pause-style
		// image.
		if (mMainActivity.getPlayState() == 3) {
			startSong.setImageResource(R.drawable.qplay_qqmusic_ic_details_play_p);
		} else {
			startSong.setImageResource(R.drawable.qplay_qqmusic_ic_details_play_n);
		}
		if (!MusicConfigs.isAppInstalled(mContext, "com.tencent.qqmusic")) {
			updateLayout(3);
			// Returns before the animation and restore steps, which need the app.
			return;
		}
		if (MusicConfigs.isLink) {
			updateLayout(LayoutOne);
		} else {
			updateLayout(LayoutZero);
		}
		startAnimation(0);
		if (MusicConfigs.playMusicList != null && MusicConfigs.playMusicList.size() != 0 && MusicConfigs.isLink) {
			// playIndex must be inside playMusicList; it is used without a range check.
			QPlayAutoSongListItem item = MusicConfigs.playMusicList.get(MusicConfigs.playIndex);
			tvSongName.setText(item.Name);
			tvSinger.setText(item.Artist);
			// Duration is scaled by 1000 before formatting, as in updateMusic and onProgress.
			String timeFormat = CommonUtil.formatTime(item.Duration * 1000);
			time.setText(timeFormat);
			if (MusicConfigs.qqSongAlbumIcon != null) {
				songIcon.setImageBitmap(MusicConfigs.qqSongAlbumIcon);
				// A blur radius of 20 gives the player background; if blurring returns null the
				// previous background stays.
				Bitmap bitmapBlur = MusicConfigs.fastBlur(MusicConfigs.qqSongAlbumIcon, 20);
				if (bitmapBlur != null) {
					Drawable mBackground = new BitmapDrawable(bitmapBlur);
					playerLayout.setBackground(mBackground);
				}
			}
			setMoshIcon();
			setPlayerTextName(MusicConfigs.signFinalName);
			updateLayout(2);
			// Resumes only when continuePlaySong's conditions allow it.
			continuePlaySong();
		}
	}

	/**
	 * Maps MusicConfigs.signPlayMode 0 to 3 onto its icon and sends mode code signPlayMode + 3 (3
	 * to 6) through QPlayUtil; any other value changes nothing.
	 */
	private void setMoshIcon() {
		switch (MusicConfigs.signPlayMode) {
		case 0:
			playMode.setImageResource(R.drawable.qplay_qqmusic_ic_loop);
			QPlayUtil.sendMusicMode(mContext, 3);
			break;
		case 1:
			playMode.setImageResource(R.drawable.qplay_qqmusic_ic_random);
			QPlayUtil.sendMusicMode(mContext, 4);
			break;
		case 2:
			playMode.setImageResource(R.drawable.qplay_qqmusic_ic_oneloop);
			QPlayUtil.sendMusicMode(mContext, 5);
			break;
		case 3:
			playMode.setImageResource(R.drawable.qplay_qqmusic_ic_order);
			QPlayUtil.sendMusicMode(mContext, 6);
			break;
		default:
			break;
		}
	}

	/**
	 * Flag 1 clears the player background tint and 0 applies the white10 colour; other values
	 * leave it unchanged. Only the player screen uses 0.
	 */
	private void updateBg(int flag) {
		switch (flag) {
		case 1:
			playerDefaultBG.setBackgroundColor(Color.TRANSPARENT);
			break;

		case 0:
			playerDefaultBG.setBackgroundColor(mContext.getResources().getColor(R.color.white10));
			break;

		default:
			break;
		}
	}

	/**
	 * Takes a search response from the SDK: an empty array shows the no-result screen, otherwise
	 * the songs go to updateList and play from position.
	 */
	private void playSearch(QPlayAutoArguments.ResponseSearch search, int position) {
		songItems.clear();
		if (search.searchList.length < 1) {
			updateLayout(LayoutSix);
			return;
		}
		songItems.addAll(Arrays.asList(search.searchList));
		updateList(songItems, position);
	}

	/**
	 * Same as the response version, for a list handed over by the search page through
	 * setFilterObj.
	 */
	private void playSearch(List<QPlayAutoSongListItem> search, int position) {
		songItems.clear();
		if (search.size() < 1) {
			updateLayout(LayoutSix);
			return;
		}
		songItems.addAll(search);
		updateList(songItems, position);
	}

	/**
	 * Dispatches an SDK command (arg1 of MSG_SDK_SENDINFO) with its request ID (arg2) and payload;
	 * any exception, such as a payload of the wrong type, is caught and only printed.
	 */
	private void ParseMobileCommand(int commandType, int requestID, Object object) {
		LogManager.e("Music", "commandType:" + commandType + ",requestID:" + requestID);
		try {
			switch (commandType) {
			case 1:// 设备请求信息
				// This local device-info object is separate from the media-format field infos.
				QPlayAutoDeviceInfos infos = new QPlayAutoDeviceInfos();
				infos.AppVer = GetAppVer();
				infos.Network = 1;
				infos.Brand = carBrandName;
				infos.Models = "车机型号";
				infos.OS = "Android";
				infos.OSVer = Build.VERSION.RELEASE;
				infos.Ver = "1.3";
				// Buffer sizes reported to the SDK: 200 KB for lyrics, 1 MB for PCM and 500 KB for
				// pictures.
				infos.LRCBufSize = 200 * 1024;
				infos.PCMBufSize = 1024 * 1024;
				infos.PICBufSize = 500 * 1024;
				// The reply carries the same requestID so the SDK can match it to its request.
				QPlayAutoJNI.ResponseDeviceInfos(requestID, infos);
				if (MusicConfigs.isLink) {
					updateLayout(LayoutOne);
				}
				break;
			// One page of a requested playlist.
			case 2:
				playList = (QPlayAutoArguments.ResponsePlayList) object;
				LogManager.e("Music", "songItems.size():" + songItems.size() + "playList.PlayList.length:"
						+ playList.PlayList.length);
				// Page 0 starts a new list; for a later page, an empty result after items already
				// exist means the end, so the dialog shows its fully-loaded state and nothing else
				// changes.
				if (playList.PageIndex == 0) {
					songItems.clear();
				} else {
					if (songItems.size() > 0 && playList.PlayList.length == 0) {
						if (QPlayUtil.musicDialog != null) {
							QPlayUtil.musicDialog.showLoaded();
						}
						return;
					}
				}
				songItems.addAll(Arrays.asList(playList.PlayList));
				if (QPlayUtil.musicDialog != null) {
					QPlayUtil.musicDialog.hideFooterView();
				}
				// When the first item has Type 3 the page is only added to songItems and no
				// playlist is built from it.
				if (playList.PlayList.length > 0 && playList.PlayList[0].Type == 3) {
					LogManager.d("Music", "Type == QPlayAutoJNI.SONG_ITEM_TYPE_RADIO");
					return;
				} else {
					// Nothing collected at all: back to the linked home screen with an alert
					// chosen by the requested key.
					if (songItems.size() <= 0) {
						updateLayout(LayoutOne);
						if (MusicConfigs.signName.equals("LOCAL_MUSIC")) {
							mMainActivity.showAlert(R.string.download_song);
						} else if (MusicConfigs.signName
								.equals("MY_FOLDER:{\"KEY_ID\":201,\"KEY_TYPE\":101,\"KEY_NAME\":\"我喜欢\"}")) {
							mMainActivity.showAlert(R.string.add_song);// 我喜欢
						} else {
							mMainActivity.showAlert(R.string.hall_weak_network_requset);
						}
						stopDialog();
						return;
					}
					UpdateListData(songItems);
				}
				break;
			// Song search result; while the search page is active it goes there as flag 0,
			// otherwise it plays here from the first song.
			case 14:// 歌曲搜索
				if (isSearch) {
					mMainActivity.sendToPage(10022, 0, object);
				} else {
					playSearch((QPlayAutoArguments.ResponseSearch) object, 0);
				}
				break;
			// Stops playback and refreshes the animation to match.
			case 12:
				mMainActivity.stop();
				startAnimation(0);
				break;
			case 10:
				LogManager.e("Music", "qq:playPre");
				mMainActivity.playPre();
				break;
			case 11:
				LogManager.e("Music", "qq:playNext");
				mMainActivity.playNext();
				break;
			// Skips play when already in state 3, so a repeated command does not restart the song.
			case 8:
				if (mMainActivity.getPlayState() != 3) {
					LogManager.e("Music", "qq:play");
					mMainActivity.play();
				}
				break;
			// Likewise skips pause when the state is already 2.
			case 9:
				if (mMainActivity.getPlayState() != 2) {
					LogManager.e("Music", "qq:pause");
					mMainActivity.pause();
				}
				break;
			// Both codes carry a CommandError; its number is kept in mCurErrorNo, which blocks the
			// loading overlay until cleared.
			case 23:
			case 22:
				QPlayAutoArguments.CommandError e = (QPlayAutoArguments.CommandError) object;
				hideFooterView();
				mCurErrorNo = e.ErrorNo;
				LogManager.e("Music", "ErrorNo:" + mCurErrorNo);
				showError(mCurErrorNo);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns this app's versionName, or "" if the package lookup fails.
	 */
	private String GetAppVer() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Filters the collected items into musicList and either extends the shared list (later pages)
	 * or starts a new one (page 0). Example: a first page of 30 items with 2 of zero Duration
	 * yields 28 songs, playIndex 0, the player screen and play(0).
	 */
	private void UpdateListData(ArrayList<QPlayAutoSongListItem> listItems) {
		musicList.clear();
		for (int i = 0; i < listItems.size(); i++) {
			QPlayAutoSongListItem listItem = listItems.get(i);
			if (listItem.Type == 1 && listItem.Duration > 0) {
				musicList.add(listItem);
			}
		}
		currentMusicListCount = musicList.size();
		QPlayUtil.setCurrentMusicListCount(currentMusicListCount);
		// For later pages only the shared list and the open dialog are refreshed; the current song
		// keeps playing.
		if (playList.PageIndex != 0 && musicList.size() != 0) {
			MusicConfigs.playMusicList = new ArrayList<QPlayAutoSongListItem>(musicList);
			if (QPlayUtil.musicDialog != null) {
				QPlayUtil.musicDialog.refreshData(playList);
			}
		} else {
			if (musicList.size() != 0) {
				// Starts the PCM playback thread first if MainActivity had exited it, so play(0)
				// below has a thread to feed.
				startMusicPCMThread();
				MusicConfigs.isSearchList = false;
				MusicConfigs.playMusicList = new ArrayList<QPlayAutoSongListItem>(musicList);
				MusicConfigs.playIndex = 0;
				stopDialog();
				updateLayout(LayoutTwo);
				// A list opened from the music hall keeps isOpenMusicHallPage, so the back button
				// returns to the hall; otherwise that flag is cleared and back goes to the home
				// screen.
				if (MusicConfigs.isMusicHallPage) {
					MusicConfigs.isMusicHallPage = false;
				} else {
					MusicConfigs.isOpenMusicHallPage = false;
				}
				LogManager.e("Music", "qq:play");
				mMainActivity.play(0);
				// signFinalName is updated only once songs arrive, so signPage can tell a running
				// list from a new request.
				MusicConfigs.signFinalName = MusicConfigs.signName;
				setPlayerTextName(MusicConfigs.signFinalName);
			} else {
				// No playable songs: home screen, with an alert chosen by the requested key.
				updateLayout(LayoutOne);
				stopDialog();
				if (MusicConfigs.signName.equals("LOCAL_MUSIC")) {
					mMainActivity.showAlert(R.string.download_song);
				} else {
					mMainActivity.showAlert(R.string.add_song);
				}
			}
		}
	}

	/**
	 * Filters search results into musicList and, if any are playable, makes them the shared list
	 * and plays from position; otherwise shows the no-result screen. position indexes the filtered
	 * list, not the raw results.
	 */
	private void updateList(ArrayList<QPlayAutoSongListItem> listItems, int position) {
		musicList.clear();
		for (int i = 0; i < listItems.size(); i++) {
			QPlayAutoSongListItem listItem = listItems.get(i);
			if (listItem.Type == 1 && listItem.Duration > 0) {
				musicList.add(listItem);
			}
		}
		currentMusicListCount = musicList.size();
		QPlayUtil.setCurrentMusicListCount(currentMusicListCount);
		if (musicList.size() != 0) {
			LogManager.e("Music", "qq:play");
			startMusicPCMThread();
			// Marks the shared list as a search list.
			MusicConfigs.isSearchList = true;
			MusicConfigs.playMusicList = new ArrayList<QPlayAutoSongListItem>(musicList);
			MusicConfigs.playIndex = 0;
			mMainActivity.play(position);
			updateLayout(LayoutTwo);
			submitBack.setText(mContext.getResources().getString(R.string.qq_search_song));
			// This key matches the search case in setPlayerTextName, so later header updates keep
			// the search title.
			MusicConfigs.signFinalName = "搜索歌曲";
		} else {
			updateLayout(LayoutSix);
		}
	}

	/**
	 * Starts the SDK link and opens the music app only when it has a launch intent; the result
	 * arrives later as MSG_START_CONNECT. Without the app an alert asks the user to install it.
	 */
	private void startConnection() {
		LogManager.e("startConnection()");
		Intent info = mContext.getPackageManager().getLaunchIntentForPackage("com.tencent.qqmusic");
		if (info != null) {
			QPlayAutoJNI.Start(1, 1, AppUtils.getUUID(), carBrandName, "");
			try {
				mContext.startActivity(info);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		} else {
			mMainActivity.showAlert(mContext.getResources().getString(R.string.qq_download_app));
		}
	}

	/**
	 * Sends one PCM package to the car, only while recordMusicPlay is 1. If any of rate, bit or
	 * channel from infos is 0, all three fall back to 44100 Hz, 16 bit and 2 channels.
	 */
	private void sendPCMToCar(MusicPackageInfo musicPackageInfo) {
		if (MusicConfigs.recordMusicPlay != 1) {
			return;
		}
		rate = infos.Frequency;
		bit = infos.Bit;
		channel = infos.Channel;
		if (infos.Frequency == 0 || infos.Bit == 0 || infos.Channel == 0) {
			rate = 44100;
			bit = 16;
			channel = 2;
		}
		data = musicPackageInfo.getData();
		packageLength = musicPackageInfo.getPcmReceivePackageLen();
		audioNumMark = musicPackageInfo.getAudioNumMark();
		PCMManager.getInstance(mMainActivity).sendMusicPackageToCar(data, rate, bit, channel, audioNumMark);
	}

	/**
	 * Opens a list by its key, after a network check. A key different from signFinalName requests
	 * its first 30 items; the same key is requested again only when recordMusicPlay is 2,
	 * otherwise the existing list is resumed without a request.
	 */
	private void signPage(String sign) {
		if (!aif.checkNetworkState()) {
			mMainActivity.showAlert(R.string.moblie_app_weaknetwork_layout_text);
			return;
		}
		if (!sign.equals(MusicConfigs.signFinalName)) {
			showDialog();
			// The request is asynchronous; its pages return as command type 2 in
			// ParseMobileCommand.
			QPlayAutoJNI.RequestPlayList(sign, 0, 30);
			MusicConfigs.signName = sign;
		} else {
			if (MusicConfigs.recordMusicPlay == 2) {
				showDialog();
				QPlayAutoJNI.RequestPlayList(sign, 0, 30);
				MusicConfigs.signName = sign;
			} else {
				setPlayerTextName(sign);
				// Called from the music hall: hide the overlay that setPlayMusic showed and clear
				// the one-shot flag; otherwise forget that the hall was open.
				if (MusicConfigs.isMusicHallPage) {
					stopDialog();
					MusicConfigs.isMusicHallPage = false;
				} else {
					MusicConfigs.isOpenMusicHallPage = false;
				}
				continuePlaySong();
				updateLayout(LayoutTwo);
			}
		}
	}

	/**
	 * Brings this app back to the foreground on page 10016 and binds to the music app's API
	 * service; the connection callbacks only log.
	 */
	private void backPage() {
		CommonUtil.onAppToForeground(mContext, 10016);
		Intent intent = new Intent("com.tencent.qqmusic.third.api.QQMusicApiService");
		intent.setPackage("com.tencent.qqmusic");
		mContext.bindService(intent, new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				Log.e("welink***", "qq connected");
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				Log.e("welink***", "qq disconnected");
			}
		}, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Returns to the previous page through the activity interface.
	 */
	private void backMainPage() {
		aif.showPrevious(null);
	}

	/**
	 * Opens QPlayUtil's music dialog with arguments 1, 0, 0 and no playlist; the song-list button
	 * uses 2, 2, 0 with the current playList.
	 */
	private void backMusicYinYuanPage() {
		QPlayUtil.setMusicDialog(mContext, 1, mMainActivity, 0, 0, null);
	}

	/**
	 * Shows page 5 with argument 10017.
	 */
	private void backLocalMusicPage() {
		aif.showPage(5, 10017, null, true, null, null);
	}

	/**
	 * 播放状态动画
	 */
	private void startAnimation(int statusCode) {
		// A new AnimationDrawable is set on the button each call. Code 1 starts it
		// unconditionally; any other code starts it if the local track, the state-3 player or
		// XiMaPlayer is playing, and otherwise stops it and swaps in the static image.
		AnimationDrawable drawable = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.anim_qplay_music);
		submitGoMusicStop.setBackground(drawable);
		switch (statusCode) {
		case 1:
			if (drawable != null) {
				drawable.start();
			}
			break;
		default:
			if (AudioTrackBase.instance(mContext).isPlaying() || mMainActivity.getPlayState() == 3
					|| XiMaPlayer.getInstance(mContext).isPlaying()) {
				if (drawable != null) {
					drawable.start();
				}
			} else {
				if (drawable != null) {
					drawable.stop();
					submitGoMusicStop.setBackgroundResource(R.drawable.qplay_qqmusic_playa);
				}
			}
			break;
		}
	}

	/**
	 * 进入正在播放页面
	 */
	private void gotoPlayer() {
		setPlayerTextName(MusicConfigs.signFinalName);
		if (MusicConfigs.recordMusicPlay == 2) {
			backLocalMusicPage();
		} else if (MusicConfigs.recordMusicPlay == 3) {
			if (XiMaPlayer.getInstance(mContext).getMusicList() != null
					&& XiMaPlayer.getInstance(mContext).getMusicList().size() != 0) {
				FilterObj obj = new FilterObj();
				obj.setTag(3);
				aif.showPage(10016, 10018, obj, true, null, null);
			}
		} else {
			if (MusicConfigs.playMusicList == null || MusicConfigs.playMusicList.size() == 0 || !MusicConfigs.isLink) {
				backLocalMusicPage();
			} else {
				// Entering the player while the hall is hidden clears isOpenMusicHallPage, so back
				// then leads to the home screen.
				if (musicHallLayout.getVisibility() == View.GONE) {
					MusicConfigs.isOpenMusicHallPage = false;
				}
				continuePlaySong();
				updateLayout(LayoutTwo);
			}
		}
	}

	/**
	 * Shows title, artist and length of the song at MusicConfigs.playIndex and resets the art to
	 * the placeholder until a picture arrives; a null or empty list changes nothing. playIndex
	 * must be in range.
	 */
	private void updateMusic(List<QPlayAutoSongListItem> musicList) {
		if (musicList != null && musicList.size() != 0) {
			QPlayAutoSongListItem item = musicList.get(MusicConfigs.playIndex);
			if (item.Name.equals("")) {
				songName = mContext.getResources().getString(R.string.qq_unknown_song);
				tvSongName.setText(songName);
			} else {
				songName = item.Name;
				tvSongName.setText(item.Name);
			}
			if (item.Artist.equals("")) {
				signerName = mContext.getResources().getString(R.string.qq_unknown_singer);
				tvSinger.setText(signerName);
			} else {
				signerName = item.Artist;
				tvSinger.setText(item.Artist);
			}
			// The background is reset only while the player is visible.
			if (playerLayout.isShown()) {
				playerLayout.setBackgroundResource(R.drawable.qplay_qqmusic_none_details);
			}
			songIcon.setImageResource(R.drawable.qplay_qqmusic_none_details);
			String timeformat = CommonUtil.formatTime(item.Duration * 1000);
			time.setText(timeformat);
		}
	}

	/**
	 * Sets the header text from a list key; the three fixed keys and the search key have their own
	 * strings, and every other key, such as any chart or radio key, shows the music-hall title.
	 */
	private void setPlayerTextName(String message) {
		switch (message) {
		case "MY_FOLDER:{\"KEY_ID\":201,\"KEY_TYPE\":101,\"KEY_NAME\":\"我喜欢\"}":
			submitBack.setText(mContext.getResources().getString(R.string.like));
			break;
		case "LAST_PLAYLIST":
			submitBack.setText(mContext.getResources().getString(R.string.recent_play));
			break;
		case "LOCAL_MUSIC":
			submitBack.setText(mContext.getResources().getString(R.string.download_music));
			break;
		case "搜索歌曲":
			submitBack.setText(mContext.getResources().getString(R.string.qq_search_song));
			break;
		default:
			submitBack.setText(mContext.getResources().getString(R.string.music_hall));
			break;
		}
	}

	/**
	 * Resets the login screen and its button to the first step, so the next click opens the login
	 * again.
	 */
	private void updateLoginText() {
		MusicConfigs.loginLoadButton = false;
		loginPrompt.setVisibility(View.VISIBLE);
		loginButton.setText(R.string.login_button);
		loginPromptText.setText(R.string.login_prompt_text);
	}

	/**
	 * Opens the music app's login through its deep-link scheme, with a JSON command naming the
	 * brand URL-encoded into the p parameter. A missing app shows the install alert; an encoding
	 * failure is only printed.
	 */
	private void loginQplay() {
		if (CommonUtil.isInstalled(mContext, "com.tencent.qqmusic")) {
			String expando = String.format(
					"{\"cmd\":\"login\",\"callbackurl\":\"qplayauto://login\",\"devicebrand\":\"%s\",\"deviceid\":\"xxx\"}",
					carBrandName);
			try {
				String str = "qqmusic://qq.com/other/qplayauto?p=" + URLEncoder.encode(expando, "utf-8");
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(str);
				intent.setData(uri);
				mContext.startActivity(intent);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			mMainActivity.showAlert(mContext.getResources().getString(R.string.qq_download_app));
		}
	}

	/**
	 * Screen codes for updateLayout: 0 connect prompt, 1 linked home, 2 player, 3 download app, 4
	 * login, 5 music hall, 6 no search result. Some callers pass the literals 0, 1 and 3.
	 */
	private static final int LayoutZero = 0;
	private static final int LayoutOne = 1;
	private static final int LayoutTwo = 2;
	private static final int LayoutThree = 3;
	private static final int LayoutFour = 4;
	private static final int LayoutFive = 5;
	private static final int LayoutSix = 6;
	ScaleImageView imvSearch;

	/**
	 * Shows one screen and hides the others. Player-screen statistics start when code 2 follows
	 * another code and end when another code follows 2; lastMusicState is updated before the
	 * switch. Unknown codes only update lastMusicState.
	 */
	private void updateLayout(int statusCode) {
		if (statusCode == LayoutTwo && lastMusicState != LayoutTwo) {
			StatisticsManager.getInstance().onStatisticsPageStart(mContext, "Launcher_QQMusic_PlayDetailPage");
		}
		if (statusCode != LayoutTwo && lastMusicState == LayoutTwo) {
			StatisticsManager.getInstance().onStatisticsPageEnd(mContext, "Launcher_QQMusic_PlayDetailPage");
		}
		lastMusicState = statusCode;
		switch (statusCode) {
		case LayoutZero:// submit layout(提交连接)
			submitLayout.setVisibility(View.VISIBLE);
			loginSuccessLayout.setVisibility(View.GONE);
			playerLayout.setVisibility(View.GONE);
			downloadLayout.setVisibility(View.GONE);
			loginLayout.setVisibility(View.GONE);
			musicHallLayout.setVisibility(View.INVISIBLE);
			searchFailLayout.setVisibility(View.GONE);
			submitGoMusicStop.setVisibility(View.VISIBLE);
			submitMusicSource.setVisibility(View.VISIBLE);
			imvSearch.setVisibility(View.GONE);
			netWorkError.setVisibility(View.GONE);
			submitBack.setText(R.string.qq_music_name);
			updateBg(1);
			stopDialog();
			break;
		case LayoutOne:// login success layout(连接成功)
			submitLayout.setVisibility(View.GONE);
			loginSuccessLayout.setVisibility(View.VISIBLE);
			playerLayout.setVisibility(View.GONE);
			downloadLayout.setVisibility(View.GONE);
			loginLayout.setVisibility(View.GONE);
			musicHallLayout.setVisibility(View.INVISIBLE);
			searchFailLayout.setVisibility(View.GONE);
			submitGoMusicStop.setVisibility(View.VISIBLE);
			submitMusicSource.setVisibility(View.VISIBLE);
			imvSearch.setVisibility(View.VISIBLE);
			netWorkError.setVisibility(View.GONE);
			submitBack.setText(R.string.qq_music_name);
			updateBg(1);
			stopDialog();
			break;
		// The player screen does not change submitLayout, netWorkError or the header text, so they
		// keep their earlier state.
		case LayoutTwo:// player layout(点击歌曲)
			updateBg(0);
			submitGoMusicStop.setVisibility(View.GONE);
			submitMusicSource.setVisibility(View.VISIBLE);
			loginSuccessLayout.setVisibility(View.GONE);
			playerLayout.setVisibility(View.VISIBLE);
			downloadLayout.setVisibility(View.GONE);
			loginLayout.setVisibility(View.GONE);
			musicHallLayout.setVisibility(View.INVISIBLE);
			searchFailLayout.setVisibility(View.GONE);
			imvSearch.setVisibility(View.GONE);
			stopDialog();
			break;
		case LayoutThree:// download layout(下载)
			submitGoMusicStop.setVisibility(View.GONE);
			submitMusicSource.setVisibility(View.GONE);
			submitBack.setText(R.string.qq_music_name);
			submitLayout.setVisibility(View.GONE);
			loginSuccessLayout.setVisibility(View.GONE);
			playerLayout.setVisibility(View.GONE);
			downloadLayout.setVisibility(View.VISIBLE);
			loginLayout.setVisibility(View.GONE);
			musicHallLayout.setVisibility(View.INVISIBLE);
			searchFailLayout.setVisibility(View.GONE);
			netWorkError.setVisibility(View.GONE);
			imvSearch.setVisibility(View.GONE);
			updateBg(1);
			stopDialog();
			break;
		case LayoutFour:// login layout
			submitGoMusicStop.setVisibility(View.GONE);
			submitMusicSource.setVisibility(View.GONE);
			submitBack.setText(R.string.like);
			submitLayout.setVisibility(View.GONE);
			loginSuccessLayout.setVisibility(View.GONE);
			playerLayout.setVisibility(View.GONE);
			downloadLayout.setVisibility(View.GONE);
			loginLayout.setVisibility(View.VISIBLE);
			musicHallLayout.setVisibility(View.INVISIBLE);
			searchFailLayout.setVisibility(View.GONE);
			netWorkError.setVisibility(View.GONE);
			imvSearch.setVisibility(View.GONE);
			updateBg(1);
			stopDialog();
			break;
		case LayoutFive:// music hall layout
			submitGoMusicStop.setVisibility(View.VISIBLE);
			submitMusicSource.setVisibility(View.VISIBLE);
			musicHallLayout.setVisibility(View.VISIBLE);
			submitBack.setText(R.string.music_hall);
			submitLayout.setVisibility(View.GONE);
			loginSuccessLayout.setVisibility(View.GONE);
			playerLayout.setVisibility(View.GONE);
			downloadLayout.setVisibility(View.GONE);
			loginLayout.setVisibility(View.GONE);
			searchFailLayout.setVisibility(View.GONE);
			netWorkError.setVisibility(View.GONE);
			imvSearch.setVisibility(View.GONE);
			// Records that the hall is open, so back from the player returns here.
			MusicConfigs.isOpenMusicHallPage = true;
			updateBg(1);
			stopDialog();
			break;
		case LayoutSix:// no search result
			submitLayout.setVisibility(View.GONE);
			loginSuccessLayout.setVisibility(View.GONE);
			playerLayout.setVisibility(View.GONE);
			downloadLayout.setVisibility(View.GONE);
			loginLayout.setVisibility(View.GONE);
			musicHallLayout.setVisibility(View.INVISIBLE);
			searchFailLayout.setVisibility(View.VISIBLE);
			submitGoMusicStop.setVisibility(View.GONE);
			submitMusicSource.setVisibility(View.GONE);
			netWorkError.setVisibility(View.GONE);
			imvSearch.setVisibility(View.GONE);
			updateBg(1);
			stopDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Puts the music hall on page 1 of 2: right arrow active, left arrow off.
	 */
	private void set() {
		musicHallRight.setClickable(true);
		musicHallRight.setEnabled(true);
		musicHallLeft.setEnabled(false);
		musicHallLeft.setClickable(false);
		musicHallPage.setText(String.format(getString(R.string.xima_page_show2), 1, 2));
	}

	/**
	 * Gives all 14 chart and radio items the width itemWidth while keeping their layout heights,
	 * so four fit in one page.
	 */
	private void setItemWidth() {
		LinearLayout.LayoutParams boardHotParam = new LinearLayout.LayoutParams(itemWidth, boardHotMusic
				.getLayoutParams().height);
		boardHotMusic.setLayoutParams(boardHotParam);
		LinearLayout.LayoutParams boardNewParam = new LinearLayout.LayoutParams(itemWidth, boardNewMusic
				.getLayoutParams().height);
		boardNewMusic.setLayoutParams(boardNewParam);
		LinearLayout.LayoutParams boardNetParam = new LinearLayout.LayoutParams(itemWidth, boardNetMusic
				.getLayoutParams().height);
		boardNetMusic.setLayoutParams(boardNetParam);
		LinearLayout.LayoutParams boardKParam = new LinearLayout.LayoutParams(itemWidth, boardKMusic.getLayoutParams().height);
		boardKMusic.setLayoutParams(boardKParam);
		LinearLayout.LayoutParams boardMainParam = new LinearLayout.LayoutParams(itemWidth,
				boardMainLandMusic.getLayoutParams().height);
		boardMainLandMusic.setLayoutParams(boardMainParam);
		LinearLayout.LayoutParams boardHkParam = new LinearLayout.LayoutParams(itemWidth, boardHkMusic.getLayoutParams().height);
		boardHkMusic.setLayoutParams(boardHkParam);
		LinearLayout.LayoutParams sadParam = new LinearLayout.LayoutParams(itemWidth, radioSadMusic.getLayoutParams().height);
		radioSadMusic.setLayoutParams(sadParam);
		LinearLayout.LayoutParams classicParam = new LinearLayout.LayoutParams(itemWidth, radioClassicMusic.getLayoutParams().height);
		radioClassicMusic.setLayoutParams(classicParam);
		LinearLayout.LayoutParams djParam = new LinearLayout.LayoutParams(itemWidth, radioDJMusic.getLayoutParams().height);
		radioDJMusic.setLayoutParams(djParam);
		LinearLayout.LayoutParams netPopularParam = new LinearLayout.LayoutParams(itemWidth,
				radioNetPopularMusic.getLayoutParams().height);
		radioNetPopularMusic.setLayoutParams(netPopularParam);
		LinearLayout.LayoutParams ktvParam = new LinearLayout.LayoutParams(itemWidth, radioKTVMusic.getLayoutParams().height);
		radioKTVMusic.setLayoutParams(ktvParam);
		LinearLayout.LayoutParams bassParam = new LinearLayout.LayoutParams(itemWidth, radioBassMusic.getLayoutParams().height);
		radioBassMusic.setLayoutParams(bassParam);
		LinearLayout.LayoutParams famousParam = new LinearLayout.LayoutParams(itemWidth,
				radioFamousMusic.getLayoutParams().height);
		radioFamousMusic.setLayoutParams(famousParam);
		LinearLayout.LayoutParams hotParam = new LinearLayout.LayoutParams(itemWidth, radioHotMusic.getLayoutParams().height);
		radioHotMusic.setLayoutParams(hotParam);
	}

	/**
	 * Hides the loading overlay; safe to call when it is already hidden.
	 */
	private void stopDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.setVisibility(View.GONE);
		}
	}

	/**
	 * Plays a chart or radio key from the music hall. Without a network it alerts and forgets the
	 * hall. isMusicHallPage is set before signPage so either of its paths knows the hall started
	 * the request.
	 */
	private void setPlayMusic(String musicInfo) {
		if (!aif.checkNetworkState()) {
			mMainActivity.showAlert(R.string.moblie_app_weaknetwork_layout_text);
			MusicConfigs.isOpenMusicHallPage = false;
			return;
		}
		if (!musicInfo.equals(MusicConfigs.signFinalName)) {
			showDialog();
		}
		MusicConfigs.isMusicHallPage = true;
		signPage(musicInfo);
	}

	/**
	 * Goes back one level based on which screen is visible, checked in this order: the first-level
	 * screens leave the page, the player returns to the hall or home, and login, no-result, hall
	 * and network-error screens return home.
	 */
	private void pageAllBack() {
		if (submitLayout.getVisibility() == View.VISIBLE || loginSuccessLayout.getVisibility() == View.VISIBLE
				|| downloadLayout.getVisibility() == View.VISIBLE) {
			backMainPage();
		} else if (playerLayout.getVisibility() == View.VISIBLE) {
			if (MusicConfigs.isOpenMusicHallPage) {
				updateLayout(LayoutFive);
			} else {
				updateLayout(LayoutOne);
			}
		} else if (loginLayout.getVisibility() == View.VISIBLE || searchFailLayout.getVisibility() == View.VISIBLE) {
			updateLayout(LayoutOne);
		} else if (musicHallLayout.getVisibility() == View.VISIBLE) {
			MusicConfigs.isOpenMusicHallPage = false;
			updateLayout(LayoutOne);
		} else if (netWorkError.getVisibility() == View.VISIBLE) {
			updateLayout(LayoutOne);
		}
	}

	/**
	 * Reloads the song-list dialog only while it is showing.
	 */
	private void refreshMusicDialog() {
		MusicDialog dialog = QPlayUtil.musicDialog;
		if (dialog != null && dialog.isShowing()) {
			dialog.refreshData(null);
		}
	}

	/**
	 * Shows the loading overlay only when no error is pending and this page (10016) is the current
	 * one.
	 */
	private void showDialog() {
		if (mCurErrorNo > 0) {
			return;
		}
		if (mMainActivity.getCurrentPagePosition() == 10016) {
			if (mLoadingDialog != null && mLoadingDialog.getVisibility() == View.GONE) {
				mLoadingDialog.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Restarts the player thread only if MainActivity flagged it as exited, re-registering this
	 * handler first so its messages reach this page.
	 */
	private void startMusicPCMThread() {
		if (mMainActivity.getPlayExitFlagState()) {
			mMainActivity.setHandler(mHandler);
			mMainActivity.setPlayExitFlagState(false);
			mMainActivity.startPlay();
		}
	}

	/**
	 * Resumes playback unless it is already in state 3, the user paused by hand, the head unit is
	 * muted or a call is active.
	 */
	private void continuePlaySong() {
		if (mMainActivity.getPlayState() != 3 && !MusicConfigs.userManualClickPause
				&& !Configs.isHUMusicMute && !Configs.isTelphoneState) {
			LogManager.e("Music", "qq:play");
			mMainActivity.play();
		}
	}

	/**
	 * Ends a failed request: marks it finished, hides the overlay, shows the play icon and sends
	 * flag 20 to page 1.
	 */
	private void allowPlay() {
		MusicConfigs.isRequestSuccess = true;
		stopDialog();
		startSong.setImageResource(R.drawable.qplay_qqmusic_ic_details_play_n);
		mMainActivity.sendToPage(1, 20, null);
	}

	/**
	 * Hides the overlay and reports an error number: 105 and 106 or 108 send an info text and an
	 * alert, 109 opens dialog 47, 110 shows the login screen, and 112 and 113 both open dialog 48.
	 * Other numbers only hide the overlay.
	 */
	private void showError(int errorNo) {
		stopDialog();
		switch (errorNo) {
		case 105:// 歌曲不存在
			QPlayAutoJNI.SendInfo(1, "QPlayAutoActivity", "无法播放，歌曲不存在!");
			mMainActivity.showAlert(mContext.getResources().getString(R.string.qq_song_not_exist));
			break;
		case 106:
		case 108:
			QPlayAutoJNI.SendInfo(1, "QPlayAutoActivity", "无法播放，读取数据错误!");
			mMainActivity.showAlert(mContext.getResources().getString(R.string.qq_read_error));
			break;
		case 109:// 没有版权
			showErrorDialog(109);
			break;
		case 110:// 用户没用登录
			MusicConfigs.loginState = false;
			updateLayout(LayoutFour);
			break;
		case 112:
			showErrorDialog(113);
			break;
		case 113:
			showErrorDialog(113);
			break;
		default:
			break;
		}
	}

	/**
	 * Calls allowPlay, then queues dialog 47 for flag 109 or 48 for flag 113; other flags queue
	 * nothing.
	 */
	private void showErrorDialog(int flag) {
		allowPlay();
		switch (flag) {
		case 109:// 没有版权
			PopDialogManager.getInstance(mMainActivity).addDialogID(47);
			break;
		case 113:
			PopDialogManager.getInstance(mMainActivity).addDialogID(48);
			break;
		default:
			break;
		}
	}

	/**
	 * Reloads the song-list dialog, if any, with no new data.
	 */
	private void hideFooterView() {
		if (QPlayUtil.musicDialog != null) {
			QPlayUtil.musicDialog.refreshData(null);
		}
	}

	/**
	 * Handles every control on the page; during a call or standby each click only shows a toast.
	 * List buttons go through signPage, chart and radio buttons through setPlayMusic.
	 */
	@Override
	public void onClick(View view) {
		if (Configs.isTelphoneState) {
			AOAToast.makeText(
					mContext,
					mContext.getResources().getString(
							R.string.welink_mix_telphone_str),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (Configs.isStandbyState) {
			AOAToast.makeText(
					mContext,
					mContext.getResources().getString(
							R.string.welink_mix_standby_str),
					Toast.LENGTH_SHORT).show();
			return;
		}
		switch (view.getId()) {
		case R.id.btn_submit:
			startConnection();
			break;
		case R.id.btn_download:
			onQQMusicAppInstalled(mContext);
			break;
		case R.id.lnlyt_download_music:
			StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "QQMusic_DownloadSongs");
			signPage("LOCAL_MUSIC");
			break;
		case R.id.lnlyt_like:
			StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "QQMusic_Ilike");
			signPage("MY_FOLDER:{\"KEY_ID\":201,\"KEY_TYPE\":101,\"KEY_NAME\":\"我喜欢\"}");
			break;
		case R.id.lnlyt_recent_play:
			StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "QQMusic_RecentlyPlayed");
			signPage("LAST_PLAYLIST");
			break;
		// First click opens the login and shows the waiting text; the second resets the text and,
		// with signFinalName cleared, makes signPage request the favourites list again.
		case R.id.btn_login_button:
			if (!MusicConfigs.loginLoadButton) {
				loginQplay();
				loginPrompt.setVisibility(View.GONE);
				loginButton.setText(R.string.login_Load_button);
				loginPromptText.setText(R.string.login_Load_prompt);
				MusicConfigs.loginLoadButton = true;
			} else {
				updateLoginText();
				MusicConfigs.signFinalName = "";
				signPage("MY_FOLDER:{\"KEY_ID\":201,\"KEY_TYPE\":101,\"KEY_NAME\":\"我喜欢\"}");
			}
			break;
		case R.id.imv_next_song:
			// Debounce example: after an accepted click at 10000 ms, one at 11200 ms is ignored
			// (1200 is not over 1500) and one at 11600 ms is accepted.
			long currentTime = Calendar.getInstance().getTimeInMillis();
			if ((currentTime - lastNextClickTime) > MIN_CLICK_DELAY_TIME) {
				lastNextClickTime = currentTime;

				LogManager.e("Music", "qq:playNext");
				mMainActivity.playNext();
			}
			break;
		case R.id.lnlyt_music_hall:
			StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "QQMusic_MusicMuseum");
			StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "QQMusic_Ranking");
			// Without a network the error screen is shown by hand instead of through updateLayout,
			// so lastMusicState keeps its earlier value.
			if (!aif.checkNetworkState()) {
				netWorkError.setVisibility(View.VISIBLE);
				submitLayout.setVisibility(View.GONE);
				loginSuccessLayout.setVisibility(View.GONE);
				playerLayout.setVisibility(View.GONE);
				downloadLayout.setVisibility(View.GONE);
				loginLayout.setVisibility(View.GONE);
				searchFailLayout.setVisibility(View.GONE);
				imvSearch.setVisibility(View.GONE);
				updateBg(1);
				return;
			}
			updateLayout(LayoutFive);
			break;
		case R.id.imv_pre_song:
			long currentPreTime = Calendar.getInstance().getTimeInMillis();
			if ((currentPreTime - lastPreClickTime) > MIN_CLICK_DELAY_TIME) {
				lastPreClickTime = currentPreTime;
				LogManager.e("Music", "qq:playPre");
				mMainActivity.playPre();
			}
			break;
		case R.id.imv_play_song:
			// After the last song stopped in mode 3, the play button restarts the list at
			// playIndex instead of resuming.
			if (MusicConfigs.isLastSong) {
				LogManager.e("Music", "qq:play");
				mMainActivity.play(MusicConfigs.playIndex);
				MusicConfigs.isLastSong = false;
				return;
			}
			if (mMainActivity.getPlayState() == 3) {
				MusicConfigs.userManualClickPause = true;
				mMainActivity.pause();
			} else {
				// A pending error is shown again rather than retrying playback.
				if (mCurErrorNo > 0) {
					showError(mCurErrorNo);
					return;
				}
				LogManager.e("Music", "qq:play");
				mMainActivity.play();
			}
			break;
		case R.id.imv_play_mode:
			// Cycles the mode 0, 1, 2, 3, 0 by wrapping 3 to -1 before the increment.
			if (MusicConfigs.signPlayMode == 3) {
				MusicConfigs.signPlayMode = -1;
			}
			MusicConfigs.signPlayMode++;
			setMoshIcon();
			break;
		case R.id.imv_submit_music_source:
			backMusicYinYuanPage();
			StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "Music_SoundSource");
			break;
		case R.id.imv_page_back:
		case R.id.tv_submit_back:
			pageAllBack();
			break;
		case R.id.imv_submit_go_music_stop:
			gotoPlayer();
			break;
		case R.id.imv_song_list:
			StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "QQMusic_MusicList");
			QPlayUtil.setMusicDialog(mContext, 2, mMainActivity, 2, 0, playList);
			break;
		case R.id.lnlyt_board_hot_music:
			StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "QQMusic_HotSong");
			setPlayMusic(musicID[0]);
			break;
		case R.id.lnlyt_board_new_music:
			StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "QQMusic_NewSong");
			setPlayMusic(musicID[1]);
			break;
		case R.id.lnlyt_board_net_music:
			StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "QQMusic_NetWorkSong");
			setPlayMusic(musicID[2]);
			break;
		case R.id.lnlyt_board_k_music:
			StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "QQMusic_KSong");
			setPlayMusic(musicID[3]);
			break;
		case R.id.lnlyt_board_main_land_music:
			StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "QQMusic_Mainland");
			setPlayMusic(musicID[4]);
			break;
		case R.id.lnlyt_board_hk_music:
			StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "QQMusic_HK&Taiwan");
			setPlayMusic(musicID[5]);
			break;
		case R.id.lnlyt_radio_classic_music:
			StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "QQMusic_Sad");
			setPlayMusic(radioID[7]);
			break;
		case R.id.lnlyt_radio_sad_music:
			StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "QQMusic_Classic");
			setPlayMusic(radioID[6]);
			break;
		case R.id.lnlyt_radio_dj_music:
			StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "QQMusic_DJP");
			setPlayMusic(radioID[5]);
			break;
		case R.id.lnlyt_radio_net_popular_music:
			StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "QQMusic_NetworkPopular");
			setPlayMusic(radioID[4]);
			break;
		case R.id.lnlyt_radio_ktv_music:
			StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "QQMusic__KTV");
			setPlayMusic(radioID[3]);
			break;
		case R.id.lnlyt_radio_bass_music:
			StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "QQMusic_CarSubwoofer");
			setPlayMusic(radioID[2]);
			break;
		case R.id.lnlyt_radio_famous_music:
			StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "QQMusic_OnePerson");
			setPlayMusic(radioID[1]);
			break;
		case R.id.lnlyt_radio_hot_music:
			StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "QQMusic_HotSong");
			setPlayMusic(radioID[0]);
			break;
		case R.id.imv_qq_music_search:
			StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "QQMusic_Search");
			aif.showPage(10016, 10022, null, false, null, null);
			isSearch = true;
			break;
		case R.id.tv_music_hall_music_board:
			StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "QQMusic_Ranking");
			isMusicPhb = true;
			horizontalScrollView.setVisibility(View.VISIBLE);
			radioScrollView.setVisibility(View.GONE);
			if (isPhbMoveToTwoPage) {
				// HorizontalScrollView clamps the target at 0, so the negative offset scrolls to
				// the start.
				horizontalScrollView.smoothScrollTo(-itemWidth * 2, 0);
			}
			musicHallBoard.setTextColor(mContext.getResources().getColor(R.color.music_chart_rodio_checked));
			musicHallRadio.setTextColor(mContext.getResources().getColor(R.color.music_chart_rodio));
			set();
			break;
		case R.id.tv_music_hall_radio:
			StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "QQMusic_Radio");
			isMusicPhb = false;
			horizontalScrollView.setVisibility(View.GONE);
			radioScrollView.setVisibility(View.VISIBLE);
			if (isDTMoveToTwoPage) {
				radioScrollView.smoothScrollTo(-itemWidth * 4, 0);
			}
			musicHallBoard.setTextColor(mContext.getResources().getColor(R.color.music_chart_rodio));
			musicHallRadio.setTextColor(mContext.getResources().getColor(R.color.music_chart_rodio_checked));
			set();
			break;
		case R.id.imv_music_hall_left:
			if (isMusicPhb) {
				// Back to the first page; chart and radio rows move by two and four items as set
				// up in the pre-draw listener.
				horizontalScrollView.smoothScrollTo(-itemWidth * 2, 0);
				isPhbMoveToTwoPage = false;
			} else {
				radioScrollView.smoothScrollTo(-itemWidth * 4, 0);
				isDTMoveToTwoPage = false;
			}
			set();
			break;
		case R.id.imv_music_hall_right:
			if (isMusicPhb) {
				// Example: with itemWidth 515 the chart row moves to 1030 px and the radio row to
				// 2060 px.
				horizontalScrollView.smoothScrollTo(itemWidth * 2, 0);
				isPhbMoveToTwoPage = true;
			} else {
				radioScrollView.smoothScrollTo(itemWidth * 4, 0);
				isDTMoveToTwoPage = true;
			}
			musicHallRight.setClickable(false);
			musicHallRight.setEnabled(false);
			musicHallLeft.setClickable(true);
			musicHallLeft.setEnabled(true);
			musicHallPage.setText(String.format(getString(R.string.xima_page_show2), 2,2));
			break;

		}
	}

	@Override
	public void setFilterObj(int lastPageId, FilterObj obj) {
		super.setFilterObj(lastPageId, obj);
		if (obj != null && obj.getTag() != null) {
			Object tag = obj.getTag();
			if (Boolean.class.isInstance(tag)) {
				isYuYinStart = (Boolean) tag;
				if (isYuYinStart) {
					if (!MusicConfigs.isLink) {
						startConnection();
					}
				}
			} else if (Integer.class.isInstance(tag)) {
				int command = (Integer) tag;
				switch (command) {
				case 3:
					if (MusicConfigs.playMusicList != null && MusicConfigs.playMusicList.size() != 0) {
						if (!Configs.isTelphoneState) {
							updateLayout(LayoutTwo);
							continuePlaySong();
						}
					}
					break;
				case 1:
					ArrayList<Object> objs = obj.getObjs();
					int position = (Integer) objs.get(0);
					playSearch((List<QPlayAutoSongListItem>) objs.get(1), position);
					break;
				}
			}
		}
	}

	/**
	 * Consumes the back key; other keys go on. The first back press only hides the loading overlay.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the loading overlay is visible, back only hides it; otherwise back goes one level
		// up.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mLoadingDialog.getVisibility() == View.VISIBLE) {
				mLoadingDialog.setVisibility(View.GONE);
				return true;
			}
			pageAllBack();
		}
		return keyCode == KeyEvent.KEYCODE_BACK;
	}

	@Override
	public void onReceiveData(int sourcePageId, int msgFlag, Object msgData) {
		super.onReceiveData(sourcePageId, msgFlag, msgData);
		if (sourcePageId != getMyViewPosition()) {
			return;
		}
		switch (msgFlag) {
		case 29:
			setMoshIcon();
			break;
		case 34:
			if (ictQQMusic) {
				startConnection();
			}
			break;
		case 35:
			result = (MusicBean) msgData;
			// Without a link the search waits: the connect message follows in 100 ms and the
			// search runs 3 s after the link succeeds.
			if (MusicConfigs.isLink) {
				searchQQMusic();
			} else {
				isLinkQQMusic = true;
				mHandler.sendEmptyMessageDelayed(QPlayHandler.MSG_LINK_QQMUSIC, 100);
			}
			break;
		case 38:
			if (msgData != null) {
				int positionM = ((FilterObj) msgData).getFlag();
				if (MusicConfigs.playMusicList != null && MusicConfigs.playMusicList.size() > positionM) {
					LogManager.e("Music", "qq:play");
					mMainActivity.play(positionM);
				}
			}
			break;
		case 42:
			// For "start" the animation is refreshed a second later through MSG_STOP_ANIMATION;
			// other values refresh it at once.
			if (msgData.toString().equals("start")) {
				mHandler.sendEmptyMessageDelayed(QPlayHandler.MSG_STOP_ANIMATION, 1000);
			} else {
				startAnimation(0);
			}
			break;
		case 224:
			if (msgData != null) {
				isYuYinStart = (Boolean) msgData;
				if (isYuYinStart) {
					if (!MusicConfigs.isLink) {
						startConnection();
					}
				}
			}
			break;
		case 225:
			if (msgData != null) {
				if ((Boolean) msgData) {
					if (MusicConfigs.isLink) {
						signPage("MY_FOLDER:{\"KEY_ID\":201,\"KEY_TYPE\":101,\"KEY_NAME\":\"我喜欢\"}");
					}
				}
			}
			break;
		case 60:
			startAnimation(0);
			break;
		}
	}

	/**
	 * Searches with song, keyword and singer joined by one and then two spaces; nothing happens
	 * when no voice result is stored.
	 */
	private void searchQQMusic() {
		if (result != null) {
			QPlayAutoJNI.RequestSearch(result.getSong() + " " + result.getKeyword() + "  " + result.getSinger(), 0);
		}
	}

	@Override
	public int getMyViewPosition() {
		return 10016;
	}

	@Override
	public void viewDidAppear(int sourcePageId) {
		super.viewDidAppear(sourcePageId);
		mHandler.sendEmptyMessageDelayed(updatePalyState, 600);
	}

	@Override
	public void viewWillAppear(int sourcePageId) {
		super.viewWillAppear(sourcePageId);
		isSearch = false;
		Log.e("message", "qq音乐界面开始计时");
		currentTimeMillis = System.currentTimeMillis();
		hotWordNav = mMainActivity.getHotWordNav();
		hotWordNav.showHotNav(true, hotwordRelay, hotLaunchTxt, 3, currentTimeMillis);
		StatisticsManager.getInstance().onEvent_ModuleOpen(mContext, "Music_QQ");
		StatisticsManager.getInstance().onEvent_ModuleTime(mContext, "ModuleTime_Music_QQ", true,
				System.currentTimeMillis());
		sendDataToCarManager.getInstance(mMainActivity).onMuChannel(4);
		// the player service may have been bound after this page was built
		mMainActivity.setHandler(mHandler);
		mMainActivity.setOnProgressListener(this);
		if (lastMusicState == LayoutTwo) {
			StatisticsManager.getInstance().onStatisticsPageStart(mContext, "Launcher_QQMusic_PlayDetailPage");
		}
		// Fills the bar before the next onProgress call, so no stale value shows.
		progressPlay.setMax(mMainActivity.getTotalTimes());
		progressPlay.setProgress(mMainActivity.getPlayPosition());
		String timeFormat = CommonUtil.formatTime(mMainActivity.getPlayPosition() * 1000);
		currentTime.setText(timeFormat);
		// Restores the overlay that viewWillDisappear recorded as visible, then clears the record.
		if (Configs.isShowDialog) {
			showDialog();
			Configs.isShowDialog = false;
		}
	}

	@Override
	public void viewWillDisappear(int sourcePageId) {
		super.viewWillDisappear(sourcePageId);
		Log.e("message", "qq音乐界面结束计时");
		hotWordNav.showHotNav(false, hotwordRelay, hotLaunchTxt, 3, currentTimeMillis);
		StatisticsManager.getInstance().onEvent_ModuleTime(mContext, "ModuleTime_Music_QQ", false,
				System.currentTimeMillis());
		if (lastMusicState == LayoutTwo) {
			StatisticsManager.getInstance().onStatisticsPageEnd(mContext, "Launcher_QQMusic_PlayDetailPage");
		}
		if ((QPlayUtil.musicDialog != null) && QPlayUtil.musicDialog.isShowing()) {
			QPlayUtil.musicDialog.dismiss();
		}
		if (mLoadingDialog != null && mLoadingDialog.getVisibility() == View.VISIBLE) {
			Configs.isShowDialog = true;
		}
	}

	@Override
	public void viewDidDisappear(int sourcePageId) {
		super.viewDidDisappear(sourcePageId);
	}

	/**
	 * The layout is chosen again on every resume, because the app may have been installed or the
	 * link lost while this page was away; a linked page that shows the player keeps it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		startAnimation(0);
		if (!MusicConfigs.isAppInstalled(mContext, "com.tencent.qqmusic")) {
			updateLayout(3);
		} else if (MusicConfigs.isAppInstalled(mContext, "com.tencent.qqmusic") && !MusicConfigs.isLink) {
			updateLayout(0);
		} else if (MusicConfigs.loginState && lastMusicState != LayoutTwo) {
			updateLayout(1);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onProgress(int total, int realTime) {
		progressPlay.setMax(total);
		progressPlay.setProgress(realTime);
		String currentTimeStr = CommonUtil.formatTime(realTime * 1000);
		currentTime.setText(currentTimeStr);
		currentTime.postInvalidate();
		int mPosition = realTime * 1000;
		QPlayUtil.sendID3Progress(mContext, mPosition);
	}

	/**
	 * Builds an HTML line from one timed lyric line: the part up to the last timing marker before
	 * the playback position is yellow, the rest plain. Empty input returns "".
	 */
	private String onLyricStyle(String lrclyric) {
		String currentLyr = "";
		if (TextUtils.isEmpty(lrclyric)) {
			return "";
		}
		// Removes the "[a,b]" line headers and every ",n" duration, leaving only "(start)" markers
		// between words.
		lrclyric = lrclyric.replaceAll("(\\[[0-9]*,[0-9]*\\])|(,[0-9]*)", "");
		Pattern p = Pattern.compile("\\(+[0-9]*\\)+");
		Matcher m = p.matcher(lrclyric);
		int position = -1;
		// Keeps the last marker below the current position in milliseconds; position stays -1 if
		// the first marker is already reached.
		while (m.find()) {
			int start = Integer.parseInt(m.group().replaceAll("\\(|\\)", ""));
			if (start >= mMainActivity.getPlayPositionMs()) {
				break;
			}
			position = start;
		}
		// Example: "Hello(0)World(500)" at 300 ms gives position 0, splits into "Hello" and
		// "World(500)", and yields yellow "Hello" then "World".
		String[] data = lrclyric.split("\\(" + position + "\\)");
		if (data != null && data.length == 2) {
			String s1 = data[0].replaceAll("\\(+[0-9]*\\)+", "");
			String s2 = data[1].replaceAll("\\(+[0-9]*\\)+", "");
			currentLyr = "<font color=\"#ffd801\">" + s1 + "</font>" + s2;
		} else if (data != null && data.length == 1) {
			if (data[0].endsWith(")")) {
				currentLyr = "<font color=\"#ffffff\">" + data[0].replaceAll("\\(+[0-9]*\\)+", "") + "</font>";
			} else {
				String s1 = data[0].replaceAll("\\(+[0-9]*\\)+", "");
				currentLyr = "<font color=\"#ffd801\">" + s1 + "</font>";
			}
		}
		return currentLyr;
	}

	/**
	 * Queues dialog 61 and opens the app download page in a browser if one can handle it;
	 * otherwise a toast says no browser exists.
	 */
	private void onQQMusicAppInstalled(Context context) {
		PopDialogManager.getInstance(mContext).addDialogID(61);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("https://y.qq.com/m/download.html?autodown=1"));
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
		} else {
			AOAToast.makeText(context, context.getString(R.string.explorer_inexistence), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Receives messages from both the JNI layer and MainActivity on the page's thread and updates
	 * the page.
	 */
	private class QPlayHandler extends Handler {
		private static final int MSG_SDK_SENDINFO = 1;
		protected static final int MSG_UPDATE_LYRICS = 2;
		private static final int MSG_START_CONNECT = 4;
		protected static final int MSG_PLAY_REQUEST_STATE = 5;
		protected static final int MSG_HIDE_PRO_BAR = 11;
		protected static final int MSG_PRO_BAR = 12;
		protected static final int MSG_UPDATE_ID3 = 13;
		protected static final int MSG_UPDATE_SONG = 14;
		protected static final int MSG_UPDATE_CONTROL_BAR = 15;
		protected static final int MSG_UPDATE_LYRIC = 17;
		protected static final int MSG_RESET_PROGRESS = 19;
		protected static final int MSG_STOP_ANIMATION = 20;
		protected static final int MSG_LINK_QQMUSIC = 99;
		protected static final int MSG_SEND_PCM = 100;
		protected static final int MSG_UPDATE_MEDIA_INFOS = 101;

		/**
		 * Dispatches on msg.what; arg1, arg2 and obj carry the sub-codes and payloads each case
		 * reads.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LogManager.e("Music", "msg.what:" + msg.what);
			switch (msg.what) {
			case MSG_SDK_SENDINFO:
				ParseMobileCommand(msg.arg1, msg.arg2, msg.obj);
				break;
			case MSG_UPDATE_LYRICS:
				LogManager.e("Music", "msg.what:" + msg.what + ",msg.arg1:" + msg.arg1 + ",msg.arg2:" + msg.arg2);
				// arg1 2 carries an album picture, which goes to the search page while search mode
				// is on.
				if (msg.arg1 == 2) {
					if (isSearch) {
						mMainActivity.sendToPage(10022, 1, msg.obj);
					} else {
						Bitmap bitmap = CommonUtil.bytes2Bitmap(((QMusicBean) msg.obj).getPICBitData());
						// No decodable picture: the placeholder is shown.
						if (bitmap == null) {
							songIcon.setImageResource(R.drawable.qplay_qqmusic_none_details);
							Drawable drawable = mContext.getDrawable(R.drawable.qplay_qqmusic_none_details);
							Bitmap drawableToBitmap = CommonUtil.drawableToBitmap(drawable);
							if (drawableToBitmap != null) {
								drawableToBitmap.recycle();
							}
						} else {
							songIcon.setImageBitmap(bitmap);
							Bitmap bitmapBlur = MusicConfigs.fastBlur(bitmap, 20);
							if (bitmapBlur != null) {
								Drawable mBackground = new BitmapDrawable(bitmapBlur);
								if (playerLayout.isShown()) {
									playerLayout.setBackground(mBackground);
								}
							}
							// The old shared bitmap is recycled before it is replaced, so the slot
							// holds only the current album art.
							if (MusicConfigs.qqSongAlbumIcon != null) {
								MusicConfigs.qqSongAlbumIcon.recycle();
								MusicConfigs.qqSongAlbumIcon = null;
							}
							MusicConfigs.qqSongAlbumIcon = bitmap;
							mMainActivity.sendToPage(1, 48, null);
						}
					}
					break;
				} else if (msg.arg1 == 3) {
					// arg1 3 carries lyric bytes: arg2 0 is parsed with QrcParser and 1 with
					// LrcParser, and the parsed list goes to MainActivity and QPlayUtil.
					if (msg.arg2 == 0) {
						lyric.setText(R.string.lyric_text);
						// The bytes become a String with the platform default charset.
						String base64Lyric = new String((byte[]) msg.obj);
						QrcParser qrcParser = new QrcParser();
						mMainActivity.setLyricList(qrcParser.parser(base64Lyric, true));
						lyrcList = qrcParser.getLyricList();
						QPlayUtil.setLyrcList(lyrcList);
					} else if (msg.arg2 == 1) {
						lyric.setText(R.string.lyric_text);
						String base64Lyric = new String((byte[]) msg.obj);
						LrcParser parser = new LrcParser();
						mMainActivity.setLyricList(parser.parser(base64Lyric, false));
						lyrcList = parser.getLyricList();
						QPlayUtil.setLyrcList(lyrcList);
					}
				}
				break;
			case MSG_SEND_PCM:
				MusicPackageInfo musicPackageInfo = (MusicPackageInfo) msg.obj;
				sendPCMToCar(musicPackageInfo);
				break;
			case MSG_UPDATE_MEDIA_INFOS:
				// New media info clears any pending error, so the overlay and play button work
				// again.
				mCurErrorNo = -1;
				// A clone is stored, then its codes are converted: Bit 3 becomes 8 and anything
				// else 16; Channel 16 becomes 1 and anything else 2, the values sendPCMToCar
				// passes on.
				infos = (QPlayAutoArguments.ResponseMediaInfos) ((QPlayAutoArguments.ResponseMediaInfos) msg.obj).clone();
				if (infos.Bit == 3) {
					infos.Bit = 8;
				} else {
					infos.Bit = 16;
				}
				if (infos.Channel == 16) {
					infos.Channel = 1;
				} else {
					infos.Channel = 2;
				}
				QPlayUtil.sendID3Info(mContext);
				break;
			case MSG_START_CONNECT:
				LogManager.e("Music", "connect,msg.arg1:" + msg.arg1);
				// After a 3 s delay this page is brought back, a pending voice prompt is spoken
				// and a pending voice search runs.
				if (msg.arg1 == 0) {// 连接成功
					QPlayAutoJNI.RequestMobileDeviceInfos();
					MusicConfigs.isLink = true;
					ictQQMusic = false;
					postDelayed(new Runnable() {
						@Override
						public void run() {
							backPage();
							if (isYuYinStart) {
								WakeParseData.getInstance().playWeakData(mContext, "已打开QQ音乐");
								isYuYinStart = false;
							}
							if (isLinkQQMusic) {
								searchQQMusic();
								isLinkQQMusic = false;
							}
						}
					}, 3000);
				} else if (msg.arg1 == 1) {
					// Stops the SDK, brings this page back and shows the connect prompt.
					QPlayAutoJNI.Stop();
					MusicConfigs.isLink = false;
					ictQQMusic = false;
					backPage();
					promptText.setText(R.string.qplay_prompt_text);
					updateLayout(0);
				} else if (msg.arg1 == 2 || msg.arg1 == 4) {// 断开连接
					// On a drop the player is stopped and, if running, exited, the list key is
					// forgotten so the next pick requests again, and the connect prompt returns.
					mMainActivity.sendToPage(1, 46, null);
					QPlayAutoJNI.Stop();
					mMainActivity.stop();
					MusicConfigs.signFinalName = "";
					startAnimation(0);
					ictQQMusic = true;
					MusicConfigs.isLink = false;
					if (!mMainActivity.getPlayExitFlagState()) {
						mMainActivity.exitPlay();
					}
					updateLoginText();
					promptText.setText(R.string.submit_prompt_text);
					updateLayout(0);
					stopDialog();
					if (QPlayUtil.musicDialog != null) {
						QPlayUtil.musicDialog.dismiss();
					}
				}
				break;
			case MSG_PLAY_REQUEST_STATE:
				// Only arg1 2 with a positive arg2 has an effect: the error clears and the overlay
				// hides.
				if (msg.arg1 == 1) {
					Object obj1 = msg.obj;
				} else if (msg.arg1 == 2) {
					if (msg.arg2 > 0) {
						mCurErrorNo = -1;
						stopDialog();
					}
				}
				break;
			case MSG_HIDE_PRO_BAR:
				LogManager.e("Music", "msg.what:" + msg.what + ",msg.arg1:" + msg.arg1 + ",msg.arg2:" + msg.arg2
						+ "-------------------");
				// arg1 0 reports a failure by arg2: 0 PCM read error, 2 buffering (overlay while
				// the player shows), 105, 106 or 108, 109, and 110, which shows the login screen.
				// Each of these breaks out early.
				if (msg.arg1 == 0) {
					if (msg.arg2 == 0) {
						QPlayAutoJNI.SendInfo(1, "QPlayAutoActivity", "无法播放，读取PCM数据错误!");
						mMainActivity.showAlert(mContext.getResources().getString(R.string.qq_read_pcm_error));
						break;
					} else if (msg.arg2 == 2) {
						LogManager.e("Music", "showDialog");
						if (playerLayout.isShown()) {
							if (!MusicConfigs.isLastSong) {
								showDialog();
							}
						}
						break;
					} else if (msg.arg2 == 105) {// 歌曲不存在
						QPlayAutoJNI.SendInfo(1, "QPlayAutoActivity", "无法播放，歌曲不存在!");
						mMainActivity.showAlert(mContext.getResources().getString(R.string.qq_song_not_exist));
						break;
					} else if (msg.arg2 == 106 || msg.arg2 == 108) {// 读取数据错误
						QPlayAutoJNI.SendInfo(1, "QPlayAutoActivity", "无法播放，读取数据错误!");
						mMainActivity.showAlert(mContext.getResources().getString(R.string.qq_read_error));
						break;
					} else if (msg.arg2 == 109) {// 当前播放的歌曲没有版权
						QPlayAutoJNI.SendInfo(1, "QPlayAutoActivity", "无法播放，没有版权!");
						showErrorDialog(109);
						break;
					} else if (msg.arg2 == 110) {// 用户未登录
						QPlayAutoJNI.SendInfo(1, "QPlayAutoActivity", "QQ音乐没有登录，请先登陆!");
						mMainActivity.showAlert(mContext.getResources().getString(R.string.qq_not_login));
						MusicConfigs.loginState = false;
						updateLayout(LayoutFour);
						break;
					}
				} else if (msg.arg1 == 1) {
					// arg2 0 means the song finished. In mode 3 at the last index the list stops,
					// the play icon resets and isLastSong lets the play button restart; playNext
					// is then called in every mode.
					if (msg.arg2 == 0) {
						MusicConfigs.singlePlayState = true;
						if (MusicConfigs.playMusicList != null
								&& MusicConfigs.signPlayMode == 3
								&& MusicConfigs.playIndex == (MusicConfigs.playMusicList.size() - 1)) {
							MusicConfigs.isLastSong = true;
							mMainActivity.stop();
							startAnimation(0);
							if (QPlayUtil.musicDialog != null) {
								QPlayUtil.musicDialog.refreshData(null);
							}
							startSong.setImageResource(R.drawable.qplay_qqmusic_ic_details_play_n);
							mMainActivity.sendToPage(1, 901, null);
						}
						LogManager.e("Music", "qq:playNext");
						mMainActivity.playNext();
					} else if (msg.arg2 == 1) {
						break;
					}
				}
				// Reached for arg1 1 with arg2 0, for arg1 0 with an unlisted arg2, and for other
				// arg1 values.
				QPlayUtil.updateAnimation();
				QPlayAutoJNI.SendInfo(1, "QPlayAutoActivity", msg.arg1 == 1 ? "播放完成!" : "播放失败!");
				break;
			case MSG_PRO_BAR:
				// Buffering: the overlay shows and the play icon is set from the current state.
				showDialog();
				if (mMainActivity.getPlayState() == 3) {
					startSong.setImageResource(R.drawable.qplay_qqmusic_ic_details_play_p);
				} else {
					startSong.setImageResource(R.drawable.qplay_qqmusic_ic_details_play_n);
				}
				QPlayAutoJNI.SendInfo(1, "QPlayAutoActivity", "正在缓冲数据...");
				break;
			case MSG_UPDATE_ID3:
				startAnimation(0);
				QPlayUtil.updateAnimation();
				// arg1 3 is the playing state: ID3 info is sent and the overlay hidden, unless an
				// error is pending, which returns at once. Playback pauses if a voice or message
				// view is open.
				if (msg.arg1 == 3) {
					if (mCurErrorNo > 0) {
						return;
					}
					QPlayUtil.sendID3Info(mContext);
					MusicConfigs.isRequestSuccess = true;
					stopDialog();
					startSong.setImageResource(R.drawable.qplay_qqmusic_ic_details_play_p);
					refreshMusicDialog();
					if (Configs.isShowAitalkView || Configs.isShowWXSendView) {
						mMainActivity.pause();
						Configs.isMusicAitalkMute = true;
					}
				} else {
					startSong.setImageResource(R.drawable.qplay_qqmusic_ic_details_play_n);
				}
				break;
			case MSG_UPDATE_SONG:
				// A new song started: show the overlay, reset the lyric and read title and artist
				// from the shared list.
				showDialog();
				lyric.setText(R.string.lyric_text);
				updateMusic(MusicConfigs.playMusicList);
				break;
			case MSG_UPDATE_CONTROL_BAR:
				mMainActivity.sendToPage(1, 20, null);
				break;
			case MSG_STOP_ANIMATION:
				startAnimation(0);
				break;
			case MSG_RESET_PROGRESS:
				if (progressPlay != null) {
					progressPlay.setProgress(0);
				}
				String timeFormat = CommonUtil.formatTime(0);
				if (currentTime != null) {
					currentTime.setText(timeFormat);
				}
				break;
			case MSG_UPDATE_LYRIC:
				// An empty styled line shows "..." instead of a blank lyric.
				String onLyricStyle = onLyricStyle((String) msg.obj);
				if (onLyricStyle.equals("")) {
					lyric.setText("...");
				} else {
					lyric.setText(Html.fromHtml(onLyricStyle));
				}
				break;
			case MSG_LINK_QQMUSIC:
				LogManager.e("Music", "startConnection");
				startConnection();
				break;
			// 301 is posted by viewDidAppear and only refreshes the animation.
			case updatePalyState:
				startAnimation(0);
				break;
			}
		}
	}

}
