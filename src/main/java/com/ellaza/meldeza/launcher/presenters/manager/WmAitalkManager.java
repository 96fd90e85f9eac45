/*
 * Runs the voice-assistant overlay on the main activity and routes speech events and recognition
 * results onward. A lazily created singleton registers itself with SoundRecordManager as its
 * record listener. It forwards each record event to an optional listener and then updates
 * AitalkDialogue, which wraps the inflated record view hosted in a FrameLayout. Opening the
 * overlay attaches that view, mutes other audio and cancels wake-up; onClose reverses these steps,
 * re-enables wake-up and resumes VoiceBroadcast after 200 ms. Configs.isShowAitalkView,
 * isRecordAdd and currentView are the shared state the show, hide and key paths read. Recognition
 * results are packed into a JSON command and sent by broadcast, to MainApplication or to
 * MainActivity, chosen by a flag.
 */
package com.ellaza.meldeza.launcher.presenters.manager;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.fvwcrs.android.launcher.R;
import com.ellaza.android.model.CommandInfo;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.MainApplication;
import com.ellaza.meldeza.launcher.common.constants.AitalkConstants;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.enums.Dialogue;
import com.ellaza.meldeza.launcher.common.util.CommonUtil;
import com.ellaza.meldeza.launcher.common.util.LogManager;
import com.ellaza.meldeza.launcher.models.bean.DriveResult;
import com.ellaza.meldeza.launcher.models.bean.PlayData;
import com.ellaza.meldeza.launcher.models.bean.SwitchBean;
import com.ellaza.meldeza.launcher.models.bean.WechatSearchBean;
import com.ellaza.meldeza.launcher.presenters.control.VoiceBroadcast;
import com.ellaza.meldeza.launcher.presenters.interfaces.OnAitalkListener;
import com.ellaza.meldeza.launcher.view.aitalkpage.service.AitalkParseData;
import com.ellaza.meldeza.launcher.views.view.aitalkpage.AitalkDialogue;
import com.ellaza.meldeza.launcher.views.view.aitalkpage.SpeechResult;
import com.ellaza.meldeza.launcher.views.view.aitalkpage.contact.AitalkPhoneContactSearchResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音管理类
 */

public class WmAitalkManager implements OnAitalkListener, AitalkDialogue.OnRecordListener {

    /**
     * Single shared manager; destroy sets it back to null, so the next getInstance call builds and
     * inflates a fresh one.
     */
    private static WmAitalkManager instance;
    /**
     * isRecordAdd records whether recordView is currently a child of mFrameLayout, so addView
     * attaches it at most once and removeView only detaches it when attached; isButtonAdd is only
     * set and cleared.
     */
    private boolean isButtonAdd = false, isRecordAdd = false;
    private FrameLayout mFrameLayout;
    /**
     * currentView holds whichever of recordView or buttonView addView last selected; onKeyDown,
     * onCloseWX and onClose act only when it is recordView.
     */
    private View recordView, buttonView, currentView;
    public AitalkDialogue aitalkDialogue;
    private Context mContext;
    public MainActivity mainActivity;
    /**
     * Optional observer that receives every record event, including those suppressed from the view
     * during the WX location scene.
     */
    private OnAitalkListener listener;

    public void setAitalkListener(OnAitalkListener listener) {
        this.listener = listener;
    }


    /**
     * SoundRecordManager is initialised and this manager registered as its listener before the
     * views are inflated; initView needs MainActivity.getInstance() to already contain the flyt_vr
     * container.
     */
    private WmAitalkManager(Context context) {
        this.mContext = context;
        mainActivity = MainActivity.getInstance();
        SoundRecordManager.getSoundRecordManager().init(mContext);
        SoundRecordManager.getSoundRecordManager().setAitalkListener(this);
        initView();
    }

    /**
     * The context is used only when the instance is first created; later calls return the existing
     * manager and ignore their argument.
     */
    public static WmAitalkManager getInstance(Context context) {
        if (instance == null) {
            synchronized (WmAitalkManager.class) {
                if (instance == null) {
                    instance = new WmAitalkManager(context);
                }
            }
        }
        return instance;
    }

