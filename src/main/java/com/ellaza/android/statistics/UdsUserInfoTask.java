package com.ellaza.android.statistics;

/**
 * 
 * 修改用户信息任务 
 */
public final class UdsUserInfoTask implements Runnable {

	// 存储控制对象
	private UDSStorageController storage;
	//用户信息
	private AppInfo userInfo;

	/**
	 * 构造器
	 * @param storage 对象
	 * @param userInfo 用户信息
	 */
	public UdsUserInfoTask(UDSStorageController storage, AppInfo userInfo) {
		this.storage = storage; 
		this.userInfo = userInfo;
	}

	/**
	 * 任务执行
	 */
	@Override
	public void run() {
		// Nothing is saved while appInfoStorage is null; userInfo is passed on as given.
		if (storage.appInfoStorage != null) {
			storage.appInfoStorage.saveAppInfo(userInfo);
		}

	}
}
