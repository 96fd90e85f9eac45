/*
 * Tracks whether a phone call is in progress, from two sources: the system PHONE_STATE broadcast
 * seen through PhoneReceiver, and numbered states sent by the head unit. Both feed incomingCall
 * and endingCall, which keep the shared flag Configs.isTelphoneState. Starting a call notifies
 * pages, hides voice UI, suspends broadcasting and starts a timing event. Ending a call stops the
 * timing, resumes broadcasting and later notifies three pages. registerPhoneReceiver must run
 * before an idle call state arrives, because that path schedules on the Timer it creates.
 */
package com.ellaza.meldeza.launcher.presenters.manager;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.receive.PhoneReceiver;
import com.ellaza.meldeza.launcher.common.util.CommonUtil;
import com.ellaza.meldeza.launcher.common.util.OutRecordingManager;
import com.ellaza.meldeza.launcher.presenters.control.VoiceBroadcast;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @ClassName: BtPhoneManager
 * @Description: 蓝牙电话管理
 */
public class BtPhoneManager {

    private Context context;
    /**
     * Values accepted by onControlPhoneState: 1 runs incomingCall and 2 runs endingCall; any other
     * value is only logged.
     */
    private static final int PHONE_START_STATE = 1;
    private static final int PHONE_END_STATE = 2;
    /**
     * Exists only between registerPhoneReceiver and unRegisterPhoneReceiver; callStateIdle
     * schedules on it.
     */
    private Timer mTimer;
    private PhoneReceiver phoneReceiver;
    /**
     * Set true on ringing or off-hook, and false 500 ms after idle, only by the system receiver
     * path. HUDataManager.onStateChanged reads it so it does not clear the call flag during a
     * Bluetooth call.
     */
    public boolean isBtPhone = false;

    public BtPhoneManager(Context context) {
        this.context = context;
    }

    /**
     * 注册手机电话广播接收器
     */
    public void registerPhoneReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PHONE_STATE");
        phoneReceiver = new PhoneReceiver();
        phoneReceiver.setTelePhonyWorkListener(telePhonyWorkListener);
        context.registerReceiver(phoneReceiver, filter);
        mTimer = new Timer();
    }

    public void unRegisterPhoneReceiver() {
        if (phoneReceiver != null){
            context.unregisterReceiver(phoneReceiver);
        }
        if (mTimer != null){
            // Cancelling drops a pending idle task, so endingCall is skipped for a hang-up less
            // than 500 ms before unregistering.
            mTimer.cancel();
            mTimer = null;
        }
    }

    private PhoneReceiver.DoTelePhonyWorkListener telePhonyWorkListener = new PhoneReceiver
            .DoTelePhonyWorkListener() {
        /**
         * 手机状态切换来电话后进入
         */
        @Override
        public void callStateRinging() {
            CommonUtil.writeTxtToFile("手机来电");
            isBtPhone = true;
            incomingCall();
        }

        /**
         * 接起电话
         */
        @Override
        public void callStateOffHook() {
            CommonUtil.writeTxtToFile("接起电话");
            isBtPhone = true;
            incomingCall();
        }

        /**
         * 手机空闲，挂断电话
         */
        @Override
        public void callStateIdle() {
            // The 500 ms delayed task runs on the Timer thread, not the UI thread; endingCall
            // posts its UI work itself.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    isBtPhone = false;
                    endingCall();
                }
            }, 500);
        }
    };

    /**
     * 蓝牙电话控制接口
     * 1:来电
     * 2:挂断
     */
    public void onControlPhoneState(int stateValue) {
        CommonUtil.writeTxtToFile("车机蓝牙电话状态====" + stateValue);
        if (stateValue == PHONE_START_STATE) {
            incomingCall();
        } else if (stateValue == PHONE_END_STATE) {
            endingCall();
        }
    }

    /**
     * 来电 去电
     */
    private void incomingCall() {
        // Repeated start signals, such as ringing then off-hook, do nothing once the call flag is
        // set.
        if (Configs.isTelphoneState) {
            return;
        }
        // Posting to the UI thread lets this be called from the receiver or from head-unit message
        // handling.
        MainActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Configs.isTelphoneState = true;
                //通知接收电话场景已开始
                OutRecordingManager.sendDataToNews(MainActivity.getInstance(),
                        102, null);
                //副页面入口收到消息，需要进行绘制状态
                MainActivity.getInstance().sendToPage(1, 102, null);
                if (Configs.isShowAitalkView) {
                    SoundRecordManager.getSoundRecordManager().dismiss();
                }
                VoiceBroadcast.getInstance(context).suspend();
                //电话场景
                StatisticsManager.getInstance().onEvent_ModuleTime(context,
                        "ModuleTime_Phone", true, System.currentTimeMillis());
            }
        });
    }

    /**
     * 挂断电话
     */
    private void endingCall() {
        // This guard makes sure a call ended by both the receiver and a head-unit state 2 is torn
        // down only once.
        if (!Configs.isTelphoneState) {
            return;
        }
        Configs.isTelphoneState = false;
        //电话场景
        StatisticsManager.getInstance().onEvent_ModuleTime(context,
                "ModuleTime_Phone", false, System.currentTimeMillis());
        MainActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VoiceBroadcast.getInstance(context).resuspend();
            }
        });
        // The same message, 101, goes to pages 1, 8 and 3 in that order, 1600 ms after the flag is
        // cleared.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.getInstance().sendToPage(1,
                        101, null);
                MainActivity.getInstance().sendToPage(8,
                        101, null);
                MainActivity.getInstance().sendToPage(3,
                        101, null);
            }
        }, 1600);
    }

}
