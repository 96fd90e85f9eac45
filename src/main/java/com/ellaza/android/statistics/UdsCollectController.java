package com.ellaza.android.statistics;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Takes the checked events: they wait in eventQueue and a worker hands each to the storage's task
 * thread, in the order they came.
 */
public class UdsCollectController {
    public Context context;
    public String appId;
    public String appKey;
    /** 1 app mode, 2 service mode (each event must name its app). */
    public int sdkType = 1;
    public LinkedBlockingQueue<EventWrapper> eventQueue = new LinkedBlockingQueue<EventWrapper>();
    public Handler handler;
    private final UDSDispatchController owner;
    private Thread worker;

    public UdsCollectController(Context context, UDSDispatchController owner) {
        this.context = context;
        this.owner = owner;
        this.handler = owner.handler;
    }

    public boolean requiresAppId() {
        return sdkType == 2;
    }

    /** Fills the protocol version (2) and data type (1) an event leaves empty. */
    public void collect(UdsEvent event) {
        if (CommonUtils.isEmpty(event.protocolVersion)) {
            event.protocolVersion = "2";
        }
        if (CommonUtils.isEmpty(event.dataType)) {
            event.dataType = "1";
        }
    }

    /** Extension data without an app gets the started app's id. */
    public void addExtension(ExtensionInfo extension) {
        if (CommonUtils.isEmpty(extension.appId)) {
            extension.appId = appId;
        }
    }

    public static ArrayList ensureList(ArrayList list) {
        return list == null ? new ArrayList() : list;
    }

    synchronized void start() {
        if (worker != null) {
            return;
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        EventWrapper record = eventQueue.take();
                        TaskExecutor.execute(new UdsEventInfoTask(owner.reportController, record));
                    }
                } catch (InterruptedException e) {
                    // stopped
                }
            }
        }, "uds-collect");
        worker.setDaemon(true);
        worker.start();
    }

    synchronized void stop() {
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
    }
}
