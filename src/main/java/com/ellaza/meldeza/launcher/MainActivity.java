/*
 * Hosts the launcher's full-screen activity, which shows pages on the phone, mirrors them to a
 * connected car head unit and routes voice, music, navigation and permission events between the
 * two. Start-up has two stages. onCreate builds the view skeleton and then either shows the
 * disclaimer and waits for consent or calls onCreate2 at once. onResume does its one-time link
 * setup only after consent and only on its first pass, guarded by isFinishInit. Link changes
 * arrive in onStateChanged, which flips the shared static flags in Configs and MusicConfigs that
 * the touch, key and foreground checks read, and one Handler runs all delayed work.
 */
package com.ellaza.meldeza.launcher;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothHeadset;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.fvwcrs.android.launcher.R;
import com.iflytek.tts.TtsService.TtsResource;
import com.ellaza.android.control.AppActivity;
import com.ellaza.android.model.CommandInfo;
import com.ellaza.android.model.FilterObj;
import com.ellaza.android.model.OnDialogListener;
import com.ellaza.android.model.PageObject;
import com.ellaza.android.statistics.api.MapbarMobStat;
import com.ellaza.android.tools.LogUtil;
import com.ellaza.scale.ScaleImageView;
import com.ellaza.scale.ScaleLinearLayout;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.constants.GlobalConfig;
import com.ellaza.meldeza.launcher.common.receive.CommandReceive;
import com.ellaza.meldeza.launcher.common.receive.GeneralReceive;
import com.ellaza.meldeza.launcher.common.service.KillQPlayServiceNotification;
import com.ellaza.meldeza.launcher.common.service.PageChangedService;
import com.ellaza.meldeza.launcher.common.service.QPlayService;
import com.ellaza.meldeza.launcher.common.service.UpdateService;
import com.ellaza.meldeza.launcher.common.util.AppUtils;
import com.ellaza.meldeza.launcher.common.util.ByteUtil;
import com.ellaza.meldeza.launcher.common.util.CommonUtil;
import com.ellaza.meldeza.launcher.common.util.DigitalClockUtil;
import com.ellaza.meldeza.launcher.common.util.KeyboardUtils;
import com.ellaza.meldeza.launcher.common.util.LogManager;
import com.ellaza.meldeza.launcher.common.util.OutRecordingManager;
import com.ellaza.meldeza.launcher.common.util.QPlayUtil;
import com.ellaza.meldeza.launcher.common.util.ThreadPoolUtil;
import com.ellaza.meldeza.launcher.common.util.navi.NetInfoUtil;
import com.ellaza.meldeza.launcher.common.util.permission.FileUtils;
import com.ellaza.meldeza.launcher.models.bean.Poi;
import com.ellaza.meldeza.launcher.models.dao.MyPreferenceManager;
import com.ellaza.meldeza.launcher.models.dao.UserMsg;
import com.ellaza.meldeza.launcher.presenters.control.MainController;
import com.ellaza.meldeza.launcher.presenters.control.VoiceBroadcast;
import com.ellaza.meldeza.launcher.presenters.interfaces.OnAwakeListener;
import com.ellaza.meldeza.launcher.presenters.interfaces.OnRecordListener;
import com.ellaza.meldeza.launcher.presenters.manager.AitalkManager;
import com.ellaza.meldeza.launcher.presenters.manager.HUDataManager;
import com.ellaza.meldeza.launcher.presenters.manager.InitManager;
import com.ellaza.meldeza.launcher.presenters.manager.PCMManager;
import com.ellaza.meldeza.launcher.presenters.manager.PcmPlayCallbackManager;
import com.ellaza.meldeza.launcher.presenters.manager.PermissionLimitViewManager;
import com.ellaza.meldeza.launcher.presenters.manager.PlatformManager;
import com.ellaza.meldeza.launcher.presenters.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.presenters.manager.SoundRecordManager;
import com.ellaza.meldeza.launcher.presenters.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.presenters.manager.UpdateProcessManager;
import com.ellaza.meldeza.launcher.presenters.manager.WmAitalkManager;
import com.ellaza.meldeza.launcher.presenters.manager.XPermissionManager;
import com.ellaza.meldeza.launcher.presenters.manager.navi.NaviManager;
import com.ellaza.meldeza.launcher.presenters.manager.navi.OutCallNaviManager;
import com.ellaza.meldeza.launcher.presenters.manager.sendDataToCarManager;
import com.ellaza.meldeza.launcher.videorecord.VideoRecord;
import com.ellaza.meldeza.launcher.views.disclaimer.DisclaimerView;
import com.ellaza.meldeza.launcher.views.disclaimer.PrivacyPage;
import com.ellaza.meldeza.launcher.views.disclaimer.ServiceClausePage;
import com.ellaza.meldeza.launcher.views.interfaces.BasePageView;
import com.ellaza.meldeza.launcher.views.view.navipage.MapPage;
import com.ellaza.meldeza.launcher.views.view.qplaypage.XiMaPlayer;
import com.ellaza.meldeza.launcher.views.widget.AOAToast;
import com.ellaza.meldeza.launcher.views.widget.HotWordNav;
import com.ellaza.meldeza.launcher.views.widget.SenderDialog;
import com.ellaza.meldeza.launcher.weather.models.dao.WeatherManager;
import com.sogou.voice.SogouFrontSimple;
import com.tencent.qplayauto.device.QPlayAutoJNI;
import com.meldeza.android.welink.codecapi.WLCodecController;
import com.meldeza.android.welink.muapi.WLMuHelperListener;
import com.meldeza.android.welink.muapi.WLMuManager;
import com.meldeza.welink.music.MusicConfigs;
import com.meldeza.welink.music.MusicHelper;
import com.meldeza.welink.music.local.AudioTrackBase;
import com.meldeza.welink.music.qq.bean.MusicBean;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts at once as the page host, the WeLink helper listener, the application's activity listener
 * and the click listener for every bottom tab. The static INSTANCE set in onCreate lets other
 * components reach the live activity through getInstance.
 */
@SuppressLint("NewApi")
public class MainActivity extends AppActivity implements WLMuHelperListener, MainApplication.OnActivityListener, View.OnClickListener {
    /**
     * Log tag also written out literally as "Guide_MainActivity" in many log calls below, so
     * renaming it does not change those calls.
     */
    public static final String TAG = "Guide_MainActivity";
    /**
     * Message codes for the shared handler. 222 and 221 are accepted by the handler but only end
     * the switch; 221 is still posted from every consented onResume. 113 drives the delayed limit
     * screen, 109 the auto-logout countdown and 112 the speech replay after connecting.
     */
    private static final int MESSAGE_MUST_PERMISSION_GRANTED = 222;
    private static final int MESSAGE_CHECK_MUST_PERMISSION = 221;
    private static final int MESSAGE_LIMIT = 113;
    private static final int MESSAGE_AUTO_LOGOUT = 109;
    private static final int MESSAGE_REPLAY_TTS = 112;
    private static final int TMCTimeInterval1 = 30;
    private static final int TMCTimeInterval2 = 60;
    private static final int TMCTimeInterval3 = 120;
    /**
     * Seconds allowed without a new gps-provider fix before message 2 clears isHasGps.
     * onLocationChanged multiplies it by 1000, so the timeout posted there is 15000 ms.
     */
    private static final int waiteGpsDataTime = 15;
    /**
     * Receiver created in initReceiver and registered for the command and system actions;
     * onDestroy unregisters it.
     */
    public CommandReceive mCommandReceive;
    public MainController mMainController = null;
    /**
     * Last brightness read from system settings. mBrightnessObserver and the first onResume
     * refresh it, and stopBrightnessTask restores it when automatic brightness is off.
     */
    public int systemBrightness;
    /**
     * True from onResume until onPause or onStop. isAppLifForeground checks it first and treats
     * true as foreground without looking at the keyguard or screen.
     */
    public boolean mAppLifeForeground = false;
    public View mKeyboardView;
    /**
     * Loaded from preferences on the first onResume. While it is true, connecting to the car or
     * resuming while connected dims the app through startBrightnessTask, and pausing restores
     * brightness.
     */
    public boolean isAutoChangeBrightness = true;
    /**
     * Created in initReceiver; receives raw head-unit data from onDataReceive and the disconnect
     * state from onStateChanged, and is destroyed in onDestroy.
     */
    public HUDataManager huDataManager;
    /**
     * Time of the last back press that only showed the exit toast; exitApp compares the next press
     * against it for its 2000 ms window.
     */
    private long currentTime;
    /**
     * Passed with packageName and uri to AppUtils.startAppUriAndExtra when channel 12 is shown.
     */
    private int index;
    private HotWordNav hotWordNav;
    /**
     * Set on the first full onResume pass. Later passes skip the network check, brightness load,
     * last-destination dialog and link setup, and instead resend the channel for the current page
     * and refresh dialogs.
     */
    private boolean isFinishInit = false;
    /**
     * Read by canExit; when false, the next exit request is refused once and the flag is set
     * again.
     */
    private boolean isCanExit = true;
    private boolean isOpenButton = true;
    private boolean isShowPermissionDialog = false;
    private boolean isShowMustPermissionDialog = false;
    private int mainPageCurrentItem = 0;
    private ScaleLinearLayout flBottomBar;
    private ScaleLinearLayout flBottomBarState;
    private View flBottomBarLine;
    private PowerManager.WakeLock wakeLock;
    private int systemLockScreenTime = 0;
    private ScaleImageView imvHome;
    private ScaleImageView imvHomeSelect;
    private ScaleImageView imvNavigation;
    private ScaleImageView imvNavigationSelect;
    private ScaleImageView imvPhone;
    private ScaleImageView imvPhoneSelect;
    private ScaleImageView imvMusic;
    private ScaleImageView imvMusicSelect;
    private ScaleImageView imvVoice;
    private ScaleImageView imvExit;
    private ScaleImageView imvWeather;
    private ScaleImageView imvWeatherSelect;
    /**
     * Stays true until a fix carrying a city extra has been reported to MapbarMobStat, so the
     * location is sent at most once per activity instance.
     */
    private boolean locationMobStat = true;
    private String uri;
    private String packageName;
    private double tmc_Longitude = 0.0;
    private double tmc_Latitude = 0.0;
    private double loc_Longitude = 0.0;
    private double loc_Latitude = 0.0;
    private long getTMCTime = 0;
    /**
     * True while gps-provider fixes keep arriving; message 2, posted 15 s after the latest such
     * fix, clears it.
     */
    private boolean isHasGps = false;
    /**
     * Set from the QPlayService binder in serviceConnection and null until then. Each playback
     * delegate below checks it and returns a neutral value or does nothing while it is null.
     */
    private QPlayService qPlaySerice;
    /**
     * Recomputed on each connect from the keyguard and power state; decides whether the car is
     * told "screenOff" or "userPresent".
     */
    private boolean isScreenOff = false;
    /**
     * Cleared by state 37. If it is still true when reSet runs during destroy, the music stream is
     * unmuted.
     */
    private boolean isMsgRePly = false;
    /**
     * Tab currently highlighted by selectTab. It starts at 0, which matches no tab, so the first
     * call runs the default branch and hides every highlight view.
     */
    private int lastSelectTab = 0;
    /**
     * Disclaimer container and the clause/privacy container. Both are looked up only while the
     * disclaimer is being shown, so they stay null when consent was already stored, and onKeyDown
     * null-checks them before use.
     */
    private FrameLayout lay_disclaimer;
    private FrameLayout lay_disclaimerClause;
    private VideoRecord mVideoRecord;
    /**
     * Head-unit serial number read on state 38 and cleared to an empty string by resetConfigs on
     * disconnect.
     */
    private String sn;
    /**
     * Main page container, handed to WLCodecController as the swap view in onCreate2 and used as
     * the target for head-unit touches in dispatchTouchEvent.
     */
    private View m_main_container = null;
    /**
     * Created while the activity is constructed, so it posts to that thread's looper and runs all
     * delayed work in order. Several cases re-post themselves or are cancelled from other methods,
     * so every message code must stay distinct.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Posted by initTts once the TTS resource copy has finished on the pool thread,
                // whether or not it succeeded, so wake-up listening and the hot-word timer start
                // only after the copy attempt.
                case MESSAGE_COPY_SOGOU_FILE://启动VR
                    openAwakeUp();
                    hotWordNav.startHotNavTime();
                    break;
                case MESSAGE_MUST_PERMISSION_GRANTED:
                case MESSAGE_CHECK_MUST_PERMISSION:
                    break;
                // Posted 15 s after the latest gps-provider fix; unless a newer fix removed and
                // re-posted it, the gps flag is dropped.
                case 2:
                    isHasGps = false;
                    break;
                // Posted once at the end of the first full onResume to start the notification
                // service and bind QPlayService.
                case 3:
                    bindQPlayService();
                    break;
                // Posted 500 ms after a disconnect. It resumes a location share only when
                // VoiceBroadcast still holds a cached location.
                case 5:
                    LogManager.e("tts", "handler:case:5");
                    if (VoiceBroadcast.getInstance(MainActivity.this).hasLocationCache()) {
                        PopDialogManager.getInstance(MainActivity.this).onResumeWXLocation();
                    }
                    break;
                // Posted 1500 ms after the app went to background while still top-most. The limit
                // image is sent to the car only if the app is still not counted as foreground by
                // then.
                case MESSAGE_LIMIT:
                    LogManager.e("isAppLifForeground()");
                    if (!isAppLifForeground()) {
                        LogManager.e("show_MESSAGE_LIMIT");
                        showLimit();
                    }
                    break;
                // Posted 500 ms after connecting. Configs.isConnecting works as a one-shot token:
                // it is cleared before the branches, so the replay runs at most once each time the
                // flag is set.
                case MESSAGE_REPLAY_TTS:
                    if (!Configs.isConnecting) {
                        return;
                    }
                    Configs.isConnecting = false;
                    LogManager.e("isAppLifForeground()");
                    // In background, playback simply resumes. In front, a cached location share
                    // takes priority over resuming, and resuming is the fallback.
                    if (!isAppLifForeground()) {
                        LogManager.e("tts", "call : resume");
                        VoiceBroadcast.getInstance(MainActivity.this).resume();
                    } else if (VoiceBroadcast.getInstance(MainActivity.this).hasLocationCache()) {
                        LogManager.e("tts", "call : onResumeWXLocation");
                        PopDialogManager.getInstance(MainActivity.this).onResumeWXLocation();
                    } else {
                        LogManager.e("tts", "call : resume");
                        VoiceBroadcast.getInstance(MainActivity.this).resume();
                    }
                    break;
                // Posted 1500 ms after onStop. The sender dialog and the location share stop
                // unless the app is both connected and still counted as foreground.
                case MESSAGE_ONSTOP:
                    LogManager.e("isAppLifForeground()");
                    if (!Configs.isConnectCar || !isAppLifForeground()) {
                        SenderDialog.getInstance(MainActivity.this).stop(false);
                        PopDialogManager.getInstance(MainActivity.this).onStopWXLocation();
                    }
                    break;
                // Counts one tick per second while logged in after a disconnect. Each message adds
                // 1 and re-posts itself after 1000 ms, so the 1200th tick, about 20 minutes later,
                // releases the platform login and resets the counter. A reconnect removes the
                // pending message and zeroes the counter.
                case MESSAGE_AUTO_LOGOUT:
                    Configs.wechat_logout_time_stamp += 1;
                    if (Configs.wechat_logout_time_stamp >= 1200) {
                        Configs.wechat_logout_time_stamp = 0;
                        PlatformManager.getInstance(MainActivity.this).release();
                        Configs.isShowWXSendView = false;
                    } else {
                        handler.sendEmptyMessageDelayed(MESSAGE_AUTO_LOGOUT, 1000);
                    }
                    break;
                // Posted 100 ms after music voice commands 76 and 49; sends command 30 to the home
                // page.
                case 9:
                    sendToPage(1, 30, null);
                    break;
                // Snaps the home page to screen 0. arg1 50001 snaps directly. Otherwise, when this
                // package is not the current activity, PageChangedService is started with page 1
                // and screen 0 to bring the app forward. When it is, the home page is shown first
                // if another page is current, and only snapped if it is not already on screen 0.
                case 107:
                    if (msg.arg1 == 50001) {
                        mMainController.snapToScreen(0);
                        return;
                    }
                    if (!WmAitalkManager.getInstance(MainActivity.this).checkCurrentActivity(getPackageName(), true)) {
                        Intent intent = new Intent(MainActivity.this, PageChangedService.class);
                        intent.putExtra("PAGE_POSITION", 1);
                        intent.putExtra("SNAP_SCREEN", 0);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MainActivity.this.startService(intent);
                    } else {
                        if (getCurrentPagePosition() == 1) {
                            if (mMainController.getPageIndex() != 0) {
                                mMainController.snapToScreen(0);
                            }
                        } else {
                            mMainController.snapToScreen(0);
                            showPageByMuChannel(1);
                        }
                    }
                    break;
                // Same as 107 but for screen 1, and without the 50001 shortcut.
                case 108:
                    if (!WmAitalkManager.getInstance(MainActivity.this).checkCurrentActivity(getPackageName(), true)) {
                        Intent intent = new Intent(MainActivity.this, PageChangedService.class);
                        intent.putExtra("PAGE_POSITION", 1);
                        intent.putExtra("SNAP_SCREEN", 1);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MainActivity.this.startService(intent);
                    } else {
                        if (getCurrentPagePosition() == 1) {
                            if (mMainController.getPageIndex() != 1) {
                                mMainController.snapToScreen(1);
                            }
                        } else {
                            mMainController.snapToScreen(1);
                            showPageByMuChannel(1);
                        }
                    }
                    break;
                case 110:
                    PopDialogManager.getInstance(MainActivity.this).refreshDialog();
                    break;
            }
        }
    };
    /**
     * Cleared on disconnect.
     */
    private Vector vector = new Vector();
    private PcmPlayCallbackManager pcmPlayCallbackManager;
    private OnAwakeListener onAwakeListener;
    private OnRecordListener onRecordListener;
    private OnRecordListener onWXRecordListener;
    /**
     * Accepts only a QPlayBinder; any other binder leaves qPlaySerice null. Disconnection does not
     * clear the reference, so delegates keep calling the last service object.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (!(binder instanceof QPlayService.QPlayBinder)) {
                return;
            }
            QPlayService.QPlayBinder qPlayService = (QPlayService.QPlayBinder) binder;
            qPlaySerice = qPlayService.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
    AnimationDrawable recordingAnimationDrawable = null;

    /**
     * Asks CommonUtil to set the app brightness to 0. It is called on connect and on resume while
     * connected, but only when isAutoChangeBrightness is set.
     */
    public void startBrightnessTask() {
        CommonUtil.changeAppBrightness(this, 0);
    }

