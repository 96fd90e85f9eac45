/*
 * Implements the SDK's operations on one UDSDispatchController, which the constructor creates and
 * every call shares. Most operations first check the controller's initSuccess and running flags.
 * They then submit the real work as tasks to TaskExecutor: UDSInitRunnable, DispatchStopTask, and
 * the user-info, crash, log and custom-event tasks. addEvent is different: it checks the event on
 * the caller's thread, then either posts a failure message to the collect controller's handler or
 * adds a wrapped record to its event queue. The notify methods pass outcomes on to the listener
 * set by setListener, and do nothing while it is null.
 */
package com.ellaza.android.statistics;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.autoai.wedata.kittx.uds.model.UDSInitInfo;

import java.util.ArrayList;

public class UdsApiBase {
    /**
     * 返回信息
     */
    public UdsListener listener;
    /**
     * Set in the constructor and used only by start's debug log, to report milliseconds elapsed
     * since construction.
     */
    public long startTime = 0;
    public Context  context;
    public UDSDispatchController dispatchController;

    public UdsApiBase(Context context) {
        startTime = System.currentTimeMillis();
        this.context = context;
        dispatchController = new UDSDispatchController(this.context,this);
    }

    public void setListener(UdsListener listener) {
        this.listener = listener;
    }

    public void start(UDSInitInfo udsInfo) {
        UDSDispatchController controller = this.dispatchController;
        if (controller != null) {
            // The debug log gets its context before the init task is submitted, so logging from
            // that task can already use it.
            DebugLog.setContext(controller.context);
            // start and stop both call init before submitting their task.
            TaskExecutor.init();
            TaskExecutor.execute(new UDSInitRunnable(controller, udsInfo));
        }
        // For example, construction at 1000 ms and start at 1250 ms logs ts=250.
        if (DebugLog.isEnabled()) {
            DebugLog
                    .error("UDSAPI", "start ts=" + (System.currentTimeMillis() - startTime));
        }
    }

    public void stop() {
        UDSDispatchController controller = this.dispatchController;
        if (controller != null) {
            if (DebugLog.isEnabled()) {
                DebugLog.error("UDSDispatchController", "SDK stop  --------isRunning=" + controller.running);
            }
            // Only the first stop after a run does anything. Later calls find running already
            // false and skip the stop task.
            if (controller.running) {
                controller.running = false;
                if (controller.reportController != null) {
                    AppInfo record = controller.reportController.getAppInfo();
                    // The stop timestamp is written only while it is still empty, so an earlier
                    // stop time is kept.
                    if (record != null && StringUtils.isEmpty(record.appStopTs)) {
                        record.appStopTs = "" + TimeUtils.getTimeBase(controller.context);
                        UDSStorageController reportController = controller.reportController;
                        TaskExecutor.execute(new UdsUserInfoTask(reportController, record));
                    }
                }
                TaskExecutor.init();
                TaskExecutor.execute(new DispatchStopTask(controller));
                // Clearing initSuccess makes addEvent, addExtension and addCrashInfo refuse calls
                // until a later start sets it again.
                controller.initSuccess = false;
            }
        }
    }

