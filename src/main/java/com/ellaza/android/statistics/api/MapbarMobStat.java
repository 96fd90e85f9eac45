/*
 * Provides a static facade that sends each statistics call to up to three sinks: MobclickAgent
 * (only while tecState is 0), the MapbarStatistic recorder, and the UDS SDK held by the UdsManager
 * singleton, with an optional FileLogger copy of records. Page tracking shares the static
 * currentPage, so each onPageStart should be matched by onPageEnd; debuggable apps throw on a
 * mismatch, while other builds end the open page themselves. UDS calls always pass the static
 * appContext to UdsManager.getInstance, so a Context must reach this class before them. udsStart
 * creates and starts the SDK, and onKill stops it and clears the singleton.
 */
package com.ellaza.android.statistics.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import com.autoai.wedata.kittx.uds.model.UDSInitInfo;
import com.ellaza.android.statistics.LinkIdInfo;
import com.ellaza.android.statistics.UdsManager;
import com.ellaza.android.statistics.KvEventRecord;
import com.ellaza.android.statistics.EventRecord;
import com.ellaza.android.statistics.ServerConfig;
import com.ellaza.android.statistics.DeviceInfo2;
import com.ellaza.android.statistics.UdsLogger;
import com.ellaza.android.statistics.FileLogger;
import com.ellaza.android.statistics.UdsApi;
import com.ellaza.android.statistics.UdsEvent;
import com.ellaza.android.statistics.UdsEventType;
import com.ellaza.android.statistics.adapter.LinkUDSListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 数据收集的接口类，用户(开发者)通过调用此类的接口来达到管理数据收集的目的,如记录页面事件、设备事件等.
 */
public class MapbarMobStat {

	/**
	 * Set by the first onPageStart, udsInit, udsStart or setUdsHost call, and overwritten by the
	 * two prestrain overloads that take a guid; every UdsManager lookup in this class uses it.
	 */
	private static Context appContext;

	private static String logTag = "MapbarMobStat";

	public static void setListener(LogListener listener) {
		MapbarMobStat.listener = listener;
	}

	public static LogListener getListener() {
		return listener;
	}

	private static LogListener listener;

	/**
	 * @param engineVersion
	 *            设置引擎版本
	 */
	public static void setEngineVersion(String engineVersion) {
		// Stored only on MapbarStatistic; no other sink receives it.
		MapbarStatistic.engineVersion = engineVersion;
	}

	/**
	 * 准备开始统计(准备开始数据收集)
	 * 
	 * @param context
	 */
	public static void readyToStatistic(Context context) {
		MapbarStatistic.readyToStatistic(context);
	}

	/**
	 * Name of the page now open, or null between onPageEnd and the next onPageStart, so a non-null
	 * value means a start has not yet been ended.
	 */
	private static String currentPage;

