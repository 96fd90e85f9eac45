/*
 * Parses JSON messages from the head unit, shaped as {"command":{"method":...,"extData":{...}}},
 * and dispatches on the method name. Handlers update shared Configs flags and drive MainActivity,
 * VoiceBroadcast, the dialog managers and BtPhoneManager. Standby, door and reversing messages
 * first store a flag and then apply its side effects through parseStandBy or parseRVCOpenDoor.
 * Those same flags, along with the call flag, later decide whether a hardware key may start the
 * voice assistant. The constructor registers the phone receiver, and onDestroy undoes that,
 * cancels delayed Bluetooth connects and releases the Bluetooth manager.
 */
package com.ellaza.meldeza.launcher.presenters.manager;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fvwcrs.android.launcher.R;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.PageObject;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.util.LogManager;
import com.ellaza.meldeza.launcher.common.util.OutRecordingManager;
import com.ellaza.meldeza.launcher.common.util.QPlayUtil;
import com.ellaza.meldeza.launcher.common.util.ThreadPoolUtil;
import com.ellaza.meldeza.launcher.models.dao.MyPreferenceManager;
import com.ellaza.meldeza.launcher.presenters.control.VoiceBroadcast;
import com.ellaza.meldeza.launcher.views.view.settingpage.SettingPage;
import com.ellaza.meldeza.launcher.views.view.settingpage.SettingPageMessageView;
import com.ellaza.meldeza.launcher.views.widget.AOAToast;
import com.ellaza.meldeza.launcher.views.widget.SenderDialog;
import com.meldeza.android.welink.bluetooth.v2.BluetoothManager;
import com.meldeza.android.welink.bluetooth.v2.WLBluetoothMuListener;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 处理WeLinkService交互信息，统一管理Android channel至processor
 */
public class HUDataManager {

    /**
     * Created lazily on a thread-pool worker by the first valid Bluetooth-state message, then
     * reused for later connects; onDestroy unregisters its receivers.
     */
    private BluetoothManager mBluetoothManager = null;
    private MainActivity mainActivity;
    private BtPhoneManager btPhoneManager;
    /**
     * Carries only the 60-second delayed Bluetooth connect tasks, so onDestroy can drop all of
     * them at once.
     */
    private final Handler mainLooperHandler = new Handler(Looper.getMainLooper());

    /**
     * The context must be a MainActivity, or the cast throws. The phone receiver is registered
     * here, so each instance needs a matching onDestroy.
     */
    public HUDataManager(final Context context) {
        this.mainActivity = (MainActivity) context;
        this.btPhoneManager = new BtPhoneManager(this.mainActivity);
        btPhoneManager.registerPhoneReceiver();
    }

