/*
 * Singleton controller that sits between the data-store download screens and DatastoreManager.
 * start() registers a refresh callback; each refresh replaces allDatas with the manager's list,
 * rebuilds the flat downloadingDatas list and notifies the DataRefreshListener. Click handlers
 * choose an action from an item's state, and every action that fetches data passes through
 * doingItemWithNetworkNotice. That method runs the action at once on Wi-Fi, runs it after a
 * confirmation broadcast on mobile data, and drops it when there is no network. The first two
 * entries of allDatas are treated as core data: they are started, resumed or retried together with
 * each target, and they are counted in the free-space estimate.
 */
package com.ellaza.meldeza.launcher.presenters.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.fvwcrs.android.launcher.R;
import com.ellaza.meldeza.launcher.MainApplication;
import com.ellaza.meldeza.launcher.common.constants.Commons;
import com.ellaza.meldeza.launcher.common.util.navi.NetInfoUtil;
import com.ellaza.meldeza.launcher.common.util.navi.Utils;
import com.ellaza.meldeza.launcher.models.bean.navi.DatastoreInfo;
import com.ellaza.meldeza.launcher.models.dao.MyPreferenceManager;
import com.ellaza.meldeza.launcher.presenters.manager.DatastoreManager;
import com.ellaza.meldeza.launcher.presenters.manager.PopDialogManager;

import java.util.ArrayList;
import java.util.Arrays;

public class DatastoreController {
    /**
     * Item id that isEye matches exactly.
     */
    public static final String DATASOTRE_ITEM_ID_CMR = "cn/cmr";

    /**
     * Item id that isBaseData matches exactly.
     */
    public static final String DATA_ID_BASE = "cn";
    private ArrayList<DatastoreInfo> allDatas = new ArrayList<DatastoreInfo>();
    private ArrayList<DatastoreInfo> downloadDatas = new ArrayList<DatastoreInfo>();
    private ArrayList<DatastoreInfo> downloadingDatas = new ArrayList<DatastoreInfo>();
    private DataRefreshListener refreshListener;

    private DatastoreController() {

    }

    public ArrayList<DatastoreInfo> getDownloadDatas() {
        return downloadDatas;
    }

    /**
     * Returns the live list, which the refresh callback clears and refills in place.
     */
    public ArrayList<DatastoreInfo> getDownloadingDatas() {
        return downloadingDatas;
    }

    /**
     * allDatas is reassigned on every refresh, so a list obtained here earlier keeps its old
     * contents.
     */
    public ArrayList<DatastoreInfo> getAllDatas() {
        return allDatas;
    }

