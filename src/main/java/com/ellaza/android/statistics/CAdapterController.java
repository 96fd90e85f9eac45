/*
 * Converts the SDK's own records into the native statistics library's model objects and hands each
 * one to the StatisticsJNI handle fetched in the constructor. The records covered are track,
 * error, event, GPS, extension and crash data. Each add method logs and returns quietly on null
 * input, and exceptions are caught and logged, so a caller learns of a failure only through the
 * boolean that addErrorData returns. Several fields are package-visible because
 * UdsStorageController starts the native store itself and fills them in: isRunning, dbPath,
 * dataPath, udsInitInfo, deviceId, batchSize and udsLogUrl. onSdFull and updateCheInfo depend on
 * that start having stored udsInitInfo, and on an earlier setTrackData call having stored
 * sessionId.
 */
package com.ellaza.android.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.autoai.wedata.kittx.uds.jni.StatisticsJNI;
import com.autoai.wedata.kittx.uds.jni.model.ErrorInfo;
import com.autoai.wedata.kittx.uds.jni.model.EventDetailInfo;
import com.autoai.wedata.kittx.uds.jni.model.EventInfo;
import com.autoai.wedata.kittx.uds.jni.model.EventType;
import com.autoai.wedata.kittx.uds.jni.model.GpsInfo;
import com.autoai.wedata.kittx.uds.jni.model.TrackInfo;
import com.autoai.wedata.kittx.uds.model.UDSInitInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 和统计SDK C侧对接的管理类
 */
public class CAdapterController {

    /**
     * 控制对象标志
     */
    public String logTag = CAdapterController.class.getSimpleName();

    /**
     * 上下文
     */
    Context context;

    /**
     * 代理接口
     */
    StatisticsListener listener;

    /**
     * 统计sdk C层jni调用控制类
     */
    StatisticsJNI statisticsJni;

    /**
     * 设备id
     */
    String deviceId = "";

    /**
     * log文件夹
     */
    String deviceKey = "";

    /**
     * 存储统计日志url链接
     */
    public String udsLogUrl = "http://cpdemo.example/md/udsLog";

    /**
     * Passed as the last argument of the native init call in UdsStorageController.saveInitInfo,
     * which logs it as uploadNum.
     */
    int batchSize = 500;

    /**
     * 本地库是否已启动，及其数据库和数据目录
     */
    boolean isRunning = false;
    /**
     * Set in the constructor from DbPaths. UdsStorageController derives dataPath from it by
     * cutting at the last separator, so /a/b/uds.db gives /a/b.
     */
    String dbPath;
    String dataPath;

    boolean logEnabled = false;

    /**
     * 初始化参数
     */
    UDSInitInfo udsInitInfo;

    /**
     * 判断是否第一次打开标志
     */
    String firstUseFlagPath = AppPaths.basePath + File.separator;
    /**
     * Holds the session id from the last setTrackData call that got past its null checks. onSdFull
     * and updateCheInfo resend track data under this id.
     */
    private String sessionId;

    /**
     * @param context 上下文
     */
    private CAdapterController(Context context) {
        this.context = context;
        // deviceKey receives the log directory that DebugLog reports for this context.
        deviceKey = DebugLog.getLogDir(this.context);
        dbPath = DbPaths.getDbPath(this.context);
        // Each method either checks statisticsJni for null before calling it or makes the call
        // inside a try block that catches Exception.
        statisticsJni = StatisticsJNI.getJniLibrary();
    }

    /**
     * 构造器
     *
     * @param context  上下文
     * @param listener 代理接口
     */
    public CAdapterController(Context context, StatisticsListener listener) {
        // Runs the private constructor for paths and the JNI handle before storing the listener.
        // UdsStorageController passes itself as the listener, so the native start result can reach
        // its ControllerListener.
        this(context);
        this.listener = listener;
    }