    public void addEvent(UdsEvent info) {
        UDSDispatchController controller = this.dispatchController;
        if (controller != null) {
            if (DebugLog.isEnabled()) {
                DebugLog.error("UDSDispatchController",
                        new StringBuilder("addEvent--isNoLossDataMode=").append(false).append(",isCInitSuccess=")
                        .append(controller.initSuccess).append(",(mMUDSCollectController != null)=")
                        .append(controller.collectController != null)
                        .append(",isRunning=").append(controller.running).toString());
            }
            // Before the SDK has started, the event is not queued; the api's notifyEvent receives
            // it with a status string instead.
            if (!controller.initSuccess) {
                if (DebugLog.isEnabled()) {
                    DebugLog.error("UDSDispatchController", "addEvent--SDK not start");
                }
                if (controller.api != null) {
                    controller.api.notifyEvent(info, "SDK\u672a\u542f\u52a8");
                }
                return;
            }
            if (controller.collectController != null) {
                // A missing appKey is looked up from the storage controller by the event's appId
                // before collection.
                if (StringUtils.isEmpty(info.appKey)) {
                    info.appKey = controller.reportController.getAppKey(info.appId);
                }
                // collect receives the event before the checks below run. Those checks only decide
                // whether a failure message or a queued record follows.
                controller.collectController.collect(info);
                UdsCollectController collectController = controller.collectController;
                if (DebugLog.isEnabled()) {
                    DebugLog.error("UDSCollectController", "addEvent    -------------udsEventInfo=" + info);
                }
                if (info == null) {
                    return;
                }
                String eventId = info.eventId;
                UdsEventType moduleType = UdsEventType.MODULE;
                UdsEventType eventType = info.type;
                ArrayList list = null;
                // The list of failure reasons is created only when a check fails, and stays null
                // while every check passes. MODULE and FUNC events always fail as deprecated. PAGE
                // and EVENT events fail when their eventId does not match the EventValidator
                // pattern.
                if (moduleType == eventType) {
                    list = UdsCollectController.ensureList((ArrayList) null);
                    list.add("UDSEventType.MODULE already Deprecated");
                } else if (UdsEventType.FUNC == info.type) {
                    list = UdsCollectController.ensureList((ArrayList) null);
                    list.add("UDSEventType.FUNC already Deprecated");
                } else if (UdsEventType.PAGE == info.type) {
                    if (!EventValidator.isPageId(eventId)) {
                        list = UdsCollectController.ensureList((ArrayList) null);
                        list.add("EventId should be P+\u56db\u4f4d\u6570\u5b57");
                    }
                } else if (UdsEventType.EVENT == info.type && !EventValidator.isEventId(eventId)) {
                    list = UdsCollectController.ensureList((ArrayList) null);
                    list.add("EventId should be E+\u56db\u4f4d\u6570\u5b57");
                }
                // touchType is checked against the bounds -1 and 3 whatever the event type, and a
                // failure is added to any earlier reasons.
                if (!EventValidator.isInRange(-1, 3, info.touchType)) {
                    list = UdsCollectController.ensureList(list);
                    list.add("TouchType");
                }
                // When the collect controller requires an appId, a missing one is an error.
                // Otherwise missing values are taken from the controller's defaults. The appKey
                // default applies only when the storage lookup above also gave nothing.
                if (collectController.requiresAppId()) {
                    if (TextUtils.isEmpty(info.appId)) {
                        list = UdsCollectController.ensureList(list);
                        list.add("AppId");
                    }
                } else {
                    // 未设置时使用默认值
                    if (TextUtils.isEmpty(info.appId)) {
                        info.appId = collectController.appId;
                    }
                    if (TextUtils.isEmpty(info.appKey)) {
                        info.appKey = collectController.appKey;
                    }
                }
                // A failed event is posted as message 3, with the event under "base" and the
                // joined reasons under "info", for example "[TouchType, AppId]". It is not queued.
                // Without an event queue, failures fall through and nothing is queued either.
                if (list != null && list.size() > 0 && collectController.eventQueue != null) {
                    Message message = collectController.handler.obtainMessage();
                    message.what = 3;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("base", info);
                    bundle.putString("info", list.toString());
                    message.setData(bundle);
                    if (DebugLog.isEnabled()) {
                        DebugLog.error("UDSCollectController",
                                "addEvent---\u57cb\u70b9\u5931\u8d25\u539f\u56e0=" + list.toString());
                    }
                    collectController.handler.sendMessage(message);
                    return;
                }
                // A passing event is wrapped with the time base and the id of the calling thread,
                // then added to the event queue.
                EventWrapper record = new EventWrapper();
                record.event = info;
                record.contextInfo = "" + TimeUtils.getTimeBase(collectController.context);
                record.threadId = Thread.currentThread().getId();
                if (collectController.eventQueue != null) {
                    collectController.eventQueue.add(record);
                }
            }
        }
    }

    public void setConfig(GpsData configInfo) {
        if (dispatchController != null) {
            dispatchController.setConfig(configInfo);
        }
    }