	/**
	 * 页面记录开始点
	 * 
	 * @param context
	 * @param pagename
	 *            页面名称
	 */
	public static void onPageStart(Context context, String pagename) {
		if (appContext == null) {
			appContext = context;
		}
		// onPageEnd reads currentPage rather than its argument, so in non-debuggable builds this
		// closes the previous page, not pagename.
		if (currentPage != null) {
			if (MapbarMobStat.isDebuggable(context)) {
				throw new RuntimeException("doubule pageStart");
			} else {
				onPageEnd(context, pagename);
			}
		}
		currentPage = pagename;
		// Resume and page start here pair with the page end and pause in onPageEnd.
		if (tecState == 0) {
			try {
				MobclickAgent.onResume(context);
				MobclickAgent.onPageStart(pagename);
				if (FileLogger.isEnabled()) {
					FileLogger.logPage("pageStart" + currentPage);
				}
			} catch (Exception e) {
				Log.e("MobStat", "onPageStart", e);
			}
		}
		// The UDS page event is sent whatever tecState is.
		UdsManager udsManager = UdsManager.getInstance(appContext);
		try {
			if (UdsLogger.isEnabled()) {
				UdsLogger.logError(udsManager.logTag, "addUDS_Page_Adapter-pageName=" + pagename);
			}
			// An empty name still became currentPage above; only the UDS report is skipped.
			if (TextUtils.isEmpty(pagename)) {
				return;
			}
			if (udsManager.linkIdInfos == null) {
				// 如果LinkIdInfo对象为空，先获取
				udsManager.getLinkIdInfo();
			}
			// Only pages with an entry in linkIdInfos are reported, and the event carries that
			// entry's id rather than the page name.
			if (udsManager.linkIdInfos != null) {
				LinkIdInfo linkIdInfo = udsManager.linkIdInfos.get(pagename);
				if (UdsLogger.isEnabled()) {
					UdsLogger.logError(udsManager.logTag, "addUDS_Page_Adapter-linkInfo=" + linkIdInfo);
				}
				if (linkIdInfo != null) {
					String uploadId = linkIdInfo.id;
					try {
						if (UdsLogger.isEnabled()) {
							UdsLogger.logError(udsManager.logTag, "addUDS_Page-id=" + uploadId);
						}
						// Until udsStart has created the SDK, the page event is dropped and only
						// logged.
						if (udsManager.sdk != null) {
							UdsEvent event = new UdsEvent();
							event.dataType = "2";
							event.type = UdsEventType.PAGE;
							event.eventId = uploadId;
							event.appId = udsManager.getAppId();
							event.userId = udsManager.getUserId();
							udsManager.sdk.addEvent2(event);
						} else {
							if (UdsLogger.isEnabled()) {
								UdsLogger.logError(udsManager.logTag, "addUDS_Page-\u5931\u8d25");
							}
						}
					} catch (Exception e) {
						if (UdsLogger.isEnabled()) {
							UdsLogger.logError(udsManager.logTag, "addUDS_Page-err:", e);
						}
					}
				}
			}
		} catch (Exception e) {
			if (UdsLogger.isEnabled()) {
				UdsLogger.logError(udsManager.logTag, "addUDS_Page_Adapter-err:", e);
			}
		}
	}

	/**
	 * 页面记录结束点
	 * 
	 * @param context
	 * @param pagename
	 */
	public static void onPageEnd(Context context, String pagename) {
		// The pagename argument is never read; the page closed is whatever onPageStart last
		// stored.
		String tmp = currentPage;
		if (tmp == null) {
			// A stray end throws only in debuggable builds and never while onKill is running,
			// because onKill calls this even when no page is open.
			if (MapbarMobStat.isDebuggable(context)) {
				if (!killing) {
					throw new RuntimeException("doubule pageEnd");
				}
			}
			return;
		}
		if (tecState == 0) {
			try {
				MobclickAgent.onPageEnd(tmp);
				MobclickAgent.onPause(context);
				if (FileLogger.isEnabled()) {
					FileLogger.logPage("pageEnd" + currentPage);
				}
			} catch (Exception e) {
				Log.e("MobStat", "onPageEnd", e);
			}
		}
		// Cleared even if MobclickAgent threw, so the next onPageStart is accepted.
		currentPage = null;
	}

	/**
	 * True only during the onPageEnd call made by onKill.
	 */
	static private boolean killing = false;

	/**
	 * 结束统计
	 * 
	 * @param context
	 */
	public static void onKill(Context context) {
		killing = true;
		onPageEnd(context, currentPage);
		killing = false;

		if (tecState == 0) {
			try {
				MobclickAgent.onKillProcess(context);
			} catch (Exception e) {
				Log.e("MobStat", "onKill", e);
			}
		}
		UdsManager udsManager = UdsManager.getInstance(appContext);
		if (UdsLogger.isEnabled()) {
			UdsLogger.logError(udsManager.logTag, "SDK\u505c\u6b62");
		}
		if (udsManager.sdk != null) {
			udsManager.sdk.stop();
		} else {
			if (UdsLogger.isEnabled()) {
				UdsLogger.logError(udsManager.logTag, "SDK\u505c\u6b62\u5931\u8d25");
			}
		}
		// Cleared after stop, so this class no longer reaches the stopped SDK through the old
		// manager.
		UdsManager.instance = null;
	}

