package com.ellaza.meldeza.launcher.models.bean.navi;

import java.util.ArrayList;

/**
 * One offline-data item ("cn" base data, "cn/cmr" cameras, a province with its cities, or a city)
 * with its state on the phone and its download task.
 * Store state: 0 not downloaded, 1 needs an update, 2 downloaded.
 * Task state: 0 none, 1/9 waiting, 2 downloading, 3/4/8 installing, 6 paused, 7 failed.
 */
public class DatastoreInfo {
	public static final int STORE_NONE = 0, STORE_NEED_UPDATE = 1, STORE_DOWNLOADED = 2;
	public static final int TASK_NONE = 0, TASK_WAITING = 1, TASK_DOWNLOADING = 2, TASK_INSTALLING = 3,
			TASK_PAUSED = 6, TASK_FAILED = 7;

	private String itemId;
	private String itemName;
	private String description;
	private ArrayList<DatastoreInfo> cityInfos = new ArrayList<DatastoreInfo>();
	private int dataStoreState;
	private int dataUpdateTaskState;
	private Object dataUpdateTask;
	private long localDataSize;
	private long updataDataSize;
	private long loadedSize;
	private float installProgress;

	public DatastoreInfo(String itemId, String itemName) {
		this.itemId = itemId;
		this.itemName = itemName;
	}

	public String getItemId() {
		return itemId;
	}

	public String getItemName() {
		return itemName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isHasChildren() {
		return !cityInfos.isEmpty();
	}

	public ArrayList<DatastoreInfo> getCityInfos() {
		return cityInfos;
	}

	public int getDataStoreState() {
		return dataStoreState;
	}

	public void setDataStoreState(int dataStoreState) {
		this.dataStoreState = dataStoreState;
	}

	public int getDataUpdateTaskState() {
		return dataUpdateTaskState;
	}

	public void setDataUpdateTaskState(int dataUpdateTaskState) {
		this.dataUpdateTaskState = dataUpdateTaskState;
	}

	/** The running download task, or null when none exists. */
	public Object getDataUpdateTask() {
		return dataUpdateTask;
	}

	public void setDataUpdateTask(Object dataUpdateTask) {
		this.dataUpdateTask = dataUpdateTask;
	}

	/** Size of the data as downloaded (bytes). */
	public long getLocalDataSize() {
		return localDataSize;
	}

	public void setLocalDataSize(long localDataSize) {
		this.localDataSize = localDataSize;
	}

	/** Size of the newer data on the server (bytes). */
	public long getUpdataDataSize() {
		return updataDataSize;
	}

	public void setUpdataDataSize(long updataDataSize) {
		this.updataDataSize = updataDataSize;
	}

	/** Bytes of the running task already loaded. */
	public long getLoadedSize() {
		return loadedSize;
	}

	public void setLoadedSize(long loadedSize) {
		this.loadedSize = loadedSize;
	}

	public float getDownLoadProgress() {
		long total = dataStoreState == STORE_NEED_UPDATE ? updataDataSize : localDataSize;
		return total <= 0 ? 0f : Math.min(1f, (float) loadedSize / total);
	}

	public float getInstallProgress() {
		return installProgress;
	}

	public void setInstallProgress(float installProgress) {
		this.installProgress = installProgress;
	}

	public boolean canPause() {
		return isWaiting() || isRealDownLoading();
	}

	public boolean canResume() {
		return isPaused();
	}

	public boolean carRetry() {
		return isFailed();
	}

	public boolean isNeedUpdate() {
		return dataStoreState == STORE_NEED_UPDATE && dataUpdateTask == null;
	}

	/** Downloaded and up to date (installed). */
	public boolean isDownLoadedAndUpdate() {
		return dataStoreState == STORE_DOWNLOADED;
	}

	public boolean isNotDownLoaded() {
		return dataStoreState == STORE_NONE && dataUpdateTask == null;
	}

	public boolean isPaused() {
		return dataUpdateTask != null && dataUpdateTaskState == TASK_PAUSED;
	}

	public boolean isFailed() {
		return dataUpdateTask != null && dataUpdateTaskState == TASK_FAILED;
	}

	public boolean isWaiting() {
		return dataUpdateTask != null && (dataUpdateTaskState == TASK_WAITING || dataUpdateTaskState == 9);
	}

	public boolean isRealDownLoading() {
		return dataUpdateTask != null && dataUpdateTaskState == TASK_DOWNLOADING;
	}

	/** Waiting or downloading. */
	public boolean isDownLoading() {
		return isWaiting() || isRealDownLoading();
	}

	public boolean isInstalling() {
		return dataUpdateTask != null
				&& (dataUpdateTaskState == TASK_INSTALLING || dataUpdateTaskState == 4 || dataUpdateTaskState == 8);
	}

	/** Looking up the files of the item on the server (state 9). */
	public boolean isQueryFileList() {
		return dataUpdateTask != null && dataUpdateTaskState == 9;
	}

	/** Putting the downloaded file in place (state 4). */
	public boolean isApplying() {
		return dataUpdateTask != null && dataUpdateTaskState == 4;
	}
}