    public void setRefreshListener(DataRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public static class InstanceHolder {
        /**
         * The instance is created when InstanceHolder is first touched, and the private
         * constructor makes it the only instance.
         */
        public static final DatastoreController DATASTORECONTROLLER = new DatastoreController();
    }

    /**
     * 10 MiB of working room counted for each item that is not downloaded yet.
     */
    private static final long DEFAULT_MIN_FREE_SPACE = 10 * 1024 * 1024;
    /**
     * 600 MiB floor for the cap on the total working room in getNeedSpace.
     */
    private static final long DEFAULT_MAX_EXPAND_SPACE = 600 * 1024 * 1024;
    private DatastoreManager.DatastoreRefreshListener listener;

    /**
     * Flattens allDatas into downloadingDatas. It keeps leaf items that have an update task, need
     * an update or are downloaded and have an update, and it looks one level down into items that
     * have children.
     */
    private void initDownLoadingDatas() {
        downloadingDatas.clear();
        for (DatastoreInfo datastoreInfo : allDatas) {
            if (
                    datastoreInfo.getDataUpdateTask() != null
                            || datastoreInfo.isNeedUpdate()
                            || datastoreInfo.isDownLoadedAndUpdate()
                    ) {
                // An item with children is never listed itself; only its qualifying children are
                // added.
                if (!datastoreInfo.isHasChildren()) {
                    downloadingDatas.add(datastoreInfo);
                }
            }
            if (datastoreInfo.isHasChildren()) {
                ArrayList<DatastoreInfo> today_arrayList = datastoreInfo.getCityInfos();
                for (DatastoreInfo dInfo : today_arrayList) {
                    if (
                            dInfo.getDataUpdateTask() != null
                                    || dInfo.isNeedUpdate()
                                    || dInfo.isDownLoadedAndUpdate()
                            ) {
                        downloadingDatas.add(dInfo);
                    }
                }
            }
        }
    }

    /**
     * Clicks on items with children do nothing. For a leaf, the network gate runs first, and the
     * storage check happens inside the deferred runnable.
     */
    public void onCityListItemClick(final DatastoreInfo info) {
        if (info.isHasChildren()) {
        } else {
            doingItemWithNetworkNotice(new Runnable() {
                @Override
                public void run() {

                    if (isStorageEnough(info)) {
                        autoDownloadOrUpgradeCoreData();
                        /*有网的情况下下载或更新目标数据*/
                        addDownloadOrUpgrade(info);
                    } else {
                        noticeStorageNotEnough();
                    }
                }
            });
        }
    }

    /**
     * If the city is already in the download list and cannot be paused, it is first sent through
     * onDownloadingItemClick; the city is then also handled as a list click, so both paths can act
     * on it.
     */
    public void setLocationDownload(String locatedCity) {
        DatastoreInfo downloadinginfo = isDownloading(locatedCity);
        if (downloadinginfo != null) {
            if (!downloadinginfo.canPause()) {
                onDownloadingItemClick(downloadinginfo);
            }
        }
        DatastoreInfo info = getInfoByName(locatedCity);
        if (info != null) {
            onCityListItemClick(info);
        }
    }

    /**
     * Searches the top-level items before their children and returns the first match. name must
     * not be null, because equals is called on it.
     */
    public DatastoreInfo getInfoByName(String name) {
        for (DatastoreInfo datastoreInfo : allDatas) {
            if (name.equals(datastoreInfo.getItemName())) {
                return datastoreInfo;
            }
            if (datastoreInfo.isHasChildren()) {
                ArrayList<DatastoreInfo> today_arrayList = datastoreInfo.getCityInfos();
                for (DatastoreInfo dInfo : today_arrayList) {
                    if (name.equals(dInfo.getItemName())) {
                        return dInfo;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the matching entry rather than a boolean, or null; the list is already flat, so
     * children are found too.
     */
    public DatastoreInfo isDownloading(String locatedCity) {
        for (DatastoreInfo datastoreInfo : downloadingDatas) {
            if (locatedCity.equals(datastoreInfo.getItemName())) {
                return datastoreInfo;
            }
        }
        return null;
    }

    /**
     * Actions are chosen in a fixed order: pause, then resume, then retry, then update. An item
     * that fits none of them is left unchanged.
     */
    public void onDownloadingItemClick(final DatastoreInfo info) {
        if (info == null) {
            return;
        }
        if (info.canPause()) {
            /*暂停*/
            DatastoreManager.InstanceHolder.datastoreManager.pauseDataItem(info.getItemId());
        } else {
            if (info.canResume()) {
                /*继续下载*/
                doingItemWithNetworkNotice(new Runnable() {
                    @Override
                    public void run() {

                        DatastoreManager.InstanceHolder.datastoreManager.resumeItems(info);
                    }
                });

            } else {
                if (info.carRetry()) {
                    doingItemWithNetworkNotice(new Runnable() {
                        @Override
                        public void run() {

                            if (isStorageEnough(info)) {
                                DatastoreManager.InstanceHolder.datastoreManager.retryItems(info);
                            } else {
                                noticeStorageNotEnough();
                            }
                        }
                    });

                } else {
                    if (info.isNeedUpdate()) {
                        /*检查网络并更新*/
                        doingItemWithNetworkNotice(new Runnable() {
                            @Override
                            public void run() {

                                if (isStorageEnough(info)) {
                                    autoDownloadOrUpgradeCoreData();
                                    addDownloadOrUpgrade(info);
                                } else {
                                    noticeStorageNotEnough();
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    protected void noticeStorageNotEnough() {
        // The message is stored under the key "63" before dialog 63 is queued, so that
        // PopDialogManager can read it.
        MyPreferenceManager.getInstance(MainApplication.getInstance().getBaseContext()).commitString(String.valueOf(63), LayouteUtils.getString(R.string.datastore_nospace));
        PopDialogManager.getInstance(MainApplication.getInstance().getBaseContext()).addDialogID(63);
    }

    private void addDownloadOrUpgrade(DatastoreInfo info) {
        addDownloadAndUpgrades(info);
    }

    /**
     * A null varargs array skips the loop, but the core-data step still runs once per call even
     * when there are no targets.
     */
    public void addDownloadAndUpgrades(DatastoreInfo... infos) {
        autoDownloadOrUpgradeCoreData();
        if (infos != null) {
            for (DatastoreInfo datastoreInfo : infos) {
                /*有网的情况下下载或更新目标数据*/
                DatastoreManager.InstanceHolder.datastoreManager.downloadOrUpgradeItem(datastoreInfo);
            }
        }
    }

    public boolean isEye(String id) {
        // Returns false for null and for any id other than DATASOTRE_ITEM_ID_CMR.
        return id != null && id.equals(DATASOTRE_ITEM_ID_CMR);
    }

    public boolean isBaseData(String id) {
        return id != null && id.equals(DATA_ID_BASE);
    }


    public void refresh() {
        DatastoreManager.InstanceHolder.datastoreManager.refresh();
    }

    /**
     * 对前两项核心数据：暂停的继续下载，失败的重试，未下载的开始下载
     */
    private void autoDownloadOrUpgradeCoreData() {
        // allDatas must hold at least two entries, which means a refresh must already have run;
        // otherwise get(1) throws.
        ArrayList<DatastoreInfo> coreDatas = new ArrayList<DatastoreInfo>();
        coreDatas.add(allDatas.get(0));
        coreDatas.add(allDatas.get(1));
        // Each core item is checked in turn for being paused, having failed and not being
        // downloaded, and every check that matches triggers its action.
        for (DatastoreInfo coreData : coreDatas) {
            if (coreData.isPaused()) {
                DatastoreManager.InstanceHolder.datastoreManager.resumeItems(coreData);
            }
            if (coreData.isFailed()) {
                DatastoreManager.InstanceHolder.datastoreManager.retryItems(coreData);
            }
            if (coreData.isNotDownLoaded()) {
                DatastoreManager.InstanceHolder.datastoreManager.downloadOrUpgradeItem(coreData);
            }
        }
    }

    protected boolean isStorageEnough(DatastoreInfo... targets) {
        // Free space on the volume at Commons.naviPath must be strictly greater than the estimate;
        // equal space counts as not enough.
        return Utils.getSdcardAvailableSize(Commons.naviPath) > getNeedSpace(targets);
    }

    /*继续全部下载*/
    public void resumeAllDownloadsClick() {
        // With an empty list the method returns quietly, and no network dialog is shown.
        if (downloadingDatas == null || downloadingDatas.isEmpty()) {
            return;
        }
        doingItemWithNetworkNotice(new Runnable() {
            @Override
            public void run() {
                // The snapshot is taken when the runnable runs, which can be after a mobile-data
                // confirmation, so it reflects the list at that moment.
                ArrayList<DatastoreInfo> datas = copyDownloadingDatas();
                // Space is checked for every downloading item, although only the paused ones are
                // then resumed.
                if (isStorageEnough(datas.toArray(new DatastoreInfo[datas.size()]))) {
                    for (DatastoreInfo downloadingData : datas) {
                        if (downloadingData.isPaused()) {

                            DatastoreManager.InstanceHolder.datastoreManager.resumeItems(downloadingData);
                        }
                    }
                } else {
                    noticeStorageNotEnough();
                }

            }
        });
    }

    /**
     * A shallow copy, so that loops keep working if a refresh clears and refills downloadingDatas
     * while manager calls are in progress.
     */
    private ArrayList<DatastoreInfo> copyDownloadingDatas() {
        ArrayList<DatastoreInfo> downloadingDatas = new ArrayList<DatastoreInfo>();
        for (DatastoreInfo downloadingData : this.downloadingDatas) {
            downloadingDatas.add(downloadingData);
        }
        return downloadingDatas;
    }

    /*计算下载前两项核心数据及目标数据所需的空间*/
    protected long getNeedSpace(DatastoreInfo... targets) {
        ArrayList<DatastoreInfo> infos = new ArrayList<DatastoreInfo>();
        infos.add(allDatas.get(0));
        infos.add(allDatas.get(1));
        infos.addAll(Arrays.asList(targets));//目标数据
        long unPurged = 0;
        long needSpace = 0;
        long maxOverload = DEFAULT_MAX_EXPAND_SPACE;
        for (DatastoreInfo info : infos) {
            long overload = 0;
            long itemSize = 0;
            if (info.isNeedUpdate()) {
                itemSize = info.getUpdataDataSize() - info.getLoadedSize();
                if (itemSize > 0) {
                    overload = 2 * (info.getUpdataDataSize()) + 10 * 1024 * 1024;
                }
            }
            // When an item reports both states, this branch runs last, so its size and working
            // room replace the update values.
            if (info.isNotDownLoaded()) {
                itemSize = info.getLocalDataSize() - info.getLoadedSize();
                if (itemSize > 0) {
                    overload = DEFAULT_MIN_FREE_SPACE;
                }
            }
            if (overload > maxOverload) {
                maxOverload = overload;
            }
            // A negative remaining size, where more is loaded than the target size, counts as zero
            // bytes.
            if (itemSize < 0) {
                itemSize = 0;
            }
            unPurged += itemSize;
            needSpace += overload;
        }
        if (needSpace > maxOverload) {
            needSpace = maxOverload;
        }
        unPurged += needSpace;
        return unPurged;
    }

    protected void doingItemWithNetworkNotice(@NonNull final Runnable runnable) {
        // Mobile data is checked before general connectivity, so a mobile link always asks for
        // confirmation.
        if (NetInfoUtil.getInstance().isMobileLinked()) {
            /*移动网络*/
            showNoWifiDialog(runnable);
            return;
        }
        // Without a network only an information dialog is shown, and the runnable is discarded.
        if (!NetInfoUtil.getInstance().isNetLinked()) {

            PopDialogManager.getInstance(MainApplication.getInstance()).
                    showOneButtonDialog(
                            null
                            , LayouteUtils.getString(R.string.datasotre_nonet)
                            , MainApplication.getInstance().getString(R.string.dialog_ok)
                            , null
                            , true
                    );
            return;
        }
        /*wifi*/
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }

    protected void showNoWifiDialog(final Runnable runnable) {
        // Dialog 64 uses the same number as its preference key and as the broadcast action the
        // receiver below listens for.
        MyPreferenceManager.getInstance(MainApplication.getInstance().getBaseContext()).commitString(String.valueOf(64), LayouteUtils.getString(R.string.navi_dataupdate_dialog_mobilenet));
        PopDialogManager.getInstance(MainApplication.getInstance().getBaseContext()).addDialogID(64);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (runnable != null)
                    runnable.run();
                // The receiver unregisters itself after its first broadcast, so each confirmation
                // runs the runnable once.
                LocalBroadcastManager.getInstance(MainApplication.getInstance().getBaseContext()).unregisterReceiver(this);
            }

        };
        PopDialogManager.getInstance(MainApplication.getInstance().getBaseContext()).setReceiver(receiver);
        LocalBroadcastManager.getInstance(MainApplication.getInstance().getBaseContext()).registerReceiver(receiver, new IntentFilter(String.valueOf(64)));
    }

    /**
     * True if any entry in the download list needs an update.
     */
    public boolean hasUpdate() {
        for (DatastoreInfo datastoreInfo : downloadingDatas) {
            if (datastoreInfo.isNeedUpdate()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Works on a snapshot and calls addDownloadAndUpgrades once for each item that needs an
     * update, so the core-data step repeats for every such item.
     */
    public void upDataDownLoadingDatas() {
        ArrayList<DatastoreInfo> datas = copyDownloadingDatas();
        for (DatastoreInfo downloadingData : datas) {
            if (downloadingData.isNeedUpdate()) {
                addDownloadAndUpgrades(downloadingData);
            }
        }
    }

    /**
     * True only for items that are actually downloading or installing; waiting and paused items do
     * not count.
     */
    public boolean hasDownLoading() {
        for (DatastoreInfo datastoreInfo : downloadingDatas) {
            if (datastoreInfo.isRealDownLoading() || datastoreInfo.isInstalling()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pauses items that are downloading, installing or waiting, so items that are queued but not
     * started are stopped too.
     */
    public void pauseDatas() {
        ArrayList<DatastoreInfo> datas = copyDownloadingDatas();
        for (DatastoreInfo downloadingData : datas) {
            if (downloadingData.isRealDownLoading() || downloadingData.isInstalling() || downloadingData.isWaiting()) {
                DatastoreManager.InstanceHolder.datastoreManager.pauseDataItem(downloadingData.getItemId());
            }
        }
    }

    /**
     * True if any entry in the download list is paused.
     */
    public boolean hasPause() {
        for (DatastoreInfo downloadsData : downloadingDatas) {
            if (downloadsData.isPaused()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same as resumeAllDownloadsClick, including its network and storage checks.
     */
    public void downloadingDatas() {
        resumeAllDownloadsClick();
    }

    /**
     * Must be called before anything that reads allDatas. Each manager refresh replaces allDatas,
     * rebuilds the download list and only then notifies refreshListener.
     */
    public void start() {
        listener = new DatastoreManager.DatastoreRefreshListener() {
            @Override
            public void datastoreRefresh() {
                allDatas = DatastoreManager.InstanceHolder.datastoreManager.getDatastoreDatas();
                initDownLoadingDatas();
                if (refreshListener != null)
                    refreshListener.refreshData();

            }
        };
        DatastoreManager.InstanceHolder.datastoreManager.init(listener);
    }

    public interface DataRefreshListener {
        public void refreshData();
    }

    /**
     * info must not be null; only its item id is passed to the manager.
     */
    public void deleteDownload(DatastoreInfo info) {

        DatastoreManager.InstanceHolder.datastoreManager.deleteDataItem(info.getItemId());
    }

}