	/**
	 * Reads FLAG_DEBUGGABLE from the application flags; any exception counts as not debuggable,
	 * giving the lenient page handling.
	 */
	private static boolean isDebuggable(Context context) {
		try {
			ApplicationInfo info = context.getApplicationInfo();
			return ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 记录事件
	 * 
	 * @param context
	 * @param event_id
	 * @param event_label
	 */
	public static void onEvent(Context context, String event_id,
			String event_label) {
		// MobclickAgent receives the label as a one-entry attribute map under the key
		// mapbar_event.
		if (tecState == 0) {
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("mapbar_event", event_label);
				MobclickAgent.onEvent(context, event_id, map);
			} catch (Exception e) {
				Log.e("MobStat", "onEvent", e);
			}
		}
		// One timestamp serves both the file record and MapbarStatistic, so the two copies match.
		long stamp = System.currentTimeMillis();
		if (FileLogger.isEnabled()) {
			FileLogger.logRecord(buildEventJson(context, event_id, event_label, 0, 1,
					stamp));
		}
		// Passed as accumulation 1 and duration 0.
		MapbarStatistic.onEvent(context, event_id, event_label, 1, 0, stamp);
	}

	/**
	 * 记录事件
	 * 
	 * @param context
	 * @param event_id
	 * @param event_label
	 * @param accumulation
	 */
	public static void onEvent(Context context, String event_id,
			String event_label, int accumulation) {
		if (tecState == 0) {
			try {
				int i = 0;
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("mapbar_event", event_label);
				// MobclickAgent has no count argument here, so the event is sent accumulation
				// times; zero or a negative count sends nothing, while MapbarStatistic still
				// receives the raw count. No file record is written by this overload.
				while (i < accumulation) {
					MobclickAgent.onEvent(context, event_id, map);
					i++;
				}
			} catch (Exception e) {
				Log.e("MobStat", "onEvent", e);
			}
		}
		MapbarStatistic.onEvent(context, event_id, event_label, accumulation, 0,
				System.currentTimeMillis());
	}

	/**
	 * 记录事件
	 * 
	 * @param context
	 * @param event_id
	 * @param event_label
	 * @param duration
	 */
	public static void onEvent(Context context, String event_id,
			String event_label, long duration) {
		if (tecState == 0) {
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("mapbar_event", event_label);
				// The cast keeps only the low 32 bits, so a duration beyond int range such as
				// 3000000000 arrives as a negative value.
				MobclickAgent.onEventValue(context, event_id, map,
						(int) duration);
			} catch (Exception e) {
				Log.e("MobStat", "onEvent", e);
			}
		}
		long stamp = System.currentTimeMillis();
		if (FileLogger.isEnabled()) {
			FileLogger.logRecord(buildEventJson(context, event_id, event_label,
					duration, 1, stamp));
		}
		MapbarStatistic
				.onEvent(context, event_id, event_label, 1, duration, stamp);
	}

	/**
	 * Builds the file-log copy of an event. Id and label are set only when both are non-empty and
	 * are each cut to 50 characters, so a 60-character id keeps its first 50. Count is fixed at 1
	 * and a negative duration is stored as 0.
	 */
	private static String buildEventJson(Context context, String event_id,
			String event_label, long duration, int accumulation, long stamp) {
		EventRecord record = new EventRecord();
		record.time = stamp;
		record.deviceId = DeviceInfo2.getInstance(context).getDeviceId();
		record.sessionId = MapbarStatistic.sessionId;
		if (!TextUtils.isEmpty(event_id) && !TextUtils.isEmpty(event_label)) {
			record.eventId = event_id.length() > 50 ? event_id.substring(0, 50)
					: event_id;
			record.eventLabel = event_label.length() > 50 ? event_label.substring(0, 50)
					: event_label;
		}
		record.count = 1;
		record.duration = duration >= 0 ? duration : 0;
		return record.toJson();
	}

