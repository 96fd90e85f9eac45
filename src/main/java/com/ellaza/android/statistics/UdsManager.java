/*
 * Singleton front to a UdsApi instance: it wraps events, extension data and crash reports with
 * appId and userId from initInfo and passes them to sdk, logging and swallowing failures. The
 * start result reaches linkListener only after two things have happened: the sdk's onResult
 * callback and parseLinkIdJson, which runs on a pool thread. Flags guarded by the instance lock
 * make whichever of the two finishes second forward the result, provided linkListener is set.
 * Extension data added before a successful start is buffered and replayed from onResult(true).
 * parseLinkIdJson fills linkIdInfos from filePath or a bundled asset.
 */
package com.ellaza.android.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.autoai.wedata.kittx.uds.model.UDSInitInfo;
import com.ellaza.android.statistics.adapter.LinkUDSListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UdsManager {
    public static UdsManager instance;
    public Context appContext;
    public LinkUDSListener linkListener;
    /**
     * Keyed by each entry's "value" field; an entry with a repeated value replaces the earlier
     * one.
     */
    public Map<String, LinkIdInfo> linkIdInfos = new HashMap<String, LinkIdInfo>();
    public UdsApi sdk;
    public String logTag = "UDSManager";
    public UDSInitInfo initInfo;
    public String filePath;
    private String assetFileName = "UdsSource.txt";

    /**
     * Registered with sdk in the constructor, and also called directly there when the context is
     * null.
     */
    private UdsListener initListener = new UdsListener() {
        @Override
        public final void onInfo(NoPermissionInfo info) {
            if (UdsLogger.isEnabled()) {
                UdsLogger.logError(logTag, "App模式-onNoPermissions--未授权列表：" + info);
            }
        }

        @Override
        public final void onEvent(UdsEvent event, String message) {
            if (UdsLogger.isEnabled()) {
                UdsLogger.logError(logTag, "App模式-onAddEventErr--埋点失败，信息：" + message + ",源数据：" + event);
            }
        }

        @Override
        public final void onResult(boolean resultCode, String resultMsg) {
            if (UdsLogger.isEnabled()) {
                UdsLogger.logError("App模式-onStartResult--Start结果：" + resultCode + "，信息：" +
                        resultMsg + ",(mLinkUDSListener!=null)=" + (
                        linkListener != null));
            }
            // Shares the instance lock with parseLinkIdJson, so both sides see the flags below and
            // the forwarding decision consistently.
            synchronized (UdsManager.this) {
                udsInitialized = true;
                initSuccess = resultCode;
                initMessage = resultMsg;
                if (UdsLogger.isEnabled()) {
                    UdsLogger.logError(logTag, "onStartResult,isJsonOver=" + jsonParsed);
                }
                // Forwards only once the JSON is parsed; otherwise parseLinkIdJson forwards the
                // stored result when it finishes.
                if (jsonParsed && linkListener != null) {
                    linkListener.onStartResult(resultCode, resultMsg);
                    startResultSent = true;
                } else if (UdsLogger.isEnabled()) {
                    UdsLogger.logError(logTag, "onStartResult,不发送初始化结果");
                }
            }
            // 初始化成功后补发暂存的Ext数据
            if (resultCode && pendingExts != null && pendingExts.size() > 0) {
                List<Object> ls = new ArrayList<Object>();
                ls.addAll(pendingExts);
                for (Object o : ls) {
                    pendingExts.remove(o);
                    addExt(o);
                }
            }
        }

        @Override
        public final void onError(boolean resultCode, String resultMsg) {
            if (UdsLogger.isEnabled()) {
                UdsLogger.logError(logTag, "App模式-onStopResult--Start结果：" + resultCode + "，信息：" +
                        resultMsg);
            }
        }
    };

    /**
     * With a null context, appContext and sdk stay null; getInstance replaces such an instance as
     * soon as it is given a context.
     */
    private UdsManager(Context context) {
        // Reports failure through onResult, which marks the start as done and unsuccessful;
        // linkListener is still null at this point, so nothing is forwarded. Field initializers
        // have already run, so initListener is not null here.
        if (context == null) {
            UdsListener udsListener = initListener;
            if (udsListener != null) {
                udsListener.onResult(false, "context==null");
                return;
            } else {
                return;
            }
        }
        // Keeps the application context so the singleton does not hold on to a shorter-lived
        // context that was passed in.
        appContext = context.getApplicationContext();
        if (UdsLogger.isEnabled()) {
            UdsLogger.logError(logTag, "初始化UDS SDK");
        }
        sdk = UdsApi.getInstance(appContext);
        sdk.setListener(initListener);
    }

    /**
     * The context of the first call is kept; later arguments are used only while none is kept.
     */
    public static synchronized UdsManager getInstance(Context context) {
        // Example: a first call with null builds an instance without a context. The next call with
        // a context replaces it, dropping its flags and buffered extensions, and later calls
        // return that instance whatever they pass.
        if (instance == null || instance.appContext == null && context != null) {
            instance = new UdsManager(context);
        }
        return instance;
    }

    public String getUserId() {
        // Null until the public initInfo field is assigned; getAppId behaves the same way.
        UDSInitInfo initInfo = this.initInfo;
        if (initInfo != null) {
            return initInfo.getUserId();
        } else {
            return null;
        }
    }

    public String getAppId() {
        UDSInitInfo initInfo = this.initInfo;
        if (initInfo != null) {
            return initInfo.getAppId();
        } else {
            return null;
        }
    }

    public final void addEvent(String eventid, List<EventItem> items) {
        try {
            if (UdsLogger.isEnabled()) {
                UdsLogger.logError(logTag, "addUDS_Event id=" + eventid + ",list=" + items);
            }
            // sdk is null only for an instance built without a context.
            if (sdk == null) {
                if (UdsLogger.isEnabled()) {
                    UdsLogger.logError(logTag, "addUDS_Event-失败");
                }
                return;
            }
            UdsEvent event = new UdsEvent();
            event.protocolVersion = "2";
            event.type = UdsEventType.EVENT;
            event.eventId = eventid;

            // A null list throws here and is caught below, where it is only logged; an empty list
            // leaves event.items unset.
            if (items.size() > 0) {
                event.items = items;
            }

            event.appId = this.getAppId();
            event.userId = this.getUserId();
            sdk.addEvent2(event);
        } catch (Exception e) {
            if (UdsLogger.isEnabled()) {
                UdsLogger.logError(logTag, "addUDS_Event-err:", e);
            }
        }
    }

    private List<Object> pendingExts = new ArrayList<>();

    public final void addExt(Object ob) {
        try {
            if (UdsLogger.isEnabled()) {
                UdsLogger.logError(logTag, "addUDS_Ext-ob=" + ob);
            }
            // Before a successful start, objects are only buffered in memory, null included, with
            // no limit; they are replayed from onResult(true).
            if (!initSuccess) {
                pendingExts.add(ob);
                if (UdsLogger.isEnabled()) {
                    UdsLogger.logError(logTag, "SDK未初始化成功，暂存Ext数据到内存");
                }
                return;
            }
            if (sdk == null || ob == null) {
                if (UdsLogger.isEnabled()) {
                    UdsLogger.logError(logTag, "addUDS_Ext 失败");
                }
                return;
            }
            ExtensionInfo info = new ExtensionInfo();
            info.data = ob;
            info.appId = getAppId();
            info.userId = getUserId();
            sdk.addExtension(info);

        } catch (Exception e) {
            if (UdsLogger.isEnabled()) {
                UdsLogger.logError(logTag, "addUDS_Ext-err:", e);
            }
        }
    }
    boolean jsonParsed = false;
    boolean udsInitialized = false;
    boolean initSuccess = false;
    String initMessage = "";
    boolean startResultSent = false;

    /**
     * Returns true as soon as parsing is queued, and also when queuing fails. The parse outcome
     * shows only through linkIdInfos and the start-result forwarding.
     */
    public boolean getLinkIdInfo() {
        try {
            if (UdsLogger.isEnabled()) {
                UdsLogger.logError(logTag, "getLinkIdInfo，filePath=" + filePath);
            }

            Runnable parseTask = new Runnable() {
                @Override
                public void run() {
                    parseLinkIdJson();
                }
            };
            ThreadPoolManager pool = ThreadPoolManager.getInstance();
            try {
                // 线程池已关闭时重新创建
                if (pool.executor.isShutdown()) {
                    pool.executor = new ThreadPoolExecutor(3, 8, 5000L, TimeUnit.SECONDS, new ArrayBlockingQueue(500), pool.rejectionHandler);
                    if (pool.executor.isShutdown() && !pool.executor.prestartCoreThread()) {
                        pool.executor.prestartAllCoreThreads();
                    }
                }
                // parseLinkIdJson runs on a pool thread, so linkIdInfos fills in after this method
                // has returned.
                pool.executor.execute(parseTask);
            } catch (Exception e) {
                if (UdsLogger.isEnabled()) {
                    UdsLogger.logError(pool.name, "addExecuteTask--err:", e);
                }
            }

        } catch (Exception e) {
            if (UdsLogger.isEnabled()) {
                UdsLogger.logError(logTag, "getLinkIdInfo-err:", e);
            }
        }
        return true;
    }

    /**
     * Always returns false. Expects
     * {"data":[{"ID":..,"value":..,"evt_code":..,"item_name":..,"item_value":..}, ...]}, and a
     * missing key gives an empty string through optString.
     */
    boolean parseLinkIdJson() {
        try {
            if (UdsLogger.isEnabled()) {
                UdsLogger.logError(logTag, "getLinkIdInfo2-开始解析json");
            }
            String sourceJson = "";
            if (TextUtils.isEmpty(filePath)) {
                // With no filePath the asset named by assetFileName is read; otherwise the file's
                // bytes are decoded as UTF-8.
                sourceJson = StringUtils.readAsset(appContext, assetFileName);
            } else {
                sourceJson = new String(StringUtils.readFile(filePath), "UTF-8");
            }

            JSONObject dataJson = new JSONObject(sourceJson);
            JSONArray arrays = dataJson.optJSONArray("data");

            if (arrays != null && arrays.length() > 0) {
                for (int i = 0; i < arrays.length(); i++) {
                    // An element that is not an object throws here and ends the loop, with earlier
                    // entries kept in linkIdInfos.
                    JSONObject obj = arrays.getJSONObject(i);
                    String id = obj.optString("ID");
                    String value = obj.optString("value");
                    String evt_code = obj.optString("evt_code");
                    String item_name = obj.optString("item_name");
                    String item_value = obj.optString("item_value");

                    LinkIdInfo linkIdInfo = new LinkIdInfo();
                    linkIdInfo.id = id;
                    linkIdInfo.value = value;
                    linkIdInfo.evtCode = evt_code;
                    linkIdInfo.itemName = item_name;
                    linkIdInfo.itemValue = item_value;
                    // For example, {"value":"v1","evt_code":"e1"} is stored under "v1" with an
                    // empty id, itemName and itemValue.
                    linkIdInfos.put(value, linkIdInfo);
                }
            }
            if (UdsLogger.isEnabled()) {
                UdsLogger.logError(logTag, "getLinkIdInfo2,isJsonOver=" + jsonParsed + ",isSendInitStart=" +
                        startResultSent + ",isUDSInit=" + udsInitialized);
            }
            // Set even when "data" is missing or empty, but not when reading or JSON parsing
            // throws, and then the start result is never forwarded from here.
            // startResultSent keeps the result from going out twice when this and onResult
            // both run; the two run on different threads and hold the instance lock here.
            synchronized (this) {
                jsonParsed = true;
                if (!startResultSent && udsInitialized && linkListener != null) {
                    linkListener.onStartResult(initSuccess, initMessage);
                    startResultSent = true;
                } else if (UdsLogger.isEnabled()) {
                    UdsLogger.logError(logTag, "getLinkIdInfo2,不发送初始化结果");
                }
            }

            if (UdsLogger.isEnabled()) {
                UdsLogger.logError(logTag, "getLinkIdInfoByAssets=" + linkIdInfos.values().toString());
            }
        } catch (Exception e) {
            if (UdsLogger.isEnabled()) {
                UdsLogger.logError(logTag, "getLinkIdInfo2-err:", e);
            }
        }
        return false;
    }

    public final void addCrashData(String content) {
        try {
            if (UdsLogger.isEnabled()) {
                UdsLogger.logError(logTag, "addCrashData_Adapter-content=" + content);
            }

            // Null or empty content is ignored without reaching sdk.
            if (TextUtils.isEmpty(content)) {
                return;
            }
            CrashData newCrash = new CrashData();

            newCrash.appId = getAppId();
            newCrash.userId = getUserId();

            newCrash.deviceModel = DeviceInfo2.getDeviceInfo(appContext);
            newCrash.error = content;
            newCrash.extra = DeviceInfo2.getSessionInfo(true);
            // Milliseconds since the epoch as a decimal string.
            newCrash.errTs = System.currentTimeMillis() + "";
            try {
                if (UdsLogger.isEnabled()) {
                    UdsLogger.logError(logTag, "addCrashData-info=" + newCrash);
                }
                // sdk is checked only after the record is built, so device and session info are
                // still gathered when it is null.
                if (sdk == null) {
                    if (UdsLogger.isEnabled()) {
                        UdsLogger.logError(logTag, "addCrashData-失败");
                    }
                    return;
                }
                sdk.addCrashInfo(newCrash);
            } catch (Exception e) {
                if (UdsLogger.isEnabled()) {
                    UdsLogger.logError(logTag, "addCrashData-err:", e);
                }
            }
        } catch (Exception e) {
            if (UdsLogger.isEnabled()) {
                UdsLogger.logError(logTag, "addCrashData_Adapter-err:", e);
            }
        }
    }

    public final String getVersion() {
        String version = "";
        if (sdk != null) {
            // Joins the sdk version and a fixed suffix with "_"; without sdk, only the suffix is
            // returned.
            version = sdk.getVersion() + "_";
        }
        version += "20191202";
        return version;
    }
}
