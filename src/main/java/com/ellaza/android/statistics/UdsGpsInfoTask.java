/*
 * Sends one GPS record. Outside service mode an empty appId or userId is filled from lastAppId and
 * lastUserId; in service mode the record keeps its own ids. The session id is looked up by the
 * resulting appId.
 */
package com.ellaza.android.statistics;

/**
 * 设置GPS信息任务 
 */
public final class UdsGpsInfoTask implements Runnable {

	// 存储控制对象
	private UDSStorageController storage;
	//GPS对象
	private GpsData gpsData;

	/**
	 * 构造器
	 * @param storage 对象
	 * @param gpsData GPS对象
	 */
	public UdsGpsInfoTask(UDSStorageController storage, GpsData gpsData) {
		this.storage = storage;
		this.gpsData = gpsData;
	}

	/**
	 * 任务执行
	 */
	@Override
	public void run() {

		if (DebugLog.isEnabled()) {
			DebugLog.error("UDSStorageController", "addGPSData2-udsGPSInfo=" + gpsData);
		}
		if (gpsData != null) {
			String appId = null;
			String userId = null;
			if (!storage.isServiceMode()) {
				appId = gpsData.appId;
				userId = gpsData.userId;
				// 当appid为空时，使用最后一次记录的appid
				if (CommonUtils.isEmpty(appId)) {
					gpsData.appId = storage.lastAppId;
				}
				// 当userid为空时，进行赋值
				if (CommonUtils.isEmpty(userId)) {
					gpsData.userId = storage.lastUserId;
				}
			}
		}

		// The session lookup may yield null or "" when this app has no session, and that value is
		// sent as it is.
		if (storage.adapterController != null) {
			// 获取sessionID
			String sessionID = storage.getSessionId(gpsData.appId);

			if (DebugLog.isEnabled()) {
				DebugLog.error("UDSStorageController", "addGPSData2-sessionID=" + sessionID);
			}
			
			storage.adapterController.addGpsData(gpsData, sessionID);
		}
	}

}
