/*
 * Runs the launcher home page: it binds the clock, weather, restriction-number and shortcut views
 * found under the parent view, sends taps to other pages through the activity interface, and
 * reacts to numbered messages addressed to it in onReceiveData. Weather reaches the page through a
 * WeatherCallback registered in the constructor and flows into updateWeather and
 * onWeatherDataLimtNumChange, while clock text arrives through onClockTime and is posted onto the
 * page's handler. Music commands from messages, phone calls, standby and voice prompts all pass
 * through controlMusicSelect, which branches on MusicConfigs.recordMusicPlay to the local player,
 * the activity's QPlay controls or XiMaPlayer. Pause flags such as isBtphonePause and
 * isStandByPause are set by one message and consumed by the matching resume message.
 */
package com.ellaza.meldeza.launcher.views.view;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.session.PlaybackState;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.android.control.AppActivity;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.FilterObj;
import com.ellaza.android.model.OnDialogListener;
import com.ellaza.android.model.PageRestoreData;
import com.ellaza.poiquery.ReverseGeocoderDetail;
import com.ellaza.scale.ScaleTextView;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.receive.VoiceReceive;
import com.ellaza.meldeza.launcher.common.util.CommonUtil;
import com.ellaza.meldeza.launcher.common.util.DigitalClockUtil;
import com.ellaza.meldeza.launcher.common.util.LogManager;
import com.ellaza.meldeza.launcher.common.util.OutRecordingManager;
import com.ellaza.meldeza.launcher.common.util.QPlayUtil;
import com.ellaza.meldeza.launcher.common.util.navi.ReverseGeocoderUtil;
import com.ellaza.meldeza.launcher.models.bean.NaviGuidInfo;
import com.ellaza.meldeza.launcher.models.dao.MyPreferenceManager;
import com.ellaza.meldeza.launcher.presenters.manager.LocalMusicPlayer;
import com.ellaza.meldeza.launcher.presenters.manager.PermissionLimitViewManager;
import com.ellaza.meldeza.launcher.presenters.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.presenters.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.presenters.manager.XPermissionManager;
import com.ellaza.meldeza.launcher.presenters.manager.navi.OutCallNaviManager;
import com.ellaza.meldeza.launcher.presenters.manager.sendDataToCarManager;
import com.ellaza.meldeza.launcher.views.interfaces.IOnDigitalClockListener;
import com.ellaza.meldeza.launcher.views.view.qplaypage.MusicDialog;
import com.ellaza.meldeza.launcher.views.view.qplaypage.XiMaPlayer;
import com.ellaza.meldeza.launcher.views.widget.HotWordNav;
import com.ellaza.meldeza.launcher.weather.models.api.WeatherCallback;
import com.ellaza.meldeza.launcher.weather.models.bean.WeatherBean;
import com.ellaza.meldeza.launcher.weather.models.dao.WeatherData;
import com.ellaza.meldeza.launcher.weather.models.dao.WeatherManager;
import com.meldeza.welink.music.MusicConfigs;
import com.meldeza.welink.music.local.AudioTrackBase;
import com.meldeza.welink.music.local.MusicLoader;

import java.util.Calendar;
import java.util.List;

/**
 * LAUNCHER 桌面
 */
public class MainPage extends BasePage implements View.OnClickListener, ReverseGeocoderUtil.ReverseGeocoderCallBack, IOnDigitalClockListener {
    /**
     * Set true once navigation guidance has been sent to the car while Configs.whitelockState is
     * false. In the whitelock branch of message 19 and in message 45, a stop-navigation command
     * goes out only while this is true, and it is cleared at the same time, so that command is
     * sent once per guidance run. Message 7 sends stop without checking it.
     */
    private boolean isHaveNacInfo = false;
    private boolean isNewsMute = false;
    private boolean islocation = false;
    private int currentPosition = 0;
    private int lastPowerSize = 0;
    private int lastPowerStatus = 0;
    private int locationDelayed = 15;
    private int powerAlert = 20;
    /**
     * Guards the single online retry in onReverseGeocoderCallBack. It starts false, is set true on
     * the first failed lookup, and nothing in this class sets it back, so any later failures are
     * not retried.
     */
    private boolean isOnline = false;
    /**
     * Point waiting for an online reverse-geocode retry. The retry consumes it and sets it to
     * null, and onDestroy drops it.
     */
    private Point mToBeOnLineReverse = null;
    private Context mContext;
    private ActivityInterface mAif;
    /**
     * The same object as mContext, cast once here. The constructor therefore requires the context
     * to be a MainActivity, or the cast throws ClassCastException.
     */
    private MainActivity mBaseActivity;

    private TextView mTvTime;//时间
    private TextView mTvTimeUnit;//时间单位
    private TextView mTvCalendarWeek;//星期几
    private TextView mTvCalendarDay;//日期
    private ImageView mImvHeadIcon;
    private LinearLayout mLnlytNavi;
    private LinearLayout mLnlytMusic;
    private LinearLayout mLnlytWeather;
    private RelativeLayout hotwordRelay;//热词
    private ScaleTextView hotLaunchTxt;

    private LinearLayout mLnlytNews;
    private LinearLayout mLnlytPhone;
    private TextView mTvWeather;//天气文字
    private TextView mTvLimitNum;//限号
    private ImageView mIconWeather;//天气图标
    private ProgressBar qPlayLoadingDialog;
    /**
     * Refreshed only by setMainBanMessage, which handles message 20, from whichever source
     * recordMusicPlay selects.
     */
    private boolean musicIsPlaying = false; // 播放状态
    /**
     * Message 102 sets this, and only when some source was actually playing. Message 101 clears it
     * and resumes through sendPlayMusicMessage(31), which still honours a manual pause by the
     * user.
     */
    private boolean isBtphonePause = false;//是否因蓝牙电话暂停（便于下次恢复）
    /**
     * Message 104 sets this when something was playing. Message 105 clears it and calls
     * controlMusicSelect(31) directly, so unlike the phone-call path it does not check the
     * user-pause flags.
     */
    private boolean isStandByPause = false;//是否因待机暂停（便于下次再屏幕亮的时候播放）
    /**
     * Message 216 sets this when XiMaPlayer was playing. onNetResume, reached through messages 214
     * and 215, clears it and resumes only if XiMa is still the selected source and no phone call
     * is active.
     */
    private boolean isXiMaNetPause = false; //进入弱网情况下暂停（便于下次恢复）
    /**
     * Captured in viewWillAppear and passed unchanged to both showHotNav calls, so the hide call
     * carries the same timestamp as the show call it matches.
     */
    private long currentTimeMillis;
    private static final String TAG = "Guide_mainPage ";
    /**
     * Assigned in viewWillAppear and used again in viewWillDisappear, so the appear callback must
     * run before the disappear one or the hide call has no object to use.
     */
    private HotWordNav hotWordNav;    //语音点击功能

