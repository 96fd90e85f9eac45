package com.ellaza.android.statistics;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.autoai.wedata.kittx.uds.model.UDSInitInfo;

/**
 * Runs the statistics SDK: the start checks (UDSInitRunnable) lead to its steps here, in the order
 * start storage, start collecting, hand on the start info; the storage's native start result comes
 * back through forwardState and goes to the API's listener. Events are collected by the collect
 * controller and stored by the report (storage) controller.
 */
public class UDSDispatchController implements ControllerListener {
    /** Messages: 1 start refused (obj = reason), 3 event refused (data "base" event, "info" reasons). */
    private static final int MSG_START_FAILED = 1;
    private static final int MSG_EVENT_FAILED = 3;

    public Context context;
    public volatile boolean running;
    public volatile boolean initSuccess;
    public UdsApiBase api;
    public UDSStorageController reportController;
    public UdsCollectController collectController;
    public Handler handler;
    public SdkHandler sdkHandler = new SdkHandler();
    /** The steps the start checks call; this controller does each of them itself. */
    public UDSDispatchController errorCallback;
    public UDSDispatchController startCallback;
    public UDSDispatchController readyCallback;
    public UDSDispatchController sdkCallback;
    public UDSInitInfo udsInitInfo;

    public UDSDispatchController(Context context, UdsApiBase api) {
        this.context = context;
        this.api = api;
        errorCallback = this;
        startCallback = this;
        readyCallback = this;
        sdkCallback = this;
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_START_FAILED) {
                    UDSDispatchController.this.api.notifyResult(false, String.valueOf(msg.obj));
                } else if (msg.what == MSG_EVENT_FAILED) {
                    Bundle data = msg.getData();
                    UDSDispatchController.this.api.notifyEvent((UdsEvent) data.getSerializable("base"),
                            data.getString("info"));
                }
            }
        };
        reportController = new UDSStorageController(context, this);
        collectController = new UdsCollectController(context, this);
    }

    /** Start step 1: the storage runs in the mode of the start info (1 app, 2 service). */
    void onStart() {
        reportController.start(sdkHandler.sdkType);
    }

    /** Start step 2: queued events are taken to the storage. */
    void onReady() {
        collectController.start();
    }

    void setSdkType(int sdkType) {
        collectController.sdkType = sdkType;
    }

    /** Start step 3: the app's defaults for events, and the start info to the storage and native store. */
    void onInitInfo(UDSInitInfo info) {
        collectController.appId = info.getAppId();
        collectController.appKey = info.getAppKey();
        reportController.saveInitInfo(info);
    }

    /** The native store's start result: events are taken from now on when it started. */
    @Override
    public void forwardState(boolean success) {
        initSuccess = success;
        api.notifyResult(success, success ? "start" : "native store not started");
    }

    public void setConfig(GpsData gpsData) {
        if (initSuccess && gpsData != null) {
            TaskExecutor.execute(new UdsGpsInfoTask(reportController, gpsData));
        }
    }
}