    /**
     * Passes -1 to CommonUtil when the system is in automatic brightness mode, and otherwise
     * passes the last systemBrightness value, so the app follows the system again. Runs on pause,
     * on disconnect and in onDestroy.
     */
    public void stopBrightnessTask() {
        if (CommonUtil.isAutoBrightness(this)) {
            CommonUtil.changeAppBrightness(this, -1);
        } else {
            CommonUtil.changeAppBrightness(this, systemBrightness);
        }
    }

    @Override
    public Location getMyLocation() {
        return super.getMyLocation();
    }

    /**
     * Set in onCreate and never cleared in this class; getInstance returns null before the first
     * onCreate.
     */
    private static MainActivity INSTANCE;

    public static MainActivity getInstance() {
        return INSTANCE;
    }

    public interface NavOkClickListener {
        void okToNav();
    }

    /**
     * Builds only the view skeleton, the controllers and the tab bar. Everything that needs
     * consent runs later from checkDisclaimer, either at once through onCreate2 or after agreement
     * through initApp.
     */
    @Override
    public void onCreate(Bundle bundle) {
        // The no-title feature has to be requested before setContentView, or the platform rejects
        // it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        // INSTANCE is set before any page or manager is created, so getInstance is non-null for
        // the rest of start-up.
        INSTANCE = this;
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main);
        mVideoRecord = new VideoRecord(this);
        mMainController = new MainController(this);
        hotWordNav = new HotWordNav();
        LogManager.e("Guide_MainActivity", "=========onCreate======");
        mKeyboardView = findViewById(R.id.rlyt_keyboard);
        mAppLifeForeground = true;
        UserMsg.initUserMsg(this);
        // initTabBar runs here and again in onCreate2. The second selectTab(1) returns early
        // because the home tab is already selected, so only the click wiring and the height store
        // repeat.
        initTabBar();
        // Decides between showing the disclaimer and continuing straight into onCreate2.
        checkDisclaimer();
    }

    /**
     * Second start-up stage, run only once consent is stored. It starts statistics, the TTS
     * resource copy, the wake-word manager, the command receivers and the brightness observer,
     * registers this activity with the application, and wires container size changes to the car.
     */
    private void onCreate2() {
        LogManager.d("Guide_MainActivity", "onCreate2  start " + System.currentTimeMillis());
        InitManager.getInstance(this).initMobstat();
        initTts ();
        GeneralReceive.setActivity(this);
        WmAitalkManager.getInstance(this);
        // The wake-word preference defaults to on when it was never stored.
        Configs.isOpenArouse = MyPreferenceManager.getInstance(this).getBoolean("isOpenArouse", true);
        initTabBar();
        initReceiver();
        // Registered here and unregistered in onDestroy.
        getContentResolver().registerContentObserver(Settings.System.getUriFor("screen_brightness"), true, mBrightnessObserver);
        MainApplication.getInstance().setOnActivityListener(this);
        NetInfoUtil.initInstance(MainActivity.this);
        UserMsg.initUserMsg(this);
        LogUtil.sDebug = true;
        MainApplication.isAitalkTip = false;
        // Must run before pages size their text, because it sets the static TEXT_SIZE they read.
        getTextSize();
        FrameLayout main_container = (FrameLayout) findViewById(R.id.main_container);
        // Sends the container's new right and bottom edges to the car only while connected, and
        // only when one of them changed.
        main_container.addOnLayoutChangeListener (new View.OnLayoutChangeListener(){
            @Override
            public void onLayoutChange (View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom ) {
                if (! Configs.isConnectCar) {
                    return;
                }
                if( right != oldRight || bottom != oldBottom) {
                    sendDataToCarManager.getInstance(MainActivity.this).sendScreenLayoutWH (right, bottom);
                }
            }
        });
        // This second listener sends on any size change whose width exceeds its height, connected
        // or not, so a landscape size change also reaches the sender before the link is up.
        main_container.addOnLayoutChangeListener (new View.OnLayoutChangeListener(){
            @Override
            public void onLayoutChange (View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom ) {
                if( right != oldRight || bottom != oldBottom) {
                    if(right > bottom) {
                        sendDataToCarManager.getInstance(MainActivity.this).sendScreenLayoutWH (right, bottom);
                    }
                }
            }
        });
        if(Configs.isWXDebug){//直连模式下直接连接车机
            Configs.isConnectCar = true;
        }

        m_main_container = findViewById(R.id.main_container);
        // Gives the codec controller the same container that later receives head-unit touches.
        WLCodecController.setSwapView(m_main_container);

        LogManager.d("Guide_MainActivity", "onCreate2 end " + System.currentTimeMillis());
    }

    /**
     * Copies the TTS resources on a pool thread and then posts MESSAGE_COPY_SOGOU_FILE. The result
     * is only logged, so the handler step runs on the handler's thread whether the copy succeeded
     * or not.
     */
    private void initTts () {
        ThreadPoolUtil.getsInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean isSuc = TtsResource.initFile(MainActivity.this);
                LogManager.d("TTS_PCM","MainActivity run : init tts resource file is " + (isSuc ? "success." : "failed."));
                handler.sendEmptyMessage(MESSAGE_COPY_SOGOU_FILE);
            }
        });
    }

    /**
     * Requests location, storage and phone-state permissions under code 101, and starts the
     * navigation engine when they are granted. When a denial is remembered, settings dialog 102 is
     * shown; otherwise only a denied phone-state permission opens dialog 106. It is called from
     * onStateChanged when the car connects while request 101 is still pending.
     */
    private void requestPermissions() {
        LogManager.e("permissions","请求必要权限 \n READ_EXTERNAL_STORAGE,WRITE_EXTERNAL_STORAGE,READ_PHONE_STATE");
        XPermissionManager.getInstance(MainActivity.this).requestPermissions(101,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                new XPermissionManager.OnPermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        initMapNavi();
                    }

                    @Override
                    public void onPermissionDenied(String[] deniedPermissions, boolean isRemember, String permissionsDescription) {
                        if (isRemember) {
                            showDinedDialog(102, permissionsDescription);
                        } else {
                            for (String per : deniedPermissions) {
                                if (Manifest.permission.READ_PHONE_STATE.equals(per)) {
                                    showDinedDialog(106,
                                            getString(R.string.crs_no_phone_state_tips));
                                }
                            }
                        }

                    }

                    @Override
                    public void onShowTips(int requestCode, boolean showTips) {
                        LogManager.e("permissions", "onShowTips: requestCode: " + requestCode
                                + "needShowTips:: " + showTips);
                        showPermissionLimitView(requestCode, showTips);
                    }
                });
    }
    /**
     * Configs.isInitNivaEngine is set before MapPage.initNivaEngine runs, so repeated grants start
     * the engine at most once per process.
     */
    public void initMapNavi () {
        if(!Configs.isInitNivaEngine){
            LogManager.e("permissions","初始化导航引擎");
            Configs.isInitNivaEngine = true;
            MapPage.initNivaEngine(this);
        }else {
            LogManager.e("permissions","初始化导航引擎已经初始化");
        }
    }

    /**
     * OK opens the app settings page through XPermissionManager; cancel leaves the dialog's result
     * unused.
     */
    private void showDinedDialog(int requestCode, String permissionRationale) {
        PopDialogManager.getInstance(MainActivity.this).showPermissionDialog(requestCode,permissionRationale,new OnDialogListener() {
            @Override
            public void onOk() {
                XPermissionManager.getInstance(MainActivity.this).openSettingsPage();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Maps screen density to the static TEXT_SIZE. 120 or less gives 12 and 121–159 gives 14. 160
     * fails the first three tests and gives 23. 161–239 gives 16, and 240 or more gives 18.
     */
    private void getTextSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int density = dm.densityDpi;
        if (density <= 120) {
            TEXT_SIZE = 12;
        } else if (density > 120 && density < 160) {
            TEXT_SIZE = 14;
        } else if (density > 160 && density < 240) {
            TEXT_SIZE = 16;
        } else if (density == 160) {
            TEXT_SIZE = 23;
        } else {
            TEXT_SIZE = 18;
        }
    }

    /**
     * Default of 16 until getTextSize overwrites it in onCreate2.
     */
    public static int TEXT_SIZE = 16;

    /*监听手机亮度改变*/
    private ContentObserver mBrightnessObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            systemBrightness = CommonUtil.getSystemBrightness(MainActivity.this);
        }
    };

    /**
     * Binds the tab views and routes all their clicks to onClick. The exit tab is enabled only
     * while connected and is toggled again in onStateChanged. The measured bar height is stored in
     * preferences as bottom_bar_height.
     */
    private void initTabBar() {
        flBottomBar = (ScaleLinearLayout) findViewById(R.id.lnlyt_bottom_bar);
        flBottomBarState = (ScaleLinearLayout) findViewById(R.id.layout_page_main_bottom_bar_state);
        flBottomBarLine = findViewById(R.id.bottom_div_line);
        imvHome = (ScaleImageView) findViewById(R.id.imv_home);
        imvHomeSelect = (ScaleImageView) findViewById(R.id.imv_home_select);
        imvNavigation = (ScaleImageView) findViewById(R.id.imv_navigation);
        imvNavigationSelect = (ScaleImageView) findViewById(R.id.imv_navigation_select);
        imvPhone = (ScaleImageView) findViewById(R.id.imv_phone);
        imvPhoneSelect = (ScaleImageView) findViewById(R.id.imv_phone_select);
        imvMusic = (ScaleImageView) findViewById(R.id.imv_music);
        imvMusicSelect = (ScaleImageView) findViewById(R.id.imv_music_select);
        imvVoice = (ScaleImageView) findViewById(R.id.imv_voice);
        imvWeather = (ScaleImageView) findViewById(R.id.imv_weather);
        imvWeatherSelect = (ScaleImageView) findViewById(R.id.imv_wechat_select);
        imvExit = (ScaleImageView) findViewById(R.id.imv_exit);
        imvHome.setOnClickListener(this);
        imvNavigation.setOnClickListener(this);
        imvPhone.setOnClickListener(this);
        imvMusic.setOnClickListener(this);
        imvVoice.setOnClickListener(this);
        imvExit.setOnClickListener(this);
        imvWeather.setOnClickListener(this);
        selectTab(1);
        if (Configs.isConnectCar) {
            imvExit.setEnabled(true);
        } else {
            imvExit.setEnabled(false);
        }
        // measure(0, 0) passes unspecified specs, so the bar reports its natural height even
        // before the first layout pass.
        flBottomBar.measure(0,0);
        int bottomBarHeight = flBottomBar.getMeasuredHeight ();
        MyPreferenceManager.getInstance(MainActivity.this).commitInt ("bottom_bar_height",bottomBarHeight);
    }

    /**
     * Hands the intent to the AOA starter first, then routes PAGE_POSITION through
     * showPageByMuChannel, ignoring -1 and 8. A filter from the controller goes to the home page,
     * and an index extra goes to OutRecordingManager.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        WLMuManager.getInstance(this).startAoa(intent);
        LogManager.e("=========onNewIntent======");
        if (intent.hasExtra("PAGE_POSITION")) {
            int pos = intent.getIntExtra("PAGE_POSITION", -1);
            LogManager.e("=========onNewIntent=====PAGE_POSITION:::=" + pos);
            if (pos != -1 && pos != 8) {
                showPageByMuChannel(pos);
            }
        }
        // A news launch while running goes through the home page like the first launch.
        FilterObj launchFilter = getCurrentPageObj() == null ? null : mMainController.intentToFilter(intent);
        // -1 as the source and 1 as the target shows the home page carrying the filter. It is
        // skipped when there is no current page or the controller yields no filter.
        if (launchFilter != null) {
            showPage(-1, 1, launchFilter, true, null, null);
        }
        super.onNewIntent(intent);
        if (intent.hasExtra("index")) {
            int discernIndex = intent.getIntExtra("index", -1);
            LogManager.e("=========onNewIntent=====index:::=" + discernIndex);
            if (discernIndex != -1) {
                OutRecordingManager.showPageByModel(this, discernIndex);
            }
        }
    }

    /**
     * Creates the head-unit data manager and the command receiver, then registers the receiver for
     * the app's command actions and for connectivity, media button, system dialog, screen,
     * battery, headset and shutdown broadcasts.
     */
    private void initReceiver() {
        huDataManager = new HUDataManager(MainActivity.this);
        mCommandReceive = new CommandReceive(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.meldeza.action.COMMAND_SEND");
        filter.addAction("com.meldeza.action.COMMAND_RESULT");
        filter.addAction("com.meldeza.action.NAVI_COMMAND_RESULT");
        filter.addAction("com.meldeza.action.MUSIC_COMMAND_RESULT");
        filter.addAction("com.meldeza.action.OBD_COMMAND_RESULT");
        filter.addAction("com.meldeza.action.NEWS_COMMAND_RESULT");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_MEDIA_BUTTON);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(Intent.ACTION_SHUTDOWN);
        // High priority asks ordered broadcasts of these actions to reach this receiver before
        // most others.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        MainActivity.this.registerReceiver(mCommandReceive, filter);
    }

    /**
     * Ignores null fixes and fixes without extras. Each usable fix goes to the navigation,
     * sound-record and weather managers, and the first one carrying a city extra is also reported
     * to MapbarMobStat.
     */
    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        if (location != null && location.getExtras() != null) {
            NaviManager.getNaviManager().setLocation(location);
            SoundRecordManager.getSoundRecordManager().setLocation(location);
            WeatherManager.getInstance().update(location);
            if (locationMobStat) {
                if (location.getExtras ().containsKey ("city")) {
                    MapbarMobStat.setLocationInfo (location.getLatitude (),
                            location.getLongitude (),location.getAccuracy (),location.getAltitude (),
                            location.getTime (),location.getExtras ().getString ("city"));
                    locationMobStat = false;
                }
            }
            // Both branches act alike: a gps-provider fix sets isHasGps, removes any pending
            // message 2 and re-posts it for 15000 ms. The flag therefore stays true only while
            // fixes keep arriving at least every 15 s.
            if (isHasGps) {
                if ("gps".equals(location.getProvider())) {
                    isHasGps = true;
                    handler.removeMessages(2);
                    handler.sendEmptyMessageDelayed(2, (waiteGpsDataTime * 1000));
                }
            } else {
                if ("gps".equals(location.getProvider())) {
                    isHasGps = true;
                    handler.removeMessages(2);
                    handler.sendEmptyMessageDelayed(2, (waiteGpsDataTime * 1000));
                }
            }
        }
    }

    /**
     * Parses a command JSON shaped as command, method and extData. For onDiscernResult, some index
     * values are handled here and return. The rest are wrapped into a CommandInfo and passed to
     * the current page's onCommandReceive. Any parse or lookup error is printed and dropped.
     */
    public void onCommandReceive(String str, boolean isSendToFront) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(str);
            int index;
            if (jsonObject.has("command")) {
                JSONObject command = jsonObject.getJSONObject("command");
                if (command.has("method")) {
                    String method = command.getString("method");
                    if (method.equals("updateWeather")) {
                    } else if (method.equals("onDiscernResult")) {
                        if (mMainController == null)
                            return;
                        if (command.has("extData")) {
                            JSONObject extData = command
                                    .getJSONObject("extData");
                            if (extData.has("index")) {
                                index = extData.getInt("index");
                                if (GlobalConfig.LOG_OUTPUT) {
                                    Log.d("mapbarLog", "index = " + index);
                                }
                                // Index 26, 27 and 8 become home-page commands 23, 22 and 24, and
                                // 65 is dropped. 66 and 50001 post message 107 after 1000 ms with
                                // the index in arg1, and 67 posts 108 the same way.
                                if (index == 26) {
                                    this.sendToPage(1, 23, null);
                                    return;
                                }
                                if (index == 27) {
                                    this.sendToPage(1, 22, null);
                                    return;
                                }
                                if (index == 8) {
                                    this.sendToPage(1, 24, null);
                                    return;
                                }
                                if (index == 65) {
                                    return;
                                }
                                if (index == 66 || index == 50001) {
                                    Message msg = new Message();
                                    msg.what = 107;
                                    msg.arg1 = index;
                                    handler.sendMessageDelayed(msg, 1000);
                                    return;
                                }
                                if (index == 67) {
                                    handler.sendEmptyMessageDelayed(108, 1000);
                                    return;
                                }
                                if (index == 68) {
                                    sendToPage(1, 30, null);
                                    return;
                                }
                                // Index 77 sends command 30 to the home page but, unlike 68, does
                                // not return, so it is also forwarded to the current page below.
                                if (index == 77) {
                                    sendToPage(1, 30, null);
                                } else if (index == 72) {
                                    String pkgName = getPackageName();
                                    if (!WmAitalkManager.getInstance(MainActivity.this).checkCurrentActivity(pkgName, true)) {
                                        Intent intent = new Intent(MainActivity.this, PageChangedService.class);
                                        intent.putExtra("PAGE_POSITION", 3);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startService(intent);
                                    } else {
                                        showPageByMuChannel(3);
                                    }
                                    sendMuChannelByViewPos(3);
                                    return;
                                }else if(index == 4){
                                    sendMuChannelByViewPos(10004);
                                    mMainController.snapToScreen(0);
                                    return;
                                }
                            }
                            CommandInfo commandInfo = new CommandInfo();
                            commandInfo.setMethod(method);
                            commandInfo.setExtData(extData);
                            PageObject pageObj = this.getCurrentPageObj();
                            if (null != pageObj) {
                                pageObj.getPage().onCommandReceive(commandInfo);
                            }
                        }
                    } else if (method.equals("onStartSpeek")) {
                        if (mMainController == null)
                            return;
                        mMainController.onStartSpeek();
                    } else if (method.equals("onStartDiscern")) {
                        if (mMainController == null)
                            return;
                        mMainController.onStartDiscern();
                    } else if (method.equals("notifyGpsInfo")) {
                        if (mMainController == null)
                            return;
                        if (command.has("extData")) {
                            JSONObject extData = command
                                    .getJSONObject("extData");
                            Location location = new Location("gps");
                            location.setLongitude(extData.getDouble("longitude"));
                            location.setLatitude(extData.getDouble("latitude"));
                            location.setTime(extData.getLong("time"));
                            location.setSpeed((float) extData.getDouble("speed"));
                            location.setBearing((float) extData.getDouble("bearing"));
                            onLocationChanged(location);
                        }
                    } else if (method.equals("updateRouteTmc")) {
                        if (mMainController == null)
                            return;
                        if (command.has("extData")) {
                            JSONObject extData = command
                                    .getJSONObject("extData");
                            String[] strings = new String[2];
                            strings[0] = extData.getString("text");
                            strings[1] = extData.getString("icon");
                            Message msg = handler.obtainMessage();
                            msg.arg1 = 10;
                            msg.obj = strings;
                            handler.sendMessage(msg);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showAlert(int resId) {
        AOAToast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showAlert(String msg) {
        AOAToast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Page creation is delegated entirely to the controller.
     */
    @Override
    public PageObject createPage(int position) {
        return mMainController.createPage(position);
    }

    /**
     * Does nothing while the disclaimer is pending. After consent, initApp calls it with position
     * 0.
     */
    @Override
    public void onFinishedInit(int position) {
        LogManager.d("Guide_MainActivity", "onFinishedInit  start " + System.currentTimeMillis());
        if (!Configs.isHideDisclaimer) return;
        mMainController.onResume(position);
        LogManager.d("Guide_MainActivity", "onFinishedInit  end " + System.currentTimeMillis());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Everything after the first check is skipped until consent. initApp calls onResume directly
     * so the first full pass can run without a new lifecycle event.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogManager.d("Guide_MainActivity", "onResume  start " + System.currentTimeMillis()+" isHideDisclaimer = "+Configs.isHideDisclaimer);
        if (!Configs.isHideDisclaimer) return;
        // This two-argument getInstance call passes the JSON config from GlobalConfig before the
        // one-argument calls below reuse the manager.
        WLMuManager.getInstance(MainActivity.this, GlobalConfig.getJsonStr());
        WLMuManager.getInstance(this).isSendUdp(true);
        WLMuManager.getInstance(this).setUdpType(this.getResources().getString(R.string.udp));
        mMainController.onResume();
        LogManager.e("Guide_MainActivity", "=========onResume======");
        // Keeps the soft keyboard hidden whenever the activity comes back.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mAppLifeForeground = true;
        // Returning to the foreground removes the limit image on the car.
        setBitmapOnCar(true);
        // Zero marks the activity as not paused; onPause stores the pause time here.
        Configs.Time_Last_Pause = 0;
        handler.sendEmptyMessageDelayed(MESSAGE_CHECK_MUST_PERMISSION, 500);
        // Wake-up listening starts only when the microphone permission is already held.
        if (XPermissionManager.getInstance(this).checkPermission(Manifest.permission.RECORD_AUDIO)) {
            openAwakeUp();
        }
        {
            // Outside a phone call, a logged-in platform resumes the location share.
            if(Configs.isTelphoneState == false){
                if(PlatformManager.getInstance(this).isLogin ()){
                    LogManager.e("tts","call onResumeWXLocation");
                    PopDialogManager.getInstance(this).onResumeWXLocation();
                }
            }
        }
        // On later passes, the channel for the current page is resent, the dialog queue is
        // refreshed unless a dialog is showing, and the home page gets command 17.
        if (isFinishInit) {
            sendMuChannelByViewPos(getCurrentPagePosition());
            if(!PopDialogManager.getInstance(MainActivity.this).DialogIsShowing()){
                PopDialogManager.getInstance(MainActivity.this).refreshDialog();
            }
            sendToPage(1, 17, null);
        }
        if (!isFinishInit) {
            // On the first pass without a network, dialog 2 is queued.
            if (!checkNetworkState()) {//进入断网页面
                PopDialogManager.getInstance(MainActivity.this).addDialogID(2);
            }
            systemBrightness = CommonUtil.getSystemBrightness(MainActivity.this);
            isAutoChangeBrightness = MyPreferenceManager.getInstance(MainActivity.this).getBrightnessShow();
            // A stored last destination queues dialog 45, offering to continue navigation to it.
            Poi destPoi = OutCallNaviManager.getLastHistoryDes();
            if (null != destPoi) {
                setContinuteNav(MainActivity.this, destPoi);
            }
        }
        if(Configs.isConnectCar && isAutoChangeBrightness) {
			startBrightnessTask ();
		}
        if (isFinishInit) {
            return;
        }
        LogManager.d("Guide_MainActivity", "onResume  2222 " + System.currentTimeMillis()+" isHideDisclaimer = "+Configs.isHideDisclaimer);
        // Set before the link setup, so any later onResume stops at the early return above.
        isFinishInit = true;
        // Only for socket protocol 1. The server PKCS12 keystore is loaded from assets and handed
        // with its password to WLMuManager. Any I/O or keystore error is printed, and the link is
        // still started below without that certificate.
        if(GlobalConfig.getSOCKET_PROTOCOL()==1){
            KeyStore serverStore = null;
            try {
                InputStream inputStream = getAssets().open("welink_release.p12");
                serverStore = KeyStore.getInstance("PKCS12");
                serverStore.load(inputStream, "KEYSTORE_PASSWORD".toCharArray());
                inputStream.close();
                WLMuManager.getInstance(this).setServerCertInfo(serverStore,"KEYSTORE_PASSWORD");
                //如果网络不加密，用client证书加密
                if(!GlobalConfig.getSOCKET_ENCRYPT()){
                    InputStream inputStream1 = getAssets().open("client_release.p12");
                    KeyStore clientStore = KeyStore.getInstance("PKCS12");
                    clientStore.load(inputStream1, "KEYSTORE_PASSWORD".toCharArray());
                    inputStream1.close();
                    WLMuManager.getInstance(this).setClientCertInfo(clientStore,"KEYSTORE_PASSWORD");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            }
        }
        //添加手机分辨率，对应车机分辨率下。
        int[] video = null;
        // The longer side is always passed first. A portrait 1080 × 2340 screen becomes
        // setWH(2340, 1080), and the pair returned by setWH is the phone size reported to
        // WLMuManager.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        if (screenWidth > screenHeight) {
            video = mVideoRecord.setWH(screenWidth, screenHeight);
        } else {
            video = mVideoRecord.setWH(screenHeight, screenWidth);
        }
        WLMuManager.getInstance(this).setPhoneWH(video[0],video[1]);
        // WeLink is started, Bluetooth enabled and this listener registered before the launching
        // intent is handed to the AOA starter.
        WLMuManager.getInstance(this).startWeLink();
        WLMuManager.getInstance(this).enableBluetooth();
        WLMuManager.getInstance(this).setOnWLMuHelperListener(this);
        WLMuManager.getInstance(this).startAoa(this.getIntent());

        // While the disclaimer is showing, the update service is not started here; initApp starts
        // and binds it itself after consent.
        if (!Configs.isDisclaimerShowing) {
            Intent checkUdpate = new Intent(this, UpdateService.class);
            checkUdpate.putExtra("isMain", true);
            startService(checkUdpate);
            bindService(checkUdpate, UpdateProcessManager.getInstance(this).connection, Context.BIND_ABOVE_CLIENT);
        }
        // Starts and binds the playback services through handler case 3.
        handler.sendEmptyMessage(3);
        LogManager.d("Guide_MainActivity", "onResume  end " + System.currentTimeMillis() );
    }

    /**
     * Pauses the controller before super. It then records the pause time, restores brightness
     * while connected, dismisses the recording UI and tells setBitmapOnCar the app left the
     * foreground, which may show the limit image on the car.
     */
    @Override
    protected void onPause() {
        mMainController.onPause();
        super.onPause();
        LogManager.e("permissions", "=========onPause======");
        mAppLifeForeground = false;
        Configs.Time_Last_Pause = System.currentTimeMillis();
        if(Configs.isConnectCar && isAutoChangeBrightness){
            stopBrightnessTask();
        }
        SoundRecordManager.getSoundRecordManager().dismiss();
        setBitmapOnCar(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Sets foreground to false and defers the sender and location stop by 1500 ms, so a quick
     * return can still count as foreground.
     */
    @Override
    protected void onStop() {
        super.onStop();
        LogManager.e("=========onStop======");
        mAppLifeForeground = false;
        handler.sendEmptyMessageDelayed(MESSAGE_ONSTOP, 1500);
    }

    /**
     * Tears down timers, permission flags, the auto-logout countdown, speech and playback engines,
     * the QPlay link, dialogs, recording, the input controller, the car link, receivers, observers
     * and navigation data. It ends with System.exit(0), which ends the process.
     */
    @SuppressLint("Wakelock")
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogManager.e("=========onDestroy======");
        if(hotWordNav!=null) {
            hotWordNav.cancleTimer();
        }
        MainApplication.isAitalkTip = false;
        Configs.isRequestAudioPermission = false;
        Configs.isRequestLocationPermission = false;
        Configs.isRequestContenctPermission = false;
        this.handler.removeMessages(MESSAGE_AUTO_LOGOUT);
        // Audio, player, wake-word and sender resources are released only when the listed
        // phone-state and storage permissions are held.
        if (XPermissionManager.getInstance(MainActivity.this)
                .checkPermissions(new String[]{Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            AudioTrackBase.instance(MainActivity.this).onDestroy();
            XiMaPlayer.getInstance(this).onDestroy();
            WmAitalkManager.getInstance(MainActivity.this).destroy();
            AitalkManager.getInstance(MainActivity.this).release();
            SenderDialog.getInstance(this).release();
        }
        // Reports the link duration measured from the connect time, then zeroes it so the duration
        // is not counted twice.
        if(MainApplication.connectTime != 0){
            StatisticsManager.getInstance().onEvent_LinkTime_Launcher (this,System.currentTimeMillis()-MainApplication.connectTime);
            MainApplication.connectTime = 0;
        }
        QPlayAutoJNI.RequestDisconnect();
        QPlayAutoJNI.Stop();
        exitPlay();
        PopDialogManager.getInstance(this).onDestroy();
        WLMuManager.getInstance(getApplicationContext()).stopRecord();
        mMainController.mInputController.stop ();
        if (!Configs.isSettingExit) {//在设置exit页面不通知车机
            sendDataToCarManager.getInstance(this).toExitWelink(false);
        }
        if (wakeLock != null) {
            wakeLock.release();
        }
        // While connected, asks other link components to exit through a command broadcast.
        if (Configs.isConnectCar) {
            killOtherAPP ();
        }
        //取消广播注册
        try {
            unregisterReceiver(mCommandReceive);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //关闭服务
        WLMuManager.getInstance(this).destroy();

        //销毁车机数据管理
        if (huDataManager != null) {
            huDataManager.onDestroy();
        }
        // Clears the static link and mute flags that would otherwise keep their values until the
        // process exits.
        reSet ();
        StatisticsManager.getInstance().killMobstat (getApplicationContext());
        getContentResolver().unregisterContentObserver(mBrightnessObserver);
        stopBrightnessTask();
        // Recycles the shared album bitmap and drops the reference so no later code draws a
        // recycled bitmap.
        if (MusicConfigs.qqSongAlbumIcon != null) {
            MusicConfigs.qqSongAlbumIcon.recycle();
            MusicConfigs.qqSongAlbumIcon = null;
        }
        NaviManager.getNaviManager().appEndSaveNaviData();
        DigitalClockUtil.getInstance().stopTask();
        System.exit(0);
    }

    /**
     * Resets the static flags shared with other components, including the link flags in Configs
     * and MusicConfigs. When isMsgRePly is still set, the music stream is also unmuted.
     */
    private void reSet() {
        Configs.wechat_logout_time_stamp = 0;
        Configs.isSettingExit = false;
        Configs.isStreamMute = false;
        Configs.navi_Brocast = false;
        Configs.whitelockState = false;
        Configs.isShowWeChatQRcode = false;
        Configs.isConnectCar = false;
        MusicConfigs.isConnectCar = false;
        if (isMsgRePly) {
            LogManager.e("isMsgRePly:" + isMsgRePly + "setStreamMute ==== false");
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }
    }

    /**
     * Sets isCanExit again, so the next canExit call succeeds.
     */
    @Override
    public void onPageActivity() {
        isCanExit = true;
    }

    /**
     * Returns true when isCanExit is set. Otherwise it sets the flag, shows the "again to exit"
     * toast and returns false, so the next call succeeds.
     */
    @Override
    public boolean canExit() {
        if (!isCanExit) {
            isCanExit = true;
            showAlert(R.string.toast_againto_exit);
            return false;
        }
        return true;
    }

    // 用于物理按键（返回键、menu键）的操作
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is offered in priority order: the disclaimer screens, then the controller, the
        // wake-word manager, an open dialog, and finally the home-page exit. Only keys none of
        // them claim reach the platform. On the phone page, back also brings the app forward
        // first.
        if (event.getKeyCode () == KeyEvent.KEYCODE_BACK &&
                getCurrentPagePosition() == 3) {
            CommonUtil.onAppToForeground (this, 3);
        }

        // Back on the disclaimer goes through exitApp's double press. Back on the clause page
        // returns to the disclaimer.
        if (keyCode == KeyEvent.KEYCODE_BACK && lay_disclaimer != null && lay_disclaimer.isShown()) {
            exitApp();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && lay_disclaimerClause != null && lay_disclaimerClause.isShown()) {
            lay_disclaimerClause.setVisibility(View.GONE);
            lay_disclaimer.setVisibility(View.VISIBLE);
            return true;
        }

        if (mMainController.onKeyDown(keyCode, event)) {
            return true;
        }
        if (WmAitalkManager.getInstance(this).onKeyDown(keyCode, event)) {
            return true;
        }
        // A permission dialog cannot be closed with back, but back is still consumed while any
        // dialog is showing.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && PopDialogManager.getInstance(this).isShowing()) {
            if (!PopDialogManager.getInstance(this).isShowPermissionDialog()) {
                PopDialogManager.getInstance(this).dialogDismiss();
            }
            return true;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && getCurrentPagePosition() == 1) {
            exitApp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A second press within 2000 ms finishes and kills the process. A press at t = 0 shows the
     * toast, a press at 1500 ms exits, and a press at 2500 ms only re-arms the toast with a new
     * time.
     */
    private void exitApp() {
        if (System.currentTimeMillis() - currentTime < 2000) {
            finish();
            System.exit(0);
        } else {
            currentTime = System.currentTimeMillis();
            AOAToast.makeText(MainActivity.this, getString(R.string.crs_exit_toast), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True only during a synchronous dispatch started from the head unit. dispatchKeyEvent and
     * dispatchTouchEvent use it to tell car input from local input.
     */
    private boolean mHuEvent = false;

    /**
     * While connected with the limit image shown, head-unit keys are swallowed. Otherwise the key
     * is dispatched with mHuEvent raised for the call. The method always reports the event as
     * handled.
     */
    public boolean dispatchKeyEventFromHu(KeyEvent event) {
        if (Configs.isConnectCar && Configs.isshowLimit) {
            return true;
        }
        mHuEvent = true;
        dispatchKeyEvent(event);
        mHuEvent = false;
        return true;
    }

    /**
     * Each head-unit touch is first logged to a file, then handled like dispatchKeyEventFromHu:
     * swallowed while the limit image is shown, otherwise dispatched with mHuEvent raised.
     */
    public boolean dispatchTouchEventFromHu(MotionEvent event) {
        AppUtils.writeToFile2("dispatchTouchEventFromHu",":isConnectCar,"+Configs.isConnectCar+",,,isshowLimit:"+Configs.isshowLimit+",,,MotionEvent:"+event.toString());
        if (Configs.isConnectCar && Configs.isshowLimit) {
            return true;
        }
        mHuEvent = true;
        dispatchTouchEvent(event);
        mHuEvent = false;
        return true;

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // On the home page, left and right go straight to the page. When connected, head-unit keys
        // go to the current real view and local keys go to the platform.
        if (1 == getCurrentPagePosition() &&
                (KeyEvent.KEYCODE_DPAD_LEFT == event.getKeyCode() ||
                        KeyEvent.KEYCODE_DPAD_RIGHT == event.getKeyCode())) {
            return getCurrentPageObj().getPage().dispatchKeyEvent(event);
        } else {
            if (Configs.isConnectCar) {
                if (mHuEvent) {
                    return CurrentRealView().dispatchKeyEvent(event);
                } else {
                    return super.dispatchKeyEvent(event);
                }
            } else {
                return super.dispatchKeyEvent(event);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any touch while the input keyboard is shown lets KeyboardUtils decide whether to close
        // it.
        if (mMainController != null && mMainController.mInputController != null && mMainController.mInputController.isKeyboardShow()) {
            KeyboardUtils.keyboardAutoClose(this, event);
        }
        // When connected and isWXDebug is off, local touches are consumed with no effect. Only
        // head-unit touches act, and they go to the main container, or to the current real view
        // when the container is null.
        if (!Configs.isWXDebug && Configs.isConnectCar) {
            if (mHuEvent) {
                if (null != m_main_container) {
                    return m_main_container.dispatchTouchEvent(event);
                }
                return CurrentRealView().dispatchTouchEvent(event);
            } else {
                return true;
            }
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    /**
     * Tells the car the channel first, even when no page exists yet, then opens the page for the
     * channel only when it is not already current. Values 1–6 are home, navigation, phone, music,
     * page 4 and page 7; 7 and 138 start voice; 11–13 start other apps.
     */
    public void showPageByMuChannel(int value) {
        sendDataToCarManager.getInstance(MainActivity.this).onMuChannel(value);

        if (null == getCurrentPageObj() || null == getCurrentPageObj().getPage()) {
            return;
        }
        if (value == 1) {
            // 在主页
            if (getCurrentPagePosition() != 1) {
                StatisticsManager.getInstance().onEvent_View_OnClick(this, "Launcher");
                StatisticsManager.getInstance().onShowPageModuleTime (this,false,1006);
                KeyboardUtils.hideSoftInput(this);
                this.showJumpFirstPage(getMainPosition(), 1, null, null, null);
            }
        } else if (value == 2) {
            // Navigation opens only after OutCallNaviManager's permission check calls filter. It
            // shows page 20001 with flag 20008.
            OutCallNaviManager.requestPermission(new OutCallNaviManager.FilterPhoneFunction() {
                @Override
                public void filter() {
                    if (getCurrentPagePosition() != 20001) {
                        StatisticsManager.getInstance().onEvent_View_OnClick(MainActivity.this, "HomePage_Navigation");
                        StatisticsManager.getInstance().onShowPageModuleTime (MainActivity.this,true, 1003);
                        FilterObj filterObj = new FilterObj();
                        filterObj.setFlag(20008);
                        MainActivity.this.showPage(-1, 20001,
                                filterObj, true, null, null);
                    }
                }
            });
        } else if (value == 3) {
            // 在电话主页
            if (getCurrentPagePosition() != 3) {
                StatisticsManager.getInstance().onEvent_View_OnClick(this, "HomePage_Phone");
                StatisticsManager.getInstance().onShowPageModuleTime (this,true,1000);
                FilterObj filterObj = new FilterObj();
                filterObj.setFlag(404);
                showPage(-1, 3, filterObj, true, null, null);
            }
        } else if (value == 4) {
            // 在音乐中心
            if (getCurrentPagePosition() != 10017 &&
                    getCurrentPagePosition() != 10016 &&
                    getCurrentPagePosition() != 10018) {
                StatisticsManager.getInstance().onEvent_View_OnClick(this, "HomePage_Music");
                if (MusicConfigs.recordMusicPlay == 2 || MusicConfigs.recordMusicPlay == 0) {
                    StatisticsManager.getInstance().onShowPageModuleTime (this,true,1004);
                    showPage(1, 10017, null, true, null, null);
                } else if (MusicConfigs.recordMusicPlay == 1) {
                    StatisticsManager.getInstance().onShowPageModuleTime (this,true,1005);
                    showPage(1, 10016, new FilterObj(3), true, null, null);
                } else if (MusicConfigs.recordMusicPlay == 3) {
                    StatisticsManager.getInstance().onShowPageModuleTime (this,true,1007);
                    FilterObj filterObj = new FilterObj();
                    filterObj.setTag(3);
                    showPage(1, 10018, filterObj, true, null, null);
                }
            }
        } else if (value == 5) {
            if (getCurrentPagePosition() != 4) {
                StatisticsManager.getInstance().onEvent_View_OnClick(this, "HomePage_WeChat");
                showPage(-1, 4, null, true, null, null);
            }
        } else if (value == 6) {
            // Page 7 needs a network; when offline, a one-button dialog is shown instead.
            if (getCurrentPagePosition() != 7) {
                if (!checkNetworkState()) {
                    PopDialogManager.getInstance(this).showOneButtonDialog(null,
                            getResources().getString(R.string.dialog_more_net), "知道了", null, true);
                    return;
                }
                StatisticsManager.getInstance().onShowPageModuleTime (this,false,1006);
                showPage(-1, 7, null, true, null, null);
            }
        } else if (value == 7 || value == 138) {
            // Voice wake-up is refused with a toast during reversing, an open door, a call or
            // standby, checked in that order. It starts only when no voice or WX sender view is
            // open, no WX location scene or scene type 1 is active, and CarLife is in the
            // foreground.
            StatisticsManager.getInstance().onEvent_View_OnClick(this, "Voice_ManualAwake");
            if (Configs.isRVCState) {
                AOAToast.makeText(this, getResources().getString(R.string.welink_mix_rvc_str), Toast.LENGTH_SHORT).show();
            } else if (Configs.isSwitchDoorState) {
                AOAToast.makeText(this, getResources().getString(R.string.welink_mix_open_door_str), Toast.LENGTH_SHORT).show();
            } else if (Configs.isTelphoneState) {
                AOAToast.makeText(this, getResources().getString(R.string.message_tel_tips), Toast.LENGTH_SHORT).show();
            } else if (Configs.isStandbyState) {
                AOAToast.makeText(this, getResources().getString(R.string.welink_mix_standby_str), Toast.LENGTH_SHORT).show();
            } else if (!Configs.isShowAitalkView && !Configs.isShowWXSendView && !SoundRecordManager.getSoundRecordManager().isWXLocationScene &&
                    SoundRecordManager.getSoundRecordManager().getCurSceneType() != 1 &&
                    AppUtils.isCarLifeForeground()) {
                skipAitalk();
            }
        } else if (value == 11) {
            // Starts the launcher package named in the call through its launch intent, unless page
            // 10016 is current. It does nothing when the package has no launch intent.
            if (getCurrentPagePosition() != 10016) {
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.meldeza.welink.launcher");
                if (launchIntent != null) {
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(launchIntent);
                }
            }
        } else if (value == 12) {
            AppUtils.startAppUriAndExtra(this, packageName, uri, index);
        } else if (value == 13) {
            AppUtils.startAppStore(this, packageName);
        }
    }

    /**
     * Maps a page position to the channel reported to the car. 1 and 3 pass through. The music
     * pages 10003 and 10016–10018 give 4, 10019 gives 5, 5/10002/10006/10007 give 6 and
     * 100/10004/20001/20005 give 2. Any other position, such as 10017 → 4 or 42 → 1, follows this
     * table, with unknown positions giving 1.
     */
    public void sendMuChannelByViewPos(int value) {
        switch (value) {
            case 1:
                sendDataToCarManager.getInstance(MainActivity.this).onMuChannel(1);
                break;
            case 3:
                sendDataToCarManager.getInstance(MainActivity.this).onMuChannel(3);
                break;
            case 10003:
            case 10016:
            case 10017:
            case 10018:
                sendDataToCarManager.getInstance(MainActivity.this).onMuChannel(4);
                break;
            case 10019:
                sendDataToCarManager.getInstance(MainActivity.this).onMuChannel(5);
                break;
            case 5:
            case 10002:
            case 10006:
            case 10007:
                sendDataToCarManager.getInstance(MainActivity.this).onMuChannel(6);
                break;
            case 7:
            case 101:
            case 102:
            case 10013:
            case 10014:
            case 10023:
                sendDataToCarManager.getInstance(MainActivity.this).onMuChannel(1);
                break;
            case 100:
            case 10004:
            case 20001:
            case 20005:
                sendDataToCarManager.getInstance(MainActivity.this).onMuChannel(2);
                break;
            default:
                sendDataToCarManager.getInstance(MainActivity.this).onMuChannel(1);
                break;
        }
    }

    /**
     * Raw head-unit data goes to huDataManager once initReceiver has created it.
     */
    @Override
    public void onDataReceive(String msgStr) {
        if (huDataManager != null) {
            huDataManager.onDateReceive(msgStr);
        }
    }

    /**
     * The height is taken before the bar is hidden. On a 1080 × 1920 screen with a 120 px bar,
     * state 1 sends 1080, 1800 and the center 540, 900. State 2 restores the bar and sends a zero
     * center, and states 3 and 4 zoom the map in and out.
     */
    public void controlMiniMapCommand(int state) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels - flBottomBar.getHeight();
        if (state == 1) {
            Configs.isOpenMIniMap = true;
            flBottomBar.setVisibility(View.GONE);
            flBottomBarState.setVisibility(View.GONE);
            flBottomBarLine.setVisibility(View.GONE);
            if (getCurrentPagePosition() != 20001) {
                showPageByMuChannel(2);
            } else {
                sendToPage(20001, 20008, null);
            }
            sendDataToCarManager.getInstance(MainActivity.this).sendToHuMiniMapData("onMobileNaviData",
                    screenWidth, screenHeight, screenWidth / 2, screenHeight / 2, true);
        } else if (state == 2) {
            flBottomBar.setVisibility(View.VISIBLE);
            flBottomBarState.setVisibility(View.VISIBLE);
            flBottomBarLine.setVisibility(View.VISIBLE);
            Configs.isOpenMIniMap = false;
            sendToPage(20001, 20008, null);
            sendDataToCarManager.getInstance(MainActivity.this).sendToHuMiniMapData("onMobileNaviData", screenWidth, screenHeight, 0, 0, false);
        } else if (state == 3) {
            OutCallNaviManager.zoomInMap();
        } else if (state == 4) {
            OutCallNaviManager.zoomOutMap();
        }
    }

    /**
     * With car recording, the voice service starts directly. Otherwise the record permission is
     * requested under code 102. On grant while connected and PCM is not yet open, the PCM thread
     * is started first, then the voice service.
     */
    public void skipAitalk() {
        if (Configs.isUSBRecordState) {
            WmAitalkManager.getInstance(this).startAitalkService();
            StatisticsManager.getInstance().onEvent_View_OnClick(this, "Launcher_HomePage_Voice");
        } else {
            XPermissionManager.getInstance(MainActivity.this).requestPermissions(
                    102,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    new XPermissionManager.OnPermissionListener() {

                        @Override
                        public void onShowTips(int requestCode, boolean showTips) {
                            LogManager.e("permissions", "onShowTips: requestCode: " + requestCode + "needShowTips:: "
                                    + showTips);
                            // Tips are shown only while connected and are dismissed whenever the
                            // manager reports they are not needed.
                            if (showTips) {
                                if (Configs.isConnectCar) {
                                    PermissionLimitViewManager.getInstance(MainActivity.this).showPermissonTips(requestCode);
                                }
                            } else {
                                PermissionLimitViewManager.getInstance(MainActivity.this).dismissPermissionTips();
                            }
                        }

                        @Override
                        public void onPermissionGranted() {
                            LogManager.e("permissions", "打开VR,有权限");
                            if (Configs.isConnectCar && !Configs.isOpenPCM) {
                                LogManager.e("permissions", "打开PCM!!!");
                                Configs.isOpenPCM = true;
                                PCMManager.getInstance(MainActivity.getInstance()).startPcmThread();
                                AitalkManager.getInstance(MainActivity.getInstance()).onConnectStateChanged(true);
                            }
                            WmAitalkManager.getInstance(MainActivity.this).startAitalkService();
                            StatisticsManager.getInstance().onEvent_View_OnClick(MainActivity.this, "Launcher_HomePage_Voice");
                        }

                        @Override
                        public void onPermissionDenied(String[] deniedPermissions, boolean isRemember, String permissionsDescription) {
                            LogManager.e("permissions", "打开VR,录音权限被拒绝");
                            if (isRemember) {
                                PopDialogManager.getInstance(MainActivity.this).showPermissionDialog(104,
                                        permissionsDescription, new OnDialogListener() {
                                            @Override
                                            public void onOk() {
                                                XPermissionManager.getInstance(MainActivity.this).openSettingsPage();
                                            }

                                            @Override
                                            public void onCancel() {

                                            }
                                        });
                            }

                        }
                    });
        }

    }

    /**
     * When the given package is not the current activity, adapterMobilePhone brings the page
     * forward. Otherwise the page is shown in place.
     */
    public void switchLauncherPage(String packageName, int pos) {
        if (!WmAitalkManager.getInstance(this).
                checkCurrentActivity(packageName, true)) {
            adapterMobilePhone(pos);
        } else {
            showPageByMuChannel(pos);
        }
    }

    public String getCurrentPkgName() {
        return WLMuManager.getInstance(this).getTopAppPackageName();
    }

    /**
     * Does nothing before the controller exists.
     */
    public void killOtherAPP() {
        if (mMainController != null) {
            mMainController.sendCommandBroadCast("com.meldeza.action.COMMAND_SEND", "WeLink", "onExitWelink", null);
        }
    }

    /**
     * Handles link states from the WeLink helper. The comments mark 2 as connect and 7 as
     * disconnect; the others are named in their log lines. Connect sets the shared link flags,
     * starts video, PCM and recording, and tells pages; disconnect reverses this and starts the
     * logout countdown.
     */
    @Override
    public void onStateChanged(int stateCode, Object obj) {

        LogManager.e("onStateChanged::::type:" + stateCode);
        switch (stateCode) {

            case 2://连接
                LogManager.e ("Guide_MainActivity","STATUS_CONNECTED");

                imvExit.setEnabled (true);
                Configs.isConnectCar = true;
                MusicConfigs.isConnectCar = true;
                // obj must be a decimal number; anything else throws NumberFormatException out of
                // this handler before the flags below are set.
                mVideoRecord.startVideo (Integer.parseInt(obj.toString()));
                // A permission request left pending from before the link is replayed. Code 101
                // re-requests the permissions, and any other code shows its tips on the car.
                int currentRequestCode = XPermissionManager.getInstance(MainActivity.this).getCurrentRequestCode();
                LogManager.e("Guide_MainActivity","互联成功,currentRequestCode: " + currentRequestCode);
                if (currentRequestCode != -1 && Configs.isHideDisclaimer) {
                    if (currentRequestCode == 101) {
                        requestPermissions();
                    }else {
                        LogManager.e("permissions", "互联成功，显示权限提示 " + currentRequestCode);
                        PermissionLimitViewManager.getInstance(MainActivity.this).showPermissonTips(currentRequestCode);
                    }
                }
                LogManager.e("Guide_MainActivity","isAppLifForeground()");

                // When connected while in background, the limit image is applied at once.
                if (!isAppLifForeground()) {
                    setBitmapOnCar(false);
                }
                VoiceBroadcast.getInstance(this).pausePlaying();
                Configs.isOpenPCM = true;
                Configs.isOpenNaviPCM = true;
                PCMManager.getInstance(MainActivity.this).startPcmThread();
                AitalkManager.getInstance(MainActivity.this).onConnectStateChanged(true);
                NaviManager.getNaviManager().connectCar();
                LogManager.d("Guide_MainActivity", "send to Page "+getCurrentPagePosition());
                sendToPage(1, 212, null);
                if (getCurrentPagePosition() == 7) {
                    sendToPage(7, 210, null);
                } else if (getCurrentPagePosition() == 8) {
                    sendToPage(8, 210, null);
                } else if (getCurrentPagePosition() == 10018) {
                    sendToPage(10018, 66, null);
                }
                if (handler.hasMessages(MESSAGE_AUTO_LOGOUT)) {
                    handler.removeMessages(MESSAGE_AUTO_LOGOUT);
                    Configs.wechat_logout_time_stamp = 0;
                }
                SenderDialog.getInstance(this).stop(false);
                if (Configs.isShowAitalkView) {
                    PCMManager.getInstance(this).notifyCarChangeMuteState(1);
                }
                sendMuChannelByViewPos(getCurrentPagePosition());
                sendToPage(10019, 212, null);
                sendToPage(10023, 212, null);
                //设置录音方式
                int recordingTypeIndex = MyPreferenceManager.getInstance(this).getInt("recordingtype", -1);
                if (recordingTypeIndex == -1) {
                    Configs.recordingType = AppUtils.RecordType.values()[0];
                } else {
                    Configs.recordingType = AppUtils.RecordType.values()[recordingTypeIndex];
                }
                LogManager.e(TAG, "STATUS_CONNECTED" + recordingTypeIndex + ":" + Configs.recordingType);
                boolean huSupportsRecording = WLMuManager.getInstance(getApplicationContext()).isHuSupportRecording();

                // Car recording is used only when the head unit supports it and the chosen type is
                // carRecording. In every other case the phone records.
                if (huSupportsRecording) {
                    if (Configs.recordingType == AppUtils.RecordType.carRecording) {
                        Configs.isUSBRecordState = true;
                        LogManager.d(TAG, "车机录音");
                        WLMuManager.getInstance(getApplicationContext()).startRecord();
                    } else {
                        Configs.isUSBRecordState = false;
                    }
                } else {
                    Configs.isUSBRecordState = false;
                }
                MainApplication.connectTime = System.currentTimeMillis();
                SoundRecordManager.getSoundRecordManager().setParameters(Configs.isUSBRecordState);
                // The screen counts as off when the keyguard restricts input. If it does not, the
                // screen counts as off when the power manager says it is not on. An exception
                // leaves the value from the keyguard step.
                try {//获取锁屏状态
                    KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                    boolean flag = km.inKeyguardRestrictedInputMode();
                    LogManager.e("STATUS_CONNECTED,Keyguard,flag:" + flag + ",,," + MyPreferenceManager.getInstance(this).getBoolean("isShutDown", false));
                    isScreenOff = flag;
                    if (!flag) {
                        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                        if (!pm.isScreenOn()) {
                            isScreenOff = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // sendDataToCar sends "screenOff" unconditionally and "userPresent" only with a
                // false flag, which isScreenOff always is on that path.
                if (isScreenOff) {
                    sendDataToCar("screenOff", isScreenOff);
                } else {
                    sendDataToCar("userPresent", isScreenOff);
                }

                sendToPage(4, 600, true);
                Configs.whitelockState = true;
                sendStartAidl();
                if(isAutoChangeBrightness){
                    startBrightnessTask();
                }
                if (getCurrentPagePosition() == 10014) {
                    sendToPage(10014, 302, Configs.isOpenArouse);
                }
                setAwakeConnect(true);
                // Replays speech 500 ms after connect through MESSAGE_REPLAY_TTS, if
                // Configs.isConnecting is set by then.
                handler.sendEmptyMessageDelayed(MESSAGE_REPLAY_TTS, 500);
                VoiceBroadcast.getInstance(this).resetBroadcastingFlag();
                sendDataToCarManager.getInstance(this).sendBlueToothNameAndAddress ();//发送蓝牙名称和地址
                // Connecting ends the isWXDebug mode, so touches from the phone screen are
                // consumed from now on.
                Configs.isWXDebug = false;

                QPlayUtil.sendID3Data(this);
                LogManager.d("Guide_MainActivity", "connect  end " );
                break;
            case 7://断开连接
                // A disconnect while not connected is ignored, so repeated disconnect events run
                // the teardown once.
                if (!Configs.isConnectCar) {
                    return;
                }
                LogManager.e("STATUS_DISCONNECTED");
                // The map page cannot stay open without the car and is replaced by the home page.
                if (getCurrentPagePosition() == 20001) {
                    showPage(getCurrentPagePosition(), 1, null, false, null, null);
                    LogManager.e("map", "PagePosition:" + getCurrentPagePosition());
                }
                resetConfigs();
                if (huDataManager != null) {
                    huDataManager.onStateChanged(stateCode);
                }
                mVideoRecord.stop();
                // State 2 restores the bottom bar and closes the mini map on the car.
                controlMiniMapCommand(2);
                Configs.recordingType = AppUtils.RecordType.phoneRecording;
                imvExit.setEnabled (false);
                boolean isLiveIn = VoiceBroadcast.getInstance(this).isLiveIn();
                boolean isBreakIn = VoiceBroadcast.getInstance(this).isBreakIn();
                boolean isWeatherIn = VoiceBroadcast.getInstance(this).isWeatherIn() ;
                if(VoiceBroadcast.getInstance(this).isLocationIn()){
                    PopDialogManager.getInstance(this).onStopWXLocationWhenConnectStateChanged();
                }
                if(isLiveIn || isBreakIn || isWeatherIn){
                    VoiceBroadcast.getInstance(this).pause();
                }
                if(Configs.isBackgroundVRPlayingPCM){
                    Configs.isBackgroundVRPlayingPCM = false;
                    AitalkManager.getInstance(this).stop();
                }
                AitalkManager.getInstance(this).onConnectStateChanged(false);
                PCMManager.getInstance(this).cancelpcmThread();
                NaviManager.getNaviManager().disconnectCar();
                PCMManager.getInstance(MainActivity.this).onDisConnect();
                sendToPage(7, 211, null);
                sendToPage(8, 211, null);
                // A logged-in platform starts the 20-minute logout countdown unless one is already
                // running.
                if (PlatformManager.getInstance(this).isLogin() && !handler.hasMessages(MESSAGE_AUTO_LOGOUT)) {
                    handler.sendEmptyMessageDelayed(MESSAGE_AUTO_LOGOUT, 1000);
                }
                SenderDialog.getInstance(this).stop(false);
                sendToPage(4, 600, false);
                handler.sendEmptyMessageDelayed(5, 500);
                if (getCurrentPagePosition() == 10014) {
                    sendToPage(10014, 302, Configs.isOpenArouse);
                } else if (getCurrentPagePosition() == 10018) {
                    sendToPage(10018, 66, null);
                }
                sendToPage(1, 213, null);
                sendToPage(10019, 213, null);
                sendToPage(10014, 213, null);
                MyPreferenceManager.getInstance(this).commitBoolean("isClick", false);
                if(MainApplication.connectTime!=0){
                    StatisticsManager.getInstance().onEvent_LinkTime_Launcher (this,System.currentTimeMillis()-MainApplication.connectTime);
                    MainApplication.connectTime = 0;
                }
                SogouFrontSimple.exit ();
                LogManager.e("STATUS_DISCONNECTED,SogouFrontSimple.exit()");
                if(vector!=null){
                    vector.clear();
                }
                stopBrightnessTask();
                PermissionLimitViewManager.getInstance(this).dismissPermissionTips();
                SoundRecordManager.getSoundRecordManager().setParameters(Configs.isUSBRecordState);
                setAwakeConnect(false);
                break;
            // Availability states only toggle the whitelock flag.
            case 20:
                LogManager.e("onStateChanged::::STATUS_AVAIL_TRUE");
                getCurrentPagePosition();
                Configs.whitelockState = true;
                break;
            case 21:
                LogManager.e("onStateChanged::::STATUS_AVAIL_FALSE");
                Configs.whitelockState = false;
                break;
            // Clears the reply flag and unmutes the music stream.
            case 37:
                isMsgRePly = false;
                Configs.isStreamMute = false;
                ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_MUSIC, false);
                break;
            // Reads the head-unit serial and reports it to MapbarMobStat when it is not empty.
            case 38:
                LogManager.d("Guide_MainActivity", "STATUS_RECEIVE_SN  start ");
                sn = WLMuManager.getInstance(this).getHuSnCode();
                WLMuManager.getInstance(this).getGuid();
                if (!TextUtils.isEmpty(sn)) {
                    MapbarMobStat.updateCheData(sn, "");
                }
                break;
            case 41:
                PopDialogManager.getInstance(this).addDialogID(59);
                break;
            // Both codes end the process at once, without the onDestroy teardown.
            case 48:
                LogManager.e("onStateChanged::::STATUS_AOA_VIDEO_AUTH_CANCEL,exit");
                System.exit(0);
                break;
            case 49:
                LogManager.e("onStateChanged::::STATUS_AOA_CODE_SDK_LOW,exit");
                System.exit(0);
                break;
            // 51–55 forward touch, resume, pause and ready events from the car to the video
            // recorder.
            case 51:
            case 52:
                mVideoRecord.doTouchEvent(obj.toString());
                break;
            case 53:
                mVideoRecord.resume();
                break;
            case 54:
                mVideoRecord.pause();
                break;
            case 55:
                mVideoRecord.doOnHUReady(obj.toString());
                break;
            default:
                break;
        }

    }

    /**
     * Shows permission tips only while connected, and dismisses them whenever tips are not needed.
     */
    public void showPermissionLimitView(int requestCode, boolean needShowTips) {
        if (needShowTips) {
            if (Configs.isConnectCar) {
                PermissionLimitViewManager.getInstance(MainActivity.this).showPermissonTips(requestCode);
            }
        } else {
            PermissionLimitViewManager.getInstance(MainActivity.this).dismissPermissionTips();
        }
    }

    /**
     * With the voice view open, the recording UI is dismissed. Otherwise wake-up listening starts
     * when connected, or when disconnected but the microphone permission is held.
     */
    private void setAwakeConnect(boolean isConnected) {
        LogManager.d("Guide_MainActivity", "setAwakeConnet ");
        if (Configs.isShowAitalkView) {
            SoundRecordManager.getSoundRecordManager().dismiss();
        } else {
            if (isConnected || XPermissionManager.getInstance(this).checkPermission(Manifest.permission.RECORD_AUDIO)) {
                SoundRecordManager.getSoundRecordManager().awakeUp();
            }
        }
    }

    //接受到车机发送过来的数据
    @Override
    public void onReceiveDataChanncel(byte[] data, int len) {
        // Only a len of 0 is parsed. data is read as a JSON string, and an onHuChannel command
        // with extData is written to a log file. A parse error is printed.
        if (len == 0) {
            String str = new String(data);
            try {
                JSONObject jsonObject = new JSONObject(str);
                JSONObject command = jsonObject.getJSONObject("command");
                String method = command.getString("method");
                if (method.equals("onHuChannel")) {
                    if (command.has("extData")) {
                        JSONObject obj = command.getJSONObject("extData");
                        if (obj.has("pressDownKey")) {
                            obj.getInt("pressDownKey");
                        }
                        AppUtils.writeTxtToFile("onReceiveDataChanncel", "result:" + str);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void receiveCarDataFromHu(byte[] jsonData, Object data) {
        // Head-unit car data is only written to a log file, and only when log output is on.
        if (!GlobalConfig.LOG_OUTPUT) {
            return;
        }

        if (jsonData != null) {
            AppUtils.writeTxtToFile("receiveCarDataFromHu", new String(jsonData));
        }
    }

    private void sendDataToCar(String method, boolean flag) {
        // && binds tighter than ||, so "screenOff" is always sent and "userPresent" only when flag
        // is false. The message is a WeLink module JSON with an empty extData.
        if ("screenOff".equals(method) || "userPresent".equals(method) && !flag) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("moduleName",
                        "WeLink");
                jsonObject.put("version", 0);
                jsonObject.put("platform", "android|ios|ce");
                JSONObject command = new JSONObject();
                command.put("method", method);
                JSONObject extData = new JSONObject();
                command.put("extData", extData);
                jsonObject.put("command", command);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendDataToCarManager.getInstance(MainActivity.this).sendData(
                    jsonObject.toString());
        }

    }

    /**
     * Builds a WeLink module command whose extData always carries state; type does not change the
     * output, because state is put in both paths. The exit tab uses it with onHomeKeyState and
     * false.
     */
    public void sendToHuData(String method, boolean state, int type) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("moduleName",
                    "WeLink");
            jsonObject.put("version", 0);
            jsonObject.put("platform", "android|ios|ce");
            JSONObject command = new JSONObject();
            command.put("method", method);
            JSONObject extData = new JSONObject();
            if (type == 1) {
                extData.put("state", state);
            }
            extData.put("state", state);
            command.put("extData", extData);
            jsonObject.put("command", command);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendDataToCarManager.getInstance(MainActivity.this).sendData(
                jsonObject.toString());
    }


    /**
     * Broadcasts adjustLinkState with linkState true as a COMMAND_SEND intent. Any exception while
     * building or sending is discarded.
     */
    public void sendStartAidl() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("moduleName", "MeldeZaLink");
            jsonObject.put("version", 0);
            JSONObject command = new JSONObject();
            command.put("method", "adjustLinkState");
            JSONObject extData = new JSONObject();
            extData.put("linkState", true);
            command.put("extData", extData);
            jsonObject.put("command", command);
            String result = jsonObject.toString();
            Intent intent = new Intent();
            intent.setAction("com.meldeza.action.COMMAND_SEND");
            intent.putExtra(
                    "com.meldeza.extra.COMMAND_DATA", result);
            sendBroadcast(intent);
        } catch (Exception e1) {
        }

    }

    /**
     * Routes voice results by index. 23 plays a named song, and the other handled indexes turn
     * into home-page commands or music page changes. cancelMute and startMute become home-page
     * commands 118 and 117, matched case-insensitively.
     */
    @Override
    public void onCommandReceive(Context context, CommandInfo info) {
        String method = info.getMethod();
        if (method.equals("onDiscernResult")) {
            JSONObject extData = (JSONObject) info.getExtData();
            if (null != extData && extData.has("index")) {
                try {
                    int index = extData.getInt("index");
                    MusicBean musicBean;
                    switch (index) {

                        // Song, singer and keyword default to empty when absent or null. The
                        // position from the local search decides between local and online
                        // playback, where a value of zero or more means a local match.
                        case 23://播放歌曲

                            musicBean = null;
                            String song = "";
                            String singer = "";
                            String sText = "";
                            int position;
                            if (!extData.isNull("song"))
                                song = extData.getString("song");

                            if (!extData.isNull("singer"))
                                singer = extData.getString("singer");

                            if (!extData.isNull("keyword")) {
                                sText = extData.getString("keyword");
                            }

                            position = MusicConfigs.getSearchLocalMusicListPosition(song, singer, MainActivity.this);
                            musicBean = new MusicBean();
                            musicBean.setSinger(singer);
                            musicBean.setSong(song);
                            musicBean.setKeyword(sText);
                            musicBean.setSongIndex(position);
                            if (getCurrentPageIndex() == 10017) {
                                toMusicPage(position, musicBean);
                            } else if (getCurrentPageIndex() == 10016) {
                                toMusicPage(position, musicBean);
                            } else if (MusicConfigs.recordMusicPlay == 0) {
                                if (!WmAitalkManager.getInstance(this).checkCurrentActivity(getPackageName(), true)) {
                                    Intent intent = new Intent(MainActivity.this, PageChangedService.class);
                                    intent.putExtra("PAGE_POSITION", 11);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startService(intent);
                                }
                                if (position >= 0) {
                                    if (getCurrentPageIndex() != 10017) {
                                        showPage(1, 10017, null, false, null, null);
                                    }
                                    sendToPage(10017, 43, musicBean);
                                } else {
                                    if (getCurrentPageIndex() != 10016) {
                                        showPage(1, 10016, null, false, null, null);
                                    }
                                    sendToPage(10016, 35, musicBean);
                                }
                            } else {
                                toMusicPage(position, musicBean);
                            }
                            sendDataToCarManager.getInstance(MainActivity.this).onMuChannel(4);
                            break;
                        case 6:
                            sendToPage(1, 8, null);
                            switchLauncherPage(getPackageName(), 4);
                            break;
                        case 8:
                            StatisticsManager.getInstance().statisticMusicOpen(context);
                            sendToPage(1, 24, null);
                            break;
                        case 41:
                            sendToPage(1, 44, null);
                            break;
                        // Leaving any music page returns to home. Unless no player was recorded,
                        // command 30 follows 100 ms later through handler case 9.
                        case 76:
                            if (getCurrentPagePosition() == 10017 ||
                                    getCurrentPagePosition() == 10016 ||
                                    getCurrentPagePosition() == 10018) {
                                showJumpFirstPage(getCurrentPagePosition(),
                                        1, null);
                            }
                            if (MusicConfigs.recordMusicPlay != 0) {
                                handler.sendEmptyMessageDelayed(9, 100);
                            }
                            break;
                        case 49:
                            handler.sendEmptyMessageDelayed(9, 100);
                            break;
                        case 132:
                            StatisticsManager.getInstance().statisticMusicOpen(context);
                            sendToPage(1, 31, null);
                            break;
                        case 26:
                            StatisticsManager.getInstance().statisticMusicOpen(context);
                            sendToPage(1, 23, null);
                            break;
                        case 27:
                            StatisticsManager.getInstance().statisticMusicOpen(context);
                            sendToPage(1, 22, null);
                            break;
                        case 52:
                            sendToPage(1, 26, null);
                            break;
                        case 53:
                            sendToPage(1, 27, null);
                            break;
                        case 54:
                            sendToPage(1, 28, null);
                            break;
                        default:
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if ("cancelMute".equalsIgnoreCase(method)) {
            sendToPage(1, 118, null);
        } else if ("startMute".equalsIgnoreCase(method)) {
            sendToPage(1, 117, null);
        }

    }

    /**
     * On the local player page, the 10018 page, or when recordMusicPlay is 2 or 3, a local match
     * (index 0 or more) plays on 10017. Every other case plays on 10016 with command 35, opening
     * that page only when it is not current.
     */
    private void toMusicPage(int index, MusicBean musicBean) {
        if (getCurrentPageIndex() == 10017 ||
                MusicConfigs.recordMusicPlay == 2 ||
                getCurrentPageIndex() == 10018 ||
                MusicConfigs.recordMusicPlay == 3) {
            if (index >= 0) {
                showPage(1,
                        10017, null, false, null, null);
                sendToPage(10017, 43, musicBean);
            } else {
                if (getCurrentPageIndex() != 10016) {
                    showPage(1,
                            10016, null, true, null, null);
                }
                sendToPage(10016, 35, musicBean);
            }
        } else {
            if (getCurrentPageIndex() != 10016) {
                showPage(1,
                        10016, null, true, null, null);
            }
            sendToPage(10016, 35, musicBean);
        }
    }

    // 判断当前界面是否在launcher上
    public boolean isAppLifForeground() {
        // The activity's own foreground flag wins. Otherwise, an unlocked screen with the power
        // manager flag set means background. Failing both, the app is foreground only when
        // Configs.isForeground and the car link are both set.
        if (mAppLifeForeground) {
            LogManager.e("-------true---------0000000000000000------------");
            return true;
        } else if (!CommonUtil.getKeyguardManagerFlag() && CommonUtil.getPowerManagerFlag()) {
            LogManager.e("-------false---------1111111111111111111------------");
            return false;
        }
        if (Configs.isForeground) {
            if (Configs.isConnectCar) {
                LogManager.e("-------true---------3333333333333333333------------");
                return true;
            } else {
                LogManager.e("---------false-----------333333333333333333-------------");
                return false;

            }
        } else {
            LogManager.e("----------false----------222222222222222222--------------");
            return false;

        }
    }

    public boolean getAppIsDestroy() {
        return this.isDestroyed();
    }

    /**
     * In landscape, the phone page receives command 400 after 200 ms, and open dialogs are updated
     * for the new size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            int pos = getCurrentPagePosition();
            if (pos == 3) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendToPage(3, 400, null);
                    }
                }, 200);
            }
            PopDialogManager.getInstance(this).updateDialog();
        }
        super.onConfigurationChanged(newConfig);
    }


    /***
     * 切换到另外应用
     */
    public void adapterMobilePhone(int pagePosition) {
        // On phones listed by Configs.isAdapterPhone, the target is started through adbStartApp. 7
        // and 138 open the voice activity; any other position opens the launcher with
        // PAGE_POSITION. Other phones use PageChangedService instead.
        if (Configs.isAdapterPhone(Build.MODEL)) {
            LogManager.e("adapterMobilePhone:" + pagePosition);
            switch (pagePosition) {
                case 7:
                case 138:
                    WLMuManager.getInstance(MainActivity.this)
                            .adbStartApp("-n com.meldeza.welink.aitalk/com.ellaza.meldeza.aitalk.MainActivity");
                    break;
                default:
                    WLMuManager.getInstance(MainActivity.this).
                            adbStartApp("-n com.meldeza.welink.launcher/com.ellaza.meldeza.launcher.MainActivity " +
                                    "--ei PAGE_POSITION " + pagePosition);
                    break;
            }

        } else {
            LogManager.e("adapterMobilePhone,isAdapterPhone:else:" + pagePosition);
            Intent intent = new Intent(MainActivity.this, PageChangedService.class);
            intent.putExtra("PAGE_POSITION", pagePosition);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startService(intent);
        }
    }

    /**
     * Reads the bar's last measured height, which initTabBar has already produced with measure(0,
     * 0).
     */
    public int getNavigationBarHeight() {
        return ((ScaleLinearLayout) findViewById(R.id.lnlyt_bottom_bar)).getMeasuredHeight();
    }

    /**
     * Handler code posted by initTts once the TTS file copy ends.
     */
    private static final int MESSAGE_COPY_SOGOU_FILE = 223;


    @Override
    public void onError(int which, Object obj) {
    }

    @Override
    public void onTouchReceive(int mLinuxDevId, int touchState, int pos) {
    }

    @Override
    public void requestData(Intent intent, int requestCode) {
    }

    /**
     * Clears the highlight of the previous tab, then sets the new one, and does nothing when the
     * tab is unchanged. The voice (6) and exit (7) tabs have no separate highlight view and only
     * toggle their selected state.
     */
    public void selectTab(int selectedPos) {
        if (lastSelectTab == selectedPos) {
            return;
        }
        switch (lastSelectTab) {
            case 1:
                imvHome.setSelected(false);
                imvHomeSelect.setVisibility(View.INVISIBLE);
                break;
            case 2:
                imvNavigation.setSelected(false);
                imvNavigationSelect.setVisibility(View.INVISIBLE);
                break;
            case 3:
                imvPhone.setSelected(false);
                imvPhoneSelect.setVisibility(View.INVISIBLE);
                break;
            case 4:
                imvMusic.setSelected(false);
                imvMusicSelect.setVisibility(View.INVISIBLE);
                break;
            case 5:
                imvWeather.setSelected(false);
                imvWeatherSelect.setVisibility(View.INVISIBLE);
                break;
            case 6:
                imvVoice.setSelected(false);
                break;
            case 7:
                imvExit.setSelected(false);
                break;
            // Reached only for lastSelectTab 0 on the first call; it hides all five highlight
            // views.
            default:
                imvHomeSelect.setVisibility(View.INVISIBLE);
                imvNavigationSelect.setVisibility(View.INVISIBLE);
                imvPhoneSelect.setVisibility(View.INVISIBLE);
                imvMusicSelect.setVisibility(View.INVISIBLE);
                imvWeatherSelect.setVisibility(View.INVISIBLE);
                break;
        }
        switch (selectedPos) {
            case 1:
                imvHome.setSelected(true);
                imvHomeSelect.setVisibility(View.VISIBLE);
                break;
            case 2:
                imvNavigation.setSelected(true);
                imvNavigationSelect.setVisibility(View.VISIBLE);
                break;
            case 3:
                imvPhone.setSelected(true);
                imvPhoneSelect.setVisibility(View.VISIBLE);
                break;
            case 4:
                imvMusic.setSelected(true);
                imvMusicSelect.setVisibility(View.VISIBLE);
                break;
            case 6:
                imvVoice.setSelected(true);
                break;
            case 5:
                imvWeather.setSelected(true);
                imvWeatherSelect.setVisibility(View.VISIBLE);
                break;
            case 7:
                imvExit.setSelected(true);
                break;
            default:
                break;
        }
        lastSelectTab = selectedPos;
    }

    @Override
    public int getAnimatorResId() {
        return R.id.animator;
    }

    @Override
    public int getRootviewId() {
        return R.id.main_container;
    }

    @Override
    public void setScreenIndex(int screenIndex) {
    }

    @Override
    public int getScreenIndex() {
        return 0;
    }

    /**
     * The home page position used when jumping back home.
     */
    public int getMainPosition() {
        return 1;
    }

    @Override
    public boolean isBackgroundLocation() {
        return true;
    }

    @Override
    public boolean isUseLocation() {
        return true;
    }

    @Override
    public void onDebugText(String obj) {
    }

    /**
     * Tabs map onto channels: home 1, navigation 2, phone 3, music 4 and voice 7. Weather opens
     * page 10019 with tag 56 only once weather data exists. Exit sends onHomeKeyState false to the
     * head unit.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imv_home:
                showPageByMuChannel(1);
                break;
            case R.id.imv_navigation:
                showPageByMuChannel(2);
                break;
            case R.id.imv_phone:
                showPageByMuChannel(3);
                break;
            case R.id.imv_music:
                showPageByMuChannel(4);
                break;
            case R.id.imv_weather:
                StatisticsManager.getInstance ().onEvent_View_OnClick(this, "HomePage_Weather");
                if(!Configs.isGetWeather){
                    showAlert (this.getResources ().getString (R.string.toast_no_weather));
                    return;
                }
                FilterObj weatherFilterObj = new FilterObj ();
                weatherFilterObj.setTag (56);
                showPage(1, 10019, weatherFilterObj, true, null, null);
                break;
            case R.id.imv_voice:
                showPageByMuChannel(7);
                break;
            case R.id.imv_exit:
                sendToHuData("onHomeKeyState", false, 0);
                break;
        }
    }

    /**
     * Works only while connected. The raw buffer is appended to a file, then reduced to its left
     * channel and delivered to the voice and WX recording listeners that are set.
     */
    @Override
    public void onReceiveRecordDataChanncel(byte[] intBuffer) {
        if (!Configs.isConnectCar) {
            return;
        }
        FileUtils.writeByteArray2SDCard("/sdcard/Test/ls/", "车机原始数据1.pcm", intBuffer, true);
        if (intBuffer != null) {
            byte[] data = splitStereoPcm(intBuffer);
            if (onRecordListener != null) {
                FileUtils.writeByteArray2SDCard("/sdcard/Test/ls/", "车机原始数据2.pcm", data, true);
                onRecordListener.onReceiveRecordChange(data);
            }
            if (onWXRecordListener != null) {

                onWXRecordListener.onReceiveRecordChange(data);
            }
        }
    }

    /**
     * 拆分立体音频
     *
     * @return 返回左声道音频
     */
    private byte[] splitStereoPcm(byte[] data) {
        // Assumes 16-bit interleaved stereo whose length is a multiple of four. Even steps copy
        // data[2i..2i+1] into the left array at i. For 8 input bytes, left gets bytes 0, 1, 4, 5,
        // so the result is half the input length.
        byte[] chanelLeft = new byte[data.length / 2];
        byte[] chanelRight = new byte[chanelLeft.length];
        for (int i = 0; i < chanelLeft.length; i++) {
            if (i % 2 == 0)
                System.arraycopy(data, i * 2, chanelLeft, i, 2);
            else
                System.arraycopy(data, i * 2, chanelRight, i - 1, 2);
        }
        return chanelLeft;
    }

    /**
     * A null result is only logged. Otherwise the callback bytes go to a PcmPlayCallbackManager
     * that is created on first use.
     */
    @Override
    public void onStopPlayVoice(byte[] result) {
        if (result == null) {
            if (GlobalConfig.LOG_OUTPUT) {
                LogManager.e("tts", "onStopPlayVoice bytes is null");
            }
        } else {
            if (pcmPlayCallbackManager == null) {
                pcmPlayCallbackManager = new PcmPlayCallbackManager(this);
            }
            pcmPlayCallbackManager.parsePcmPlayCallback(result);
            if (GlobalConfig.LOG_OUTPUT) {
                LogManager.e("tts", "onStopPlayVoice length: " + ByteUtil.printHexBinary(result));
            }
        }
    }

    public void setAwakeListener(OnAwakeListener onAwakeListener) {
        this.onAwakeListener = onAwakeListener;
    }

    public void setRecordListener(OnRecordListener recordListener) {
        onRecordListener = recordListener;
    }

    public OnRecordListener getRecod() {
        return onRecordListener;
    }

    public HotWordNav getHotWordNav() {
        return hotWordNav;
    }

    public void setWXRecordListener(OnRecordListener onWXRecordListener) {
        this.onWXRecordListener = onWXRecordListener;
    }

    /**
     * Queues dialog 45. OK starts navigation to the stored destination, and cancel clears it.
     */
    public void setContinuteNav(Context context, final Poi poi) {
        PopDialogManager.getInstance(context).setNavDialogDialogListener(new OnDialogListener() {
            @Override
            public void onOk() {
                OutCallNaviManager.goNaviByPoiMsgLocation(context, poi, 1);
            }

            @Override
            public void onCancel() {
                OutCallNaviManager.cancleLastHistoryDes();
            }
        }, null);
        PopDialogManager.getInstance(context).addDialogID(45);
    }

    /**
     * Starts the notification service, then binds QPlayService. qPlaySerice stays null until
     * onServiceConnected.
     */
    private void bindQPlayService() {
        LogManager.d("Guide_MainActivity", "bindQPlayService  start " + System.currentTimeMillis());
        Intent serviceIntent = new Intent (this,KillQPlayServiceNotification.class);
        startService (serviceIntent);
        serviceIntent = new Intent(this, QPlayService.class);
        bindService(serviceIntent, serviceConnection,
                Context.BIND_AUTO_CREATE);
    }

    /**
     * The skip and play calls first pause other players through MusicHelper, then delegate. The
     * service methods return false, -1 or 0 while it is unbound.
     */
    public boolean playPre() {
        if (qPlaySerice == null) {
            return false;
        }
        MusicHelper.pauseOther(this, 1);
        return qPlaySerice.playPre();
    }

    public boolean playNext() {
        if (qPlaySerice == null) {
            return false;
        }
        MusicHelper.pauseOther(this, 1);
        return qPlaySerice.playNext();
    }

    public void play(int index) {
        if (qPlaySerice != null) {
            MusicHelper.pauseOther(this, 1);
            qPlaySerice.play(index);
        }
    }

    public void setPlayExitFlagState(boolean flag) {
        if (qPlaySerice != null) {
            qPlaySerice.setPlayExitFlagState(flag);
        }
    }

    public boolean getPlayExitFlagState() {
        if (qPlaySerice == null) {
            return false;
        }
        return qPlaySerice.getPlayExitFlagState();
    }


    public int getPlayPosition() {
        if (qPlaySerice == null) {
            return -1;
        }
        return qPlaySerice.getPlayPosition();
    }

    public long getPlayPositionMs() {
        if (qPlaySerice == null) {
            return 0;
        }
        return qPlaySerice.getPlayPositionMs();
    }

    public int getPlayState() {
        if (qPlaySerice == null) {
            return -1;
        }
        return qPlaySerice.getPlayState();
    }

    public void exitPlay() {
        if (qPlaySerice != null)
            qPlaySerice.exitPlay();
    }

    public void pause() {
        if (qPlaySerice != null)
            qPlaySerice.pause();
    }

    public void play() {
        if (qPlaySerice != null)
            qPlaySerice.play();
    }

    public void setLyricList(HashMap<String, String> map) {
        if (qPlaySerice != null)
            qPlaySerice.setLyricList(map);
    }

    public void stop() {
        if (qPlaySerice != null)
            qPlaySerice.stop();
    }

    public void setHandler(Handler handler) {
        if (qPlaySerice != null)
            qPlaySerice.setHandler(handler);
    }

    public int getTotalTimes() {
        return qPlaySerice == null ? 0 : qPlaySerice.getTotalTimes();
    }

    public void startPlay() {
        if (qPlaySerice != null)
            qPlaySerice.startPlay();
    }

    public void setOnProgressListener(MusicHelper.OnProgressListener listener) {
        if (qPlaySerice != null)
            qPlaySerice.setOnProgressListener(listener);

    }

    /**
     * Sends an empty payload with true to the car through the playback service.
     */
    public void startPcmQplayMusic() {
        if (qPlaySerice != null) {
            qPlaySerice.sendMessageToCar(new byte[0],true);
        }

    }

    /**
     * On API 12–18, flag 231 clears the decor visibility flags and 230 sets 8; other flags change
     * nothing. On API 19 and above, 231 gives 0, 230 gives 4102 and any other flag gives 3.
     */
    public void setSystemUiVisibility(int flag) {
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View decorView = getWindow().getDecorView();
            if (flag == 231) {
                decorView.setSystemUiVisibility(0);
            } else if (flag == 230) {
                decorView.setSystemUiVisibility(8);
            }

        } else if (Build.VERSION.SDK_INT >= 19) {
            int uiOptions;
            if (flag == 231) {
                uiOptions = 0;
            } else if (flag == 230) {
                uiOptions = 4102;
            } else {
                uiOptions = 3;
            }
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Reads the stored consent. Without it, the disclaimer and its two text pages are built and
     * shown, and onCreate2 waits for agreement; with it, onCreate2 runs at once.
     */
    public void checkDisclaimer() {
        Configs.isHideDisclaimer = MyPreferenceManager.getInstance(MainActivity.this).getBoolean("disclaimer_selected",
                false);
        if (!Configs.isHideDisclaimer) {
            lay_disclaimer = (FrameLayout) findViewById(R.id.lay_disclaimer);
            lay_disclaimerClause = (FrameLayout) findViewById(R.id.lay_disclaimerClause);

            ServiceClausePage.onClick serviceClick = new ServiceClausePage.onClick() {

                @Override
                public void onBack() {
                    lay_disclaimer.setVisibility(View.VISIBLE);
                    lay_disclaimerClause.setVisibility(View.GONE);
                }
            };

            PrivacyPage.onClick privacyClick = new PrivacyPage.onClick() {

                @Override
                public void onBack() {
                    lay_disclaimer.setVisibility(View.VISIBLE);
                    lay_disclaimerClause.setVisibility(View.GONE);
                }
            };
            final BasePageView serviceClause = new ServiceClausePage(this, serviceClick);
            final BasePageView privacy = new PrivacyPage(this, privacyClick);

            DisclaimerView.onClick disClic = new DisclaimerView.onClick() {

                @Override
                public void onClause() {//服务条款
                    lay_disclaimer.setVisibility(View.GONE);
                    lay_disclaimerClause.removeAllViews();
                    if(serviceClause.getBaseView() != null){
                        lay_disclaimerClause.addView(serviceClause.getBaseView());
                    }
                    lay_disclaimerClause.requestLayout();
                    lay_disclaimerClause.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPrivacy() {//隐私协议
                    lay_disclaimer.setVisibility(View.GONE);
                    lay_disclaimerClause.removeAllViews();
                    if(privacy.getBaseView() != null){
                        lay_disclaimerClause.addView(privacy.getBaseView());
                    }
                    lay_disclaimerClause.requestLayout();
                    lay_disclaimerClause.setVisibility(View.VISIBLE);
                }

                // Both grant and denial continue into initApp, so consent starts the app whatever
                // permissions are given.
                @Override
                public void onAgree(String[] agreePermissions) {
                    XPermissionManager.getInstance(MainActivity.this).requestPermissions(101,
                            agreePermissions,
                            new XPermissionManager.OnPermissionListener() {
                                @Override
                                public void onPermissionGranted() {
                                    initApp();
                                }

                                @Override
                                public void onPermissionDenied(String[] deniedPermissions, boolean isRemember, String permissionsDescription) {
                                    initApp();
                                }

                                @Override
                                public void onShowTips(int requestCode, boolean showTips) {

                                }
                            });
                }

                @Override
                public void onDisagree() {
                    finish();
                    System.exit(0);

                }
            };
            BasePageView disclaimer = new DisclaimerView(this, disClic);
            if (disclaimer.getBaseView() != null) {
                lay_disclaimer.addView(disclaimer.getBaseView());
            }

            lay_disclaimer.setVisibility(View.VISIBLE);
            lay_disclaimerClause.setVisibility(View.GONE);
            // Marks the disclaimer as open, so the first onResume leaves the update service to
            // initApp.
            Configs.isDisclaimerShowing = true;
        } else {
            onCreate2();
        }

    }

    /**
     * Runs after agreement. It removes the disclaimer views, refreshes dialogs, then calls
     * onCreate2, onResume and onFinishedInit(0) in the order a normal start would, and starts and
     * binds the update service.
     */
    private void initApp() {
        lay_disclaimer.setVisibility(View.GONE);
        lay_disclaimer.removeAllViews();
        lay_disclaimerClause.setVisibility(View.GONE);
        lay_disclaimerClause.removeAllViews();
        PopDialogManager.getInstance(this).refreshDialog();
        Configs.isDisclaimerShowing = false;
        onCreate2();
        onResume();
        onFinishedInit(0);
        Intent checkUdpate = new Intent(this, UpdateService.class);
        checkUdpate.putExtra("isMain", true);
        startService(checkUdpate);
        bindService(checkUdpate, UpdateProcessManager.getInstance(this).connection, Context.BIND_ABOVE_CLIENT);
    }



    /**
     * Fetching the WmAitalkManager instance ensures it exists before wake-up listening starts.
     */
    private void openAwakeUp() {
        WmAitalkManager.getInstance(this);
        SoundRecordManager.getSoundRecordManager().awakeUp();
    }

    /**
     * Handler code posted 1500 ms after onStop.
     */
    private static final int MESSAGE_ONSTOP = 114;

    /**
     * Not connected always means no limit. Going to foreground clears the car image. Going to
     * background shows it at once when the app is not on top, or re-checks after 1500 ms through
     * MESSAGE_LIMIT. Nothing changes while a permission request is showing or before the video
     * recorder exists.
     */
    public void setBitmapOnCar(boolean isForg) {
        if (!Configs.isConnectCar) {
            Configs.isshowLimit = false;
            return;
        }
        if(!Configs.isShowRequestPermission){
            LogManager.e ("setBitmapOnCar,isFront:"+isForg);
            if(mVideoRecord == null){
                return;
            }
            if (isForg) {//设置在前景，去除车机限制
                Configs.isshowLimit = false;
                LogManager.e("去除limit页面");
                mVideoRecord.setBitmapOnCar(null);
            } else {
                boolean isCaluate = AppUtils.isCurrTop(this);
                if(!isCaluate) {
                    LogManager.e ("isCurrTop():"+isCaluate);
                    showLimit();
                }else {
                    handler.sendEmptyMessageDelayed(MESSAGE_LIMIT, 1500);
                }
            }
        }
    }

    /**
     * Chooses the English image when the locale is not Chinese. isshowLimit is set only when the
     * bitmap decodes, and that flag then makes the head-unit input handlers swallow events.
     */
    private void showLimit () {
        Resources resources = this.getResources();
        Bitmap bmpResult = null;
        if (!CommonUtil.isChinese()) {
            bmpResult = BitmapFactory.decodeResource(resources, R.drawable.welink_ic_video_record_en);
        } else {
            bmpResult = BitmapFactory.decodeResource(resources, R.drawable.welink_ic_video_record);
        }
        if (bmpResult != null) {
            Configs.isshowLimit = true;
            LogManager.e("显示limit页面");
            mVideoRecord.setBitmapOnCar(bmpResult);
        }
    }

    public void onReceiveMsg() {
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Clears the shared link flags on disconnect. isWXDebug mode keeps isConnectCar true, so the
     * connection status stays shown.
     */
    private void resetConfigs(){
        Configs.isOpenPCM = false;
        Configs.isOpenNaviPCM = false;
        Configs.isStandbyState = false;
        Configs.isSwitchDoorState = false;
        Configs.isRVCState = false;
        Configs.isConnectCar = false;
        MusicConfigs.isConnectCar = false;
        Configs.isGoConnectBlueTooth = false;
        Configs.IS_COMMUNICATION_OK = false;
        Configs.isUSBRecordState = false;
        Configs.isHuForeground = true;
        Configs.whitelockState = false;
        Configs.isShowWeChatQRcode = false;
        Configs.isConnecting = false;
        Configs.isshowLimit = false;
        //微聊测试模式始终显示设备连接状态
        if(Configs.isWXDebug){
            Configs.isConnectCar = true;
        }
        sn = "";
    }
    /**
     * 请求权限结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // XPermissionManager gets the result before super, so its listeners run first. The loop
        // only builds a log line pairing each permission with its grant code.
        XPermissionManager.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        StringBuffer sb = new StringBuffer();
        for (int index = 0; index < permissions.length; ++index) {
            sb.append(permissions[index]).append(":" + grantResults[index] + ", ");
        }
        LogManager.e("permissions", "requestCode:" + requestCode + ",\nonRequestPermissionsResult: " + sb.toString());
    }

}