	/**
	 * 键值对标签
	 * 
	 * @param context
	 * @param event_id
	 * @param map
	 */
	public static void onEventKv(Context context, String event_id,
			HashMap<String, String> map) {
		if (tecState == 0) {
			try {
				MobclickAgent.onEvent(context, event_id, map);
			} catch (Exception e) {
				Log.e("MobStat", "onEventKv", e);
			}
		}
		// Long keys are truncated only when file logging is on. MobclickAgent has already received
		// the original keys.
		if (FileLogger.isEnabled()) {
			KvEventRecord record = new KvEventRecord();
			record.time = System.currentTimeMillis();
			record.deviceId = DeviceInfo2.getInstance(context).getDeviceId();
			record.sessionId = MapbarStatistic.sessionId;
			if (!TextUtils.isEmpty(event_id)) {
				record.eventId = event_id.length() > 50 ? event_id.substring(0, 50)
						: event_id;
			}
			// Shortening changes the caller's map, which is also the one later passed to
			// MapbarStatistic. If two long keys share the same first 50 characters, the one
			// processed last overwrites the other.
			if (map != null) {
				// 遍历键的副本，避免修改map时迭代失败
				Iterator<String> keySet = new ArrayList<String>(map.keySet()).iterator();
				while (keySet.hasNext()) {
					String key = keySet.next();
					if (key.length() > 50) {
						String string = key.substring(0, 50);
						String string2 = map.get(key);
						map.remove(key);
						map.put(string, string2);
					}
				}
				record.params = map;
			}
			record.duration = 0;
			FileLogger.logRecord(record.toJson());
		}
		MapbarStatistic.onEventKv(context, event_id, map, 0);
	}

	/**
	 * 键值对标签
	 * 
	 * @param context
	 * @param event_id
	 * @param map
	 * @param duration
	 */
	public static void onEventKv(Context context, String event_id,
			HashMap<String, String> map, long duration) {
		if (tecState == 0) {
			// Narrowed like the single-event overload, so values beyond int range wrap. This
			// overload writes no file record.
			int du = (int) duration;
			try {
				MobclickAgent.onEventValue(context, event_id, map, du);
			} catch (Exception e) {
				Log.e("MobStat", "onEventKv", e);
			}
		}
		MapbarStatistic.onEventKv(context, event_id, map, duration);
	}

	/**
	 * 停止捕获错误
	 */
	public static void stopCatchError() {
		// Turns off MobclickAgent's uncaught-exception capture before stopping MapbarStatistic's.
		if (tecState == 0) {
			MobclickAgent.setCatchUncaughtExceptions(false);
		}
		MapbarStatistic.stopCatchError();
	}

	/**
	 * 记录错误
	 * 
	 * @param context
	 * @param error
	 */
	public static void onError(Context context, String error) {
		if (tecState == 0) {
			try {
				MobclickAgent.reportError(context, error);
			} catch (Exception e) {
			}
		}
		MapbarStatistic.onError(context, error);
	}

	/**
	 * Allowed values for the kind argument of onError.
	 */
	public static final int MOB_ERROR = 0;
	public static final int MOB_ANR = 1;

	/**
	 * 记录错误
	 * 
	 * @param context
	 * @param kind
	 * @param tag
	 * @param error
	 */
	public static void onError(Context context, int kind, String tag,
			String error) {

		// Any other kind throws before a sink is touched; MOB_ANR reports skip MobclickAgent and
		// go only to MapbarStatistic.
		if ((kind != MOB_ANR) && (kind != MOB_ERROR)) {
			throw new RuntimeException("error head");
		}
		if (tecState == 0) {
			if (kind == MOB_ERROR)

				try {
					MobclickAgent.reportError(context, error);
				} catch (Exception e) {
					Log.e("MobStat", "onError", e);
				}
		}
		MapbarStatistic.onError(context, kind, tag, error);
	}

	/**
	 * 记录错误
	 * 
	 * @param context
	 * @param error
	 */
	public static void onError(Context context, Exception error) {
		if (tecState == 0) {
			try {
				MobclickAgent.reportError(context, error);
			} catch (Exception e) {
				Log.e("MobStat", "onError", error);
			}
		}
		MapbarStatistic.onError(context, error);
	}

	/**
	 * 添加推送ID
	 * 
	 * @param pushId
	 * @param pushType
	 */
	public static void addPushId(String pushId, String pushType) {
		MapbarStatistic.addPushId(pushId, pushType);
	}

	/**
	 * Stays -1 until a prestrain overload reads TEC_STATE from the mob_preference file, which
	 * yields 0 when absent; only 0 turns on the MobclickAgent calls.
	 */
	protected static int tecState = -1;

