/*
 * Runs a voice-assistant session as a single shared instance: it owns the speech engine wrapper,
 * reacts to its result, error, wake-up and state callbacks, and speaks prompts through
 * AitalkManager. Each prompt goes through playSceneData, which stores a numeric scene type in
 * curSceneType; when speech ends, onSoundChanged calls dealPlayScene, which uses that type to
 * reopen the microphone, run an action such as navigation, a call or a page switch, or close the
 * dialogue. preSceneType holds the type to resume after a retry prompt, and the public boolean
 * flags mark the active multi-turn scene until clearScene resets them. init must be called with an
 * activity context first, because almost every method uses the stored context and many cast it to
 * MainActivity.
 */
package com.ellaza.meldeza.launcher.presenters.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.fvwcrs.android.launcher.R;
import com.google.gson.Gson;
import com.ellaza.android.control.AppActivity;
import com.ellaza.android.model.CommandInfo;
import com.ellaza.android.model.FilterObj;
import com.ellaza.android.model.OnDialogListener;
import com.ellaza.android.model.OnProviderListener;
import com.ellaza.android.model.ProviderResult;
import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.MainApplication;
import com.ellaza.meldeza.launcher.common.constants.AitalkConstants;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.constants.StatisticsConstants;
import com.ellaza.meldeza.launcher.common.enums.Dialogue;
import com.ellaza.meldeza.launcher.common.provider.SearchProvider;
import com.ellaza.meldeza.launcher.common.util.AppUtils;
import com.ellaza.meldeza.launcher.common.util.CommonUtil;
import com.ellaza.meldeza.launcher.common.util.LogManager;
import com.ellaza.meldeza.launcher.common.util.OutRecordingManager;
import com.ellaza.meldeza.launcher.models.bean.PlayData;
import com.ellaza.meldeza.launcher.models.bean.Poi;
import com.ellaza.meldeza.launcher.models.bean.WechatSearchBean;
import com.ellaza.meldeza.launcher.models.dao.UserMsg;
import com.ellaza.meldeza.launcher.presenters.control.VoiceBroadcast;
import com.ellaza.meldeza.launcher.presenters.interfaces.OnAitalkListener;
import com.ellaza.meldeza.launcher.presenters.interfaces.OnAitalkTTSListener;
import com.ellaza.meldeza.launcher.presenters.manager.navi.OutCallNaviManager;
import com.ellaza.meldeza.launcher.views.view.aitalkpage.ISpeechUserListener;
import com.ellaza.meldeza.launcher.views.view.aitalkpage.SpeechResult;
import com.ellaza.meldeza.launcher.views.view.aitalkpage.WakeParseData;
import com.ellaza.meldeza.launcher.views.view.aitalkpage.WelinkAiuiSpeechImpl;
import com.ellaza.meldeza.launcher.views.view.aitalkpage.contact.AitalkPhoneContactSearchResult;
import com.ellaza.meldeza.launcher.views.view.aitalkpage.contact.AitalkPhoneUtils;
import com.ellaza.meldeza.launcher.views.widget.AOAToast;
import com.ellaza.meldeza.launcher.views.widget.SenderDialog;
import com.meldeza.android.welink.muapi.WLMuManager;

import java.util.List;

/**
 * @category 语音唤醒
 */

public class SoundRecordManager implements OnAitalkTTSListener {

    /**
     * Set once, by the first init call; used for resources and manager lookups, and cast to
     * MainActivity by the dispatch code and by stopRecording.
     */
    private Context context;
    private Resources res;
    /**
     * Speech engine wrapper created in initSpeech and released in destory; every engine call below
     * checks it for null, so after destory those calls do nothing.
     */
    private WelinkAiuiSpeechImpl welinkAiuiSpeech;
    private OnAitalkListener listener;
    /**
     * Built again on every init call, including repeated ones, because it is assigned before the
     * isInit check; searchProvider and wechatSearchProvider replace its listener, so only the
     * latest search's callback is active.
     */
    private SearchProvider provider;
    //当前场景
    private int curSceneType = 0;
    //前一恢复场景
    private int preSceneType = 0;
    /**
     * Page-level scene number set from outside through setCurScene; dealAitalkError, setAddress,
     * resetSceneData and dealPlayScene case 2 branch on it, and clearScene sets it back to 0.
     */
    private int currentScene = 0;
    /**
     * Wall-clock milliseconds of the most recent play call, read through getCurrentTime.
     */
    private long currentTime;
    /**
     * Makes init start the speech engine and upload contacts only once for the lifetime of the
     * instance; destory does not clear it.
     */
    private boolean isInit = false;
    private Location location;

    //微信定位场景
    public boolean isWXLocationScene = false;
    /**
     * These flags are set true by dealPlayScene when a prompt of a multi-turn scene finishes, and
     * clearScene resets all of them together; dealPlayScene case 27 and resetSceneData read them
     * to decide whether the saved scene state is kept or released.
     */
    public boolean isNewsScene = false;
    public boolean isTelphoneScene = false;
    public boolean isNaviScene = false;
    public boolean isSearchScene = false;
    public boolean isNaviDottingScene = false;
    public boolean isExitNaviScene = false;
    public boolean isGoHomeScene = false;
    public boolean isGoCompanyScene = false;
    public boolean isStopNaviScene = false;
    public boolean isWXReplyScene = false;
    public boolean isWeChatSendScene = false;

    /**
     * Becomes true after the first prompt of a session; a later playSceneData only notifies the
     * listener (code 14 or 102) while it is true, and releaseState or stopWXScenePlay clears it.
     */
    private boolean isFirst = false;
    public boolean isXMLYScene = false;
    /**
     * Payload of the latest playSceneData call that passed one; a null argument keeps the earlier
     * value, so dealPlayScene acts on whatever payload was stored last.
     */
    private PlayData mPlayData;
    /**
     * Mirrors engine state callbacks: status 0 sets it and status 4 clears it.
     */
    private boolean isRecording;
    /**
     * True from play until the end-of-speech callback or stopPlay; onSoundChanged runs
     * dealPlayScene only while it is set, so a prompt cut off by stopPlay triggers no follow-up
     * action.
     */
    private boolean isPlaying;
    /**
     * Set by engine status 6 and cleared by status 7 or 8; other statuses leave it unchanged.
     */
    private boolean isVadBos;
    /**
     * Set to 21 once a silence retry has resumed its scene; dealErrorState then answers a second
     * silence with the closing prompt (scene 22) instead of another retry, and clearScene resets
     * it to 0.
     */
    private int curNoSoundType = 0;

    /**
     * Message codes for the two send flows that dealPlayScene hands to mHandler instead of running
     * inline.
     */
    private final int MSG_WX_SEND = 0x01;
    private final int MSG_QWX_SEND = 0x05;

    /**
     * Completion callback stored by stopWXScenePlay(GuidanceCallback) and consumed by stopPlay.
     */
    private GuidanceCallback mGuidanceCallback;
    private static SoundRecordManager mSoundRecordManager;
    private Handler mHandler;

