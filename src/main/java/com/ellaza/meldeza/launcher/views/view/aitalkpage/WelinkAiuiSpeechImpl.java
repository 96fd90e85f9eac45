/*
 * Drives voice input through the iFlytek SDK: a VoiceWakeuper listens for wake words, and an
 * AIUIAgent handles recording and recognition, with results passed to an ISpeechUserListener. init
 * sets up the wakeuper at once and creates the agent one second later on a Handler, so recording
 * calls made before then find mAIUIAgent null and do nothing. startRecording and stopRecording
 * pick their AIUI messages from isUSBRecordState, which setParameters fills. When that flag is
 * true, PCM from MainActivity's record listener is pushed in instead of the agent's own recording
 * being used. Agent events come back through mAIUIListener and become onSpeechState codes, partial
 * or final results, or error codes.
 */
package com.ellaza.meldeza.launcher.views.view.aitalkpage;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.aiui.AIUIAgent;
import com.iflytek.aiui.AIUIEvent;
import com.iflytek.aiui.AIUIListener;
import com.iflytek.aiui.AIUIMessage;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.VoiceWakeuper;
import com.iflytek.cloud.WakeuperListener;
import com.iflytek.cloud.WakeuperResult;
import com.iflytek.cloud.util.ResourceUtil;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.util.AppUtils;
import com.ellaza.meldeza.launcher.common.util.CommonUtil;
import com.ellaza.meldeza.launcher.common.util.LogManager;
import com.ellaza.meldeza.launcher.presenters.interfaces.OnRecordListener;

public class WelinkAiuiSpeechImpl implements IWelinkSpeech {
    private static final String AIUI_FILE_PATH = "cfg/aiui_phone.cfg";
    /**
     * Sent as the parameter string with each audio write and with most control messages to the
     * agent.
     */
    private String params = "sample_rate=16000,data_type=audio";
    private static final String TAG = "message";

    private VoiceWakeuper mIvw;
    private ISpeechUserListener mSpeechUserListener;
    private String resource;
    /**
     * Starts at 1 and follows the state carried by AIUI state events; startRecording skips message
     * type 7 while it is 3.
     */
    private int mAIUIState = 1;
    private AIUIAgent mAIUIAgent = null;
    private AiuiResultAdapter aiuiResultAdapter;
    /**
     * False until setParameters receives "isUsbRecord"; it is read again on each awakeUp,
     * startRecording and stopRecording, not only at init.
     */
    private boolean isUSBRecordState;