    //清除翻页数据
    public void clearData() {
        if (aitalkDialogue != null) {
            aitalkDialogue.clearFanYeData();
        }
    }


    /**
     * Mode codes accepted by addView; any other value leaves the views unchanged.
     */
    public final class ViewCode {
        public static final int VIEW_AITALK_BUTTON = 1, VIEW_AITALK_RECORD = 2;
    }

    public AitalkDialogue getAitalkDialogue() {
        return aitalkDialogue;
    }

    /**
     * Both layouts are inflated without a parent; recordView is attached later by addView using
     * the layout params from AitalkDialogue, which receives this manager as its record listener.
     */
    private void initView() {
        mFrameLayout = (FrameLayout) MainActivity.getInstance().findViewById(R.id.flyt_vr);
        recordView = LayoutInflater.from(mContext).inflate(R.layout.layout_aitalk_dialogue, null);
        buttonView = LayoutInflater.from(mContext).inflate(R.layout.layout_aitalk_button, null);
        aitalkDialogue = new AitalkDialogue(recordView, mContext, SoundRecordManager.getSoundRecordManager(), this);
    }

    @Override
    public void onRecordChanged(int message, Object obj) {
        if (listener != null) {
            listener.onRecordChanged(message, obj);
        }
        // While the WX location scene is active only message 17 (data dispatch) reaches the view;
        // for example message 7 still goes to the listener but no "..." placeholder is shown.
        if (SoundRecordManager.getSoundRecordManager().isWXLocationScene && message != 17) {
            return;
        }
        updateAitalkView(message, obj);
    }

    /**
     * Dispatches by message code; codes not listed are ignored, and each branch casts obj to the
     * type that code carries, so a mismatched object throws ClassCastException.
     */
    public void updateAitalkView(int message, Object obj) {
        if (message == 0) {
            aitalkDialogue.updateRecordStatus(2);
        } else if (message == 7) {
            aitalkDialogue.updateRecordStatus(1);
            // Message 7 sets record status 1 and shows a "..." request bubble as soon as a
            // recognition result exists.
            showDistResult(Dialogue.Type.REQUEST, "...");  //先显示一个...告诉用户已获取到识别结果，点击界面会停止录音
        } else if (message == 18 || message == 4) {
            // Messages 18 and 4 reset the record status only while the overlay is marked as shown.
            if (Configs.isShowAitalkView) {
                aitalkDialogue.updateRecordStatus(1);
            }
        } else if (message == 17) {  //数据分发消息
            AitalkParseData.getInstence().dealIntention(mContext, (SpeechResult) obj);
        } else if (message == 102) {  //闲聊数据
            aitalkDialogue.loadDialogue((Dialogue) obj);
        } else if (message == 14) {  //显示处理结果数据
            showDistResult(Dialogue.Type.RESPONSE, obj.toString());
        } else if (message == 11) {  //数据不支持
            AitalkParseData.getInstence().noSupportIndex();
        } else if (message == 6) {  //电话联系人搜索结果
            aitalkDialogue.updateRecordStatus(1);
            AitalkParseData.getInstence().parsePhoneBookData(mContext, (AitalkPhoneContactSearchResult) obj);
        } else if (message == 90) {
            aitalkDialogue.updateRecordStatus(1);
            AitalkParseData.getInstence().wechatSearchResult(mContext, (WechatSearchBean) obj);
        }
    }

    /**
     * Detaches recordView only when it is attached, then marks the overlay hidden; any exception
     * is logged rather than thrown.
     */
    public void removeView() {
        try {
            if (isButtonAdd) {
                isButtonAdd = false;
            }
            if (isRecordAdd) {
                mFrameLayout.removeView(recordView);
                isRecordAdd = false;
            }
            Configs.isShowAitalkView = false;
        } catch (Exception e) {
            Log.e("message", "exception removeView:" + e.getMessage());
        }
    }

