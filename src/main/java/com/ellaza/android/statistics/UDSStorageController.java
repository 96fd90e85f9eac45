/*
 * Coordinates the SDK's local storage. The base class UdsStorageController owns the app, user and
 * device storages and a CAdapterController. Its saveInitInfo writes user, device and app records,
 * creates a session id per appId and, while the adapter is not running, initialises and starts the
 * native store. UDSStorageController is the public subclass: it pushes addExtension and
 * saveInitInfo onto TaskExecutor, and the Uds*Task runnables read its package fields and session
 * map. lastAppId and lastUserId fill in missing ids outside service mode, which is serviceMode 2.
 */
package com.ellaza.android.statistics;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import com.autoai.wedata.kittx.uds.jni.StatisticsJNI;
import com.autoai.wedata.kittx.uds.jni.model.BaseInfo;
import com.autoai.wedata.kittx.uds.model.UDSInitInfo;
import com.ellaza.android.guid.GUIDController;
import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 统计控制类
 *
 */
public final class UDSStorageController extends UdsStorageController {

	private TaskExecutor threadHelper = TaskExecutor.getInstance();
	
	/**
	 * 构造方法
	 * 
	 * @param context
	 *            上下文
	 * @param listener
	 *            事件回调接口
	 */
	public UDSStorageController(Context context, ControllerListener listener) {
		super(context, listener);
	}

	@Override
	public final void start(final int appMode) {
		
		// The base class records the mode on every call but sets isRunning only the first time, so
		// repeated starts still change serviceMode.
		super.start(appMode);
		if(threadHelper==null){
			threadHelper = TaskExecutor.getInstance();
		}
	}

	@Override
	public final void stop() {
		
		super.stop();
	}

	@Override
	public final AppInfo getAppInfo() {
		
		return super.getAppInfo();
	}

	/**
	 * The app key stored for an app, or null.
	 */
	public final String getAppKey(String appId) {
		// Looks the app up by id. A null storage and a missing record both give null.
		AppInfo info = appInfoStorage == null ? null : appInfoStorage.getAppInfo(appId);
		return info == null ? null : info.appKey;
	}

	@Override
	public final void addExtension(final Object extensionData) {
		// Runs the base addExtension through TaskExecutor.execute, so validation and sending
		// happen in that task rather than in the caller.
		TaskExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				UDSStorageController.super.addExtension(extensionData);
			}
		});
	}

	@Override
	public final void saveInitInfo(final UDSInitInfo initInfo) {
		// The session id and the native start for this appId are set only when the queued task
		// runs, not when this method returns.
		TaskExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				UDSStorageController.super.saveInitInfo(initInfo);
			}
		});
	}
	
	
	
	/**
	 * 增加崩溃信息
	 * 
	 * @param info5 错误信息
	 */
	public final void addErrData(ExceptionInfo info5) {
		// Fills an empty appId and userId from lastAppId and lastUserId, then sends the error on
		// the calling thread through the adapter.
		if (DebugLog.isEnabled()) 
			DebugLog.error("UDSStorageController", "addErrData2-mUDSExceptionInfo=" + info5);
		if (info5 != null) {
			String appId = info5.appId;
			String userId = info5.userId;

			// 当appid为空时，使用最后一次记录的appid
			if (CommonUtils.isEmpty(appId)) {
				info5.appId = lastAppId;
			}
			// 当userid为空时，进行赋值
			if (CommonUtils.isEmpty(userId)) {
				info5.userId = lastUserId;
			}

			if (adapterController != null) {
				// The session is looked up with the possibly replaced appId, so an error with no
				// appId uses lastAppId's session.
				String sessionId = super.getSessionId(info5.appId);
				if (DebugLog.isEnabled()) {
					DebugLog.error("UDSStorageController", "addErrData2-sessionID=" + sessionId);
				}

				boolean b = adapterController.addErrorData(info5, sessionId);
				if (DebugLog.isEnabled()) {
					DebugLog.error("UDSStorageController", "addErrData2-b=" + b);
				}

				// willExitProtectData is called even when addErrorData returned false.
				if (adapterController.statisticsJni != null) {
					adapterController.statisticsJni.willExitProtectData();
				}
			}
		}
	}

	
}

/**
 * UDS底层存储的调度中心
 */
class UdsStorageController implements StatisticsListener, StateForwarder {
    Context context;
    /** 应用数据存储控制器 */
    private AppDataController appDataController;
    /**
     * Package-visible so getAppKey, UdsCheInfoTask and UdsUserInfoTask can read and save AppInfo
     * records directly.
     */
    AppInfoStorage appInfoStorage;
    private UserInfoStorage userInfoStorage;
    /** UDS数据存储控制回调 */
    private ControllerListener callback;
    /**
     * Guards start and stop so each state change runs once. It is separate from the adapter's own
     * isRunning flag, which saveInitInfo manages.
     */
    private boolean isRunning = false;
    private DeviceInfoStorage deviceInfoStorage;
    /**
     * lastAppId is set on each saveInitInfo. lastUserId is set in insertUserInfo only when both
     * appId and userId are non-empty.
     */
    public String lastAppId = "";// 上次启动的AppId
    public String lastUserId = "";// 上次启动的UserId
    /**
     * Stays -1 until start. The value 2 selects service mode, where ids are resolved per appId
     * instead of from lastAppId and lastUserId.
     */
    private int serviceMode = -1;// 运行模式

