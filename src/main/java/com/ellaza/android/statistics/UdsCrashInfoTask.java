/*
 * Completes a crash record and hands it to the adapter. A crash with no appId is dropped, and an
 * empty userId is replaced by the userId recorded for that appId. The session id is then looked up
 * by appId, and the adapter stores the crash as an error record before calling
 * willExitProtectData.
 */
package com.ellaza.android.statistics;

/**
 * 添加崩溃信息任务
 */
public final class UdsCrashInfoTask implements Runnable {

	// 存储控制对象
	private UDSStorageController storage;
	// 崩溃对象
	private CrashData crashInfo;

	/**
	 * 构造器
	 * @param storage 对象
	 * @param crashInfo 崩溃信息
	 */
	public UdsCrashInfoTask(UDSStorageController storage, CrashData crashInfo) {
		this.storage = storage;
		this.crashInfo = crashInfo;
	}

	/**
	 * 任务执行
	 */
	@Override
	public void run() {
		if (DebugLog.isEnabled()) {
			DebugLog.error("UDSStorageController", "addCrashInfo2-info=" + crashInfo);
		}

		// 当userid为空时，按appid取之前的userid进行记录。当appid为空时，直接不进行记录
		if (crashInfo != null) {
			String appId = crashInfo.appId;
			String userId = crashInfo.userId;

			// 当appid为空时，不记录崩溃数据
			if (CommonUtils.isEmpty(appId)) {

				if (DebugLog.isEnabled()) {
					DebugLog.error("UDSStorageController", "addCrashInfo2-appid为空，埋点失败=");
				}
				return;
			}

			// 当userid为空时，进行赋值
			if (CommonUtils.isEmpty(userId)) {
				userId = storage.getUserIdByAppId(appId);
				if (DebugLog.isEnabled()) {
					DebugLog.error("UDSStorageController", "addCrashInfo2-lastUserId=" + userId);
				}
				// 对userID进行重新设值
				crashInfo.userId = userId;
			}
		}

		if (storage.adapterController != null) {
			// Whatever getSessionId returns is passed on, including null or "" when this app has
			// no session yet.
			String sessionID = storage.getSessionId(crashInfo.appId);
			if (DebugLog.isEnabled()) {
				DebugLog.error("UDSStorageController", "addCrashInfo2-sessionID=" + sessionID);
			}

			storage.adapterController.addCrashInfo(crashInfo, sessionID);
		}

	}
}
