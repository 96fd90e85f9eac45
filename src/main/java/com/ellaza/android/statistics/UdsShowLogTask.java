package com.ellaza.android.statistics;

/**
 * 设置保存统计log任务
 */
public final class UdsShowLogTask implements Runnable {

	// 存储控制对象
	private UDSStorageController storage;
	// 是否显示log
	private boolean showLog;

	/**
	 * 构造器
	 * @param storage 对象
	 * @param showLog false 为不显示
	 */
	public UdsShowLogTask(UDSStorageController storage, boolean showLog) {
		this.storage = storage;
		this.showLog = showLog;
	}

	/**
	 * 任务执行
	 */
	@Override
	public void run() {

		if (storage.adapterController != null) {
			storage.adapterController.setShowLog(showLog);
		}

	}
}
