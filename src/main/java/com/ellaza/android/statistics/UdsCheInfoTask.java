/*
 * Applies a new vehicle name and type in two places. The adapter first updates its saved init info
 * and resends track data, and then the stored AppInfo of lastAppId gets the same values. In both
 * places an empty argument keeps the old value, and exceptions are logged and swallowed.
 */
package com.ellaza.android.statistics;

import android.text.TextUtils;

/**
 * 更新车辆信息任务
 */
public final class UdsCheInfoTask implements Runnable {

	// 存储控制对象
	private UDSStorageController storage;
	//车辆名称
	private String cheName;
	//车辆型号
	private String cheType;
	/**
	 * 构造器
	 * @param storage 对象
	 * @param cheName 车辆名称
	 * @param cheType 车辆型号
	 */
	public UdsCheInfoTask(UDSStorageController storage, String cheName, String cheType) {
		this.storage = storage;
		this.cheName = cheName;
		this.cheType = cheType;
	}

	/**
	 * 任务执行
	 */
	@Override
	public void run() {
		try {
			if (DebugLog.isEnabled()) {
				DebugLog.error("UDSStorageController", "updateCheData2,cheName=" + cheName + ",cheType=" + cheType);
			}
			if (storage.adapterController != null) {
				storage.adapterController.updateCheInfo(cheName, cheType);
			}
			// Skipped until an app has been initialised, since lastAppId starts empty.
			if (storage.appInfoStorage != null && !TextUtils.isEmpty(storage.lastAppId)) {
				AppInfo info = storage.appInfoStorage.getAppInfo(storage.lastAppId);
				if (!TextUtils.isEmpty(cheName)) {
					info.cheName = cheName;
				}
				if (!TextUtils.isEmpty(cheType)) {
					info.cheType = cheType;
				}
				storage.appInfoStorage.saveAppInfo(info);
			}
		} catch (Exception e) {
			if (DebugLog.isEnabled()) {
				DebugLog.error("UDSStorageController", "updateCheData2,err;" + e);
			}
		}
	}
}