	/**
	 * 初始化TEC
	 * 
	 * @param context
	 * @deprecated
	 */
	@Deprecated
	public static void prestrain(Context context) {
		tecState = context.getSharedPreferences("mob_preference", 0).getInt(
				"TEC_STATE", 0);
		// Manual page mode, so page data comes from the explicit onPageStart and onPageEnd calls.
		MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);
	}

	/**
	 * 初始化TEC
	 * 
	 * @param context
	 * @param mode
	 * @param channelId
	 */
	public static void prestrain(Context context, int mode, String channelId) {
		tecState = context.getSharedPreferences("mob_preference", 0).getInt(
				"TEC_STATE", 0);
		UMConfigure.init(context, mode, channelId);
		MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);
	}

	/**
	 * 初始化TEC
	 * 
	 * @param context
	 * @param appkey
	 * @param push
	 * @param guid
	 * @deprecated
	 */
	@Deprecated
	public static void prestrain(Context context, String appkey, String push,
			String guid) {
		// This overload neither runs UMConfigure.init nor sets the page mode; it only reads
		// tecState, stores the push key and guid, and fixes appContext.
		tecState = context.getSharedPreferences("mob_preference", 0).getInt(
				"TEC_STATE", 0);
		MapbarStatistic.pushKey = push;
		MapbarStatistic.guid = guid;
		appContext = context;
	}

	/**
	 * 初始化TEC
	 * 
	 * @param context
	 * @param key
	 * @param secret
	 * @param mode
	 * @param channelId
	 * @param guid
	 *            应用查询ID
	 */
	public static void prestrain(Context context, String key, String secret,
			int mode, String channelId, String guid) {
		tecState = context.getSharedPreferences("mob_preference", 0).getInt(
				"TEC_STATE", 0);
		UMConfigure.init(context, key, secret, mode, channelId);
		MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);
		// The secret given to UMConfigure is also stored as MapbarStatistic's push key.
		MapbarStatistic.pushKey = secret;
		MapbarStatistic.guid = guid;
		appContext = context;
	}

	/**
	 * 增加扩展统计字段信息(多条)
	 * 
	 * @param filed
	 *            字段名
	 * @param value
	 *            字段值
	 */
	public static void putHeaderExtend(String filed, String value) {
		UdsManager udsManager = UdsManager.getInstance(appContext);
		if (UdsLogger.isEnabled()) {
			UdsLogger.logError(udsManager.logTag, "addUDS_Ext_Adapter-key=" + filed + ",value=" + value);
		}
		// Both present: sent as one key-value pair. Only one present: that string alone is passed.
		// Both empty: nothing is added.
		if (!TextUtils.isEmpty(filed) && !TextUtils.isEmpty(value)) {
			Map<String, String> ext = new HashMap<String, String>();
			ext.put(filed, value);
			udsManager.addExt(ext);
		} else if (!TextUtils.isEmpty(filed) && TextUtils.isEmpty(value)) {
			udsManager.addExt(filed);
		} else if (TextUtils.isEmpty(filed) && !TextUtils.isEmpty(value)) {
			udsManager.addExt(value);
		}
	}

	/**
	 * 开启日志写入本地文件.
	 */
	public static void enableLogInFile() {
		FileLogger.enableLogInFile();
	}

	/**
	 * 设置当前位置信息
	 * 
	 * @param lat
	 * @param lon
	 * @param accuracy
	 * @param altitude
	 * @param locationTime
	 * @param city
	 */
	public static void setLocationInfo(double lat, double lon, double accuracy,
			double altitude, long locationTime, String city) {
		if (FileLogger.isEnabled()) {
			FileLogger.logRecord("lat+" + lat + " lon=" + lon + " accuracy" + accuracy
					+ " altitude" + altitude + " location_time" + locationTime
					+ " city" + city);
		}
		MapbarStatistic
				.setLocationInfo(lat, lon, accuracy, altitude, locationTime, city);
	}

	/**
	 * 开启debug模式
	 */
	public static void enableDebug() {
		if (tecState == 0) {
			try {
				UMConfigure.setLogEnabled(true);
				FileLogger.log("enableDebug");
			} catch (Exception e) {
				Log.e("MobStat", "enableDebug", e);
			}
		}
		// File logging is enabled even when tecState keeps MobclickAgent off.
		FileLogger.setEnabled(true);
		
		UdsManager udsManager = UdsManager.getInstance(appContext);
		// Debug mode reaches the UDS SDK only if udsStart has already created it.
		if (udsManager.sdk != null) {
			udsManager.sdk.setDebugMode(true);
		}

		UdsLogger.setContext(appContext);
		UdsLogger.setDebugMode(true);
	}

	/**
	 * 设置地图应用渠道
	 * 
	 * @param channel
	 */
	public static void setChannel(String channel) {
		MapbarStatistic.setChannel(channel);
	}

	/**
	 * 设置上传数据的服务器ip
	 * 
	 * @param ip
	 */
	public static void setServerIp(String ip) {
		ServerConfig.setServerIp(ip);
	}

	/**
	 * 初始化UDS
	 * 
	 * @param context
	 */
	public static void udsInit(Context context) {
		// Only records the context and creates the manager; the SDK itself is created in udsStart.
		if (appContext == null) {
			appContext = context;
		}
		// init uds sdk
		UdsManager.getInstance(appContext);
		
	}

	/**
	 * 开启sdk
	 * 
	 * @param initInfo
	 */
	public static void udsStart(Context context, UDSInitInfo initInfo, String filePath) {
		if (appContext == null) {
			appContext = context;
		}
		UdsManager udsManager = UdsManager.getInstance(appContext);
		if (UdsLogger.isEnabled()) {
			UdsLogger.logError(udsManager.logTag, "link_SDK\u542f\u52a8,link_version=" + udsManager.getVersion() + ",initInfo=" + initInfo + ",filePath=" + filePath);
		}
		// A null initInfo means the call only logs. Otherwise the SDK is created if absent and
		// started, then the link-id table is reloaded after filePath is stored.
		if (initInfo != null) {
			if (udsManager.sdk == null) {
				udsManager.sdk = UdsApi.getInstance(udsManager.appContext);
			}
			udsManager.initInfo = initInfo;
			if (udsManager.sdk != null) {
				udsManager.sdk.start(initInfo);
			} else {
				if (UdsLogger.isEnabled()) {
					UdsLogger.logError(udsManager.logTag, "SDK\u542f\u52a8\u5931\u8d25");
				}
			}
			udsManager.filePath = filePath;
			udsManager.getLinkIdInfo();
		}
	}

	/**
	 * UDS主机域名
	 * 
	 * @param url
	 */
	public static void setUdsHost(Context context, String url) {
		if (appContext == null) {
			appContext = context;
		}
		UdsManager udsManager = UdsManager.getInstance(appContext);
		// Before udsStart has created the SDK, the url is ignored.
		if (udsManager.sdk != null) {
			udsManager.sdk.setUploadHost(url);
		}
	}

	/**
	 * 版本信息
	 */
	public static String getLinkVersion() {
		UdsManager udsManager = UdsManager.getInstance(appContext);
		return udsManager.getVersion();
	}

	/**
	 * 设置Link监听
	 * 
	 * @param linkUDSListener
	 */
	public static void setLinkListener(LinkUDSListener linkUDSListener) {
		if (UdsLogger.isEnabled()) {
			UdsLogger.logError(logTag, "setLinkListener---linkUDSListener="
					+ linkUDSListener);
		}
		UdsManager udsManager = UdsManager.getInstance(appContext);
		if (UdsLogger.isEnabled()) {
			UdsLogger.logError(udsManager.logTag,
					"setLinkListener---linkUDSListener=" + linkUDSListener);
		}
		udsManager.linkListener = linkUDSListener;
	}

	/**
	 * @param key
	 * @param value
	 */
	public static boolean updateCheData(String key, String value) {
		// Returns false when no SDK exists, otherwise the SDK's own result for the custom event.
		UdsManager udsManager = UdsManager.getInstance(appContext);
		if (udsManager.sdk != null) {
			return udsManager.sdk.addCustomEvent(key, value);
		}
		return false;
	}

	public static long getTime() {
		return System.currentTimeMillis();
	}

	/**
	 * Push type names for the pushType argument of addPushId.
	 */
	public static final String PUSH_TYPE_IXINTUI = "ixintui";
	public static final String PUSH_TYPE_BAIDU = "baidu";// 百度推送

	/**
	 * Callback type stored through setListener.
	 */
	public interface LogListener {
		void showLog(String msg);
	}
}