    /**
     * The handler is bound to the thread that first calls getSoundRecordManager; messages sent to
     * it run after the current playback callback has returned.
     */
    private SoundRecordManager() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_WX_SEND:
                        // MSG_WX_SEND needs the contact info from the stored play data; with no
                        // play data the message closes nothing and shows nothing.
                        if (mPlayData != null) {
                            WmAitalkManager.getInstance(context).onCloseWX();
                            SenderDialog.getInstance(context).showFullScreenWithPremission(mPlayData.getContactInfo());
                        }
                        break;
                    case MSG_QWX_SEND:
                        WmAitalkManager.getInstance(context).onCloseWX();
                        OutRecordingManager.messageVoiceReply(context, OutCallNaviManager.getWxGroupNaviContactInfo());
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Lazily builds the one shared instance; the lock is taken only while the field is still null,
     * and the second check stops two threads from both constructing it.
     */
    public static SoundRecordManager getSoundRecordManager() {
        if (mSoundRecordManager == null) {
            synchronized (SoundRecordManager.class) {
                if (mSoundRecordManager == null) {
                    mSoundRecordManager = new SoundRecordManager();
                }
            }
        }
        return mSoundRecordManager;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    /**
     * Later calls only rebuild provider and return. Contacts are uploaded here only when
     * READ_CONTACTS is already granted; otherwise dealPlayScene case 61 requests it and uploads on
     * grant. The context must be an AppActivity for the permission check.
     */
    public void init(Context context) {
        provider = new SearchProvider(context);
        if (isInit) return;
        isInit = true;
        this.context = context;
        res = context.getResources();
        initSpeech(context);
        if (XPermissionManager.getInstance((AppActivity) context).checkPermissions(new String[]{Manifest.permission.READ_CONTACTS}))
        AitalkPhoneUtils.uploadContact(context);
    }

    /**
     * Reuses an existing engine wrapper if one exists, but always re-runs its init and re-attaches
     * speechUserListener.
     */
    private void initSpeech(Context context) {
        if (welinkAiuiSpeech == null) {
            welinkAiuiSpeech = new WelinkAiuiSpeechImpl();
        }
        welinkAiuiSpeech.init(context);
        welinkAiuiSpeech.setSpeechUserListener(speechUserListener);
    }

    public boolean isVadBos() {
        return isVadBos;
    }

    public void uploadContact() {
        AitalkPhoneUtils.uploadContact(context);
    }

    public void setAitalkListener(OnAitalkListener listener) {
        this.listener = listener;
    }

    /**
     * Engine callback object that feeds final results, partial text, errors, wake-up words and
     * state changes back into this manager.
     */
    ISpeechUserListener speechUserListener = new ISpeechUserListener() {
        @Override
        public void onResult(SpeechResult speechResult) {
            Log.d("message", "onResult: " + speechResult.getSpeechInput() + "ishowVr : " + isShowVR());
            // A final result is used only while a voice view is showing and a listener exists:
            // recording stops first, the text is shown as the user's request, and the whole result
            // is passed on with code 17.
            if (isShowVR() && listener != null) {
                stopRecording();
                LogManager.e("Ls", "onResult====停止录音==" + MainActivity.getInstance().getRecod());
                WmAitalkManager.getInstance(context).showDistResult(Dialogue.Type.REQUEST, speechResult.getSpeechInput());
                listener.onRecordChanged(17, speechResult);
            }
        }

        @Override
        public void onPartResult(List<String> list) {
            // Partial hypotheses are joined in order with no separator, so ["go ", "home"] becomes
            // "go home", and shown as the request text without checking whether a view is showing;
            // an empty list shows an empty string.
            StringBuilder builder = new StringBuilder();
            for(String item : list) {
                builder.append(item);
            }

            WmAitalkManager.getInstance(context).showDistResult(Dialogue.Type.REQUEST, builder.toString());
        }

        @Override
        public void onError(int i) {
            // Errors are ignored unless a voice view is showing, and also while curSceneType is
            // 1034; dealPlayScene case 1034 sets it to 0 right after recording starts, so this
            // exception covers only the time the 1034 prompt plays.
            if (isShowVR() && curSceneType != 1034) {
                stopRecording();
                LogManager.e("Ls", "onError====停止录音==" + MainActivity.getInstance().getRecod() + "==" + i);
                dealErrorState(i);
            }
        }

        @Override
        public void awakeUp(String wakeUpResult) {
            // Wake-up is ignored until Configs.isHideDisclaimer is set; the RVC, open-door and
            // standby states are checked in that order and only the first one that matches shows
            // its toast before returning.
            if (!Configs.isHideDisclaimer) return;
            if (Configs.isRVCState) {
                AOAToast.makeText(context, context.getResources().getString(R.string.welink_mix_rvc_str), Toast.LENGTH_SHORT).show();
                return;
            }
            if (Configs.isSwitchDoorState) {
                AOAToast.makeText(context, context.getResources().getString(R.string.welink_mix_open_door_str), Toast.LENGTH_SHORT).show();
                return;
            }
            if (Configs.isStandbyState) {
                AOAToast.makeText(context, context.getResources().getString(R.string.welink_mix_standby_str), Toast.LENGTH_SHORT).show();
                return;
            }
            //语音唤醒
            if (((MainActivity) context).isAppLifForeground() && Configs.isOpenArouse && !Configs.isTelphoneState && !Configs.isShowAitalkView && AppUtils.isCarLifeForeground()) {
                // Reached only when MainActivity reports isAppLifForeground, wake-up is enabled,
                // no call is active, the assistant view is not already showing and
                // AppUtils.isCarLifeForeground() is true.
                Log.e("message", "唤醒词===" + wakeUpResult);
                // The result "0" logs a statistics event and starts the assistant service; any
                // other result string is handed to WakeParseData to parse and act on directly.
                if ("0".equals(wakeUpResult)) {
                    StatisticsManager.getInstance().onEvent_View_OnClick(context, "Voice_VoiceAwake");
                    WmAitalkManager.getInstance(context).startAitalkService();
                } else {
                    WakeParseData.getInstance().parseWeakUpDataEBO(context, wakeUpResult);
                }
            }
        }

        @Override
        public void onSpeechState(int status) {

            // Status 0 and 4 update isRecording and reach the listener with the same code; 6, 7
            // and 8 only update isVadBos; every other status is ignored.
            if (status == 0) {
                isRecording = true;
                if (listener != null)
                    listener.onRecordChanged(0, null);
            } else if (status == 4) {
                isRecording = false;
                if (listener != null)
                    listener.onRecordChanged(4, null);
            } else if (status == 6) {
                isVadBos = true;
            } else if (status == 7 || status == 8) {
                isVadBos = false;
            }
        }
    };

    /**
     * 处理播放回调后的场景
     */
    private void dealPlayScene() {
        // Runs when a prompt finishes speaking. curSceneType, set by the playSceneData call that
        // started the prompt, picks the follow-up: listen again, often after raising a scene flag;
        // perform an action and dismiss; or dismiss directly. Types not listed reach the default
        // branch and dismiss.
        Log.e("message", "dealPlayScene====指令===" + curSceneType);
        isPlaying = false;
        // If the assistant view has already closed and no WX location scene is open, no follow-up
        // runs; only isFirst is cleared, so the next prompt counts as the start of a new session.
        if (!Configs.isShowAitalkView && !isWXLocationScene) {
            releaseState();
            return;
        }
        switch (curSceneType) {
            // Types that only reopen the microphone, keeping curSceneType and all flags, so the
            // next answer is handled in the same scene.
            case 0:
            case 4:
            case 124:
            case 181:
            case 183:
            case 264:
            case 303:
            case 309:
            case 310:
            case 481:
            case 483:
            case 692:
            case 708:
            case 713:
            case 715:
            case 903:
            case 904:
            case 908:
            case 909:
            case 911:
            case 912:
            case 913:
            case 914:
            case 919:
            case 920:
            case 921:
            case 922:
                startRecording();
                break;
            case 1:
                // Raising isWXLocationScene keeps isShowVR true, so results and errors are still
                // processed after the assistant view itself is hidden.
                isWXLocationScene = true;
                startRecording();
                break;
            case 2:
                //微信定位导航
                StatisticsManager.getInstance().onEvent_View_OnClick(context, "LocationMessage_EntryNavigation");
                // Needs stored play data. Navi type 6 routes with the group contact info,
                // currentScene 13 uses the message-location route, anything else uses plain POI
                // navigation; the listener then gets code 9.
                if (mPlayData.getNaviType() == 6) {
                    toNaviGroup(mPlayData);
                } else if (currentScene == 13) {
                    toNaviWechat(mPlayData.getPoi());
                } else {
                    toNavi(mPlayData.getPoi());
                }
                if (listener != null) {
                    listener.onRecordChanged(9, null);
                }
                break;
            case 3:
                if (listener != null) {
                    listener.onRecordChanged(9, null);
                }
                break;
            case 5:
            case 28:
                if (listener != null) {
                    listener.onRecordChanged(9, null);
                }
                dismiss();
                break;
            case 7:
                OutRecordingManager.stopWechatGroupNavi(context);
                dismiss();
                break;
            case 21:
                // Silence retry: returns to the type saved by dealErrorState, marks curNoSoundType
                // 21 and listens again. Example: silence during 51 saves 51 and plays scene 21;
                // here curSceneType goes back to 51 and preSceneType to 0, and a second silence
                // plays scene 22, which dismisses.
                curSceneType = preSceneType;
                curNoSoundType = 21;
                preSceneType = 0;
                startRecording();
                break;
            case 22:
                if (listener != null && isWXLocationScene) {
                    listener.onRecordChanged(9, null);
                }
                dismiss();
                break;
            case 27:
                // Error retry from dealAitalkError: returns to preSceneType and listens again.
                // Unlike case 21 it leaves curNoSoundType alone, and preSceneType is zeroed only
                // when one of the listed scene flags is set; otherwise it keeps its value.
                curSceneType = preSceneType;
                if (isTelphoneScene || isNaviScene || isXMLYScene || isSearchScene || isGoHomeScene
                        || isGoCompanyScene || isExitNaviScene || isStopNaviScene || isWXReplyScene
                        || isWeChatSendScene) {
                    preSceneType = 0;
                }
                startRecording();
                break;
            case 23:
            case 30:
            case 112:
            case 269:
            case 711:
            case 1028:
                dismiss();
                break;
            case 31:
                // Follows the network-failure prompt of dealErrorState and closes the assistant
                // through onClose(0).
                WmAitalkManager.getInstance(context).onClose(0);
                break;
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 49:
            case 51:
            case 54:
            case 56:
            case 58:
                // Telephone follow-up types: the flag lets resetSceneData keep the scene state
                // instead of releasing it.
                isTelphoneScene = true;
                startRecording();
                break;
            case 46:
            case 47:
            case 53: {
                // The number is read before dismiss, so the stored contact must be present; the
                // call is posted 100 ms later and goes through sendDataToCarManager when
                // WLMuManager.isHuSupportCall() is true, otherwise through CommonUtil.makeCall.
                String num = mPlayData.getPhoneContact().getPhone();
                dismiss();
                StatisticsConstants.ModuleType_Phone_Process = true;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (WLMuManager.getInstance(context).isHuSupportCall()) {
                            sendDataToCarManager.getInstance(context).sendToCarTelphone(context, num);
                        } else {
                            CommonUtil.makeCall(context, num);
                        }
                    }
                }, 100);
                break;
            }
            case 24:
            case 48:
            case 52:
            case 55:
            case 59:
            case 168:
            case 173:
            case 177:
            case 178:
            case 179:
            case 189:
            case 263:
            case 301:
            case 304:
            case 305:
            case 311:
            case 312:
            case 313:
            case 326:
            case 327:
            case 328:
            case 330:
            case 701:
            case 703:
            case 704:
            case 707:
            case 709:
            case 714:
            case 716:
            case 901:
            case 902:
                // Types that finish their scene: if the dialogue shows view 3 the listener gets
                // code 101, then releaseSceneData clears every flag and scene number and stops
                // recording before the microphone reopens for a fresh command.
                if (WmAitalkManager.getInstance(context).getAitalkDialogue() != null && WmAitalkManager.getInstance(context).getAitalkDialogue().getCurrentView() == 3) {
                    if (listener != null) {
                        listener.onRecordChanged(101, null);
                    }
                }
                releaseSceneData();
                startRecording();
                break;
            case 60:
                // Closes the dialogue, then asks for READ_CALL_LOG with request code 106; granting
                // does nothing further here. Cases 61 and 62 follow the same pattern with other
                // permissions and codes.
                dismiss();
                XPermissionManager.getInstance(MainActivity.getInstance()).requestPermissions(
                        106,
                        new String[]{Manifest.permission.READ_CALL_LOG},
                        new XPermissionManager.OnPermissionListener() {

                            @Override
                            public void onPermissionGranted() {

                            }

                            @Override
                            public void onPermissionDenied(String[] deniedPermissions, boolean alwaysDeniedPermission, String requestCode) {
                                // Only a permanent denial shows the dialog offering the settings
                                // page; a one-off denial shows nothing, and cancelling the dialog
                                // does nothing.
                                if (alwaysDeniedPermission) {
                                    PopDialogManager.getInstance(MainActivity.getInstance()).showPermissionDialog(103, requestCode,
                                            new OnDialogListener() {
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
                            public void onShowTips(int requestCode, boolean isShow) {
                                // Tips appear only while connected to the car, but are hidden
                                // whenever isShow is false.
                                if (isShow) {
                                    if (Configs.isConnectCar)
                                        PermissionLimitViewManager.getInstance(MainActivity.getInstance()).showPermissonTips(requestCode);
                                } else {
                                    PermissionLimitViewManager.getInstance(MainActivity.getInstance()).dismissPermissionTips();
                                }
                            }

                        });
                break;
            case 61:
                dismiss();
                XPermissionManager.getInstance(MainActivity.getInstance()).requestPermissions(
                        107,
                        new String[]{Manifest.permission.READ_CONTACTS},
                        new XPermissionManager.OnPermissionListener() {

                            @Override
                            public void onPermissionGranted() {
                                // On grant the contacts are uploaded at once, matching what init
                                // does when the permission was already held.
                                AitalkPhoneUtils.uploadContact(context);
                            }

                            @Override
                            public void onPermissionDenied(String[] deniedPermissions, boolean alwaysDeniedPermission, String requestCode) {
                                if (alwaysDeniedPermission) {
                                    PopDialogManager.getInstance(MainActivity.getInstance()).showPermissionDialog(103, requestCode,
                                            new OnDialogListener() {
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
                            public void onShowTips(int requestCode, boolean isShow) {
                                if (isShow) {
                                    if (Configs.isConnectCar)
                                        PermissionLimitViewManager.getInstance(MainActivity.getInstance()).showPermissonTips(requestCode);
                                } else {
                                    PermissionLimitViewManager.getInstance(MainActivity.getInstance()).dismissPermissionTips();
                                }
                            }

                        });
                break;
            case 62:
                dismiss();
                // Same flow for CALL_PHONE, with request code 103.
                XPermissionManager.getInstance(MainActivity.getInstance()).requestPermissions(
                        103,
                        new String[]{Manifest.permission.CALL_PHONE},
                        new XPermissionManager.OnPermissionListener() {

                            @Override
                            public void onPermissionGranted() {
                            }

                            @Override
                            public void onPermissionDenied(String[] deniedPermissions, boolean alwaysDeniedPermission, String requestCode) {
                                if (alwaysDeniedPermission) {
                                    PopDialogManager.getInstance(MainActivity.getInstance()).showPermissionDialog(103, requestCode,
                                            new OnDialogListener() {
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
                            public void onShowTips(int requestCode, boolean isShow) {
                                if (isShow) {
                                    if (Configs.isConnectCar)
                                        PermissionLimitViewManager.getInstance(MainActivity.getInstance()).showPermissonTips(requestCode);
                                } else {
                                    PermissionLimitViewManager.getInstance(MainActivity.getInstance()).dismissPermissionTips();
                                }
                            }

                        });
                break;
            case 81:
            case 82:
            case 83:
            case 113:
            case 123:
            case 125:
            case 126:
            case 161:
            case 167:
            case 191:
            case 192:
            case 202:
            case 253:
            case 254:
            case 265:
            case 691:
            case 693:
            case 702:
            case 801:
            case 802:
            case 803:
            case 905:
            case 906:
            case 907:
            case 915:
            case 916:
            case 1029:
            case 1035:
                // Scene-ending types without the view-3 notice: clear all scene state, then listen
                // for a fresh command.
                releaseSceneData();
                startRecording();
                break;
            case 101:
            case 104:
            case 111:
                dismiss();
                // Both this group and the next forward the stored drive result as a music command
                // with type 2; they differ only in whether dismiss runs before or after the send.
                WmAitalkManager.getInstance(context).sendDiscernResult("com.meldeza.action.MUSIC_COMMAND_SEND", null, mPlayData.getDriveResult(), 2);
                break;
            case 102:
            case 105:
            case 376:
                WmAitalkManager.getInstance(context).sendDiscernResult("com.meldeza.action.MUSIC_COMMAND_SEND", null, mPlayData.getDriveResult(), 2);
                dismiss();
                break;
            case 114:
                OutRecordingManager.downQQ((MainActivity) context);
                dismiss();
                break;
            case 119:
                //打开本地音乐
                dismiss();
                OutRecordingManager.startLoclMusic((MainActivity) context, true);
                break;
            case 120:
                dismiss();
                OutRecordingManager.startQQMusic((MainActivity) context, true);
                break;
            case 121:
                isNewsScene = true;
                startRecording();
                break;
            case 127:
            case 204:
                OutRecordingManager.goToHomePage((MainActivity) context, 0);
                dismiss();
                break;
            case 128:
                dismiss();
                OutRecordingManager.startXMLYMusic((MainActivity) context);
                break;
            case 162:
                dismiss();
                MainActivity.getInstance().switchLauncherPage(context.getPackageName(), 2);
                break;
            case 163:
            case 188:
                // Leaves navigation, then closes the dialogue.
                OutCallNaviManager.exitNavi();
                dismiss();
                break;
            case 164:
            case 165:
            case 169:
            case 171:
            case 172:
            case 175:
            case 176:
                // Navigation follow-up types: the flag keeps the scene alive for resetSceneData
                // and dealPlayScene case 27.
                isNaviScene = true;
                startRecording();
                break;
            case 170:
            case 174:
            case 306:
            case 308:
                // Starts navigation to the stored POI; toNavi also switches the launcher to page
                // 2.
                toNavi(mPlayData.getPoi());
                dismiss();
                break;
            case 180:
                OutCallNaviManager.goHome(context, MainActivity.getInstance().getCurrentPagePosition());
                dismiss();
                break;
            case 182:
                OutCallNaviManager.goCom(context, MainActivity.getInstance().getCurrentPagePosition());
                dismiss();
                break;
            case 185:
                // Uses the stored drive result's nearby value as the search type.
                toNaviSearchNearby(mPlayData.getDriveResult().getNearby());
                dismiss();
                break;
            case 186:
                // Calls dismiss(1) on WmAitalkManager directly instead of this class's dismiss(),
                // so it runs even when Configs.isShowAitalkView is false, then opens voice reply
                // for the group navigation contact.
                WmAitalkManager.getInstance(context).dismiss(1);
                OutRecordingManager.messageVoiceReply(context, OutCallNaviManager.getWxGroupNaviContactInfo());
                break;
            case 187:
            case 190:
                isExitNaviScene = true;
                startRecording();
                break;
            case 122: // news "第N条": the list page opens item N
            case 201:
                WmAitalkManager.getInstance(context).sendDiscernResult("com.meldeza.action.COMMAND_RESULT", null, mPlayData.getDriveResult(), 3);
                dismiss();
                break;
            case 203:
                OutRecordingManager.goToHomePage((MainActivity) context, 1);
                dismiss();
                break;
            case 250://选择第几家搜索的地址
                // The recognized name carries the spoken 1-based choice; it is parsed and shifted
                // to 0-based, so "3" selects index 2. A name that is not an integer makes
                // Integer.parseInt throw NumberFormatException.
                OutCallNaviManager.selectPoisByIndex(Integer.parseInt(mPlayData.getDriveResult().getName()) - 1);
                dismiss();
                break;
            case 251:
            case 252:
                isNaviDottingScene = true;
                startRecording();
                break;
            case 260:
                //我的位置
                StatisticsManager.getInstance().onEvent_ModuleTime(context, "ModuleTime_Navi", true, System.currentTimeMillis());
                OutCallNaviManager.goMyPosition(context);
                dismiss();
                break;
            case 261:
                isStopNaviScene = true;
                startRecording();
                break;
            case 262:
                OutCallNaviManager.stopNavi();
                dismiss();
                break;
            case 266:
                // Opens the navigation page first unless page index 20001 is already current, so
                // skimRoute runs against that page.
                if (OutRecordingManager.getCurrentPageIndex(context) != 20001) {
                    OutRecordingManager.goNavPage((MainActivity) context);
                }
                OutCallNaviManager.skimRoute();
                dismiss();
                break;
            case 267:
                // From here each type calls a single OutCallNaviManager or OutRecordingManager
                // action and dismisses; paired types pass false and true to the same setter.
                OutCallNaviManager.openTmc();
                dismiss();
                break;
            case 268:
                OutCallNaviManager.closeTmc();
                dismiss();
                break;
            case 270:
                OutCallNaviManager.openDataUpdatePageCityList(context);
                dismiss();
                break;
            case 272:
                OutCallNaviManager.showDestHistory(context);
                dismiss();
                break;
            case 273:
                OutCallNaviManager.showFavoriteView(context);
                dismiss();
                break;
            case 274:
                OutRecordingManager.goToSettingPage((MainActivity) context, 1);
                dismiss();
                break;
            case 275:
                OutCallNaviManager.changMapNightMode(false);
                dismiss();
                break;
            case 276:
                OutCallNaviManager.changMapNightMode(true);
                dismiss();
                break;
            case 277:
                OutCallNaviManager.changMap3DMode();
                dismiss();
                break;
            case 278:
                OutCallNaviManager.changMapHeadUpMode();
                dismiss();
                break;
            case 279:
                OutCallNaviManager.changMapNorthUpMode();
                dismiss();
                break;
            case 280:
                OutCallNaviManager.openCameraBroadcast();
                dismiss();
                break;
            case 281:
                OutCallNaviManager.closeCameraBroadcast();
                dismiss();
                break;
            case 282:
                OutCallNaviManager.openTrafficBroadcast();
                dismiss();
                break;
            case 283:
                OutCallNaviManager.closeTrafficBroadcast();
                dismiss();
                break;
            case 284:
                OutCallNaviManager.changMap2DHeadUpMode();
                dismiss();
                break;
            case 285:
                dismiss();
                OutCallNaviManager.startNavi();
                break;
            case 286:
                OutCallNaviManager.startSimNavi();
                dismiss();
                break;
            case 287:
                OutCallNaviManager.openMyTripPage(MainActivity.getInstance());
                dismiss();
                break;
            case 288:
                OutCallNaviManager.changNaviAutoZoom(false);
                dismiss();
                break;
            case 289:
                OutCallNaviManager.changNaviAutoZoom(true);
                dismiss();
                break;
            case 290:
                OutCallNaviManager.openDataUpdatePageDownList(context);
                dismiss();
                break;
            case 291:
            case 293:
                dismiss();
                // Requests the permission with an empty filter callback, so nothing extra runs
                // after the request.
                OutCallNaviManager.requestPermission(new OutCallNaviManager.FilterPhoneFunction() {
                    @Override
                    public void filter() {
                    }
                });
                break;
            case 300:
            case 307:
                // Search follow-up types keep listening with isSearchScene raised.
                isSearchScene = true;
                startRecording();
                break;
            case 321:
            case 324:
                if (mPlayData != null) {
                    // Plays the stored discern index only when play data exists; the dialogue
                    // closes either way.
                    OutRecordingManager.playXMLYID((MainActivity) context, mPlayData.getDiscernIndex());
                }
                dismiss();
                break;
            case 322:
            case 323:
            case 325:
            case 329:
            case 331:
                // Flag kept for resetSceneData; setPageScene later maps 325 and 329 back to 322.
                isXMLYScene = true;
                startRecording();
                break;
            case 351:
                // When page 3 is current, flag 402 is sent straight to it; otherwise page 3 is
                // opened with a FilterObj carrying the same flag. Cases 352 and 353 repeat this
                // with 401 and 403.
                if (((MainActivity) context).getCurrentPagePosition() == 3) {
                    ((MainActivity) context).sendToPage(3, 402, null);
                } else {
                    FilterObj obj = new FilterObj();
                    obj.setFlag(402);
                    ((MainActivity) context).showPage(((MainActivity) context).getMainPosition(), 3, obj, false, null, null);
                }
                dismiss();
                break;
            case 352:
                if (((MainActivity) context).getCurrentPagePosition() == 3) {
                    ((MainActivity) context).sendToPage(3, 401, null);
                } else {
                    FilterObj obj = new FilterObj();
                    obj.setFlag(401);
                    ((MainActivity) context).showPage(((MainActivity) context).getMainPosition(), 3, obj, false, null, null);
                }
                dismiss();
                break;
            case 353:
                if (MainActivity.getInstance().getCurrentPagePosition() == 3) {
                    ((MainActivity) context).sendToPage(3, 403, null);
                } else {
                    FilterObj obj = new FilterObj();
                    obj.setFlag(403);
                    ((MainActivity) context).showPage(((MainActivity) context).getMainPosition(), 3, obj, false, null, null);
                }
                dismiss();
                break;
            case 354:
            case 364:
                OutRecordingManager.goToSettingPage((MainActivity) context, 0);
                dismiss();
                break;
            case 355:
                OutRecordingManager.goToHelpgPage((MainActivity) context, 0);
                dismiss();
                break;
            case 357:
                OutRecordingManager.playRescueTel(context, OutRecordingManager.TELPHONE_HELP);
                dismiss();
                break;
            case 361:
                OutRecordingManager.startWechatLoginView(context, false);
                dismiss();
                break;
            case 362:
                OutRecordingManager.startWechatLoginView(context, true);
                dismiss();
                break;
            case 366:
                OutRecordingManager.goToHelpgPage((MainActivity) context, 2);
                dismiss();
                break;
            case 367:
                OutRecordingManager.goToHelpgPage((MainActivity) context, 1);
                dismiss();
                break;
            case 370:
                OutRecordingManager.messageDisturb(context, true);
                dismiss();
                break;
            case 372:
                OutRecordingManager.messageDisturb(context, false);
                dismiss();
                break;
            case 373:
                dismiss();
                OutRecordingManager.setVoiceOpenState((MainActivity) context, true);
                break;
            case 374:
                dismiss();
                OutRecordingManager.setVoiceOpenState((MainActivity) context, false);
                break;
            case 375:
                //退出登录
                OutRecordingManager.logoutWechat(context);
                dismiss();
                break;
            case 503:
                dismiss();
                MainActivity.getInstance().showPage(1, 10018, null, false, null, null);
                break;
            case 504:
                if (mPlayData != null && mPlayData.getDriveResult() != null) {
                    // Forwards the drive result as command 133 only when both play data and its
                    // drive result exist; the dialogue closes either way.
                    WmAitalkManager.getInstance(context).sendOrderApp(133, "com.meldeza.action.XMLY_COMMAND_SEND", mPlayData.getDriveResult(), 1);
                }
                dismiss();
                break;
            case 690:
                // Reply follow-up: raising the flag keeps the reply scene alive while listening
                // again.
                isWXReplyScene = true;
                startRecording();
                break;

            //语音回复微信消息切换动画
            case 694:
                // Enqueues MSG_QWX_SEND instead of running it here, so closing the panel and
                // starting voice reply happen after this playback callback returns.
                if (mHandler != null)
                    mHandler.sendEmptyMessage(MSG_QWX_SEND);
                break;
            case 700:
            case 705:
            case 710:
                // Send follow-up types: listening continues with isWeChatSendScene raised.
                isWeChatSendScene = true;
                startRecording();
                break;
            case 706:
            case 712:
                // Enqueues MSG_WX_SEND, which opens the full-screen sender dialog for the stored
                // contact after this callback returns.
                if (mHandler != null)
                    mHandler.sendEmptyMessage(MSG_WX_SEND);
                break;
            case 910:
            case 917:
            case 918:
                //设置家公司的地址
                setAddress(mPlayData.getPoi());
                toNavi(mPlayData.getPoi());
                dismiss();
                break;
            case 1030:
                OutCallNaviManager.zoomInMap();
                dismiss();
                break;
            case 1031:
                OutCallNaviManager.zoomOutMap();
                dismiss();
                break;
            case 1032:
                // Resumes preSceneType without clearing it, so a later 1032 or 1033 can return to
                // the same type again.
                curSceneType = preSceneType;
                startRecording();
                break;
            case 1033:
                // Returns to the base type of the saved page group before listening; see
                // setPageScene.
                setPageScene();
                startRecording();
                break;
            case 1034:
                startRecording();
                curSceneType = 0;
                break;
            case 1036:
                OutRecordingManager.goNavPage((MainActivity) context);
                dismiss();
                break;
            default:
                dismiss();
                break;
        }
    }

    /**
     * 设置当前页切换
     */
    private void setPageScene() {
        // Copies preSceneType back and folds follow-up types into the first type of their group:
        // 175/176 to 172, 325/329 to 322, 54/58 to 51, 713/715 to 710; other values stay as
        // copied. Example: preSceneType 329 gives curSceneType 322.
        curSceneType = preSceneType;
        switch (curSceneType) {
            case 175:
            case 176:
                curSceneType = 172;
                break;
            case 325:
            case 329:
                curSceneType = 322;
                break;
            case 54:
            case 58:
                curSceneType = 51;
                break;
            case 713:
            case 715:
                curSceneType = 710;
                break;
        }
    }

    public void setNextPageStatu() {
        // Saves curSceneType into preSceneType only for the paged types (the ones setPageScene
        // folds plus their base types), so type 1033 or resetSceneData can return to that page;
        // any other type leaves preSceneType as it was.
        switch (curSceneType) {
            case 51:
            case 54:
            case 58:
            case 172:
            case 175:
            case 176:
            case 322:
            case 325:
            case 329:
            case 710:
            case 713:
            case 715:
                preSceneType = curSceneType;
                break;
        }
    }

    public void dismiss() {
        // Closes the dialogue only while the assistant view is showing, so calling it twice or
        // after the view closed does nothing.
        if (Configs.isShowAitalkView)
            WmAitalkManager.getInstance(context).dismiss();
    }

    public void releaseState() {
        isFirst = false;
    }

    public void play(String text, int queue) {
        // Stamps the time, marks playback active and raises the volume before queuing the text
        // with this object as callback, so onSoundChanged receives the start and end events of
        // this prompt.
        currentTime = System.currentTimeMillis();
        isPlaying = true;
        AitalkManager.getInstance(context).setHighVoice();
        AitalkManager.getInstance(context).playAitalkText(text, queue, this);
    }

    @Override
    public void onSoundChanged(int i) {
        // Start (0) is forwarded as 12 and end (1) as 13; only the end event, and only while
        // isPlaying is set, runs dealPlayScene; other values are ignored.
        if (i == 0) {
            if (listener != null) {
                listener.onRecordChanged(12, null);
            }
        } else if (i == 1) {
            Log.e("message", "播报结束");
            if (listener != null) {
                listener.onRecordChanged(13, null);
            }
            if (isPlaying) {
                dealPlayScene();
            }
        }
    }

    public void cleanHistory() {
        if (welinkAiuiSpeech != null) {
            welinkAiuiSpeech.cleanHistory();
        }
    }

    public void eventSleep() {
        if (welinkAiuiSpeech != null) {
            welinkAiuiSpeech.eventSleep();
        }
    }

    public void stopPlay() {
        // With nothing playing, a stored guidance callback is completed and cleared at once;
        // otherwise playback stops through AitalkManager.stop with the callback, which stays
        // stored in mGuidanceCallback.
        if (!isPlaying) {
            if (mGuidanceCallback != null) {
                mGuidanceCallback.guidanceDone();
                mGuidanceCallback = null;
            }
            return;
        }
        isPlaying = false;
        AitalkManager.getInstance(context).stop(mGuidanceCallback);
    }

    public void startRecording() {
        if (welinkAiuiSpeech != null) {
            welinkAiuiSpeech.startRecording();
        }
    }

    public void stopRecording() {
        // Also clears the activity's record listener, so the stored context must be a MainActivity
        // even if the engine is gone.
        if (welinkAiuiSpeech != null) {
            welinkAiuiSpeech.stopRecording();
        }
        ((MainActivity) context).setRecordListener(null);
    }

    public void destory() {
        // Drops the engine, the callback field and the play data; isInit stays true, so a later
        // init returns early and does not rebuild the engine.
        if (welinkAiuiSpeech != null) {
            welinkAiuiSpeech.destroy();
            welinkAiuiSpeech = null;
        }
        speechUserListener = null;
        mPlayData = null;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void setParameters(boolean isUsb) {
        // Passes the USB-recording choice to the engine under the key "isUsbRecord"; ignored when
        // there is no engine.
        if (welinkAiuiSpeech != null) {
            welinkAiuiSpeech.setParameters("isUsbRecord", isUsb);
        }
    }

    /**
     * 设置当前场景
     *
     * @param currentScene
     */
    public void setCurScene(int currentScene) {
        this.currentScene = currentScene;
    }

    /**
     * 获取当前场景
     */
    public int getCurScene() {
        return currentScene;
    }

    /**
     * 设置当前场景指令
     *
     * @param curSceneType
     */
    public void setCurSceneType(int curSceneType) {
        // Only stores the value; it takes effect when the next prompt finishes and dealPlayScene
        // reads it.
        this.curSceneType = curSceneType;
    }

    /**
     * 获取当前场景指令
     */
    public int getCurSceneType() {
        return curSceneType;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public boolean isShowVR() {
        // True while the assistant view, the WX send view or a WX location scene is open; onResult
        // and onError use it to decide whether to act.
        return Configs.isShowAitalkView || Configs.isShowWXSendView || isWXLocationScene;
    }

    /**
     * 处理场景播放
     *
     * @param curText   任意文本
     * @param playData  点位以及导航信息
     * @param curSence  当前场景
     */
    public void playSceneData(String curText, PlayData playData, int curSence) {
        // Empty or null text returns before any state changes. The listener gets code 14 with the
        // text only from the second prompt of a session and outside a WX location scene; the scene
        // type is then stored and broadcast paused, and the text is played only when
        // AitalkManager.isFinish(4, text) returns true.
        if (TextUtils.isEmpty(curText)) return;
        if (listener != null && !isWXLocationScene && Configs.isShowAitalkView && isFirst) {
            listener.onRecordChanged(14, curText);
        }
        if (playData != null) {
            this.mPlayData = playData;
        }
        isFirst = true;
        setCurSceneType(curSence);
        VoiceBroadcast.getInstance(context).pause();
        if (!AitalkManager.getInstance(context).isFinish(4, curText)) {
            return;
        }
        play(curText, 4);
    }

    /**
     * 处理场景播放
     *
     * @param playText  任意文本
     * @param playData  点位以及导航信息
     * @param curSence  当前场景
     */
    public void playSceneData(Dialogue playText, PlayData playData, int curSence) {
        // Same flow for a Dialogue: the listener gets code 102 with the object itself, and its
        // message is always played, without the isFinish check.
        if (playText == null) return;
        if (listener != null && !isWXLocationScene && Configs.isShowAitalkView && isFirst) {
            listener.onRecordChanged(102, playText);
        }
        if (playData != null) {
            this.mPlayData = playData;
        }
        isFirst = true;
        setCurSceneType(curSence);
        VoiceBroadcast.getInstance(context).pause();
        play(playText.getMessage(), 4);
    }

    public void releaseSceneWXData() {
        // Clears all scene state, pauses broadcast and stops recording, with no logging.
        clearScene();
        VoiceBroadcast.getInstance(context).pause();
        stopRecording();
    }

    /**
     * 清除场景数据
     */
    private void clearScene() {
        // Resets every scene flag except isWXLocationScene, all scene numbers and curNoSoundType,
        // and clears the dialogue manager's data; isFirst and mPlayData are left as they are.
        isTelphoneScene = false;
        isNewsScene = false;
        isNaviScene = false;
        isGoHomeScene = false;
        isGoCompanyScene = false;
        isNaviDottingScene = false;
        isSearchScene = false;
        isExitNaviScene = false;
        isStopNaviScene = false;
        isWXReplyScene = false;
        isWeChatSendScene = false;
        isXMLYScene = false;
        curNoSoundType = 0;
        currentScene = 0;
        curSceneType = 0;
        preSceneType = 0;
        WmAitalkManager.getInstance(context).clearData();
    }

    /**
     * 释放场景数据
     */
    public void releaseSceneData() {
        // Full release: scene state is cleared first, then broadcast is paused and recording
        // stopped; the log lines around it record the activity's record state.
        LogManager.e("Ls", "releaseSceneData====当前场景==" + MainActivity.getInstance().getRecod() + "==curSceneType==" + curSceneType);
        clearScene();
        VoiceBroadcast.getInstance(context).pause();
        stopRecording();
        LogManager.e("Ls", "releaseSceneData====停止录音==" + MainActivity.getInstance().getRecod());
    }

    /**
     * 唤醒Aitalk
     */
    public void awakeUp() {
        // Without USB recording the RECORD_AUDIO permission must be granted, otherwise nothing
        // happens; with USB recording the check is skipped. Wake listening also needs an engine
        // and Configs.isOpenArouse, and then the hot-word navigation is shown again.
        if (!Configs.isUSBRecordState && context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
            return;
        if (welinkAiuiSpeech != null && Configs.isOpenArouse) {
            welinkAiuiSpeech.awakeUp();
            MainActivity.getInstance().getHotWordNav().resumeShowHotNav();
        }
    }

    public void cancalAwakeUp() {
        // Stops wake listening if an engine exists and clears the activity's record listener
        // either way.
        if (welinkAiuiSpeech != null) {
            welinkAiuiSpeech.cancalAwakeUp();
        }
        ((MainActivity) context).setRecordListener(null);
    }

    public void stopWXScenePlay() {
        // Ends a WX location session: clears isFirst and the location flag, resets scene state,
        // stops recording and playback (stopPlay also completes a pending guidance callback), then
        // re-arms wake listening.
        isFirst = false;
        isWXLocationScene = false;
        clearScene();
        stopRecording();
        stopPlay();
        awakeUp();
    }

    /**
     * 获取合成回调
     *
     * @param guidanceCallback
     */
    public void stopWXScenePlay(GuidanceCallback guidanceCallback) {
        // The callback is stored before branching so that stopPlay, reached on either path, can
        // complete it.
        mGuidanceCallback = guidanceCallback;
        if (isWXLocationScene) {
            stopWXScenePlay();
        } else {
            stopPlay();
        }
    }

    /**
     * 重置场景数据
     */
    public void resetSceneData() {
        // With no multi-turn flag set, the whole scene is released. Otherwise 21 returns to
        // preSceneType; 27 returns to it, sets curNoSoundType 21 and clears preSceneType; the
        // listed end types release the scene after the view-3 notice; any other type goes back to
        // its saved page through setPageScene when currentScene and preSceneType are both nonzero.
        if (!isTelphoneScene && !isNaviScene && !isXMLYScene && !isSearchScene && !isNaviDottingScene
                && !isNewsScene && !isStopNaviScene && !isExitNaviScene && !isWXReplyScene
                && !isGoHomeScene && !isGoCompanyScene) {
            releaseSceneData();
            return;
        }
        switch (curSceneType) {
            case 21:
                curSceneType = preSceneType;
                break;
            case 27:
                curSceneType = preSceneType;
                curNoSoundType = 21;
                preSceneType = 0;
                break;
            case 22:
            case 24:
            case 45:
            case 48:
            case 52:
            case 55:
            case 59:
            case 82:
            case 113:
            case 161:
            case 162:
            case 167:
            case 168:
            case 170:
            case 173:
            case 177:
            case 178:
            case 179:
            case 189:
            case 191:
            case 192:
            case 253:
            case 254:
            case 263:
            case 265:
            case 304:
            case 305:
            case 311:
            case 312:
            case 313:
            case 326:
            case 328:
            case 330:
            case 701:
            case 703:
            case 704:
            case 707:
            case 709:
            case 711:
            case 714:
            case 716:
            case 901:
            case 902:
            case 905:
            case 906:
            case 907:
            case 910:
            case 915:
            case 916:
            case 917:
            case 918:
                if (WmAitalkManager.getInstance(context).getAitalkDialogue() != null && WmAitalkManager.getInstance(context).getAitalkDialogue().getCurrentView() == 3) {
                    if (listener != null) {
                        listener.onRecordChanged(101, null);
                    }
                }
                releaseSceneData();
                break;
            default:
                if (currentScene != 0 && preSceneType != 0) {
                    setPageScene();
                }
                break;
        }
    }

    private void dealAitalkError() {
        // Picks a retry prompt from currentScene and curSceneType after an error that is neither
        // silence nor a listed network code. A retryable type is saved in preSceneType and a
        // random guide line plays as scene 27 (or the no-sound string as scene 21), whose end
        // resumes that type; other types hear the no-sound string as scene 24, which ends the
        // scene.
        AppUtils.writeTxtToFile("aiTalk", "currentScene:" + currentScene);
        // currentScene 1 to 3 inclusive. Example: curSceneType 171 saves 171, a guide line plays
        // as scene 27, and when it ends dealPlayScene case 27 restores 171 and listens again.
        if (currentScene <= 3 && currentScene >= 1) {
            switch (curSceneType) {
                case 164:
                    preSceneType = 164;
                    AppUtils.writeTxtToFile("aiTalk", "preSceneType0:" + preSceneType);
                    getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD),
                            null, 27);
                    break;
                case 165:
                    preSceneType = 165;
                    AppUtils.writeTxtToFile("aiTalk", "preSceneType1:" + preSceneType);
                    getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD),
                            null, 27);
                    break;
                case 169:
                    preSceneType = 169;
                    AppUtils.writeTxtToFile("aiTalk", "preSceneType2:" + preSceneType);
                    getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD),
                            null, 27);
                    break;
                case 171:
                    preSceneType = 171;
                    AppUtils.writeTxtToFile("aiTalk", "preSceneType3:" + preSceneType);
                    getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD),
                            null, 27);
                    break;
                case 172:
                    preSceneType = 172;
                    AppUtils.writeTxtToFile("aiTalk", "preSceneType4:" + preSceneType);
                    getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD),
                            null, 27);
                    break;
                case 176:
                    preSceneType = 176;
                    AppUtils.writeTxtToFile("aiTalk", "preSceneType5:" + preSceneType);
                    getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD),
                            null, 27);
                    break;
                case 175:
                    preSceneType = 175;
                    AppUtils.writeTxtToFile("aiTalk", "preSceneType6:" + preSceneType);
                    getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD),
                            null, 27);
                    break;
                default:
                    getSoundRecordManager().playSceneData(res.getString(R.string.scene_nosound), null, 24);
                    break;
            }
        } else {
            // currentScene 13 retries types 1 and 4 and saves whichever one is active.
            if (currentScene == 13) {
                switch (curSceneType) {
                    case 1:
                    case 4:
                        preSceneType = curSceneType;
                        getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD),
                                null, 27);
                        break;
                    default:
                        getSoundRecordManager().playSceneData(res.getString(R.string.scene_nosound), null, 24);
                        break;
                }
            } else if (currentScene == 150) {
                // currentScene 150 and 160 are also the values setAddress uses to pick home or
                // company; their listed types retry as scene 27.
                switch (curSceneType) {
                    case 181:
                        preSceneType = 181;
                        AppUtils.writeTxtToFile("aiTalk", "preSceneType25:" + preSceneType);
                        getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD),
                                null, 27);
                        break;
                    case 903:
                        preSceneType = 903;
                        AppUtils.writeTxtToFile("aiTalk", "preSceneType26:" + preSceneType);
                        getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD),
                                null, 27);
                        break;
                    case 908:
                        preSceneType = 908;
                        AppUtils.writeTxtToFile("aiTalk", "preSceneType28:" + preSceneType);
                        getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD),
                                null, 27);
                        break;
                    case 911:
                        preSceneType = 911;
                        AppUtils.writeTxtToFile("aiTalk", "preSceneType27:" + preSceneType);
                        getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD),
                                null, 27);
                        break;
                    case 913:
                        preSceneType = 913;
                        getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD),
                                null, 27);
                        break;
                    case 919:
                        preSceneType = 919;
                        AppUtils.writeTxtToFile("aiTalk", "preSceneType31:" + preSceneType);
                        getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD),
                                null, 27);
                        break;
                    case 922:
                        preSceneType = 922;
                        AppUtils.writeTxtToFile("aiTalk", "preSceneType29:" + preSceneType);
                        getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD),
                                null, 27);
                        break;
                    default:
                        getSoundRecordManager().playSceneData(res.getString(R.string.scene_nosound), null, 24);
                        break;
                }
            } else if (currentScene == 160) {
                switch (curSceneType) {
                    case 183:
                        preSceneType = 183;
                        AppUtils.writeTxtToFile("aiTalk", "preSceneType32:" + preSceneType);
                        getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD),
                                null, 27);
                        break;
                    case 904:
                        preSceneType = 904;
                        AppUtils.writeTxtToFile("aiTalk", "preSceneType33:" + preSceneType);
                        getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD),
                                null, 27);
                        break;
                    case 909:
                        preSceneType = 909;
                        AppUtils.writeTxtToFile("aiTalk", "preSceneType35:" + preSceneType);
                        getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD),
                                null, 27);
                        break;
                    case 912:
                        preSceneType = 912;
                        AppUtils.writeTxtToFile("aiTalk", "preSceneType34:" + preSceneType);
                        getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD),
                                null, 27);
                        break;
                    case 914:
                        preSceneType = 914;
                        AppUtils.writeTxtToFile("aiTalk", "preSceneType37:" + preSceneType);
                        getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD),
                                null, 27);
                        break;
                    case 920:
                        preSceneType = 920;
                        AppUtils.writeTxtToFile("aiTalk", "preSceneType38:" + preSceneType);
                        getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD),
                                null, 27);
                        break;
                    case 921:
                        preSceneType = 921;
                        AppUtils.writeTxtToFile("aiTalk", "preSceneType36:" + preSceneType);
                        getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD),
                                null, 27);
                        break;
                    default:
                        getSoundRecordManager().playSceneData(res.getString(R.string.scene_nosound), null, 24);
                        break;
                }
            } else if (currentScene >= 4 && currentScene <= 6) {
                // currentScene 4 to 6: types 41, 43, 44, 46 and 49 replay the no-sound string as
                // scene 21, whose end restores the type and sets curNoSoundType, while 51, 54 and
                // 58 retry as scene 27.
                switch (curSceneType) {
                    case 41:
                    case 43:
                    case 44:
                    case 46:
                    case 49:
                        preSceneType = curSceneType;
                        getSoundRecordManager().playSceneData(res.getString(R.string.scene_nosound), null, 21);
                        break;
                    case 51:
                        preSceneType = 51;
                        AppUtils.writeTxtToFile("aiTalk", "preSceneType39:" + preSceneType);
                        getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD),
                                null, 27);
                        break;
                    case 54:
                        preSceneType = 54;
                        AppUtils.writeTxtToFile("aiTalk", "preSceneType41:" + preSceneType);
                        getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD),
                                null, 27);
                        break;
                    case 58:
                        preSceneType = 58;
                        AppUtils.writeTxtToFile("aiTalk", "preSceneType40:" + preSceneType);
                        getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD),
                                null, 27);
                        break;
                    default:
                        getSoundRecordManager().playSceneData(res.getString(R.string.scene_nosound), null, 24);
                        break;
                }
            } else if (currentScene == 8) {
                // currentScene 8: types 187 and 190 retry as scene 21.
                switch (curSceneType) {
                    case 187:
                    case 190:
                        preSceneType = curSceneType;
                        getSoundRecordManager().playSceneData(res.getString(R.string.scene_nosound), null, 21);
                        break;
                    default:
                        getSoundRecordManager().playSceneData(res.getString(R.string.scene_nosound), null, 24);
                        break;
                }
            } else if (currentScene == 9) {
                // Both 261 and 264 save 261, so a retry of 264 resumes as 261.
                switch (curSceneType) {
                    case 261:
                    case 264:
                        preSceneType = 261;
                        getSoundRecordManager().playSceneData(res.getString(R.string.scene_nosound), null, 21);
                        break;
                    default:
                        getSoundRecordManager().playSceneData(res.getString(R.string.scene_nosound), null, 24);
                        break;
                }
            } else {
                // Any other currentScene, including 0, retries as scene 27 with preSceneType
                // unchanged, possibly 0; case 27 then restores that value, and a type of 0 simply
                // listens again.
                AppUtils.writeTxtToFile("aiTalk", "preSceneType42:" + preSceneType);
                getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD),
                        null, 27);
            }
        }
    }

    public void dealErrorState(int code) {
        // Code 5 is silence; the six listed codes report 18 and play the network prompt as scene
        // 31, whose end closes the assistant; any other code reports 7 with a failure string and
        // defers to dealAitalkError.
        switch (code) {
            case 5:
                //没说话
                if (listener != null) {
                    listener.onRecordChanged(7, null);
                }
                // A first silence saves the type and retries as scene 21; a second one, detected
                // by curNoSoundType 21 or by curSceneType still being 21, plays the closing line
                // as scene 22, which dismisses the dialogue.
                if (curNoSoundType == 21) {
                    playSceneData("您还是没有说话，有需要再叫我", null, 22);
                } else {
                    if (curSceneType != 21) {
                        preSceneType = curSceneType;
                        playSceneData("您好像没说话，请重新说一下", null, 21);
                    } else {
                        playSceneData("您还是没有说话，有需要再叫我", null, 22);
                    }
                }
                break;
            case 20001:
            case 20002:
            case 20003:
            case 10146:
            case 10147:
            case 10120:
                if (listener != null) {
                    listener.onRecordChanged(18, null);
                }
                playSceneData("网络不给力，请稍后再试", null, 31);
                break;
            default:
                if (listener != null) {
                    listener.onRecordChanged(7, res.getString(R.string.record_fail3));
                }
                dealAitalkError();
                break;
        }
    }

    /**
     * 到达地址，设置家、公司
     *
     * @param poi
     */
    private void setAddress(Poi poi) {
        if (poi != null) {
            Point point = new Point();
            // Degrees are scaled by 100000 and truncated to integers, e.g. 116.397128 becomes
            // 11639712; the favorite is saved as home for currentScene 150, company for 160, and
            // not saved for any other scene or a null POI.
            point.set((int) (poi.getSougouLon() * 100000.0), (int) (poi.getSougouLat() * 100000.0));
            PoiFavorite address = new PoiFavorite(point);
            address.name = poi.getBriefalias();
            address.address = poi.getAddress();
            if (currentScene == 150) {
                //设置家
                UserMsg.saveHomeAddress(address);
            } else if (currentScene == 160) {
                //设置公司
                UserMsg.saveComAddress(address);
            }
        }
    }

    public void toNaviWechat(Poi poi) {
        //微信定位导航
        OutCallNaviManager.goNaviByPoiMsgLocation(context, poi, MainActivity.getInstance().getCurrentPagePosition());
        AppUtils.setMapbarMobStat(context, "com.ellaza.android.carnavi");
        MainActivity.getInstance().switchLauncherPage("com.fvwcrs.android.launcher", 2);
    }

    public void toNavi(Poi poi) {
        OutCallNaviManager.goAitalkNaviByPoi(context, poi, MainActivity.getInstance().getCurrentPagePosition());
        AppUtils.setMapbarMobStat(context, "com.ellaza.android.carnavi");
        MainActivity.getInstance().switchLauncherPage("com.fvwcrs.android.launcher", 2);
    }

    public void toNaviGroup(PlayData data) {
        //微信定位导航
        OutCallNaviManager.wxGroupNavi(context, data.getPoi(), data.getContactInfo());
        AppUtils.setMapbarMobStat(context, "com.ellaza.android.carnavi");
        MainActivity.getInstance().switchLauncherPage("com.fvwcrs.android.launcher", 2);
    }

    /**
     * 附近搜索
     *
     * @param searchType
     */
    public void toNaviSearchNearby(String searchType) {
        // Switches to page 2 only when checkCurrentActivity reports another activity, then starts
        // the nearby search with the current page position.
        if (!WmAitalkManager.getInstance(context).checkCurrentActivity(context.getPackageName(), true)) {
            MainActivity.getInstance().switchLauncherPage("com.fvwcrs.android.launcher", 2);
        }
        OutCallNaviManager.nearBySerach(context, MainActivity.getInstance().getCurrentPagePosition(), searchType);
        AppUtils.setMapbarMobStat(context, "com.ellaza.android.carnavi");
    }

    public void sendBroadCast(String type) {
        // "startMute" and "cancelMute" also update Configs.isAitalkMute; every type, known or not,
        // is forwarded to the application as the method of a new CommandInfo. A null type throws
        // at equals.
        if (type.equals("startMute")) {
            Configs.isAitalkMute = true;
        } else if (type.equals("cancelMute")) {
            Configs.isAitalkMute = false;
        }
        CommandInfo commandInfo = new CommandInfo();
        commandInfo.setMethod(type);
        MainApplication.getInstance().onCommandReceiveVoice(context, commandInfo);
    }

    public int getCurrentPagePosition() {
        // Returns -1 whenever the stored context is not a MainActivity, including before init when
        // it is still null.
        if (context instanceof MainActivity) {
            return ((MainActivity) context).getCurrentPagePosition();
        }
        return -1;
    }

    /**
     * 联系人搜索
     * @param phone
     */
    public void searchProvider(String phone) {
        // Sets dialogue status 3 while the lookup runs and 1 when the response arrives; Gson
        // parses the response into a contact result, sent with code 6, or code 11 is sent when
        // parsing yields null, as for an empty response string.
        WmAitalkManager.getInstance(context).aitalkDialogue.updateRecordStatus(3);
        Log.e("message", "打电话给xxxx==" + phone);
        provider.setOnProviderListener(new OnProviderListener() {
            @Override
            public void onReadResponse(int i, int identifier) {
            }

            @Override
            public void onProviderResponse(final int i, int identifier, ProviderResult data) {
                WmAitalkManager.getInstance(context).aitalkDialogue.updateRecordStatus(1);
                AitalkPhoneContactSearchResult r = new Gson().fromJson(data.getResponseStr(), AitalkPhoneContactSearchResult.class);
                if (r == null){
                    if (listener != null) {
                        listener.onRecordChanged(11, null);
                    }
                    return;
                }
                if (listener != null) {
                    OnAitalkListener tmpListener = listener;
                    tmpListener.onRecordChanged(6, r);
                }

            }
        });
        provider.phoneBookSearchTTSText(phone);
    }

    public void wechatSearchProvider(String cmd,String contact) {
        // Same flow as searchProvider but parsed into WechatSearchBean and reported with code 90;
        // it does not reset the dialogue status when the response arrives.
        WmAitalkManager.getInstance(context).aitalkDialogue.updateRecordStatus(3);
        provider.setOnProviderListener(new OnProviderListener() {
            @Override
            public void onReadResponse(int i, int identifier) {
            }

            @Override
            public void onProviderResponse(int status, int identifier, ProviderResult data) {
                WechatSearchBean r = new Gson().fromJson(data.getResponseStr(), WechatSearchBean.class);
                if (r == null){
                    if (listener != null) {
                        listener.onRecordChanged(11, null);
                    }
                    return;
                }
                if (listener != null) {
                    OnAitalkListener tmpListener = listener;
                    tmpListener.onRecordChanged(90, r);
                }
            }
        });
        provider.wechatSearchTTSText(cmd,contact);
    }


    public void releaseWXProvider() {
        // Calls xiMaCancle on the provider, which exists only after init.
        if (provider != null){
            provider.xiMaCancle();
        }
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * Completion hook passed to stopWXScenePlay; stopPlay calls guidanceDone directly when nothing
     * is playing, or hands the hook to AitalkManager.stop otherwise.
     */
    public interface GuidanceCallback{
        void guidanceDone();
    }

}