    /**
     * 最小时间间隔
     */
    public static final int MIN_CLICK_DELAY_TIME = 1500; // 以毫秒为单位

    /**
     * 下一首最后点击时间
     */
    private long lastNextClickTime = 0;

    /**
     * 上一首最后点击时间
     */
    private long lastPreClickTime = 0;

    /**
     * 本地音乐播放器
     */
    private LocalMusicPlayer mediaPlayBase;

    private String weatherText2Sounds;//天气 文字转语音
    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds the page. handleMessage ignores every what value; the page only uses this
     * handler for post and postDelayed, which run their Runnables directly.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {

                default:
                    break;
            }
        }
    };

    /**
     * The constructor finds every view under parent, resets the stored local track index, starts
     * the clock, wires click listeners, subscribes to weather and registers the voice receiver, in
     * that order. It expects the layout to contain every id it looks up, because the listeners are
     * set on the results without null checks.
     */
    public MainPage(Context context, View parent, ActivityInterface mainActivityBase) {
        super(context, parent, mainActivityBase);
        this.mContext = context;
        this.mAif = mainActivityBase;
        this.mBaseActivity = (MainActivity) mContext;
        mTvTime = parent.findViewById(R.id.tv_time);//时间
        mTvTimeUnit = parent.findViewById(R.id.tv_time_unit);//时间单位
        mTvCalendarWeek = parent.findViewById(R.id.tv_calendar_week);//星期几
        mTvCalendarDay = parent.findViewById(R.id.tv_calendar_day);//日期
        mImvHeadIcon = parent.findViewById(R.id.imv_head_icon);
        mLnlytNavi = parent.findViewById(R.id.lnlyt_navi);
        mLnlytMusic = parent.findViewById(R.id.lnlyt_music);
        mLnlytWeather = parent.findViewById(R.id.lnlyt_weather_icon);
        hotwordRelay = parent.findViewById(R.id.hotword_relay);
        hotLaunchTxt = parent.findViewById(R.id.hot_launch_txt);

        mLnlytNews = parent.findViewById(R.id.lnlyt_news);
        mLnlytPhone = parent.findViewById(R.id.lnlyt_phone);
        mTvWeather = parent.findViewById(R.id.tv_weather);//天气文字
        mTvLimitNum = parent.findViewById(R.id.tv_limit_num);//限号数字
        mIconWeather = parent.findViewById(R.id.weather_icon);//天气小图标
        // Resets the stored local track index to 0 each time the page is built. controlMusicSelect
        // treats 0 as "no current local track", so until something stores a nonzero index,
        // local-mode commands open a music page instead of stepping through tracks.
        MyPreferenceManager.getInstance(mContext).commitInt("musicindex", 0);
        mediaPlayBase = LocalMusicPlayer.getInstance(mContext);
        // The listener is registered before startTask so that the first clock tick can reach
        // onClockTime.
        DigitalClockUtil.getInstance().setmIOnDigitalClockListener(this);
        DigitalClockUtil.getInstance().startTask();
        mLnlytMusic.setOnClickListener(this);
        mLnlytNavi.setOnClickListener(this);
        mLnlytNews.setOnClickListener(this);
        mLnlytPhone.setOnClickListener(this);
        mLnlytWeather.setOnClickListener(this);

        mImvHeadIcon.setOnClickListener(this);
        mTvWeather.setOnClickListener(this);
        mTvLimitNum.setOnClickListener(this);
        mIconWeather.setOnClickListener(this);

        // All three handlers write both the weather text view and the limit view. The requesting
        // and error handlers also clear Configs.isGetWeather, which onClick checks before it opens
        // the weather detail page.
        WeatherCallback weatherCallback = new WeatherCallback() {
            @Override
            public void onWeatherRequesting() {
                super.onWeatherRequesting();
                Configs.isGetWeather = false;
                mTvWeather.setText(getString(R.string.weather_error));
                mTvLimitNum.setText(getString(R.string.weather_error));
            }

            @Override
            public void onWeatherNotify(WeatherBean.DataBean bean) {
                super.onWeatherNotify(bean);
                LogManager.d(TAG, "onWeatherNotify " + bean.toString());
                updateWeather(bean);
            }

            @Override
            public void onWeatherError(String event) {
                super.onWeatherError(event);
                // Each known event string is mapped to a code from 0 to 3. An unknown event leaves
                // the code at -1, which matches no case below, so both views keep their current
                // text; isGetWeather is still cleared at the end.
                int code = -1;
                switch (event) {
                    case "weather_no_location":
                        code = 0;
                        break;
                    case "weather_no_net":
                        code = 1;
                        break;
                    case "weather_net_timeout":
                        code = 2;
                        break;
                    case "weather_location_timeout":
                        code = 3;
                        break;

                }
                // Codes 0 to 3 all produce the same display, the weather error string in both
                // views. The mapping only decides whether the text changes at all.
                switch (code) {
                    case 0:
                        mTvWeather.setText(getString(R.string.weather_error));
                        mTvLimitNum.setText(getString(R.string.weather_error));
                        break;
                    case 1:
                        mTvWeather.setText(getString(R.string.weather_error));
                        mTvLimitNum.setText(getString(R.string.weather_error));
                        break;
                    case 2:
                        mTvWeather.setText(getString(R.string.weather_error));
                        mTvLimitNum.setText(getString(R.string.weather_error));
                        break;
                    case 3:
                        mTvWeather.setText(getString(R.string.weather_error));
                        mTvLimitNum.setText(getString(R.string.weather_error));
                        break;
                }
                Configs.isGetWeather = false;
            }


        };
        // Clears the last info, registers the callback, checks location and network, then passes
        // the same callback to getInfoFromLocal. Whatever that call reports therefore goes through
        // the handlers above just as a live result would.
        WeatherManager.getInstance().clearLastInfo();
        WeatherManager.getInstance().addWeatherCallback(weatherCallback);
        WeatherManager.getInstance().checkLocationAndNet(mContext);
        WeatherManager.getInstance().getInfoFromLocal(weatherCallback);

        //注册语音广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.meldeza.action.SOUND_COMMAND_SEND");  //启动语音
        intentFilter.addAction("com.meldeza.action.SOUND_COMMAND_RESULT");   //返回语音数据
        intentFilter.addAction("com.meldeza.action.MUSIC_COMMAND_SEND");
        // Every construction registers a fresh VoiceReceive for the three actions listed above. No
        // reference to the receiver is kept in this class.
        mContext.registerReceiver(new VoiceReceive(),intentFilter);

    }


    /*
    更新天气显示
     */
    private void updateWeather(WeatherBean.DataBean dataBean) {
        // A null bean leaves all views unchanged. A bean without current weather still goes on to
        // the forecast and restriction lookups below.
        if (dataBean == null) {
            return;
        }
        WeatherBean.CurrentWeatherBean currentBean = dataBean.getCurrentWeather();
        if (currentBean != null) {
            // Set true only when current weather is present. This is the flag that lets a tap on
            // the weather views open the detail page.
            Configs.isGetWeather = true;
            String currTemp = currentBean.getTemperature();
            // WeatherData.weatherInfo returns a pair. Element 0 is the text placed in the weather
            // view, and element 1 is the drawable resource id used below. The isNight flag is
            // passed so that the lookup can return a night variant.
            Object[] objs = WeatherData.weatherInfo(currentBean.getWeather(), CommonUtil.isNight());
            String weatherInfo = objs[0] + " ";

            mTvWeather.setText(weatherInfo + " " + currTemp + "\u2103");
            if (!TextUtils.isEmpty(currTemp))
                ;


            int weatherIcon = (int) objs[1];
            Drawable iconWeatherDrawable = mContext.getResources().getDrawable(weatherIcon);

            // The icon is scaled to six times its intrinsic size. For example, a 24 by 24 drawable
            // becomes 144 by 144 before it is set on mIconWeather.
            Drawable newDrawable = CommonUtil
                    .zoomDrawable(iconWeatherDrawable,
                            iconWeatherDrawable.getIntrinsicWidth() * 6,
                            iconWeatherDrawable.getIntrinsicHeight() * 6);
            mIconWeather.setImageDrawable(newDrawable);
        }
        // This part needs a non-null forecast list, because it calls size() without a check. An
        // empty list leaves forecastBean null.
        List<WeatherBean.ForecastBean> forecast = dataBean.getForecast();
        WeatherBean.ForecastBean forecastBean = null;
        if (forecast.size() > 0) {
            forecastBean = forecast.get(0);

        }
        WeatherBean.LocationBean locationBean = dataBean.getLocation();
        // A non-empty city name starts the restriction lookup, and its result comes back through
        // onDayLimitNotify into onWeatherDataLimtNumChange. A missing location or a blank name
        // skips the lookup and leaves the previous limit text.
        if (locationBean != null) {
            String cityname = locationBean.getCityname();
            if (!TextUtils.isEmpty(cityname)) {
                WeatherManager.getInstance().getDayLimitInfo(cityname, new WeatherCallback() {
                    @Override
                    public void onDayLimitNotify(String num) {
                        onWeatherDataLimtNumChange(num);
                    }
                });
            }
        }

    }

    @Override
    public void onRestoreData(PageRestoreData data) {
        super.onRestoreData(data);
    }

    @Override
    public void onReverseGeocoderCallBack(Object obj, int status) {
        // On success the result is only cast and kept in a local variable. All of the page's
        // actual handling is in the failure branch.
        if (status == 200 && obj != null) {
            ReverseGeocoderDetail reverseGeoCode = (ReverseGeocoderDetail) obj;
        } else {
            //失败后尝试在线请求，但是非网络导致的正在离线和网络恢复再不做逆地理
            if (!isOnline) {//仅非网络导致的正在离线
                isOnline = true;

                // The retry is sent only if a point is queued. It passes false as the last
                // argument, and the queued point is cleared straight after, so each point is
                // retried at most once.
                if (mToBeOnLineReverse != null) {
                    ReverseGeocoderUtil.getInstance().getGeocoding(this,
                            mToBeOnLineReverse, false);
                    mToBeOnLineReverse = null;
                }
            }
        }
    }

    /**
     * The first Back press sets Configs.isSettingExit, tells the car manager to exit and finishes
     * the activity. Later presses while the flag is set do nothing. The method returns false for
     * every key, so no key is reported as consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!Configs.isSettingExit) {
                Configs.isSettingExit = true;
                sendDataToCarManager.getInstance(mContext).toExitWelink(false);
                mAif.finish();
            }
            return false;
        }
        return false;
    }

    @Override
    public void setFilterObj(int sourcePageId, FilterObj backFilter) {
        super.setFilterObj(sourcePageId, backFilter);

    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * The getHintVoiceMode result is discarded. Channel 1 and tab 1 match the value
     * getMyViewPosition returns, and mAif must be a MainActivity for the cast to succeed.
     */
    @Override
    public void viewDidAppear(int sourcePageId) {
        super.viewDidAppear(sourcePageId);
        MyPreferenceManager.getInstance(mContext).getHintVoiceMode();
        ((MainActivity) mAif).sendMuChannelByViewPos(1);
        mBaseActivity.selectTab(1);
    }

    /**
     * Stores the time of appearance, takes the activity's shared HotWordNav, shows it inside this
     * page's relay with position 1, and logs that the Launcher module was opened.
     */
    @Override
    public void viewWillAppear(int sourcePageId) {
        super.viewWillAppear(sourcePageId);
        currentTimeMillis = System.currentTimeMillis();
        hotWordNav = mBaseActivity.getHotWordNav();
        hotWordNav.showHotNav(true, hotwordRelay, hotLaunchTxt, 1, currentTimeMillis);
        StatisticsManager.getInstance().onEvent_ModuleOpen(mContext, "Launcher");
    }

    @Override
    public void viewDidDisappear(int sourcePageId) {
        super.viewDidDisappear(sourcePageId);
    }

    @Override
    public void viewWillDisappear(int sourcePageId) {
        super.viewWillDisappear(sourcePageId);
        hotWordNav.showHotNav(false, hotwordRelay, hotLaunchTxt, 1, currentTimeMillis);
    }


    /**
     * Only the queued reverse-geocode point is released here. The clock task and the weather
     * callback registered in the constructor are left as they are.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mToBeOnLineReverse != null) {
            mToBeOnLineReverse = null;
        }
    }





    /**
     * Every showPage call in this method passes 1 as its first argument, the value that
     * getMyViewPosition returns.
     */
    @Override
    public void onClick(View v) {
        FilterObj filterObj;
        switch (v.getId()) {
            case R.id.imv_head_icon:
                StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "HomePage_User");
                StatisticsManager.getInstance().onEvent_ModuleOpen(mContext, "User");
                mAif.showPage(1, 2, null, true, null, null);
                break;
            case R.id.lnlyt_navi:
                mBaseActivity.showPageByMuChannel(2);
                break;
            // Five weather-related ids share one branch. The location permission request runs on
            // every tap, before the isGetWeather check, so a tap made while no weather is
            // available still asks for permission and then shows the no-weather toast.
            case R.id.lnlyt_weather:
            case R.id.tv_weather:
            case R.id.tv_limit_num:
            case R.id.lnlyt_weather_icon:
            case R.id.weather_icon:
                StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "HomePage_Weather");
                requestLocationPermission();
                if(!Configs.isGetWeather) {
                    mBaseActivity.showAlert(mContext.getResources().getString(R.string.toast_no_weather));
                    return;
                }
                // The detail page 10019 receives a FilterObj tagged 56. It opens only after
                // weather has been loaded successfully.
                filterObj=new FilterObj();
                filterObj.setTag(56);
                mAif.showPage(1, 10019, filterObj, true, null, null);
                break;
            case R.id.lnlyt_music:
                mBaseActivity.showPageByMuChannel(4);
                break;
            case R.id.lnlyt_phone:
                mBaseActivity.showPageByMuChannel(3);
                break;
            case R.id.lnlyt_news:
                StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "HomePage_News");
                // The news page needs a network connection. Without one the method shows an alert
                // and returns without opening page 7.
                if (!mAif.checkNetworkState()) {
                    mAif.showAlert(mContext.getResources().getString(R.string.net_unconnect_imp_label));
                    return;
                }
                mAif.showPage(1, 7, null, true, null, null);
                break;
            default:
                break;
        }
    }

    /**
     * 请求定位权限
     */
    private void requestLocationPermission() {
        // Asks for fine location with request code 105. Tips are shown only when the manager says
        // they should be and a car is connected, and they are dismissed otherwise. A grant needs
        // no action here. A denial with "do not ask again" opens permission dialog 103, whose OK
        // button opens the settings page; any other denial is ignored.
        XPermissionManager.getInstance(mBaseActivity)
                .requestPermissions(
                        105,
                        new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION
                        },
                        new XPermissionManager.OnPermissionListener() {

                            @Override
                            public void onShowTips(int resultCode, boolean shouldShow) {
                                if (shouldShow) {
                                    if (Configs.isConnectCar) {
                                        PermissionLimitViewManager.getInstance((AppActivity) mContext).showPermissonTips(resultCode);
                                    }
                                } else {
                                    PermissionLimitViewManager.getInstance((AppActivity) mContext).dismissPermissionTips();

                                }

                            }

                            @Override
                            public void onPermissionGranted() {

                            }

                            @Override
                            public void onPermissionDenied(String[] permission, boolean doNotAsk, String alert) {
                                if (doNotAsk) {
                                    PopDialogManager.getInstance(mContext).showPermissionDialog(103, alert, new OnDialogListener() {
                                        @Override
                                        public void onOk() {
                                            XPermissionManager.getInstance((AppActivity) mContext).openSettingsPage();
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                                }

                            }
                        });
    }

    /**
     * 音乐控制操作
     */
    public void controlMusicSelect(int playId) {
        // 本地播放
        String netToast = mContext.getResources().getString(R.string.music_net_toast);
        // Modes 2 and 0 both take the local branch. The players are only driven when getFlagMusic
        // is true and the stored index is nonzero. In every other case, whatever the playId, the
        // page opens page 10016 with FilterObj(3) when MusicConfigs.isLink is true; otherwise it
        // sets isHaveLocalMusic and opens page 10017.
        if (MusicConfigs.recordMusicPlay == 2 || MusicConfigs.recordMusicPlay == 0) {
            // The stored index is treated as one-based. pre, next and the dialog all receive
            // musicIndex - 1, so a stored 3 becomes position 2, while 0 means that no track is
            // current.
            int musicIndex = MyPreferenceManager.getInstance(mContext).getInt("musicindex", 0);
            if (MusicLoader.instance(mContext).getFlagMusic()) {
                if (musicIndex != 0) {
                    MusicConfigs.isHaveLocalMusic = false;
                    // The dialog reference is read once into a final local, so the delayed
                    // Runnables refresh the dialog that existed when the command came in.
                    final MusicDialog musicDialog = QPlayUtil.musicDialog;
                    switch (playId) {
                        case 22://上一首
                            LogManager.e("Music", "MAINPAGE_PLAY_NEXT:pre");
                            mediaPlayBase.pre(musicIndex - 1);
                            // After 500 ms the Runnable reads musicindex from preferences again
                            // instead of using musicIndex. This way the dialog is given the index
                            // stored after the step, not the one from before it.
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    int musicIndex2 = MyPreferenceManager.getInstance(mContext).getInt("musicindex", 0);
                                    if (musicDialog != null && musicDialog.isShowing()) {
                                        musicDialog.onReceiveData(1, musicIndex2 - 1);
                                    }
                                }
                            }, 500);

                            break;
                        case 23://下一首
                            LogManager.e("Music", "MAINPAGE_PLAY_NEXT:next");
                            mediaPlayBase.next(musicIndex - 1);
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    int musicIndex2 = MyPreferenceManager.getInstance(mContext).getInt("musicindex", 0);
                                    if (musicDialog != null && musicDialog.isShowing()) {
                                        musicDialog.onReceiveData(1, musicIndex2 - 1);
                                    }
                                }
                            }, 500);

                            break;
                        case 24://再放
                            if (musicIndex == 0) {
                                LogManager.e("Music", "call IDLE:");
                                mediaPlayBase.play(0);
                            } else {
                                if (!mediaPlayBase.isPlaying()) {
                                    LogManager.e("Music", "call start:");
                                    mediaPlayBase.play(2);
                                }
                            }
                            if (musicDialog != null && musicDialog.isShowing()) {
                                musicDialog.updateLocalMusic();
                            }
                            sendToLocalMusicData();
                            // Play-state text, "start", "pause" or "play", is sent to page 10016
                            // with code 42 only when that page is the current one.
                            if (mBaseActivity.getCurrentPagePosition() == 10016) {
                                mBaseActivity.sendToPage(10016, 42, "start");
                            }
                            break;
                        case 30://暂停播放
                            mediaPlayBase.play(1);
                            if (musicDialog != null && musicDialog.isShowing()) {
                                musicDialog.updateLocalMusic();
                            }
                            sendToLocalMusicData();
                            if (mBaseActivity.getCurrentPagePosition() == 10016) {
                                mBaseActivity.sendToPage(10016, 42, "pause");
                            }
                            break;
                        // Local play modes 4 to 7 differ from the numbers used for QPlay and XiMa
                        // below. There, sequential, single-loop, shuffle and mute map to 3, 1, 2
                        // and 0.
                        case 26: // 顺序播放
                            mediaPlayBase.setPlayMode(4);
                            sendToLocalMusicData();
                            break;
                        case 27: // 单曲循环
                            mediaPlayBase.setPlayMode(5);
                            sendToLocalMusicData();
                            break;
                        case 28: // 随机播放
                            mediaPlayBase.setPlayMode(6);
                            sendToLocalMusicData();
                            break;
                        case 44: // 静音
                            mediaPlayBase.setPlayMode(7);
                            sendToLocalMusicData();
                            break;
                        case 31:
                        case 32://恢复播放
                            LogManager.e("Music", "CONTINUE_MUSIC,id:" + playId + ",isPlaying:" + mediaPlayBase.isPlaying());
                            if (!mediaPlayBase.isPlaying()) {
                                LogManager.e("Music", "call start:");
                            }
                            // Unlike command 24, commands 31 and 32 call play(2) even when the
                            // player is already playing. The isPlaying check above only controls
                            // the log line.
                            mediaPlayBase.play(2);
                            if (musicDialog != null && musicDialog.isShowing()) {
                                musicDialog.updateLocalMusic();
                            }
                            sendToLocalMusicData();
                            if (mBaseActivity.getCurrentPagePosition() == 10016) {
                                mBaseActivity.sendToPage(10016, 42, "play");
                            }
                            break;
                    }

                } else {
                    if (MusicConfigs.isLink) {
                        mAif.showPage(1, 10016, new FilterObj(3), true, null, null);
                    } else {
                        MusicConfigs.isHaveLocalMusic = true;
                        mAif.showPage(1, 10017, null, true, null, null);
                    }
                }
            } else {
                if (MusicConfigs.isLink) {
                    mAif.showPage(1, 10016, new FilterObj(3), true, null, null);
                } else {
                    MusicConfigs.isHaveLocalMusic = true;
                    mAif.showPage(1, 10017, null, true, null, null);
                }
            }
        }
        // 本地播放 结束
        else if (MusicConfigs.recordMusicPlay == 1) {//QPlay播放
            // The dialog is read once here and then only refreshed directly, without any delay, in
            // the QPlay cases below.
            MusicDialog musicDialog = QPlayUtil.musicDialog;
            switch (playId) {
                case 22://上一首
                    long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
                    // Debounce: a press is accepted only if more than MIN_CLICK_DELAY_TIME (1500
                    // ms) has passed since the last accepted press in the same direction. With the
                    // last accepted press at 10000, a press at 11200 (a gap of 1200) is dropped,
                    // and one at 11600 (a gap of 1600) goes through. The timestamps are shared
                    // with the XiMa branch.
                    if (currentTimeMillis - lastPreClickTime > MIN_CLICK_DELAY_TIME) {
                        lastPreClickTime = currentTimeMillis;
                        // The timestamp has already been updated when this check fails. So after
                        // the no-network fallback, another press within 1500 ms is dropped as
                        // well.
                        if (!mAif.checkNetworkState() || !MusicConfigs.isLink) {
                            setNoNetLocalMusic(netToast);
                            return;
                        }
                        LogManager.e("Music", "qq:MAINPAGE_PLAY_PRE");
                        mBaseActivity.playPre();
                        if (musicDialog != null && musicDialog.isShowing()) {
                            musicDialog.onReceiveData(2, 0);
                        }
                    }
                    break;
                case 23://下一首
                    long currentTimeMillis1 = Calendar.getInstance().getTimeInMillis();
                    if (currentTimeMillis1 - lastNextClickTime > MIN_CLICK_DELAY_TIME) {
                        lastNextClickTime = currentTimeMillis1;
                        if (!mAif.checkNetworkState() || !MusicConfigs.isLink) {
                            setNoNetLocalMusic(netToast);
                            return;
                        }
                        LogManager.e("Music", "qq:playNext");
                        mBaseActivity.playNext();
                        if (musicDialog != null && musicDialog.isShowing()) {
                            musicDialog.onReceiveData(2, 0);
                        }
                    }
                    break;
                case 24://再放
                    // Commands 24, 31 and 32 call play only when the activity's state is not
                    // STATE_PLAYING. Command 24 does not refresh the dialog, while 31 and 32 do.
                    if (mBaseActivity.getPlayState() != PlaybackState.STATE_PLAYING) {
                        LogManager.e("Music", "qq:play");
                        mBaseActivity.play();
                    }

                    break;
                case 30://暂停播放
                    if (mBaseActivity.getPlayState() == PlaybackState.STATE_PLAYING) {
                        mBaseActivity.pause();
                    }
                    if (musicDialog != null && musicDialog.isShowing()) {
                        musicDialog.updateQQMusic();
                    }

                    break;
                case 26: // 顺序播放
                    MusicConfigs.signPlayMode = 3;
                    sendQplayData();
                    break;
                case 27: // 单曲循环
                    MusicConfigs.signPlayMode = 1;
                    sendQplayData();
                    break;
                case 28: // 随机播放
                    MusicConfigs.signPlayMode = 2;
                    sendQplayData();
                    break;
                case 44: // 静音
                    MusicConfigs.signPlayMode = 0;
                    sendQplayData();
                    break;
                case 31:
                case 32://恢复播放
                    if (mBaseActivity.getPlayState() != PlaybackState.STATE_PLAYING) {
                        LogManager.e("Music", "qq:play");
                        mBaseActivity.play();
                    }
                    if (musicDialog != null && musicDialog.isShowing()) {
                        musicDialog.updateQQMusic();
                    }

                    break;
            }
        } else if (MusicConfigs.recordMusicPlay == 3) { // 喜马拉雅电台
            // The XiMa branch uses the same debounce timestamps as QPlay, but only checks the
            // network state, not MusicConfigs.isLink.
            final XiMaPlayer mXiMaPlayer = XiMaPlayer.getInstance(mContext);
            final MusicDialog musicDialog = QPlayUtil.musicDialog;
            switch (playId) {
                case 22://上一首
                    long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
                    if (currentTimeMillis - lastPreClickTime > MIN_CLICK_DELAY_TIME) {
                        lastPreClickTime = currentTimeMillis;
                        if (!mAif.checkNetworkState()) {
                            setNoNetLocalMusic(netToast);
                            return;
                        }

                        LogManager.e("Music", "xima:MAINPAGE_PLAY_PRE");
                        mXiMaPlayer.playPre();
                        // The dialog is refreshed 500 ms later with MusicConfigs.xiMaPlayIndex -
                        // 1, read when the Runnable runs, so the value is the one present after
                        // playPre.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (musicDialog != null && musicDialog.isShowing()) {
                                    musicDialog.onReceiveData(3, MusicConfigs.xiMaPlayIndex - 1);
                                }
                            }
                        }, 500);

                    }
                    break;
                case 23://下一首
                    long currentTimeMillis1 = Calendar.getInstance().getTimeInMillis();
                    if (currentTimeMillis1 - lastNextClickTime > MIN_CLICK_DELAY_TIME) {
                        lastNextClickTime = currentTimeMillis1;
                        if (!mAif.checkNetworkState()) {
                            setNoNetLocalMusic(netToast);
                            return;
                        }

                        LogManager.e("Music", "xima:MAINPAGE_PLAY_NEXT");
                        mXiMaPlayer.playNext();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (musicDialog != null && musicDialog.isShowing()) {
                                    musicDialog.onReceiveData(3, MusicConfigs.xiMaPlayIndex - 1);
                                }
                            }
                        }, 500);


                    }
                    break;
                case 24://再放
                    if (!mXiMaPlayer.isPlaying()) {
                        LogManager.e("Music", "xima:play");
                        mXiMaPlayer.play();
                    }
                    if (musicDialog != null && musicDialog.isShowing()) {
                        musicDialog.updateXiMaMusic();
                    }
                    break;
                case 30://暂停播放
                    if (mXiMaPlayer.isPlaying()) {
                        LogManager.e("Music", "xima:pause");
                        mXiMaPlayer.pause();
                    }
                    if (musicDialog != null && musicDialog.isShowing()) {
                        musicDialog.updateXiMaMusic();
                    }

                    break;
                case 26: // 顺序播放
                    MusicConfigs.xiMaSignPlayMode = 3;
                    sendXMMusicData();
                    break;
                case 27: // 单曲循环
                    MusicConfigs.xiMaSignPlayMode = 1;
                    sendXMMusicData();
                    break;
                case 28: // 随机播放
                    MusicConfigs.xiMaSignPlayMode = 2;
                    sendXMMusicData();
                    break;
                case 44: // 静音
                    MusicConfigs.xiMaSignPlayMode = 0;
                    sendXMMusicData();
                    break;
                case 31:
                case 32://恢复播放
                    if (!mXiMaPlayer.isPlaying()) {
                        LogManager.e("Music", "xima:play");
                        mXiMaPlayer.play();
                    }
                    if (musicDialog != null && musicDialog.isShowing()) {
                        musicDialog.updateXiMaMusic();
                    }

                    break;
            }
        }

    }

    // 无网情况下处理
    private void setNoNetLocalMusic(String netToast) {
        // When local music is available, the page gets the player singleton again, shows the fixed
        // no-network toast and opens the local page 10017. Otherwise it shows the toast text the
        // caller passed in.
        if (MusicConfigs.isLocalMusic(mBaseActivity)) {
            mediaPlayBase = LocalMusicPlayer.getInstance(mContext);
            mBaseActivity.showAlert(R.string.music_net_no_network_toast);
            mAif.showPage(1, 10017, null, true, null, null);
        } else {
            ((MainActivity) mContext).showAlert(netToast);
        }
    }

    /**
     * Each of these three helpers sends code 29 to one music page (10018 for XiMa, 10016 for
     * QPlay, 10017 for local), and only when that page is current. Otherwise the update is
     * dropped.
     */
    private void sendXMMusicData() {
        if (mBaseActivity.getCurrentPagePosition() == 10018) {
            mBaseActivity.sendToPage(10018, 29, null);
        }

    }

    private void sendQplayData() {
        if (mBaseActivity.getCurrentPagePosition() == 10016) {
            mBaseActivity.sendToPage(10016, 29, null);
        }
    }

    private void sendToLocalMusicData() {
        if (mBaseActivity.getCurrentPagePosition() == 10017) {
            mBaseActivity.sendToPage(10017, 29, null);
        }
    }

    /**
     * Messages are handled only when sourcePageIndex equals getMyViewPosition(), which is 1.
     * backData is cast to the type each code expects, so a payload of the wrong type throws
     * ClassCastException.
     */
    @Override
    public void onReceiveData(int sourcePageIndex, int backType, Object backData) {
        super.onReceiveData(sourcePageIndex, backType, backData);
        if (sourcePageIndex == getMyViewPosition()) {

            LogManager.e("onReceiveData,code:" + backType);
            switch (backType) {
                case 1:
                    WeatherBean.DataBean weatherBean = (WeatherBean.DataBean) backData;
                    updateWeather(weatherBean);
                    break;
                case 2:
                    String strLimit = (String) backData;
                    onWeatherDataLimtNumChange(strLimit);
                    break;
                case 19: //发送导航导航车机到图标
                    NaviGuidInfo naviGuidInfo = (NaviGuidInfo) backData;
                    // remainTime must be a decimal integer string. Integer.parseInt throws
                    // NumberFormatException otherwise, and the result goes through
                    // CommonUtil.secToTime before it is sent.
                    sendDataToCarManager.getInstance(mContext).sendNavimsgToCar(naviGuidInfo.getNextName(), naviGuidInfo.getRemainDistance(), naviGuidInfo.getIcon(),
                            naviGuidInfo.getDistanceToCurrPoint(), CommonUtil.secToTime(Integer.parseInt(naviGuidInfo.getRemainTime())));
                    // While whitelock is off, every guidance update is also sent to the car and
                    // marks isHaveNacInfo. Once whitelock is on, a single stop command is sent and
                    // the flag is cleared, so later updates send nothing more.
                    if (!Configs.whitelockState) {
                        sendDataToCarManager.getInstance(mContext).sendGuiDataToCar(naviGuidInfo);
                        isHaveNacInfo = true;
                    } else {
                        if (isHaveNacInfo) {
                            isHaveNacInfo = false;
                            sendDataToCarManager.getInstance(mContext).sendStopNaviToCar();

                        }
                    }
                    break;
                // Message 7 always clears Configs.isNaving and sends a stop to the car, whatever
                // the state of isHaveNacInfo.
                case 7:
                    Configs.isNaving = false;
                    sendDataToCarManager.getInstance(mContext).sendStopNaviToCar();
                    isHaveNacInfo = false;
                    break;
                case 118://恢复
                    // Music is resumed only when message 117 muted it and no phone call is active.
                    // The resume goes through sendPlayMusicMessage(32), which skips any source the
                    // user paused by hand. Navigation sound is re-enabled either way.
                    if (Configs.isMusicAitalkMute && !Configs.isTelphoneState) {
                        Configs.isMusicAitalkMute = false;
                        sendPlayMusicMessage(32);
                    }
                    //通知Welink Notifications页面，播报结束
                    OutRecordingManager.sendDataToNews(mBaseActivity, backType, null);
                    OutCallNaviManager.naviSoundEnable(true);
                    break;
                case 117://人工讲话
                    // If any of the three sources is playing, the page records the mute, sets
                    // QPlayUtil.isBeforePlaying and pauses with command 30. Otherwise it only
                    // clears isBeforePlaying. Navigation sound is turned off in both cases.
                    if (AudioTrackBase.instance(mContext).isPlaying() || mBaseActivity.getPlayState() == PlaybackState.STATE_PLAYING || XiMaPlayer.getInstance(mContext).isPlaying()) {
                        Configs.isMusicAitalkMute = true;
                        QPlayUtil.isBeforePlaying = true;
                        controlMusicSelect(30);
                    } else {
                        QPlayUtil.isBeforePlaying = false;
                    }
                    //通知Welink Notifications页面播报
                    OutRecordingManager.sendDataToNews(mBaseActivity, backType, null);
                    OutCallNaviManager.naviSoundEnable(false);
                    break;
                // 车联网蓝牙状态改变
                case 20:
                    // Only recomputes musicIsPlaying. No view is changed here.
                    setMainBanMessage();
                    break;
                // 本地音乐上一首
                case 22:
                    // Track and play commands are forwarded to controlMusicSelect, then
                    // sendCurrentMusicPage sends code 60 to whichever page is current.
                    controlMusicSelect(22);
                    sendCurrentMusicPage();
                    break;
                // 本地音乐下一首
                case 23:
                    controlMusicSelect(23);
                    sendCurrentMusicPage();
                    break;
                // 本地音乐播放
                case 24:
                    controlMusicSelect(24);
                    sendCurrentMusicPage();
                    break;
                // Play-mode commands also call QPlayUtil.sendMusicMode with a different number: 26
                // sends 6, 27 sends 4, 28 sends 5 and 44 sends 3.
                case 26:
                    controlMusicSelect(26);
                    QPlayUtil.sendMusicMode(mContext, 6);
                    break;
                case 27:
                    controlMusicSelect(27);
                    QPlayUtil.sendMusicMode(mContext, 4);
                    break;
                case 28:
                    controlMusicSelect(28);
                    QPlayUtil.sendMusicMode(mContext, 5);
                    break;
                case 44:
                    controlMusicSelect(44);
                    QPlayUtil.sendMusicMode(mContext, 3);
                    break;
                // 本地音乐暂停
                case 30:
                    controlMusicSelect(30);
                    sendCurrentMusicPage();
                    break;
                // Command 31 resumes playback without sending code 60 to the current page, unlike
                // 22, 23, 24 and 30.
                case 31:
                    controlMusicSelect(31);
                    break;
                // These codes are accepted and ignored by this page.
                case 3:
                case 901:
                case 40:
                case 41:
                case 1357:
                case 46:
                    break;

                // 退出蓝牙播放
                case 45:
                    // Stop is sent only if guidance was sent before, and the flag is cleared so a
                    // repeated 45 sends nothing.
                    if (isHaveNacInfo) {
                        isHaveNacInfo = false;
                        sendDataToCarManager.getInstance(mContext).sendStopNaviToCar();

                    }
                    break;
                case 212:
                    break;
                case 213:
                    // Cancels both the local and the XiMa PCM threads, whichever source is active.
                    LocalMusicPlayer.getInstance(mContext).cancelLocalMusicPcmThread();
                    XiMaPlayer.getInstance(mContext).cancelXMLYPcmThread();
                    break;
                case 214:
                    // Messages 214 and 215 both run onNetResume.
                    onNetResume();
                    break;
                case 215:
                    onNetResume();
                    break;

                case 216:
                    // Pauses XiMa only if it is playing. It sets isXiMaNetPause so onNetResume can
                    // resume later, and sets userClickXMPause so that sendPlayMusicMessage will
                    // not resume XiMa in the meantime. Page 10018 is notified with code 55.
                    if (XiMaPlayer.getInstance(mContext).isPlaying()) {
                        MusicConfigs.isPlayed = false;
                        isXiMaNetPause = true;
                        MusicConfigs.userClickXMPause = true;
                        LogManager.e("Music", "xima:pause");
                        XiMaPlayer.getInstance(mContext).pause();
                        mBaseActivity.sendToPage(10018, 55, null);
                    }
                    break;
                // These codes are accepted and ignored by this page.
                case 217:
                case 218:
                case 219:
                case 48:
                case 53:
                case 228:
                case 220:
                case 221:
                case 226:
                case 227:
                case 222:
                    break;
                // 问题蓝牙电话
                case 102:
                    // The pause happens only if some source is actually playing, so a later 101
                    // does not start music that was already stopped.
                    if (AudioTrackBase.instance(mContext).isPlaying() || mBaseActivity.getPlayState() == PlaybackState.STATE_PLAYING || XiMaPlayer.getInstance(mContext).isPlaying()) {
                        isBtphonePause = true;
                        controlMusicSelect(30);
                    }
                    break;
                // 蓝牙电话挂断
                case 101:
                    // Resumes only if the call paused the music. A second 101 with no 102 before
                    // it does nothing.
                    if (isBtphonePause) {
                        isBtphonePause = false;
                        sendPlayMusicMessage(31);
                    }
                    break;
                // 进入待机
                case 104:
                    // The same check as for calls: standby pauses only active playback, and
                    // records that it did so.
                    if (AudioTrackBase.instance(mContext).isPlaying() || mBaseActivity.getPlayState() == PlaybackState.STATE_PLAYING || XiMaPlayer.getInstance(mContext).isPlaying()) {
                        isStandByPause = true;
                        controlMusicSelect(30);
                    }
                    break;
                // 退出待机
                case 105:
                    // Resumes only if standby paused the music, and calls controlMusicSelect(31)
                    // directly, so a manual user pause is not checked.
                    if (isStandByPause) {
                        isStandByPause = false;
                        controlMusicSelect(31);
                    }
                    break;
            }
        }
    }

    /**
     * isXiMaNetPause is cleared whether or not playback resumes. Playback resumes only if XiMa is
     * still the source, is not already playing and no call is active. The weather refresh at the
     * end runs on every call.
     */
    private void onNetResume() {
        if (isXiMaNetPause) {//前提条件暂停状态(因网络问题进入暂停)
            isXiMaNetPause = false;
            if (MusicConfigs.recordMusicPlay == 3 && !XiMaPlayer.getInstance(mContext).isPlaying() && !Configs.isTelphoneState) {
                MusicConfigs.userClickXMPause = false;
                LogManager.e("Music", "xima:resume");
                XiMaPlayer.getInstance(mContext).play();
                MusicConfigs.isPlayed = true;
                mBaseActivity.sendToPage(10018, 55, null);
            }
        }
        WeatherManager.getInstance().updateWeather();
    }

    /**
     * 限号urldata回调
     */
    public void onWeatherDataLimtNumChange(String strLimit) {

        // A null or empty value leaves the limit view and Configs.STR_LIMIT unchanged.
        if (TextUtils.isEmpty(strLimit)) {
            return;
        }
        // A three-character value is split into its outer characters and its middle character is
        // dropped: "4,9" becomes "4/9". This test comes before the numeric test, so "123" also
        // becomes "1/3".
        if (strLimit.length() == 3) {
            Configs.STR_LIMIT = strLimit.charAt(0) + "/" + strLimit.charAt(2);
            mTvLimitNum.setText(mContext.getResources().getString(R.string.today_limit) + " " + Configs.STR_LIMIT);
        } else {
            // Any other numeric value is shown as it is, after the localized "today limit" label.
            if (CommonUtil.isNumeric(strLimit)) {
                Configs.STR_LIMIT = strLimit;
                mTvLimitNum.setText(mContext.getResources().getString(R.string.today_limit) + " " + strLimit);
            } else {
                // Non-numeric text is shown without the label. In a non-Chinese locale, the exact
                // no-limit tip string is replaced by its English resource before it is stored and
                // shown.
                if (!CommonUtil.isChinese()) {
                    if (strLimit.equals(mContext.getResources().getString(R.string.no_limit_tips))) {
                        strLimit = mContext.getResources().getString(R.string.no_limit_tips_en);
                    }
                }
                Configs.STR_LIMIT = strLimit;
                mTvLimitNum.setText(strLimit);
            }

        }
    }

    @Override
    public void onClockTime(final int type, final Object object) {
        // The update is posted to the page's handler, so view changes run on that handler's thread
        // even when the clock task calls in from another thread.
        handler.post(new Runnable() {

            @Override
            public void run() {
                String strTmp = "";
                // A value that is not a String becomes the empty string. Types 1, 3 and 4 then
                // show empty text, and type 2 hides the unit view.
                if (object instanceof String) {
                    strTmp = (String) object;
                }
                switch (type) {
                    case 1:
                        mTvTime.setText(strTmp);//时间
                        break;
                    case 2:
                        // An empty unit hides the view and clears its text. A non-empty one sets
                        // the text and makes the view visible again.
                        if (!TextUtils.isEmpty(strTmp)) {
                            mTvTimeUnit.setText(strTmp);//时间单位
                            mTvTimeUnit.setVisibility(View.VISIBLE);
                        } else {
                            mTvTimeUnit.setVisibility(View.GONE);
                            mTvTimeUnit.setText("");//时间单位
                        }

                        break;
                    case 3:
                        mTvCalendarDay.setText(strTmp);//日期
                        break;
                    case 4:
                        mTvCalendarWeek.setText(strTmp);//星期
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 根据数据判断主页面音乐控制按钮动画
     */
    private void setMainBanMessage() {
        // Modes 2, 1 and 3 each query their own player. Mode 0, which controlMusicSelect treats as
        // local, matches no branch, so musicIsPlaying keeps its previous value.
        if (MusicConfigs.recordMusicPlay == 2) {
            if (mediaPlayBase.isPlaying()) {
                musicIsPlaying = true;
            } else {
                musicIsPlaying = false;
            }
        } else if (MusicConfigs.recordMusicPlay == 1) {
            if (mBaseActivity.getPlayState() == PlaybackState.STATE_PLAYING) {
                musicIsPlaying = true;
            } else {
                musicIsPlaying = false;
            }
        } else if (MusicConfigs.recordMusicPlay == 3) {
            if (XiMaPlayer.getInstance(mContext).isPlaying()) {
                musicIsPlaying = true;
            } else {
                musicIsPlaying = false;
            }
        }
    }

    /**
     * Code 60 goes to whatever page is current, which may be a page other than a music page.
     */
    private void sendCurrentMusicPage() {
        mAif.sendToPage(mAif.getCurrentPagePosition(), 60, null);
    }

    // 来电播放或者待机播放以及蓝牙仅在暂停状态下播放
    private void sendPlayMusicMessage(int playId) {
        // Resumes only a source the user has not paused by hand. Local and QPlay pass playId
        // through unchanged, while XiMa always uses 31. Mode 0 matches no branch, so nothing is
        // resumed.
        if (MusicConfigs.recordMusicPlay == 2 && !MusicConfigs.userClickLocalMusicPause) {//本地
            controlMusicSelect(playId);
        } else if (MusicConfigs.recordMusicPlay == 1 && !MusicConfigs.userManualClickPause) {//qplay
            controlMusicSelect(playId);
        } else if (MusicConfigs.recordMusicPlay == 3 && !MusicConfigs.userClickXMPause) {
            controlMusicSelect(31);
        }
    }

    /**
     * Returns false for destoryFlag.
     */
    @Override
    public boolean destoryFlag() {
        return false;
    }

    @Override
    public boolean isMainPage() {
        return true;
    }

    /**
     * Returns 1. onReceiveData compares sourcePageIndex against this value, and it matches the
     * channel and tab chosen in viewDidAppear.
     */
    @Override
    public int getMyViewPosition() {
        return 1;
    }
}
