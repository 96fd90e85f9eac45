/*
 * When storage is full, asks the adapter to refresh its storage and memory sizes and resend track
 * data; without an adapter it does nothing.
 */
package com.ellaza.android.statistics;

/**
 * 存储空间满时更新轨迹数据任务
 */
public final class UdsSdFullTask implements Runnable {

	// 存储控制对象
	private UDSStorageController storage;

	/**
	 * 构造器
	 * 
	 * @param storage
	 *            对象
	 */
	public UdsSdFullTask(UDSStorageController storage) {
		this.storage = storage;
	}

	/**
	 * 任务执行
	 */
	@Override
	public void run() {

		if (storage.adapterController != null) {
			storage.adapterController.onSdFull();
		}

	}
}