    public void addView(int index) {
        switch (index) {
            case ViewCode.VIEW_AITALK_BUTTON:
                // Button mode hides recordView with INVISIBLE but leaves it attached, so the
                // record mode can show it again without adding it twice.
                Configs.isShowAitalkView = false;
                aitalkDialogue.updateRecordStatus(4);
                recordView.setVisibility(View.INVISIBLE);
                if (!isButtonAdd) {
                    isButtonAdd = true;
                }
                currentView = buttonView;
                break;
            case ViewCode.VIEW_AITALK_RECORD:
                // Record mode marks the overlay shown, broadcasts startMute, reports mute state 1
                // to the car, loads the guide, then attaches recordView on its first use.
                Configs.isShowAitalkView = true;
                SoundRecordManager.getSoundRecordManager().sendBroadCast("startMute");
                PCMManager.getInstance(mainActivity).notifyCarChangeMuteState(1);
                aitalkDialogue.loadGuide();
                recordView.setVisibility(View.VISIBLE);
                aitalkDialogue.updateRecordStatus(1);
                if (!isRecordAdd) {
                    mFrameLayout.addView(recordView, aitalkDialogue.getWmParams());
                    isRecordAdd = true;
                }
                currentView = recordView;
                break;
        }
    }

    /**
     * 按下按键
     *
     * @param keyCode
     * @param event   是返回键关闭语音界面
     * @return
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back-key down while the record view is current is passed to the dialogue, whose
        // return value decides whether the key is consumed; everything else returns false.
        if (currentView == recordView &&
                keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return aitalkDialogue.onKeyDown(keyCode, event);
        }
        return false;
    }

    /**
     * 显示语音识别界面
     */
    public void startAitalkService() {
        // Ignores a request that comes less than 1000 ms after SoundRecordManager's current time;
        // with a stored time of 5000 and a request at 5800 the overlay does not open.
        if (System.currentTimeMillis() - SoundRecordManager.getSoundRecordManager().getCurrentTime() < 1000) {   //判断语音过快问题
            return;
        }
        // The overlay also stays closed during the WX location scene or while the phone,
        // door-switch or RVC state flag is set.
        if (SoundRecordManager.getSoundRecordManager().isWXLocationScene || Configs.isTelphoneState || Configs.isSwitchDoorState || Configs.isRVCState) {   //微信场景
            return;
        }
        // Wake-up is cancelled while the overlay is open; onClose calls awakeUp to restore it.
        if (Configs.isOpenArouse) {  //关闭唤醒
            SoundRecordManager.getSoundRecordManager().cancalAwakeUp();
        }
        LogManager.e("Ls", "开启语音界面==");
        // Registers this manager as the callback again before showing, so events from the new
        // session reach onRecordChanged.
        SoundRecordManager.getSoundRecordManager().setAitalkListener(this);//设置语音回调
        addView(ViewCode.VIEW_AITALK_RECORD);  //由于语音按钮隐藏因此直接显示语音界面
        StatisticsManager.getInstance().onEvent_ModuleOpen(mContext, "Voice");
        StatisticsManager.getInstance().onEvent_ModuleTime(mContext, "ModuleTime_Voice", true, System.currentTimeMillis());
        StatisticsManager.getInstance().onShowPageModuleTime(mContext, false, StatisticsManager.getInstance().getCurrentModuleType(mainActivity));
    }

    /**
     * Time of the last tap that started recording; onRecord ignores stop taps within 500 ms of it.
     */
    private long touchTime;


    @Override
    public void onRecord() {

        // A tap while recording stops it only after 500 ms have passed since the start; with
        // touchTime 1000, a tap at 1300 is ignored and a tap at 1600 stops.
        if (SoundRecordManager.getSoundRecordManager().isRecording() && !CommonUtil.isFastDoubleClick()) {  //点击waveview
            if (System.currentTimeMillis() - touchTime > 500) {
                SoundRecordManager.getSoundRecordManager().stopRecording();
                // When isVadBos() is false after stopping, error state 5 is reported to
                // SoundRecordManager.
                if (!SoundRecordManager.getSoundRecordManager().isVadBos()) {
                    SoundRecordManager.getSoundRecordManager().dealErrorState(5);
                }
                LogManager.e("Ls", "onRecord====停止录音==" + MainActivity.getInstance().getRecod());
            }
        }
    }