    /** 适配器控制类 */
    public CAdapterController adapterController;

    /** 会话id集合（按appId区分） */
    private ConcurrentHashMap<String, String> sessionIdMap = new ConcurrentHashMap<String, String>();

    /**
     * TaskExecutor.init runs before the first execute call, which queues path setup and database
     * directory creation. The storages and the adapter are then built directly in the constructor.
     */
    protected UdsStorageController(Context context,
            ControllerListener callback) {
        this.context = context;
        this.callback = callback;
        TaskExecutor.init();
        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                PathUtils.initPaths(context);

                try {
                    String dbPath = DbPaths.getDbPath(UdsStorageController.this.context);
                    // Directory creation is skipped when the path is empty or has no separator.
                    // For example, /data/x/uds.db gives dbDirPath /data/x.
                    if (StringUtils.isEmpty(dbPath) || !dbPath.contains(File.separator)) {
                        if (DebugLog.isEnabled()) {
                            DebugLog.error("UDSStorageController", "createDBFile 地址不符合条件");
                        }
                        return;
                    }
                    String dbDirPath = dbPath.substring(0, dbPath.lastIndexOf(File.separator));
                    if (DebugLog.isEnabled()) {
                        DebugLog.error("UDSStorageController", "createDBFile dbDirPath=" + dbDirPath);
                    }
                    File dir = new File(dbDirPath);
                    if (!dir.exists()) {
                        boolean result = dir.mkdirs();//如果dir是一个多级目录，这一步将新建多级目录
                        if (DebugLog.isEnabled()) {
                            DebugLog.error("UDSStorageController", "createDBFile 是否成功--" + result);
                        }
                    }
                } catch (Exception e) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.errorWithThrowable("UDSStorageController", "createDBFile err:", e);
                    }
                }
            }
        });
        appDataController = new AppDataController(this.context,
                UdsStorageController.this);
        appInfoStorage = new AppInfoStorage(this.context);
        userInfoStorage = new UserInfoStorage(this.context);
        deviceInfoStorage = new DeviceInfoStorage(this.context);
        new StorageHelper(this.context);
        // This controller is passed as the adapter's StatisticsListener, so forwardState from the
        // native start reaches the ControllerListener callback.
        adapterController = new CAdapterController(this.context,
                UdsStorageController.this);
    }

    /**
     * Any mode other than 2, including -1 before start, counts as the non-service mode.
     */
    boolean isServiceMode() {
        // 运行模式为2表示服务模式
        return serviceMode == 2;
    }

    protected void start(int serviceMode) {
        this.serviceMode = serviceMode;
        if (DebugLog.isEnabled()) {
            DebugLog.error("UDSStorageController", "start   isRunning=" + isRunning);
        }
        if (isRunning) {
            return;
        }
        isRunning = true;
    }

    protected void stop() {
        if (DebugLog.isEnabled()) {
            DebugLog.error("UDSStorageController", "stop   isRunning=" + isRunning);
        }
        // A stop without a prior start, or a second stop, does nothing.
        if (!isRunning) {
            return;
        }
        isRunning = false;

        // appDataController stops before the native store does.
        appDataController.stop();

        CAdapterController adapter = this.adapterController;
        if (adapter != null) {
            if (DebugLog.isEnabled()) {
                DebugLog.error(adapter.logTag, "CAdapterController---stop----");
            }
            // Clearing the adapter flag lets a later saveInitInfo initialise and start the native
            // store again.
            adapter.isRunning = false;
            if (adapter.statisticsJni != null) {
                adapter.statisticsJni.stop();
            }
        }
    }

    /**
     * @param extensionInfo
     *            扩展数据。 可以用 {@link List}、{@link Map}、{@link String}
     *            、byte[] 类型传递数据内容，其他类型数据会被忽略。
     */
    protected void addExtension(Object extensionInfo) {
        // Accepts either an ExtensionInfo or raw data, which is wrapped in a new ExtensionInfo.
        // The data must be a List, Map, String or byte[]; anything else, including null, is logged
        // and dropped.
        if (DebugLog.isEnabled()) {
            DebugLog.error("UDSStorageController", "addExtension    -----extensionInfo=" + extensionInfo);
        }
        ExtensionInfo extension = null;
        Object data = null;
        if (extensionInfo instanceof ExtensionInfo) {
            extension = ((ExtensionInfo) extensionInfo);
            data = ((ExtensionInfo) extensionInfo).data;
        } else {
            extension = new ExtensionInfo();
            data = extensionInfo;
        }
        if (data != null
                && (data instanceof List || data instanceof Map || data instanceof String || data instanceof byte[])) {
            extension.data = data;
        } else {
            if (DebugLog.isEnabled()) {
                DebugLog.error("UDSStorageController", "addExtension 扩展数据不符合类型要求，只能是String、List、Map类型");
            }
            return;
        }
        if (DebugLog.isEnabled()) {
            DebugLog.error("UDSStorageController", "addExtension isServiceMode=" + isServiceMode());
        }

        // byte[] data without an appId becomes a String in the platform default charset and is
        // tagged with lastAppId. byte[] data that already has an appId stays as bytes.
        if (data instanceof byte[] && StringUtils.isEmpty(extension.appId)) {
            try {
                byte[] dataByteArr = (byte[]) data;
                extension.data = new String(dataByteArr);
            } catch (Exception e) {
                if (DebugLog.isEnabled()) {
                    DebugLog.error("UDSStorageController", "addExtension isServiceMode=" + isServiceMode());
                }
            }
            extension.appId = lastAppId;
        }

        // In service mode an extension must carry an appId. Otherwise missing ids are filled in
        // before sending.
        if (!isServiceMode() || !TextUtils.isEmpty(extension.appId)) {
            appendAppIdAndUserId(extension);

            if (adapterController != null) {
                adapterController.addExtensionData(extension);
            }
        }
    }

    /**
     * 保存初始化信息，包括用户信息、设备信息、APP信息，并启动UDS
     * <ol>
     * <strong> 主要实现 </strong>
     * <li>用户信息、设备信息、APP信息写入数据库
     * <li>生成sessionID
     * <li>UDSInitInfo保存的数据 传值给UDS
     * </ol>
     * 
     */
    protected void saveInitInfo(UDSInitInfo udsInitInfo) {
        // Order matters here: the session id is stored before the records are written,
        // insertUserInfo sets lastUserId before lastAppId is updated, and the native start comes
        // last. A null argument ends the call, and any exception is logged and swallowed.
        try {
            if (DebugLog.isEnabled()) {
                DebugLog.error("UDSStorageController", "saveInitInfo   udsInitInfo=" + udsInitInfo);
            }
            if (udsInitInfo == null) {
                return;
            }
            UserInfo mUDSUserInfo = new UserInfo();
            // The user record and the device record each get a GUID from GUIDController.
            mUDSUserInfo.guid = GUIDController.getRandomGUID(context);
            mUDSUserInfo.userId = udsInitInfo.getUserId();
            mUDSUserInfo.accType = udsInitInfo.getAccType();
            mUDSUserInfo.provinceCode = udsInitInfo.getProvinceCode();
            mUDSUserInfo.cityCode = udsInitInfo.getCityCode();
            mUDSUserInfo.areaCode = udsInitInfo.getAreaCode();
            mUDSUserInfo.access = udsInitInfo.getAccess();
            mUDSUserInfo.appId = udsInitInfo.getAppId();
            mUDSUserInfo.userName = udsInitInfo.getUserName();

            DeviceInfo3 mUDSDeviceInfo = new DeviceInfo3();
            mUDSDeviceInfo.guid = GUIDController.getRandomGUID(context);;
            mUDSDeviceInfo.vin = udsInitInfo.getVIN();
            mUDSDeviceInfo.deviceId = udsInitInfo.getDeviceID();
            mUDSDeviceInfo.deviceType = udsInitInfo.getDeviceType();
            mUDSDeviceInfo.deviceVer = udsInitInfo.getDeviceVer();
            mUDSDeviceInfo.deviceModel = udsInitInfo.getDeviceModel();
            mUDSDeviceInfo.storeTSize = udsInitInfo.getStoreTSize();
            mUDSDeviceInfo.storeCSize = udsInitInfo.getStoreCSize();
            mUDSDeviceInfo.memTSize = udsInitInfo.getMemTSize();
            mUDSDeviceInfo.memCSize = udsInitInfo.getMemCSize();
            mUDSDeviceInfo.screenH = udsInitInfo.getScreen_H();
            mUDSDeviceInfo.screenW = udsInitInfo.getScreen_W();
            mUDSDeviceInfo.imsi = udsInitInfo.getImsi();
            mUDSDeviceInfo.imei = udsInitInfo.getImei();
            mUDSDeviceInfo.cpu = udsInitInfo.getCPU();
            mUDSDeviceInfo.brand = udsInitInfo.getBrand();
            mUDSDeviceInfo.deviceStartTs = udsInitInfo.getDeviceStartTs();
            mUDSDeviceInfo.deviceStopTs = udsInitInfo.getDeviceStopTs();
            mUDSDeviceInfo.osVer = udsInitInfo.getOs_ver();
            mUDSDeviceInfo.osType = udsInitInfo.getOs_type();
            mUDSDeviceInfo.netType = udsInitInfo.getNet_type();
            mUDSDeviceInfo.carrier = udsInitInfo.getCarrier();
            mUDSDeviceInfo.screenSize = udsInitInfo.getScreen_size();
            mUDSDeviceInfo.screenRatio = udsInitInfo.getScreen_ratio();
            mUDSDeviceInfo.screenOrient = udsInitInfo.getScreen_orient();
            mUDSDeviceInfo.contactType = udsInitInfo.getContact_type();
            mUDSDeviceInfo.factory = udsInitInfo.getFactory();
            mUDSDeviceInfo.country = udsInitInfo.getCountry();
            mUDSDeviceInfo.language = udsInitInfo.getLanguage();
            mUDSDeviceInfo.linkStartTs = udsInitInfo.getLink_start_ts();
            mUDSDeviceInfo.linkStopTs = udsInitInfo.getLink_stop_ts();

            AppInfo mUDSAppInfo = new AppInfo();
            mUDSAppInfo.cheName = udsInitInfo.getCheName();
            mUDSAppInfo.cheType = udsInitInfo.getCheType();
            mUDSAppInfo.appId = udsInitInfo.getAppId();
            mUDSAppInfo.appKey = udsInitInfo.getAppKey();
            mUDSAppInfo.appVer = udsInitInfo.getApp_ver();
            mUDSAppInfo.appPackage = udsInitInfo.getApp_package();
            mUDSAppInfo.verCode = udsInitInfo.getVer_code();
            mUDSAppInfo.isUpdate = udsInitInfo.getIs_update();
            mUDSAppInfo.isFirst = udsInitInfo.getIs_first();
            mUDSAppInfo.firstUse = udsInitInfo.getFirst_use();
            mUDSAppInfo.firstDay = udsInitInfo.getFirst_day();
            mUDSAppInfo.keepAlive = udsInitInfo.getKeep_alive();
            mUDSAppInfo.appType = udsInitInfo.getApp_type();

            // A missing start timestamp is replaced with TimeUtils.getTimeBase, stored as a
            // string.
            String appStartTs = udsInitInfo.getAppStartTs();
            if (StringUtils.isEmpty(appStartTs)) {
                mUDSAppInfo.appStartTs = "" + TimeUtils.getTimeBase(context);
            } else {
                mUDSAppInfo.appStartTs = appStartTs;
            }
            mUDSAppInfo.appStopTs = udsInitInfo.getAppStopTs();

            // A fresh session id is generated on every call and replaces any earlier one for this
            // appId.
            String sessionId = generateSessionId();
            mUDSAppInfo.sessionId = sessionId;
            setSessionId(udsInitInfo.getAppId(), sessionId);

            String appId = udsInitInfo.getAppId();
            String userId = udsInitInfo.getUserId();
            // With an appId but an empty userId, the stored AppInfo's userId is reused, or a
            // random UUID if there is none. For example, appId "A" with a stored userId "u1" gives
            // "u1". With no appId, or no storage, userId becomes null, and insertUserInfo then
            // skips the user record.
            if (!StringUtils.isEmpty(appId) && appInfoStorage != null) {
                if (StringUtils.isEmpty(userId)) {
                    AppInfo userAppInfo = appInfoStorage.getAppInfo(appId);
                    if (userAppInfo == null
                            || StringUtils.isEmpty(userAppInfo.userId)) {
                        userId = "" + UUID.randomUUID();
                    } else {
                        userId = userAppInfo.userId;
                    }
                }
            } else {
                userId = null;
            }
            if (DebugLog.isEnabled()) {
                DebugLog.error("UDSStorageController", "saveInitInfo userId=" + userId);
            }
            mUDSUserInfo.userId = userId;
            mUDSAppInfo.userId = userId;

            insertUserInfo(mUDSUserInfo);

            insertDeviceInfo(mUDSDeviceInfo);

            if (appInfoStorage != null) {
                appInfoStorage.saveAppInfo(mUDSAppInfo);
            }

            lastAppId = mUDSAppInfo.appId;
            if (appDataController != null) {
                if (DebugLog.isEnabled()) {
                    DebugLog.error("AppDataController", "setSDKAppIdUserId--SDK的appId=" + lastAppId
                            + ",userId=" + lastUserId);
                }
                // Only the first userId seen for an appId goes into the map. Later calls with
                // another userId leave the entry unchanged.
                if (!appDataController.userIdMap.containsKey(lastAppId)) {
                    appDataController.userIdMap.put(lastAppId, lastUserId);
                }
            }

            // The resolved userId, timestamps and device id are written back into udsInitInfo, so
            // the native base and track data match the stored records.
            if (adapterController != null) {
                udsInitInfo.setUserId(userId);
                udsInitInfo.setAppStartTs(mUDSAppInfo.appStartTs);
                udsInitInfo.setAppStopTs(mUDSAppInfo.appStopTs);
                udsInitInfo.setDeviceID(mUDSDeviceInfo.deviceId);

                CAdapterController adapter = adapterController;
                if (DebugLog.isEnabled()) {
                    DebugLog.error(adapter.logTag, "CAdapterController---start---isRunning=" + adapter.isRunning
                            + ",udsInitInfo=" + udsInitInfo);
                }
                // The native store is initialised and started only while the adapter flag is
                // false. Later calls update only the stored records and the session map, without
                // resending base or track data.
                if (!adapter.isRunning) {
                    adapter.isRunning = true;
                    try {
                        StatisticsJNI jni = adapter.statisticsJni;
                        if (jni != null) {
                            // dataPath is dbPath up to its last separator, so /a/b/uds.db gives
                            // /a/b.
                            if (!StringUtils.isEmpty(adapter.dbPath)) {
                                adapter.dataPath = adapter.dbPath.substring(0,
                                        adapter.dbPath.lastIndexOf(File.separator));
                            }
                            if (DebugLog.isEnabled()) {
                                DebugLog.error(adapter.logTag, "CAdapterController---init---host=" + adapter.udsLogUrl
                                        + ",dataPath=" + adapter.dataPath + ",uploadNum=" + adapter.batchSize);
                            }
                            // init receives the upload URL, the data directory, a fixed constant
                            // and batchSize, and runs before start.
                            adapter.statisticsJni.init(adapter.udsLogUrl, adapter.dataPath, 1000000000, adapter.batchSize);
                            adapter.statisticsJni.start();
                        }
                        // Locale, storage, memory, screen, phone, CPU, network and OS values are
                        // collected here and overwrite whatever the caller put in udsInitInfo.
                        udsInitInfo.setCountry(Locale.getDefault().getCountry());
                        udsInitInfo.setLanguage(Locale.getDefault().getLanguage());
                        udsInitInfo.setStoreTSize("" + StringUtils.getTotalStorageSize());
                        udsInitInfo.setStoreCSize("" + StringUtils.getAvailStorageSize());
                        udsInitInfo.setMemTSize("" + StringUtils.getTotalMemory(adapter.context));
                        udsInitInfo.setMemCSize("" + StringUtils.getAvailMemory(adapter.context));
                        udsInitInfo.setScreen_H("" + StringUtils.getScreenHeight(adapter.context));
                        udsInitInfo.setScreen_W("" + StringUtils.getScreenWidth(adapter.context));
                        Context adapterContext = adapter.context;
                        float xdpi = adapterContext.getResources().getDisplayMetrics().xdpi;
                        float ydpi = adapterContext.getResources().getDisplayMetrics().ydpi;
                        int widthPixels = adapterContext.getResources().getDisplayMetrics().widthPixels;
                        int heightPixels = adapterContext.getResources().getDisplayMetrics().heightPixels;
                        // 屏幕对角线尺寸（英寸）
                        float widthInches = widthPixels / xdpi;
                        float heightInches = heightPixels / ydpi;
                        // For example, 1080x1920 pixels at 480 dpi on both axes gives 2.25 and 4
                        // inches and a diagonal of about 4.59.
                        udsInitInfo.setScreen_size("" + (float) Math.sqrt(widthInches * widthInches
                                + heightInches * heightInches));
                        // screen_ratio is width x height in pixels as text, such as 1080x1920, not
                        // a reduced ratio.
                        String screenRatio = StringUtils.getScreenWidth(adapterContext) + "x"
                                + StringUtils.getScreenHeight(adapterContext);
                        udsInitInfo.setScreen_ratio("" + screenRatio);
                        // 竖屏为0，横屏为90，其他为-1
                        int orientation = adapterContext.getResources().getConfiguration().orientation;
                        // The values 1 and 2 are Configuration.ORIENTATION_PORTRAIT and
                        // ORIENTATION_LANDSCAPE.
                        udsInitInfo.setScreen_orient("" + (orientation != 1 ? orientation == 2 ? 90 : -1 : 0));
                        udsInitInfo.setImsi("" + StringUtils.getImsi(adapter.context));
                        udsInitInfo.setImei("" + StringUtils.getImei(adapter.context));
                        udsInitInfo.setCPU(Build.CPU_ABI);
                        udsInitInfo.setBrand(Build.BRAND);
                        udsInitInfo.setNet_type(StringUtils.getNetType(adapter.context));
                        udsInitInfo.setCarrier(StringUtils.getCarrier(adapter.context));
                        udsInitInfo.setOs_ver("" + Build.VERSION.RELEASE);
                        udsInitInfo.setOs_type("1");
                        // The adapter keeps this object by reference, so onSdFull and
                        // updateCheInfo later edit and resend it.
                        adapter.udsInitInfo = udsInitInfo;
                        adapter.deviceId = udsInitInfo.getDeviceID();

                        BaseInfo info = new BaseInfo();
                        info.factory = udsInitInfo.getFactory();
                        info.country = udsInitInfo.getCountry();
                        info.language = udsInitInfo.getLanguage();
                        info.vin = udsInitInfo.getVIN();
                        info.device_id = udsInitInfo.getDeviceID();
                        info.device_type = udsInitInfo.getDeviceType();
                        info.device_ver = udsInitInfo.getDeviceVer();
                        info.device_model = udsInitInfo.getDeviceModel();
                        info.t_store_size = udsInitInfo.getStoreTSize();
                        info.t_mem_size = udsInitInfo.getMemTSize();
                        info.screen_h = udsInitInfo.getScreen_H();
                        info.screen_w = udsInitInfo.getScreen_W();
                        info.screen_size = udsInitInfo.getScreen_size();
                        info.screen_ratio = udsInitInfo.getScreen_ratio();
                        info.screen_orient = udsInitInfo.getScreen_orient();
                        info.imsi = udsInitInfo.getImsi();
                        info.imei = udsInitInfo.getImei();
                        info.cpu = udsInitInfo.getCPU();
                        info.brand = udsInitInfo.getBrand();
                        info.d_start_ts = udsInitInfo.getDeviceStartTs();
                        info.d_stop_ts = udsInitInfo.getDeviceStopTs();
                        info.net_type = udsInitInfo.getNet_type();
                        info.carrier = udsInitInfo.getCarrier();
                        info.os_ver = udsInitInfo.getOs_ver();
                        info.os_type = udsInitInfo.getOs_type();
                        info.p_code = udsInitInfo.getProvinceCode();
                        info.c_code = udsInitInfo.getCityCode();
                        info.a_code = udsInitInfo.getAreaCode();
                        info.contact_type = udsInitInfo.getContact_type();
                        info.link_start_ts = udsInitInfo.getLink_start_ts();
                        info.link_stop_ts = udsInitInfo.getLink_stop_ts();
                        // The base-data result is forwarded through the adapter's listener, which
                        // is this controller, to the ControllerListener callback.
                        boolean setBaseData = adapter.statisticsJni.setBaseData(info);
                        if (DebugLog.isEnabled()) {
                            DebugLog.error(adapter.logTag, "CAdapterController---start--setBaseData--C初始化结果1，b="
                                    + setBaseData);
                        }
                        if (adapter.listener != null) {
                            adapter.listener.forwardState(setBaseData);
                        }
                        // Track data is sent last, after the base data, with the session id
                        // generated above.
                        adapter.setTrackData(udsInitInfo, sessionId);
                    } catch (Exception e) {
                        if (DebugLog.isEnabled()) {
                            DebugLog.error(adapter.logTag, "CAdapterController---start----err=" + e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                DebugLog.errorWithThrowable("UDSStorageController", "saveInitInfo   err:", e);
            }
        }
    }

    /**
     * An existing non-empty entry is replaced; otherwise putIfAbsent inserts. An entry holding an
     * empty string therefore keeps that empty value, because putIfAbsent finds the key present. A
     * null appId or sessionId makes ConcurrentHashMap throw, and the catch only logs it.
     */
    void setSessionId(String appId, String sessionId) {
        try {
            if (DebugLog.isEnabled()) {
                DebugLog.error("UDSStorageController", "多线程setSessionIDMap---appId=" + appId + ",sessionID="
                        + sessionId);
            }
            String sessionId1 = sessionIdMap.get(appId);
            if (DebugLog.isEnabled()) {
                DebugLog.error("UDSStorageController", "多线程setSessionIDMap---sessionId1=" + sessionId1);
            }
            if (!TextUtils.isEmpty(sessionId1)) {
                sessionIdMap.replace(appId, sessionId);
            } else {
                String sessionId2 = sessionIdMap.putIfAbsent(appId, sessionId);
                if (DebugLog.isEnabled()) {
                    DebugLog.error("UDSStorageController", "多线程setSessionIDMap---sessionId2=" + sessionId2);
                }
            }
            if (DebugLog.isEnabled()) {
                DebugLog.error("UDSStorageController", "多线程setSessionIDMap---要put的值="
                        + appId
                        + ",map里面的值="
                        + sessionIdMap.get(appId));
            }
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                DebugLog.errorWithThrowable("UDSStorageController", "多线程setSessionIDMap---err:", e);
            }
        }
    }

    /**
     * Returns "" only when the map is empty. When the map has entries but none for appId, the
     * result is null, and a null appId then throws NullPointerException.
     */
    String getSessionId(String appId) {
        String sessionId = "";
        if (!sessionIdMap.isEmpty()) {
            sessionId = sessionIdMap.get(appId);
        }
        return sessionId;
    }

    /**
     * Adds a random int from 0 to 999999 to the time base. For example, a time base of 1000 and a
     * random value of 123456.7 give "124456".
     */
    String generateSessionId() {
        double d = Math.random() * 1000000;
        int timeBase = TimeUtils.getTimeBase(context);
        String result = "" + (timeBase + ((int) d));

        if (DebugLog.isEnabled()) {
            DebugLog.error("UDSStorageController", "saveNewSessionID=" + result);
        }

        return result;
    }

    /**
     * 获取appid对应的userid
     */
    public final String getUserIdByAppId(final String appId) {
        // Delegates to appDataController, whose userIdMap saveInitInfo fills per appId.
        return appDataController.getUserIdByAppId(appId);
    }

    /**
     * 插入 用户信息
     */
    private void insertUserInfo(UserInfo userInfo) {
        // Records without an appId or userId are skipped entirely, and lastUserId is not touched.
        if (DebugLog.isEnabled()) {
            DebugLog.error("UDSStorageController", "insertUserInfo  mUDSUserInfo=" + userInfo);
        }
        if (userInfoStorage == null) {
            return;
        }
        if (StringUtils.isEmpty(userInfo.appId) || StringUtils.isEmpty(userInfo.userId)) {
            if (DebugLog.isEnabled()) {
                DebugLog.error("UDSStorageController",
                        "insertUserInfo appid或者userid=null mUDSUserInfo.getAppId()=" + userInfo.appId
                                + ",mUDSUserInfo.getUserId()=" + userInfo.userId);
            }
            return;
        }
        // This is the only place lastUserId changes.
        this.lastUserId = userInfo.userId;
        if (StringUtils.isEmpty(userInfo.guid)) {
            userInfo.guid = GUIDController.getRandomGUID(context);
        }
        UserInfo dbUserInfo = userInfoStorage.getUserInfo(
                userInfo.appId, userInfo.userId);
        if (dbUserInfo != null) {
            // Copying the stored row id makes updateUserInfo target the existing row for this
            // appId and userId.
            userInfo.id = dbUserInfo.id;
            userInfoStorage.updateUserInfo(userInfo);
        } else {
            userInfoStorage.insertUserInfo(userInfo);
        }
    }

    /**
     * 插入 设备信息
     */
    private boolean insertDeviceInfo(DeviceInfo3 deviceInfo) {
        // The device id is chosen in this order: the id in the stored device record, then
        // SharedPreferences, then deviceid.txt, then the caller's id, the stored guid, a
        // GUIDController GUID and finally a random UUID. The result returned is saveDeviceInfo's,
        // and false after an exception or with no storage.
        boolean isInserted = false;
        if (DebugLog.isEnabled()) {
            DebugLog.error("UDSStorageController", "insertDeviceInfo mUDSDeviceInfo=" + deviceInfo);
        }

        try {
            if (deviceInfoStorage != null) {
                DeviceInfo3 udsDeviceInfo = deviceInfoStorage.getDeviceInfo(false);
                if (DebugLog.isEnabled()) {
                    DebugLog.error("UDSStorageController", "insertDeviceInfo 查询数据库中的 udsDeviceInfo=" + udsDeviceInfo);
                }

                String deviceId = "";
                // A stored device id wins outright, and the preferences and file are left
                // untouched.
                if (udsDeviceInfo != null && !StringUtils.isBlank(udsDeviceInfo.deviceId)) {
                    deviceInfo.deviceId = udsDeviceInfo.deviceId;
                } else {
                    deviceId = SharedPrefs.getString(context, SpKeys.deviceIdKey, "");
                    if (DebugLog.isEnabled()) {
                        DebugLog.error("UDSStorageController", "insertDeviceInfo 从SP中获取deviceID=" + deviceId);
                    }

                    if (!StringUtils.isBlank(deviceId)) {
                        // An id found in preferences is copied into the file.
                        boolean isSave = saveDeviceIdToFile(deviceId);
                        if (DebugLog.isEnabled()) {
                            DebugLog.error("UDSStorageController", "insertDeviceInfo saveDeviceIdToFile=" + isSave);
                        }
                    } else {
                        deviceId = getDeviceIdFromFile();
                        if (DebugLog.isEnabled()) {
                            DebugLog.error("UDSStorageController", "insertDeviceInfo deviceIdFromFile=" + deviceId);
                        }

                        if (StringUtils.isBlank(deviceId)) {
                            // When the file is also empty, the caller's id is tried, then the
                            // fallbacks below, and the chosen id is written to the file.
                            deviceId = deviceInfo.deviceId;
                            if (TextUtils.isEmpty(deviceId)) {
                                if (udsDeviceInfo != null && !StringUtils.isBlank(udsDeviceInfo.guid)) {
                                    deviceId = udsDeviceInfo.guid;
                                } else {
                                    deviceId = GUIDController.getRandomGUID(context);
                                    if (TextUtils.isEmpty(deviceId)) {
                                        deviceId = UUID.randomUUID().toString();
                                    }
                                }
                            }
                            boolean isSave = saveDeviceIdToFile(deviceId);
                            if (DebugLog.isEnabled()) {
                                DebugLog.error("UDSStorageController", "insertDeviceInfo saveDeviceIdToFile="
                                        + isSave);
                            }
                        }
                        // Preferences are rewritten with whichever id this branch settled on, so
                        // the next call finds it there.
                        SharedPrefs.putString(context, SpKeys.deviceIdKey, deviceId);
                    }
                    deviceInfo.deviceId = deviceId;
                }
                isInserted = deviceInfoStorage.saveDeviceInfo(deviceInfo);
            }
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                DebugLog.errorWithThrowable("UDSStorageController", "insertDeviceInfo err:", e);
            }
        }

        return isInserted;
    }

    /**
     * Reads deviceid.txt under AppPaths.dir and passes the bytes through StringUtils.decode. It
     * returns "" when the file is missing, decoding gives null, or anything throws.
     */
    private static String getDeviceIdFromFile() {
        String deviceId = "";
        try {
            if (DebugLog.isEnabled()) {
                DebugLog.error("UDSStorageController", "getDeviceIdFromFile ------");
            }
            byte[] data = StringUtils.readFile(AppPaths.dir + File.separator
                    + "deviceid.txt");
            if (data != null) {
                data = StringUtils.decode(data);
                if (data != null) {
                    deviceId = new String(data);
                    if (DebugLog.isEnabled()) {
                        DebugLog.error("UDSStorageController", "getDeviceIdFromFile 从文件获取device_id=" + deviceId);
                    }
                }
            }
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                DebugLog.errorWithThrowable("UDSStorageController", "getDeviceIdFromFile err:", e);
            }
        }

        return deviceId;
    }

    /**
     * Encodes the id's default-charset bytes with StringUtils.encode before writing. This must
     * stay symmetric with the decode step in getDeviceIdFromFile.
     */
    private static boolean saveDeviceIdToFile(String deviceId) {
        boolean isSave = false;
        try {
            if (DebugLog.isEnabled()) {
                DebugLog.error("UDSStorageController", "saveDeviceIdToFile ------device_id=" + deviceId);
            }
            byte[] data = deviceId.getBytes();
            data = StringUtils.encode(data);
            isSave = StringUtils.writeFile(AppPaths.dir + File.separator
                    + "deviceid.txt", data);
            if (DebugLog.isEnabled()) {
                DebugLog.error("UDSStorageController", "saveDeviceIdToFile 保存device_id到文件结果=" + isSave);
            }
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                DebugLog.errorWithThrowable("UDSStorageController", "saveDeviceIdToFile err:", e);
            }
        }

        return isSave;
    }

    /**
     * Returns null when no app storage exists.
     */
    protected AppInfo getAppInfo() {
        if (appInfoStorage != null) {
            return appInfoStorage.getAppInfo(false);
        }

        return null;
    }

    /**
     * 追加 appId 和 userId
     */
    private void appendAppIdAndUserId(ExtensionInfo extension) {
        // In service mode only a blank userId is filled, from appDataController's per-app entry,
        // and appId is left as it is. Otherwise a blank userId takes lastUserId and a blank appId
        // takes lastAppId.
        String appId = extension.getAppId();
        String userId = extension.getUserId();
        if (DebugLog.isEnabled()) {
            DebugLog.error("UDSStorageController", "appendAppIdAndUserId--appId=" + appId + ",userId=" + userId);
        }

        if (isServiceMode()) {
            if (DebugLog.isEnabled()) {
                DebugLog.error("UDSStorageController",
                        "appendAppIdAndUserId--mAppDataController.getUserIdByAppId(appId)=" +
                                appDataController.getUserIdByAppId(appId));
            }
            if (StringUtils.isBlank(userId)) {
                extension.setUserId(appDataController.getUserIdByAppId(appId));
            }
        } else {
            if (DebugLog.isEnabled()) {
                DebugLog.error("UDSStorageController", "appendAppIdAndUserId--lastUserId=" + lastUserId
                        + ",lastAppId=" + lastAppId);
            }
            if (StringUtils.isBlank(extension.getUserId())) {
                extension.setUserId(lastUserId);
            }
            if (StringUtils.isBlank(extension.getAppId())) {
                extension.setAppId(lastAppId);
            }
        }
    }

    /**
     * 转发状态回调
     */
    @Override
    public final void forwardState(boolean success) {
        // Receives the native base-data result through CAdapterController and passes it to the
        // ControllerListener given at construction. The result is dropped when there is no
        // callback.
        if (callback != null) {
            callback.forwardState(success);
        }
    }
}