    @Override
    public void init(final Context context) {
        ininAiuiAwake(context);
        //获取AIUI 引擎
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs one second after init on the Looper of the thread that called init, since
                // new Handler() binds to that Looper; the null check keeps a repeated init from
                // creating a second agent while one exists.
                if (mAIUIAgent == null) {
                    Log.e(TAG, "create aiui agent");
                    mAIUIAgent = AIUIAgent.createAgent(context, CommonUtil.getAIUIParams(context,AIUI_FILE_PATH), mAIUIListener);
                }
            }
        }, 1000);

    }

    public void ininAiuiAwake(Context context) {
        // The SDK utility is set up before the wakeuper is created and the asset resource path is
        // resolved.
        SpeechUtility.createUtility(context, new StringBuffer().append("appid=").append("YOUR_APP_ID").append(",").append("engine_mode=msc").toString());

        // 获取唤醒对象
        mIvw = VoiceWakeuper.createWakeuper(context, null);
        resource = getResource(context);
    }

    @Override
    public void awakeUp() {
        // 非空判断，防止因空指针使程序崩溃
        mIvw = VoiceWakeuper.getWakeuper();
        // mIvw is re-read from VoiceWakeuper.getWakeuper on every call, and nothing is configured
        // or started if none exists. With curThresh 1450, the threshold string is "0:1450", one
        // threshold for word id 0.
        if (mIvw != null) {
            // 清空参数
            mIvw.setParameter("params", null);
            // 唤醒门限值，根据资源携带的唤醒词个数按照“id:门限;id:门限”的格式传入
            mIvw.setParameter("ivw_threshold", "0:"
                    + curThresh);
            // 设置唤醒模式
            mIvw.setParameter("sst", "wakeup");
            // 设置持续进行唤醒
            mIvw.setParameter("keep_alive", keep_alive);
            // 设置闭源引擎唤醒和联网唤醒
            mIvw.setParameter("ivw_net_mode", ivwNetMode);
            // 设置唤醒资源路径
            mIvw.setParameter("ivw_res_path", resource);
            mIvw.setParameter("audio_format", "wav");
            // With car audio, audio_source -1 makes the wakeuper take written data, and each
            // non-null PCM buffer from MainActivity is written to it whole.
            if(isUSBRecordState){
                // 使用车机传来的录音数据
                mIvw.setParameter("audio_source", "-1");
                MainActivity.getInstance().setRecordListener(new OnRecordListener() {
                    @Override
                    public void onReceiveRecordChange(byte[] pcmByte) {
                        if(pcmByte!=null){
                            mIvw.writeAudio(pcmByte,0,pcmByte.length);
                        }

                    }
                });
            }
            // 启动唤醒
            mIvw.startListening(mWakeuperListener);

        }
    }

    // 设置阈值
    private int curThresh = 1450;
    /**
     * These initializers run when the object is built, before any method, so awakeUp sees
     * curThresh, keep_alive and ivwNetMode already set even though they are declared below it.
     */
    private String keep_alive = "1";
    private String ivwNetMode = "0";


    // 获取唤醒资源路径
    private String getResource(Context context) {
        // Points at ivw/ivw.jet inside the app assets.
        final String resPath = ResourceUtil.generateResourcePath(context, ResourceUtil.RESOURCE_TYPE.assets, "ivw/"+"ivw"+".jet");
        return resPath;
    }

    @Override
    public void cancalAwakeUp() {
        // Only stops listening; the wakeuper stays alive, so awakeUp can start it again.
        if (mIvw != null) {
            mIvw.stopListening();
        }
    }

    @Override
    public void startRecording() {
        if (mAIUIAgent != null) {
            {
                // Message type 7 is sent only when the last reported state is not 3.
                if (3 != this.mAIUIState) {
                    AIUIMessage wakeupMsg = new AIUIMessage(7, 0, 0, "", null);
                    mAIUIAgent.sendMessage(wakeupMsg);
                }
                LogManager.e("Ls","开始录音==== isUSBRecordState==="+isUSBRecordState+"获取车机数据监听==="+MainActivity.getInstance().getRecod());
                // With car audio, each PCM buffer is wrapped in a type 2 message with params. The
                // agent is copied into a local first, so a destroy that clears mAIUIAgent between
                // the check and the send cannot cause a null dereference.
                if(isUSBRecordState){
                    MainActivity.getInstance().setRecordListener(new OnRecordListener() {
                        @Override
                        public void onReceiveRecordChange(byte[] pcmByte) {
                            LogManager.e("Ls","结收车机数据=="+pcmByte);
                            AIUIAgent agent = mAIUIAgent;
                            if(pcmByte!=null && agent != null) {
                                AIUIMessage writeMsg = new AIUIMessage(2, 0, 0, params, pcmByte);
                                agent.sendMessage(writeMsg);
                            }
                        }
                    });
                }else{
                    // Without car audio, a single type 22 message is sent instead.
                    AIUIMessage writeMsg = new AIUIMessage(22, 0, 0, params, null);
                    mAIUIAgent.sendMessage(writeMsg);
                }
                // Status 0 is reported once the messages are sent, in either audio mode.
                updateRecordStatus(0);
            }
        }
    }


    @Override
    public void stopRecording() {
        LogManager.e("Ls","stopRecording==== isUSBRecordState==="+isUSBRecordState);
        // The stop message type follows the flag at stop time: 3 for car audio and 23 otherwise.
        // Status 4 is reported even when no agent exists.
        if(isUSBRecordState){
            if (mAIUIAgent != null) {
                AIUIMessage writeMsg = new AIUIMessage(3, 0, 0, params, null);
                mAIUIAgent.sendMessage(writeMsg);
            }
        }else{
            if (mAIUIAgent != null) {
                AIUIMessage writeMsg = new AIUIMessage(23, 0, 0, params, null);
                mAIUIAgent.sendMessage(writeMsg);
            }
        }
        updateRecordStatus(4);
    }

    /**
     * Sends type 21, then the same type 8 message that eventSleep sends.
     */
    public void cleanHistory() {
        if (mAIUIAgent != null) {
            AIUIMessage writeMsg = new AIUIMessage(21, 0, 0, params, null);
            mAIUIAgent.sendMessage(writeMsg);
        }
        if (mAIUIAgent != null) {
            AIUIMessage sleepMsg = new AIUIMessage(8, 0, 0, params,null);
            mAIUIAgent.sendMessage(sleepMsg);
        }
    }

    public void eventSleep() {
        if (mAIUIAgent != null) {
            AIUIMessage sleepMsg = new AIUIMessage(8, 0, 0, params,null);
            mAIUIAgent.sendMessage(sleepMsg);
        }
    }

    @Override
    public void destroy() {
        // 非空判断，防止因空指针使程序崩溃
        mIvw = VoiceWakeuper.getWakeuper();
        if (mIvw != null) {
            mIvw.destroy();
        }
        // Type 6 is sent before the agent is destroyed. Clearing mAIUIAgent and the adapter makes
        // later recording calls do nothing and lets a new init create a fresh agent.
        if (null != mAIUIAgent) {
            AIUIMessage stopMsg = new AIUIMessage(6, 0, 0, null, null);
            mAIUIAgent.sendMessage(stopMsg);
            mAIUIAgent.destroy();
            mAIUIAgent = null;
            aiuiResultAdapter =null;
        }
    }


    @Override
    public void setSpeechUserListener(ISpeechUserListener mSpeechUserListener) {
        this.mSpeechUserListener = mSpeechUserListener;
    }

    @Override
    public void setParameters(String key, Object value) {
        LogManager.e("Ls","setParameters==== key==="+key+"对应的值====="+value);
        // Only the "isUsbRecord" key is used; its value must be a Boolean, since any other type
        // throws ClassCastException and null throws on unboxing.
        if("isUsbRecord".equals(key)){
            isUSBRecordState=((Boolean) value).booleanValue();
        }
    }


    private WakeuperListener mWakeuperListener = new WakeuperListener() {
        @Override
        public void onResult(WakeuperResult result) {
            Log.e(TAG, "onResult===" + result.getResultString());
            // The adapter is created on first use and shared with dealEventResult; a wake result
            // without a non-empty "id" is dropped.
            if (aiuiResultAdapter == null) {
                aiuiResultAdapter = new AiuiResultAdapter();
            }
            String awakeUpTitle = aiuiResultAdapter.parseJSONWithJSONObject(result.getResultString(), "id");
            if (mSpeechUserListener != null && !TextUtils.isEmpty(awakeUpTitle)) {
                mSpeechUserListener.awakeUp(awakeUpTitle);
            }
        }

        @Override
        public void onError(SpeechError error) {
            // Wake errors are only logged; listening is not restarted here.
            Log.e(TAG, "onError===" + error.toString());
        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEvent(int eventType, int isLast, int arg2, Bundle obj) {

        }

        @Override
        public void onVolumeChanged(int volume) {

        }
    };

    /**
     * AIUI 事件回调，按事件类型分发处理
     */
    private AIUIListener mAIUIListener = new AIUIListener() {
        @Override
        public void onEvent(AIUIEvent event) {
            // Maps AIUI events to listener calls: state 2 reports status 2, state 3 reports status
            // 1, and sleep reports status 3. Errors are written to a file and forwarded.
            switch (event.eventType) {
                case 1://识别结果
                    dealEventResult(event);
                    break;
                case 3: {// AIUI工作状态
                    mAIUIState = event.arg1;
                    if (1 == mAIUIState) {
                        // 闲置状态，AIUI未开启
                        Log.e(TAG, "AIUI未开启");
                    } else if (2 == mAIUIState) {
                        // AIUI已就绪，等待唤醒
                        Log.e(TAG, "等待唤醒");
                        updateRecordStatus(2);
                    } else if (3 == mAIUIState) {
                        Log.e(TAG, "可进行交互");
                        updateRecordStatus(1);
                    }
                }
                break;
                case 5:// 休眠
                    updateRecordStatus(3);
                    Log.e(TAG, "休眠");
                    break;
                case 2:
                    AppUtils.writeTxtToFile("AuI","错误码==== "+ event.arg1);
                    Log.e(TAG, "错误码==== " + event.arg1);
                    if (mSpeechUserListener != null) {
                        mSpeechUserListener.onError(event.arg1);
                    }
                    break;
                case 6: { // 端点检测
                    // An end-point arg1 of 0 reports status 6 and 2 reports status 7. An arg1 of 3
                    // reports status 1, then status 8, and raises error code 5.
                    if (0 == event.arg1) {
                        updateRecordStatus(6);
                    } else if (2 == event.arg1) {
                        updateRecordStatus(7);
                    } else if (3 == event.arg1) {
                        Log.e(TAG,"端点=3==== ");
                        updateRecordStatus(1);
                        updateRecordStatus(8);
                        if (mSpeechUserListener != null) {
                            mSpeechUserListener.onError(5);
                        }
                    }
                }
                break;
                case 11:// 开始录音
                    Log.e(TAG, "开始录音");
                    break;
                case 12:// 停止录音
                    Log.e(TAG, "停止录音");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * States are dropped while no user listener is set.
     */
    private void updateRecordStatus(int status) {
        if (mSpeechUserListener != null) {
            mSpeechUserListener.onSpeechState(status);
        }
    }

    /**
     * 根据回调协议解析结果
     */
    private void dealEventResult(AIUIEvent event) {
        if (aiuiResultAdapter == null) {
            aiuiResultAdapter = new AiuiResultAdapter();
        }
        // A null adapted result becomes error code -1; a result with a non-null part string goes
        // to onPartResult only, and any other goes to onResult.
        SpeechResult result = aiuiResultAdapter.adapterSpeechData(event);
        if (mSpeechUserListener != null) {
            if(result!=null) {

                if (result.getPartString()!=null) {
                    mSpeechUserListener.onPartResult(result.getPartString());
                }else{
                    mSpeechUserListener.onResult(result);
                }
            }else {
                mSpeechUserListener.onError(-1);
            }
        }
    }

}