    /**
     * A missing "command" or "method", or any bad field, throws and is caught at the end, so that
     * message is dropped with only a stack trace. Methods not listed below are ignored.
     */
    public void onDateReceive(final String payload) {
        LogManager.e("onDataReceive:" + payload);
        try {
            JSONObject json = new JSONObject(payload);
            JSONObject jsonObtiag = json.getJSONObject("command");
            String method = jsonObtiag.getString("method");
            // IVI按键消息
            if (method.equals("onHuChannel")) {
                // Key presses are dropped while the disclaimer shows, as are foreground, audio,
                // navigation and hardware-key messages. Phone, Bluetooth, standby, door and
                // reversing states are still processed, so their flags stay current.
                if (Configs.isDisclaimerShowing) {
                    return;
                }
                JSONObject jData = jsonObtiag.getJSONObject("extData");
                if (jData.has("pressDownKey")) {
                    // The key arrives as a string and is parsed here; for example "3" calls
                    // showPageByMuChannel(3), while a non-numeric value throws and falls to the
                    // outer catch.
                    int returnCode = Integer.parseInt(jData.getString("pressDownKey"));
                    //按键统计
                    mainActivity.showPageByMuChannel(returnCode);
                }
            }
            //手机是否连接上车机WiFi
            else if (method.equals("ToMuLinkStateMsg")) {
            }
            // 地图消息
            else if (method.equals("onLocationChanged")) {
                if (jsonObtiag.has("extData")) {
                    JSONObject jData = jsonObtiag.getJSONObject("extData");
                }
            }
            // 检查地图缓存文件是否存在
            else if (method.equals("onLocationFile")) {
                //定位权限处理
                if (!XPermissionManager.getInstance(mainActivity).checkPermissions(
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION})) {
                    // Without fine-location permission, no answer is sent back to the head unit.
                    return;
                }
                JSONObject jData = jsonObtiag.getJSONObject("extData");
                // No answer is sent when filePath is null, the file is missing, or fileSize is
                // absent.
                if (jData != null && !jData.isNull("filePath")) {
                    String path = jData.getString("filePath");
                    File file = new File(path);
                    if (!file.exists()) {
                        return;
                    }
                    if (!jData.isNull("fileSize")) {
                        long fileSize = jData.getLong("fileSize");
                        // Compares the local length with the reported size; a 2048-byte file
                        // reported as 2048 sends "true", and reported as 1024 sends "false".
                        if (file.length() != fileSize) {
                            sendDataToCarManager.getInstance(mainActivity).toDeleteLocation("false");
                        } else {
                            sendDataToCarManager.getInstance(mainActivity).toDeleteLocation("true");
                        }
                    }
                }
            }
            // 微信分享地图（应答）
            else if (method.equals("onWeChatResponse")) {
                if (jsonObtiag.has("extData")) {
                    JSONObject jData = jsonObtiag.getJSONObject("extData");
                    if (jData.has("code")) {
                        int code = jData.getInt("code");
                        // Only codes 1 and 5 have effects: 1 clears the send-view flag, releases
                        // the voice broadcast and logs out, and 5 logs in.
                        switch (code) {
                            case 1:
                                Configs.isShowWXSendView = false;
                                VoiceBroadcast.getInstance(mainActivity).release();
                                PlatformManager.getInstance(mainActivity).logout();
                                break;
                            case 5:
                                PlatformManager.getInstance(mainActivity).login();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            // 车机前后台状态
            else if (method.equals("onHuAppFront")) {
                if (Configs.isDisclaimerShowing) {
                    return;
                }
                if (jsonObtiag.has("extData")) {
                    JSONObject jData = jsonObtiag.getJSONObject("extData");
                    if (jData.has("state")) {
                        // The flag is stored before branching, so code reading it during the
                        // branches already sees the new value.
                        Configs.isHuForeground = jData.getBoolean("state");
                        //app退入到后台
                        if (!Configs.isHuForeground) {
                            // Background branch: stops the sender dialog in every case, and the
                            // remaining steps depend on the location dialog and mini-map state.
                            SenderDialog.getInstance(mainActivity).stop(false);
                            //微信定位对话框是否显示
                            boolean locationShowTiming = PopDialogManager.getInstance(mainActivity).isWXLocationShowingTiming();
                            LogManager.e("wxLocationShowingTiming:" + locationShowTiming);
                            // While the location dialog is in its timed phase, its broadcast,
                            // location stop and unmute broadcast are all skipped.
                            if (!locationShowTiming) {
                                VoiceBroadcast.getInstance(mainActivity).restoreLocationIfExist();
                                PopDialogManager.getInstance(mainActivity).onStopWXLocation();
                                //唤醒机制
                                SoundRecordManager.getSoundRecordManager().sendBroadCast("cancelMute");
                            }
                            // The voice assistant view stays open when the app goes to the
                            // background in mini-map mode.
                            if (Configs.isShowAitalkView && !Configs.isMIniMap) {
                                WmAitalkManager.getInstance(mainActivity).dismiss();
                            }
                        } else {
                            // Returning to the foreground always leaves mini-map mode before
                            // location is resumed.
                            Configs.isMIniMap = false;
                            //恢复微信定位
                            PopDialogManager.getInstance(mainActivity).onResumeWXLocation();
                        }
                        //记录时间
                        OutRecordingManager.sendDataToNews(mainActivity, 61, null);
                    }
                }
            }
            //控制手机音频
            else if (method.equals("onControlMobileAudio")) {
                if (Configs.isDisclaimerShowing) {
                    return;
                }
                if (jsonObtiag.has("extData")) {
                    JSONObject extdata = jsonObtiag.getJSONObject("extData");
                    if (extdata.has("audioState")) {
                        int audioState = extdata.getInt("audioState");
                        // audioState is passed through unchanged; QPlayUtil interprets it.
                        QPlayUtil.onControlMusic(mainActivity, audioState);
                    }
                }
            }
            //导航状态改变
            else if (method.equals("onHuMiniNaviChange")) {
                if (Configs.isDisclaimerShowing) {
                    return;
                }
                if (jsonObtiag.has("extData")) {
                    JSONObject extdata = jsonObtiag.getJSONObject("extData");
                    if (extdata.has("naviState")) {
                        int naviState = extdata.getInt("naviState");
                        // naviState is passed through unchanged to the activity.
                        mainActivity.controlMiniMapCommand(naviState);
                    }
                }
            }
            //实体按键反馈，1是指关闭微聆，2是指打开微聆
            else if (method.equals("onHuHardwareKey")) {
                if (Configs.isDisclaimerShowing) {
                    return;
                }
                if (jsonObtiag.has("extData")) {
                    JSONObject extdata = jsonObtiag.getJSONObject("extData");
                    if (extdata.has("keyState")) {
                        int keyState = extdata.getInt("keyState");
                        switch (keyState) {
                            case 1:
                                if (Configs.isShowAitalkView) {
                                    WmAitalkManager.getInstance(mainActivity).dismiss();
                                }
                                break;
                            case 2:
                                // For key state 2 the blocking checks run in this order:
                                // reversing, door, call, standby. Only the first match shows its
                                // toast; for example, reversing during a call shows only the
                                // reversing message.
                                if (Configs.isRVCState) {
                                    AOAToast.makeText(mainActivity,mainActivity.getResources().getString(R.string.welink_mix_rvc_str), AOAToast.LENGTH_SHORT).show();
                                    return;
                                }
                                //微聆启动限制
                                if (Configs.isSwitchDoorState) {
                                    Object o = mainActivity.getResources().getString(R.string.welink_mix_open_door_str);
                                    AOAToast.makeText(mainActivity, o.toString(), AOAToast.LENGTH_SHORT).show();
                                    return;
                                }
                                //电话状态给出提示
                                if (Configs.isTelphoneState) {
                                    Object o = mainActivity.getResources().getString(R.string.welink_mix_telphone_str);
                                    AOAToast.makeText(mainActivity, o.toString(), AOAToast.LENGTH_SHORT).show();
                                    return;
                                }
                                //休眠状态提示
                                if (Configs.isStandbyState) {
                                    Object o = mainActivity.getResources().getString(R.string.welink_mix_standby_str);
                                    AOAToast.makeText(mainActivity, o.toString(), AOAToast.LENGTH_SHORT).show();
                                    return;
                                }
                                //如果存在TTS or 唤醒机制 无需唤起
                                if (Configs.isShowAitalkView
                                        || Configs.isShowWXSendView
                                        || SoundRecordManager.getSoundRecordManager().isWXLocationScene
                                        || SoundRecordManager.getSoundRecordManager().getCurSceneType() == 1
                                        || !mainActivity.isAppLifForeground()) {
                                    // These conditions return without a toast, covering an
                                    // assistant or send view already shown, the location scene,
                                    // scene type 1, or the app not in the foreground.
                                    return;
                                }
                                // Reached only after every blocking and silent check has passed.
                                mainActivity.skipAitalk();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            //蓝牙电话状态
            else if (method.equals("onHuBTPhone")) {
                if (jsonObtiag.has("extData")) {
                    JSONObject extdata = jsonObtiag.getJSONObject("extData");
                    if (extdata.has("btPhoneState")) {
                        int btPhoneState = extdata.getInt("btPhoneState");
                        if (btPhoneManager != null) {
                            // The state is forwarded unchanged, so 1 starts and 2 ends the call
                            // scene inside BtPhoneManager.
                            btPhoneManager.onControlPhoneState(btPhoneState);
                        }
                    }
                }
            }
            //接收车机蓝牙状态
            else if (method.equals("onHuBTState")) {
                // The whole check runs 60 seconds later on the main looper. Each message schedules
                // its own task, so several messages within a minute each lead to a connect
                // attempt.
                mainLooperHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Inside this delayed task the outer try no longer applies, so JSON errors
                        // have their own catch here.
                        if (jsonObtiag.has("extData")) {
                            try {
                                JSONObject extdata = jsonObtiag.getJSONObject("extData");
                                if (extdata.has("btState")) {
                                    boolean btState = extdata.getBoolean("btState");
                                    if (extdata.has("btMacName")) {
                                        String btMacName = extdata.getString("btMacName");
                                        // Connects only when the head unit reports Bluetooth on
                                        // and gives a usable address.
                                        if (btState && checkBtAddr(btMacName)) {
                                            // connect bluetooth
                                            ThreadPoolUtil.getsInstance().execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mBluetoothManager == null) {
                                                        mBluetoothManager = new BluetoothManager(mainActivity, listener);
                                                    }
                                                    try {
                                                        // An IllegalArgumentException from connect is
                                                        // swallowed, and the lazily built manager is kept
                                                        // for the next attempt.
                                                        mBluetoothManager.connect(btMacName, mainActivity, "android", 0);
                                                    } catch (IllegalArgumentException e) {
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, 60 * 1000);
            }
            //休眠状态
            else if (method.equals("onHuStandbyState")) {
                if (jsonObtiag.has("extData")) {
                    JSONObject extdata = jsonObtiag.getJSONObject("extData");
                    if (extdata.has("standbyState")) {
                        int standbyState = extdata.getInt("standbyState");
                        /**
                         * 0-没有休眠(即车机准备休眠操作开始) 1 休眠中
                         */
                        if (standbyState == 1) {
                            Configs.isStandbyState = true;
                        } else {
                            Configs.isStandbyState = false;
                        }
                        parseStandBy();
                    }
                }
            }
            // 自动开关门状态
            else if (method.equals("onHuSwitchDoorState")) {
                if (jsonObtiag.has("extData")) {
                    JSONObject extdata = jsonObtiag.getJSONObject("extData");
                    if (extdata.has("switchDoorState")) {
                        int switchDoorState = extdata.getInt("switchDoorState");
                        /**
                         * 0:未打开状态 , 1:自动开关门
                         */
                        if (switchDoorState == 1) {
                            Configs.isSwitchDoorState = true;
                        } else {
                            Configs.isSwitchDoorState = false;
                        }
                        parseRVCOpenDoor();
                    }
                }
            }
            // 倒车状态
            else if (method.equals("onHuRVCState")) {
                if (jsonObtiag.has("extData")) {
                    JSONObject extdata = jsonObtiag.getJSONObject("extData");
                    if (extdata.has("rvcState")) {
                        int rvcState = extdata.getInt("rvcState");
                        /**
                         * 0:未倒车, 1:倒车
                         */
                        if (rvcState == 1) {
                            Configs.isRVCState = true;
                        } else {
                            Configs.isRVCState = false;
                        }
                        parseRVCOpenDoor();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards only states 1 and 2 to sendDataToCarManager; 0 and any other value are ignored.
     */
    private WLBluetoothMuListener listener = new WLBluetoothMuListener() {
        @Override
        public void onStateBTChanged(int state) {
            switch (state) {
                case 1:
                    sendDataToCarManager.getInstance(mainActivity).onBluetoothState(state);
                    break;
                case 0:
                    break;
                case 2:
                    sendDataToCarManager.getInstance(mainActivity).onBluetoothState(state);
                    break;
            }
        }
    };

    /**
     * 验证bt mac地址是否有效
     *
     * @param macAddr mac地址
     */
    private boolean checkBtAddr(String macAddr) {
        // Case-insensitive, so "ff:ff:ff:ff:ff:ff" is rejected as well as "FF:FF:FF:FF:FF:FF". An
        // empty string is also rejected.
        return !macAddr.equalsIgnoreCase("FF:FF:FF:FF:FF:FF") && !TextUtils.isEmpty(macAddr);
    }

    /**
     * 休眠需要
     */
    private void parseStandBy() {
        //休眠开始
        if (Configs.isStandbyState) {
            // Going to sleep: the page is told first, then voice UI, location and broadcast
            // activity are shut down.
            mainActivity.sendToPage(1, 104, null);
            //关闭唤醒机制
            if (Configs.isShowAitalkView) {
                SoundRecordManager.getSoundRecordManager().dismiss();
            }
            // All four flags are read before anything is paused, so the checks below see the state
            // as it was on entry.
            boolean liveIn = VoiceBroadcast.getInstance(mainActivity).isLiveIn();
            boolean breakIn = VoiceBroadcast.getInstance(mainActivity).isBreakIn();
            boolean weatherIn = VoiceBroadcast.getInstance(mainActivity).isWeatherIn();
            boolean locationIn = VoiceBroadcast.getInstance(mainActivity).isLocationIn();
            if (locationIn) {
                //关闭微信定位
                PopDialogManager.getInstance(mainActivity).onStopWXLocation();
            }
            // Pause and flag reset happen only when a live, break or weather broadcast was active;
            // a location broadcast alone stops location instead.
            if (liveIn || breakIn || weatherIn) {
                VoiceBroadcast.getInstance(mainActivity).pause();
                VoiceBroadcast.getInstance(mainActivity).resetBroadcastingFlag();
            }
            SenderDialog.getInstance(mainActivity).stop(false);
        }
        //休眠关闭
        else {
            sendStandByOffMessage();
        }
        //记录休眠时间
        OutRecordingManager.sendDataToNews(mainActivity, 63, null);
    }

    /**
     * 休眠关闭
     */
    private void sendStandByOffMessage() {
        //如果APP退到后台，等待唤醒开启TTS
        if (!mainActivity.isAppLifForeground()) {
            // In the background, playback is resumed directly without checking for a location
            // cache.
            LogManager.e("tts", "StandBy : resume");
            VoiceBroadcast.getInstance(mainActivity).resume();
        }
        //APP回到了前台，是否有被抢占，抢占资源
        else {
            // In the foreground, cached location takes priority over plain broadcast resume.
            boolean locationIn = VoiceBroadcast.getInstance(mainActivity).hasLocationCache();
            if (locationIn) {
                LogManager.e("tts", "StandBy : onResumeWXLocation");
                PopDialogManager.getInstance(mainActivity).onResumeWXLocation();
            } else {
                LogManager.e("tts", "StandBy : resume");
                VoiceBroadcast.getInstance(mainActivity).resume();
            }
        }
        // Message 105 is sent after either resume path.
        mainActivity.sendToPage(1, 105, null);
    }

    /**
     * RVC状态，自动开关门
     */
    private void parseRVCOpenDoor() {
        // The event is recorded on every door or reversing change, before the branch, whichever
        // way the flags go.
        LogManager.e("isSwitchDoorState:" + Configs.isSwitchDoorState + ",isRVCState:" + Configs.isRVCState);
        //记录自动开关门的事件
        OutRecordingManager.sendDataToNews(mainActivity, 62, null);
        //开启自动开关门或者后视倒车关闭微聆
        if (Configs.isSwitchDoorState || Configs.isRVCState) {
            //关闭唤醒机制
            if (Configs.isShowAitalkView) {
                WmAitalkManager.getInstance(mainActivity).dismiss();
            }
            SenderDialog.getInstance(mainActivity).stop(false);
            //微信定位-关闭
            if (VoiceBroadcast.getInstance(mainActivity).isLocationIn()) {
                PopDialogManager.getInstance(mainActivity).onStopWXLocation();
            }
            // On page 4 the platform is muted and the page gets message 601 with true. On other
            // pages broadcasting is stopped instead.
            int curPage = mainActivity.getCurrentPagePosition();
            if (curPage == 4) {
                PlatformManager.getInstance(mainActivity).onMute(true);
                mainActivity.sendToPage(4, 601, true);
            } else {
                boolean isHint = MyPreferenceManager.getInstance(mainActivity).getHintVoiceMode();
                // Runs only the first time while hint mode is off: it switches hint mode on, gives
                // up the assistant's audio focus, and empties and stops the broadcast queue. Later
                // restrictive events skip this.
                if (!isHint) {
                    MyPreferenceManager.getInstance(mainActivity).setHintVoiceMode(true);
                    AudioManager am = (AudioManager) mainActivity.getSystemService(Context.AUDIO_SERVICE);
                    am.abandonAudioFocus(AitalkManager.getInstance(mainActivity).mAudioFocusChangeListener);
                    VoiceBroadcast.getInstance(mainActivity).clearMessageQueue();
                    VoiceBroadcast.getInstance(mainActivity).stop();
                    VoiceBroadcast.getInstance(mainActivity).clearPlayingSid();
                }
            }
            //设置为按钮状态
            PageObject pageObj = mainActivity.getCurrentPageObj();
            // If the current page is the settings page, its message view is switched to button
            // style.
            if (pageObj != null) {
                BasePage basePage = pageObj.getPage();
                if (basePage instanceof SettingPage) {
                    SettingPageMessageView impl = (SettingPageMessageView) ((SettingPage) basePage).getSettingPageNaviView();
                    if (impl != null) {
                        impl.setButtonStyle(true);
                    }
                }
            }
        }
        //关闭自动开关门或者后视倒车情况下进行
        else {
            // Lifting the restriction clears the playing and background PCM flags and the
            // broadcasting flag before resuming, with the same location-first choice as
            // sendStandByOffMessage.
            AitalkManager.getInstance(mainActivity).setmIsStartPlaying(false);
            if (Configs.isBackgroundVRPlayingPCM) {
                Configs.isBackgroundVRPlayingPCM = false;
            }
            //重置状态
            VoiceBroadcast.getInstance(mainActivity).resetBroadcastingFlag();
            //APP退到了后台，唤起恢复
            if (!mainActivity.isAppLifForeground()) {
                VoiceBroadcast.getInstance(mainActivity).resume();
            } else {
                boolean locationIn = VoiceBroadcast.getInstance(mainActivity).hasLocationCache();
                if (locationIn) {
                    PopDialogManager.getInstance(mainActivity).onResumeWXLocation();
                } else {
                    VoiceBroadcast.getInstance(mainActivity).resume();
                }
            }
        }
    }

    /**
     * 状态变化，非蓝牙电话时清除电话状态
     */
    public void onStateChanged(int state) {
        // Only state 7 is handled. It clears the call flag directly, without endingCall, so no
        // page messages or broadcast resume follow; during a Bluetooth call the flag is kept.
        if (state == 7) {
            if (!btPhoneManager.isBtPhone) {
                Configs.isTelphoneState = false;
            }
        }
    }

    public void onDestroy() {
        // Pending delayed connects are removed first, so none can create or use the Bluetooth
        // manager after teardown.
        mainLooperHandler.removeCallbacksAndMessages(null);
        // Exceptions from unregistering are printed, not rethrown, so the caller's teardown
        // continues.
        try {
            if (btPhoneManager != null){
                btPhoneManager.unRegisterPhoneReceiver();
            }
            if (mBluetoothManager != null) {
                mBluetoothManager.unregisterReceivers();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