    @Override
    public void onVoice() {
        // Providers are released on every press, even when the tap is then ignored.
        releaseProvider();   //语音界面按下按钮.释放微信数据
        if (!SoundRecordManager.getSoundRecordManager().isRecording() && !CommonUtil.isFastDoubleClick()) {  //点击waveview
            touchTime = System.currentTimeMillis();
            // Before starting, the PCM protocol is interrupted with code 4, SDK playback is
            // stopped and scene data is reset, in that order; the dialogue then shows status 2.
            if (touchTime - SoundRecordManager.getSoundRecordManager().getCurrentTime() > 400) {//距上次播放超过400毫秒才可以开始录音
                PCMManager.getInstance(mContext).interruptPcmProtocol(4);
                //停止播报sdk语音
                SoundRecordManager.getSoundRecordManager().stopPlay();
                //重置数据
                SoundRecordManager.getSoundRecordManager().resetSceneData();
                SoundRecordManager.getSoundRecordManager().startRecording();
                aitalkDialogue.updateRecordStatus(2);
            }
        }
    }

    //关闭微信语音,保留语音对话框
    public void onCloseWX() {
        // Drops WX scene data and pending handler work and returns to button mode, without the
        // unmute, wake-up and statistics steps that onClose performs.
        SoundRecordManager.getSoundRecordManager().releaseSceneWXData();
        mAitalkHandler.removeCallbacksAndMessages(null);
        if (currentView == recordView) {
            addView(ViewCode.VIEW_AITALK_BUTTON);
        }
    }