    /**
     * Only an ExtensionInfo reaches the collect controller, while the storage controller receives
     * any object passed. Both are skipped until the SDK has started.
     */
    public void addExtension(Object extension) {
        UDSDispatchController controller = this.dispatchController;
        if (controller != null) {
            if (!controller.initSuccess) {
                if (DebugLog.isEnabled()) {
                    DebugLog.error("UDSDispatchController", "addExtension--SDK not start");
                }
                return;
            }
            if (controller.collectController != null && extension instanceof ExtensionInfo) {
                controller.collectController.addExtension((ExtensionInfo) extension);
            }
            if (controller.reportController != null) {
                controller.reportController.addExtension(extension);
            }
        }
    }

    public void setDebugMode(boolean isDebugMode) {
        UDSDispatchController controller = this.dispatchController;
        if (controller != null) {
            // Debug logging is switched at once, even when no storage controller exists to run the
            // log task.
            DebugLog.setEnabled(isDebugMode);
            if (controller.reportController != null) {
                UDSStorageController reportController = controller.reportController;
                TaskExecutor.execute(new UdsShowLogTask(reportController, isDebugMode));
            }
        }
    }

    public void setUploadHost(String uploadHost) {
        UDSDispatchController controller = this.dispatchController;
        if (controller != null && controller.reportController != null) {
            UDSStorageController reportController = controller.reportController;
            if (reportController.adapterController != null) {
                CAdapterController adapterController = reportController.adapterController;
                if (DebugLog.isEnabled()) {
                    DebugLog.error(adapterController.logTag, "CAdapterController---setUploadEventHost----host=" + uploadHost);
                }
                // An empty host is ignored and the current upload URL kept, although the debug log
                // still prints the value passed.
                if (!StringUtils.isEmpty(uploadHost)) {
                    adapterController.udsLogUrl = uploadHost;
                }
            }
        }
    }

    /**
     * The version is fixed here and does not depend on the init info.
     */
    public String getVersion() {
        if (dispatchController != null) {
            return "V2.6.1.3";
        }
        return "";
    }

    public void addCrashInfo(CrashData crashInfo) {
        UDSDispatchController controller = this.dispatchController;
        if (controller != null) {
            // Crash data given before start, or after stop, is dropped with only a debug log line.
            if (!controller.initSuccess) {
                if (DebugLog.isEnabled()) {
                    DebugLog.error("UDSDispatchController", "addCrashInfo--SDK not start");
                }
                return;
            }
            if (controller.reportController != null) {
                UDSStorageController reportController = controller.reportController;
                TaskExecutor.execute(new UdsCrashInfoTask(reportController, crashInfo));
            }
        }
    }

    public boolean addCustomEvent(String eid, String throwable) {
        UDSDispatchController controller = this.dispatchController;
        if (controller != null && controller.reportController != null) {
            // && binds tighter than ||. A call is refused when the type is non-empty but fails the
            // -1..3 range check, or when both strings are empty. For example, ("", "") returns
            // false, while ("E0001", null) is submitted and returns true.
            if (!TextUtils.isEmpty(throwable) && !EventValidator.isInRange(-1, 3, throwable)
                    || TextUtils.isEmpty(eid) && TextUtils.isEmpty(throwable)) {
                return false;
            }
            UDSStorageController reportController = controller.reportController;
            TaskExecutor.execute(new UdsCheInfoTask(reportController, eid, throwable));
            return true;
        }
        return false;
    }

    /**
     * The notify methods are called back with results. Each one is skipped quietly while no
     * listener is set.
     */
    public void notifyEvent(UdsEvent udsEvent, String status) {
        if (listener != null) {
            listener.onEvent(udsEvent, status);
        }
    }

    public void notifyResult(boolean success, String guid) {
        if (listener != null) {
            listener.onResult(success, guid);
        }
    }


    public void notifyInfo(NoPermissionInfo noPermissionInfo) {
        if (listener != null) {
            listener.onInfo(noPermissionInfo);
        }
    }

    public void notifyError(boolean success, String err) {
        if (listener != null) {
            listener.onError(success, err);
        }
    }
}