    /**
     * 设置jni轨迹数据到C库
     *
     * @param info 初始化参数
     * @param sessionId 会话id
     */
    void setTrackData(UDSInitInfo info, String sessionId) {
        // Refreshes the first-start, update, first-day and first-use flags and the package and
        // version fields on info itself, then copies info into a TrackInfo. Because info is
        // mutated, the caller's UDSInitInfo keeps these refreshed values afterwards.
        try {
            if (DebugLog.isEnabled()) {
                DebugLog.error(logTag, "CAdapterController---setJNITrackData----udsInitInfo=" + info);
            }
            if (info == null || statisticsJni == null) {
                return;
            }
            // Stored before the record is built, so later onSdFull and updateCheInfo calls reuse
            // this session even if the native call fails.
            this.sessionId = sessionId;
            TrackInfo trackInfo = new TrackInfo();
            boolean isFir = CommonUtils.isFirstStart(context, false);
            // isFirstOpen is true only while nothing exists at firstUseFlagPath. This method only
            // reads that path.
            boolean isFirstOpen = new File(firstUseFlagPath).exists() ? false : true;
            boolean isUploadAfterUpdate = CommonUtils.isUpdated(context);
            boolean isFirstOpenAfterInstall = CommonUtils.isFirstUse(context);
            // The native side receives the flags as the strings "1" and "0". For example, isFir
            // true gives is_first "1".
            String is_first = isFir ? "1" : "0";
            String is_update = isUploadAfterUpdate ? "1" : "0";
            String first_day = isFirstOpen ? "1" : "0";
            String first_use = isFirstOpenAfterInstall ? "1" : "0";
            info.setIs_first(is_first);
            info.setIs_update(is_update);
            info.setFirst_day(first_day);
            info.setFirst_use(first_use);
            info.setApp_package(CommonUtils.getPackageName(context));
            info.setApp_ver(CommonUtils.getVersionName(context));
            // Appending an empty string turns the numeric version code into text.
            info.setVer_code(CommonUtils.getVersionCode(context) + "");

            trackInfo.app_key = info.getAppKey();
            trackInfo.app_id = info.getAppId();
            trackInfo.app_ver = info.getApp_ver();
            trackInfo.app_package = info.getApp_package();
            trackInfo.ver_code = info.getVer_code();
            trackInfo.app_type = info.getApp_type();
            trackInfo.che_name = info.getCheName();
            trackInfo.che_type = info.getCheType();
            trackInfo.session_id = sessionId;
            trackInfo.app_start_ts = info.getAppStartTs();
            // The stop timestamp is always sent as null from here, whatever info holds.
            trackInfo.app_stop_ts = null;
            trackInfo.is_first = info.getIs_first();
            trackInfo.is_update = info.getIs_update();
            trackInfo.first_day = info.getFirst_day();
            trackInfo.first_use = info.getFirst_use();

            trackInfo.keep_alive = info.getKeep_alive();
            trackInfo.user_id = info.getUserId();
            trackInfo.access = info.getAccess();
            trackInfo.acc_type = info.getAccType();
            // The current storage and memory sizes are taken from info. onSdFull refreshes them on
            // the same object before calling this method.
            trackInfo.c_store_size = info.getStoreCSize();
            trackInfo.c_mem_size = info.getMemCSize();
            trackInfo.user_name = info.getUserName();

            // The native result is only logged; setTrackData has no return value.
            boolean addTrackData = statisticsJni.addTrackData(trackInfo);
            if (DebugLog.isEnabled()) {
                DebugLog.error(logTag, "CAdapterController---setJNITrackData--addTrackData-C初始化结果2-b=" + addTrackData);
            }
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                DebugLog.error(logTag, "CAdapterController---setJNITrackData----err=" + e);
            }
        }
    }

    /**
     * 错误信息添加
     *
     * @param info 错误信息
     * @param sessionId 会话id
     * @return 是否添加成功
     */
    public final boolean addErrorData(ExceptionInfo info, String sessionId) {
        // Sends one error record. The device id comes from this controller, while the session id
        // comes from the caller.
        if (DebugLog.isEnabled()) {
            DebugLog.error(logTag, "CAdapterController---addErrData----info=" + info);
        }
        try {
            // Returns false rather than throwing when there is nothing to send or no native
            // handle.
            if (info == null || statisticsJni == null) {
                return false;
            }
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.user_id = info.userId;
            // deviceId stays empty until UdsStorageController.saveInitInfo starts the native store
            // and copies the init info's device id here.
            errorInfo.device_id = deviceId;
            errorInfo.app_id = info.appId;
            errorInfo.session_id = sessionId;
            errorInfo.ip_addr = info.ipAddr;
            errorInfo.app_ver = info.appVer;
            errorInfo.error = info.error;
            errorInfo.err_ts = info.errTs;
            // The native result is returned to the caller. The final return false is reached only
            // after an exception.
            boolean addErrorData = statisticsJni.addErrorData(errorInfo);
            if (DebugLog.isEnabled()) {
                DebugLog.error(logTag, "CAdapterController--addErrData----addErrorData---errorInfo=" + errorInfo.app_id);
                DebugLog.error(logTag, "CAdapterController--addErrData----addErrorData---b=" + addErrorData);
            }
            return addErrorData;
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                DebugLog.error(logTag, "CAdapterController---addErrData----err=" + e);
            }
        }
        return false;
    }

    /**
     * 事件信息添加
     *
     * @param udsEvent 事件信息
     * @param sessionId 会话id
     */
    public final void addEventData(EventWrapper udsEvent, String sessionId) {
        if (DebugLog.isEnabled()) {
            DebugLog.error(logTag, "CAdapterController---addEventInfo----mUDSEventInfo2=" + udsEvent);
        }
        try {
            // Both the wrapper and its inner event must be present.
            if (udsEvent == null || udsEvent.event == null || statisticsJni == null) {
                return;
            }
            UdsEvent info5 = udsEvent.event;
            EventInfo eventInfo = new EventInfo();
            eventInfo.app_id = info5.appId;
            eventInfo.user_id = info5.userId;
            eventInfo.session_id = sessionId;
            // Only PAGE and EVENT are mapped. Any other type leaves eventType at whatever a new
            // EventInfo holds.
            switch (info5.type) {
            case PAGE:
                eventInfo.eventType = EventType.PAGE;
                break;

            case EVENT:
                eventInfo.eventType = EventType.EVENT;
                break;

            default:
                break;
            }
            eventInfo.eventId = info5.eventId;
            eventInfo.touchType = info5.touchType;

            List<EventItem> dataList = info5.items;

            // Details are attached only when the list has entries, and null items are skipped. For
            // example, items [a, null, b] yield two EventDetailInfo entries.
            if (dataList != null && !dataList.isEmpty()) {
                List<EventDetailInfo> udsEvtList = new ArrayList<EventDetailInfo>();

                for (int i = 0; i < dataList.size(); i++) {
                    EventItem item = dataList.get(i);
                    if (item != null) {
                        EventDetailInfo evtInfo = new EventDetailInfo();
                        evtInfo.itemName = item.name;
                        evtInfo.itemValue = item.value;
                        udsEvtList.add(evtInfo);
                    }
                }

                eventInfo.udsEvtList = udsEvtList;
            }

            boolean addEventData = statisticsJni.addEventData(eventInfo);
            if (DebugLog.isEnabled()) {
                DebugLog.error(logTag, "CAdapterController--addEventInfo----addEventData---eventInfo=" + eventInfo.app_id);
                DebugLog.error(logTag, "CAdapterController--addEventInfo----addEventData---b=" + addEventData);
            }
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                DebugLog.error(logTag, "CAdapterController---addEventInfo----err=" + e);
            }
        }
    }

    /**
     * gps信息添加
     *
     * @param udsGPSInfo gps信息
     * @param sessionId 会话id
     */
    public final void addGpsData(GpsData udsGPSInfo, String sessionId) {
        if (DebugLog.isEnabled()) {
            DebugLog.error(logTag, "CAdapterController---addGPSData----udsGPSInfo=" + udsGPSInfo);
        }
        try {
            if (udsGPSInfo == null || statisticsJni == null) {
                return;
            }
            // Fields are copied one to one into the native GPS model. The session id comes from
            // the caller rather than from the record.
            GpsInfo gpsInfo = new GpsInfo();
            gpsInfo.app_id = udsGPSInfo.appId;
            gpsInfo.user_id = udsGPSInfo.userId;
            gpsInfo.session_id = sessionId;
            gpsInfo.c_lon = udsGPSInfo.lon;
            gpsInfo.c_lat = udsGPSInfo.lat;
            gpsInfo.c_alt = udsGPSInfo.alt;
            gpsInfo.c_ts = udsGPSInfo.ts;
            gpsInfo.c_direct = udsGPSInfo.direct;
            // The native result is only logged.
            boolean addGPSData = statisticsJni.addGPSData(gpsInfo);

            if (DebugLog.isEnabled()) {
                DebugLog.error(logTag, "CAdapterController--addGPSData----addGPSData---gpsInfo=" + gpsInfo.app_id);
                DebugLog.error(logTag, "CAdapterController--addGPSData----addGPSData---b=" + addGPSData);
            }
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                DebugLog.error(logTag, "CAdapterController---addGPSData----err=" + e);
            }
        }
    }

    /**
     * 扩展信息添加
     *
     * @param udsExtInfo 扩展信息，可为字符串、列表或Map
     */
    public final void addExtensionData(ExtensionInfo udsExtInfo) {
        if (DebugLog.isEnabled()) {
            DebugLog.error(logTag, "CAdapterController---addExtData----udsExtInfo=" + udsExtInfo);
        }
        // A missing wrapper or missing data ends the call before any conversion.
        if (udsExtInfo == null || udsExtInfo.data == null) {
            return;
        }
        // temp stays empty for an empty list or map, for any other type (including byte[]), and
        // after a conversion exception. An empty temp makes the second block return without
        // calling native code.
        String temp = "";
        try {
            Object object = udsExtInfo.data;
            if (object instanceof String) {
                // A String is sent unchanged, with no JSON wrapping.
                temp = (String) object;
            } else if (object instanceof List<?>) {
                // Elements are treated as strings through an unchecked cast and put into a JSON
                // array, so [a, b] becomes ["a","b"].
                List<String> list = (List<String>) object;

                if (list != null && !list.isEmpty()) {

                    JSONArray jsonArray = new JSONArray();
                    for (String value : list) {
                        jsonArray.put(value);
                    }
                    temp = jsonArray.toString();
                }
            } else if (object instanceof Map<?, ?>) {
                // Each entry becomes an object with key and value fields, in the map's iteration
                // order. For example, {x=1} becomes [{"key":"x","value":1}].
                Map<?, ?> map = (Map<?, ?>) object;

                if (map != null && !map.isEmpty()) {
                    JSONArray jsonArray = new JSONArray();
                    Set<? extends Map.Entry<?, ?>> entrySet = map.entrySet();
                    for (Map.Entry<?, ?> entry : entrySet) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("key", entry.getKey());
                        jsonObject.put("value", entry.getValue());
                        jsonArray.put(jsonObject);
                    }
                    temp = jsonArray.toString();
                }
            }

        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                DebugLog.errorWithThrowable(logTag, "CAdapterController---addExtData----err=", e);
            }
        }

        if (DebugLog.isEnabled()) {
            DebugLog.error(logTag, "CAdapterController---addExtData2----extensionInfo=" + temp);
        }
        // The native call has its own try block, so its failures are logged separately from
        // conversion failures.
        try {
            if (CommonUtils.isEmpty(temp)) {
                return;
            }
            boolean addExtensionData = statisticsJni.addExtensionData(temp);
            if (DebugLog.isEnabled()) {
                DebugLog.error(logTag, "CAdapterController--addExtData2----addExtensionData---b=" + addExtensionData);
            }
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                DebugLog.error(logTag, "CAdapterController---addExtData2----err=" + e);
            }
        }
    }

    /**
     * 统计存储空间满
     */
    public final void onSdFull() {
        // Refreshes the current storage and memory sizes on the saved init info and resends the
        // whole track record under the last session id.
        if (DebugLog.isEnabled()) {
            DebugLog.error(logTag, "CAdapterController---sdFull----");
        }
        // udsInitInfo is set when the storage starts the native store, and is dereferenced without
        // a null check here.
        udsInitInfo.setStoreCSize(CommonUtils.getStoreSize() + "");
        // Both sizes are stored as strings and reach the native side as c_store_size and
        // c_mem_size through setTrackData.
        udsInitInfo.setMemCSize(CommonUtils.getMemorySize(context) + "");
        setTrackData(udsInitInfo, sessionId);
    }

    /**
     * 设置C库是否显示log
     *
     * @param showLog 是否显示log
     */
    void setShowLog(boolean showLog) {
        // The same flag is passed for both native log switches, with the DebugLog directory as the
        // location.
        if (DebugLog.isEnabled()) {
            DebugLog.error(logTag, "CAdapterController---setShowLog----showLog=" + showLog);
        }
        if (statisticsJni != null) {
            String logDir = DebugLog.getLogDir(context);
            statisticsJni.setShowLog(showLog, showLog, logDir);
        }
    }
    
    /**
     * crash信息添加
     *
     * @param info crash信息
     * @param sessionId 会话id
     */
    public void addCrashInfo(CrashData info, String sessionId) {
        // A crash is stored as an ordinary error record through addErrorData, and
        // willExitProtectData follows. Nothing at all happens for null info.
        if (DebugLog.isEnabled()) {
            DebugLog.error(logTag, "CAdapterController---addCrashInfo----info=" + info);
        }
        if (info != null) {
            ExceptionInfo exceptionInfo = new ExceptionInfo();
            exceptionInfo.appId = info.appId;
            exceptionInfo.ipAddr = info.ipAddr;
            exceptionInfo.appVer = info.appVer;
            exceptionInfo.deviceModel = info.deviceModel;
            exceptionInfo.osVersion = info.osVersion;
            exceptionInfo.sdkVersion = info.sdkVersion;
            exceptionInfo.userId = info.userId;
            exceptionInfo.error = info.error;
            exceptionInfo.errTs = info.errTs;
            exceptionInfo.extra = info.extra;

            // The boolean from addErrorData is ignored, so willExitProtectData runs whether or not
            // the error was stored.
            addErrorData(exceptionInfo, sessionId);
            if (statisticsJni != null) {
                statisticsJni.willExitProtectData();
            }
        }
    }

    /**
     * Overwrites the vehicle name and type on the saved init info only when each is non-empty,
     * then resends the track record. Nothing happens while the native store has not been started
     * and udsInitInfo is still null.
     */
    public final void updateCheInfo(String cheName, String cheType) {
        if (DebugLog.isEnabled()) {
            DebugLog.error(logTag, "CAdapterController---updateCheData----cheName=" + cheName + ",cheType=" + cheType);
        }
        try {
        
            if (udsInitInfo != null) {
                if (!TextUtils.isEmpty(cheName)) {
                    udsInitInfo.setCheName(cheName);
                }
                if (!TextUtils.isEmpty(cheType)) {
                    udsInitInfo.setCheType(cheType);
                }
                setTrackData(udsInitInfo, sessionId);
            }
    
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                DebugLog.error(logTag, "CAdapterController---err=" + e);
            }
        }
    }

}