    /**
     * 关闭语音界面
     *
     * @param type
     */
    @Override
    public void onClose(int type) {
        // The type argument is not read; every close path runs the same teardown.
        Configs.isShowAitalkView = false;
        releaseProvider();     //关闭语音界面时候,释放微信数据
        SoundRecordManager.getSoundRecordManager().releaseSceneData();
        SoundRecordManager.getSoundRecordManager().releaseState();   //微信状态释放
        PCMManager.getInstance(mainActivity).notifyCarChangeMuteState(2);
        // Clearing queued callbacks drops a resume posted by an earlier close before a new one is
        // posted below.
        mAitalkHandler.removeCallbacksAndMessages(null);
        // The pop dialog is refreshed only when the record view was the one showing.
        if (currentView == recordView) {
            addView(ViewCode.VIEW_AITALK_BUTTON);
            PopDialogManager.getInstance(mContext).refreshDialog();
        }
        SoundRecordManager.getSoundRecordManager().sendBroadCast("cancelMute");
        Log.e("message", "关闭界面打开唤醒");
        SoundRecordManager.getSoundRecordManager().awakeUp();
        SoundRecordManager.getSoundRecordManager().cleanHistory();
        SoundRecordManager.getSoundRecordManager().eventSleep();
        StatisticsManager.getInstance().onEvent_ModuleTime(mContext, "ModuleTime_Voice", false, System.currentTimeMillis());
        StatisticsManager.getInstance().onShowPageModuleTime(mContext, true, StatisticsManager.getInstance().getCurrentModuleType(mainActivity));
        // VoiceBroadcast resumes 200 ms after the close, on this manager's handler.
        mAitalkHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                VoiceBroadcast.getInstance(mContext).resume();
            }
        }, 200);
    }


    /**
     * Clears WX provider data in both AitalkParseData and SoundRecordManager.
     */
    private void releaseProvider() {
        AitalkParseData.getInstence().releasProvider();
        SoundRecordManager.getSoundRecordManager().releaseWXProvider();
    }

    /** A choice list was loaded; the manager keeps nothing of its own to reset. */
    @Override
    public void onClear() {
    }

    /**
     * Status 8 switches the dialogue to help, and any scene data is discarded.
     */
    @Override
    public void onHelp() {  //帮助按钮
        aitalkDialogue.updateRecordStatus(8);
        SoundRecordManager.getSoundRecordManager().releaseSceneData();
    }

    /**
     * Returns from help to record status, requests mute again and replays the dialogue's last
     * answer text through playSceneData.
     */
    @Override
    public void onBack() {
        aitalkDialogue.updateRecordStatus(1);
        SoundRecordManager.getSoundRecordManager().sendBroadCast("startMute");
        PCMManager.getInstance(mContext).notifyCarChangeMuteState(1);
        String text = aitalkDialogue.getAnswerMsg();
        SoundRecordManager.getSoundRecordManager().playSceneData(text, null, 0);
        Configs.isShowAitalkView = true;
    }

    /**
     * Full teardown: detaches the view, destroys SoundRecordManager, releases VoiceBroadcast and
     * clears the singleton.
     */
    public void destroy() {
        removeView();
        SoundRecordManager.getSoundRecordManager().destory();
        VoiceBroadcast.getInstance(mainActivity).release();
        instance = null;
        StatisticsManager.getInstance().onEvent_ModuleTime(mContext, "ModuleTime_Voice", false, System.currentTimeMillis());
    }

    /**
     * 显示处理结果
     *
     * @param type
     * @param text
     */
    public void showDistResult(Dialogue.Type type, String text) {
        // Null or empty text is shown as "...".
        if (TextUtils.isEmpty(text)) {
            text = "...";
        }
        // Nothing is added while the dialogue reports current view 3.
        if (3 != aitalkDialogue.getCurrentView()) {
            Dialogue dialogue = new Dialogue();
            dialogue.setType(type);
            dialogue.setMessage(text);
            aitalkDialogue.loadDialogue(dialogue);
        }
    }

    /**
     * Shorthand for onClose(0).
     */
    public void dismiss() {
        onClose(0);
    }

    public void dismiss(int closeType) {
        onClose(closeType);
    }

    /**
     * 检查当前应用名
     *
     * @param pkgName
     * @param state
     */
    public boolean checkCurrentActivity(String pkgName, boolean state) {
        // Returns true only when the foreground package equals pkgName; an empty foreground name
        // gives false. With pkgName "a", foreground "b" that is not this launcher and state true,
        // an onExitCurrentApp command naming "b" is broadcast and false is returned.
        String activity = mainActivity.getCurrentPkgName();
        if (TextUtils.isEmpty(activity)) {
            return false;
        }
        if (pkgName.equals(activity)) {
            return true;
        } else {
            if (!activity.equals(mainActivity.getPackageName())) {
                if (state) {
                    sendCommandBroadCast("com.meldeza.action.COMMAND_SEND", "WeLink", "onExitCurrentApp", activity);
                }
            }
            return false;
        }
    }


    /**
     * 其它第三方命令
     *
     * @param index       与发送wevoice广播保持一致
     * @param method
     * @param driveResult
     * @param flag
     */
    public void sendOrderApp(int index, String method, DriveResult driveResult, int flag) {
        // index must be a key of SEND_ORDER_ORDER_MAP; its entry rewrites the result's index and
        // desc, and because playData is null sendDiscernResult takes the rewritten index.
        SwitchBean bean = AitalkConstants.SEND_ORDER_ORDER_MAP.get(index);
        driveResult.setIndex(bean.getNewIndex());
        driveResult.setDesc(bean.getDesc());
        sendDiscernResult(method, null, driveResult, flag);
    }

    /**
     * Has no message handling of its own; it is used only to cancel callbacks and post the delayed
     * resume, on the looper of the thread that creates the manager.
     */
    private Handler mAitalkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };


    /**
     * wedirve--launcher发送first数据广播
     *
     * @param action
     * @param ModuleName
     * @param method
     * @param pkgName
     */
    public void sendCommandBroadCast(String action, String ModuleName, String method, String pkgName) {
        // Builds {moduleName, version 0, command {method, extData}}, where extData holds
        // packagename only when pkgName is non-empty; if JSON building fails, the broadcast is
        // still sent with an empty payload.
        String sendCmd = "";
        Intent intent = new Intent();
        JSONObject data = new JSONObject();
        try {
            data.put("moduleName", ModuleName);
            data.put("version", 0);
            JSONObject command = new JSONObject();
            command.put("method", method);
            JSONObject extData = new JSONObject();
            if (!TextUtils.isEmpty(pkgName)) {
                extData.put("packagename", pkgName);
            }
            command.put("extData", extData);
            data.put("command", command);
            sendCmd = data.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.setAction(action);
        intent.putExtra("com.meldeza.extra.COMMAND_DATA", sendCmd);
        // FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in stopped applications receive the
        // broadcast.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        mContext.sendBroadcast(intent);
    }

    /**
     * launcher发送识别结果
     *
     * @param flag 发送模式: 1 发送广播给wevoice, 2 交给语音返回处理, 3 wedrive内部处理
     */
    public void sendDiscernResult(String action, PlayData playData, DriveResult driveResult, int flag) {
        // The index comes from playData when given, otherwise from driveResult; driveResult must
        // be non-null because its text, desc, song, singer and keywords are always read.
        int newindex = 0;
        if (playData == null) {
            newindex = driveResult.getIndex();
        } else {
            newindex = playData.getIndex();
        }
        JSONObject extData = null;
        String sendCmd = null;
        try {
            JSONObject data = new JSONObject();
            data.put("moduleName", "MeldeZaAitalk");
            data.put("version", 0);
            JSONObject command = new JSONObject();
            command.put("method", "onDiscernResult");
            extData = new JSONObject();
            extData.put("index", newindex);
            extData.put("text", driveResult.getName());
            extData.put("desc", driveResult.getDesc());
            // The payload flag is always 0; the method's flag parameter only chooses the delivery
            // path below.
            extData.put("flag", 0);
            extData.put("song", driveResult.getSong());
            extData.put("singer", driveResult.getSinger());
            extData.put("keyword", driveResult.getKeywords());
            // Index 12 adds map coordinates, taken from the last known location or, when none
            // exists, from the fixed pair below.
            if (newindex == 12) {  //附带当前位置,无定位时使用默认坐标
                Location loc = SoundRecordManager.getSoundRecordManager().getLocation();
                if (loc == null) {
                    extData.put("ctrLat", 39.936347);
                    extData.put("ctrLng", 116.426971);
                } else {
                    extData.put("ctrLat", loc.getLatitude());
                    extData.put("ctrLng", loc.getLongitude());
                }
            }
            command.put("extData", extData);
            data.put("command", command);
            // If any put throws, the exception is swallowed: sendCmd stays null and extData may be
            // partly filled, yet delivery below still runs.
            sendCmd = data.toString();
        } catch (Exception e) {
        }

        // Flag 1 broadcasts the JSON string with the given action, 2 passes the extData object to
        // MainApplication, 3 hands the JSON string to MainActivity, and any other flag sends
        // nothing; action is used only by flag 1.
        switch (flag) {
            case 1:   //1给wevoice发送数据,启动对应模块
                Intent intent = new Intent();
                intent.setAction(action);
                intent.putExtra("com.meldeza.extra.COMMAND_DATA", sendCmd);
                intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                mContext.sendBroadcast(intent);
                break;
            case 2:   //提供给wedrive接收
                CommandInfo commandInfo = new CommandInfo();
                commandInfo.setMethod("onDiscernResult");
                commandInfo.setExtData(extData);
                MainApplication.getInstance().onCommandReceiveVoice(mContext, commandInfo);
                break;
            case 3:  //语音助手发送内部处理
                mainActivity.onCommandReceive(sendCmd, true);
                break;
            default:
                break;
        }
    }
}
