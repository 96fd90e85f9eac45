/*
 * Binds a province-level group row whose children are CityItemParent rows built from the
 * province's city infos and given the same data owner. Binding shows name and description, hides
 * the size and button when the province has cities, and picks status text from the owner-specific
 * helper. In the downloaded list a downloading item also gets a progress drawable and a
 * "done/total" size. A button touch ends in downloadData, which hands either each pending city or
 * the province itself to the shared DatastoreController. Both the binder and the listener read the
 * inherited data field and getDataOwner.
 */
package com.ellaza.meldeza.launcher.models.bean.navi;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.meldeza.launcher.MainApplication;
import com.ellaza.meldeza.launcher.presenters.control.DatastoreController;
import com.ellaza.meldeza.launcher.presenters.control.DatastoreUIUtil;
import com.ellaza.meldeza.launcher.presenters.control.LayouteUtils;
import com.ellaza.meldeza.launcher.presenters.manager.ItemHelperFactory;
import com.ellaza.meldeza.launcher.views.view.navipage.download.DownloadProgressDrawable;
import com.ellaza.meldeza.launcher.views.view.navipage.download.ViewHolder;

import java.util.List;

public class ProvinceItemParent extends TreeItemGroup<DatastoreInfo> {
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // In the downloaded list the listener consumes touches only when the province has
            // cities. Without cities it returns false, so the view handles the touch itself.
            if (getDataOwner() == 0) {
                if (data.isHasChildren()) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // The download starts only on ACTION_UP, once per gesture. A cancelled
                        // gesture starts nothing.
                        downloadData();
                    }
                    // Returning true for every action of the gesture stops the view's own touch
                    // handling from seeing it.
                    return true;
                } else {
                    return false;
                }
            } else {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    downloadData();
                }
                return true;
            }
        }
    };

    @Override
    public List<TreeItem> initChildsList(DatastoreInfo info) {
        //data属性是ProvinceItemParent的数据项：
        List<TreeItem> children = ItemHelperFactory.createTreeItemList(data.getCityInfos(), CityItemParent.class,
                ProvinceItemParent.this, getDataOwner());
        // Each child is a CityItemParent with this group as parent and the same data owner, so
        // children bind with the same list variant.
        return children;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder) {
        int dataOwner = getDataOwner();
        DatastoreInfo item = getData();
        if (item == null) {
            return;
        }
        int dataStoreState = item.getDataStoreState();
        int dataUpdateTaskState = item.getDataUpdateTaskState();

        long fileTotalSize = DatastoreUIUtil.getVisibleFriendlySize(item);
        viewHolder.setText(R.id.tv_content, item.getItemName());
        viewHolder.setText(R.id.tv_datastore_message, item.getDescription());
        viewHolder.setTextColor(R.id.tv_datastore_message, LayouteUtils.getColorById(R.color.white50));
        TextView textView = (TextView) viewHolder.getView(R.id.btn_download);
        // A province with cities acts as a pure group: size and button are hidden. A province
        // without cities shows them as a downloadable item.
        if (item.isHasChildren()) {
            viewHolder.setVisible(R.id.datastore_item_size, View.GONE);
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            viewHolder.setVisible(R.id.datastore_item_size, View.VISIBLE);
            viewHolder.setText(R.id.datastore_item_size, DatastoreUIUtil.getFriendlySize(fileTotalSize));
        }
        // data owner 0 is the downloaded list, 1 and 2 are the city lists
        if (dataOwner == 0) {

            // The returned tip is reused below as the message text while downloading.
            String textTip = DatastoreUIUtil.getFriendlyDownlodStatusInDownloadedList(textView, dataStoreState,
                    dataUpdateTaskState);
            viewHolder.setVisible(R.id.btn_download_delete, View.VISIBLE);
            viewHolder.setText(R.id.tv_datastore_message, item.getDescription());
            if (item.isDownLoading()) {
                DatastoreUIUtil.getDownlodStatusInDownloadedList(textView, dataStoreState,
                        dataUpdateTaskState);
                // The done part is the total scaled by the download progress, so a total of 200 MB
                // at progress 0.25 shows the size of 50 MB over 200 MB. This uses the download
                // progress even when the bar shows install progress.
                viewHolder.setText(R.id.datastore_item_size, DatastoreUIUtil.getFriendlySize((long) ((float) fileTotalSize * item
                        .getDownLoadProgress())) + "/" + DatastoreUIUtil.getFriendlySize(fileTotalSize));
                float progress = item.getDownLoadProgress();
                // A fresh drawable is created and set as the progress line background on each
                // bind.
                DownloadProgressDrawable downloadDrawable = new DownloadProgressDrawable(MainApplication.getInstance());
                viewHolder.getView(R.id.progress_line).setBackgroundDrawable(downloadDrawable);
                viewHolder.setVisible(R.id.progress_line, View.VISIBLE);
                int updataProgress = 0;
                // task states 3 and 4 report the install progress instead of the download progress
                if (dataUpdateTaskState == 3
                        || dataUpdateTaskState == 4) {
                    progress = item.getInstallProgress();
                }
                if (dataUpdateTaskState != 0) {
                    // Progress is a fraction scaled to a whole percent, and the cast truncates, so
                    // 0.999 gives 99. Task state 0 leaves the bar at 0.
                    updataProgress = (int) (progress * 100);
                }
                downloadDrawable.updataProgress(updataProgress);
                downloadDrawable.invalidateSelf();

                viewHolder.setText(R.id.tv_datastore_message, textTip);
                // Checked in order, so a paused or failed item shows red before the yellow waiting
                // or querying cases are considered.
                if (item.isPaused() || item.isFailed()) {
                    viewHolder.setTextColor(R.id.tv_datastore_message, LayouteUtils.getColorById(R.color
                            .nav_downdata_red));
                } else if (item.isWaiting() || item.isQueryFileList()) {
                    viewHolder.setTextColor(R.id.tv_datastore_message, LayouteUtils.getColorById(R.color
                            .tips_yellow));
                } else if (item.isDownLoading()) {
                    viewHolder.setTextColor(R.id.tv_datastore_message, LayouteUtils.getColorById(R.color.tips_yellow));
                } else {
                    viewHolder.setTextColor(R.id.tv_datastore_message, LayouteUtils.getColorById(R.color.white));
                }
            } else {
                viewHolder.setTextColor(R.id.tv_datastore_message, LayouteUtils.getColorById(R.color.white));
                // INVISIBLE hides the bar but keeps its space in the layout.
                viewHolder.setVisible(R.id.progress_line, View.INVISIBLE);
            }

        } else if (dataOwner == 1 || dataOwner == 2) {

            String textTip = DatastoreUIUtil.getFriendlyDownlodStatusInCityList(textView, dataStoreState,
                    dataUpdateTaskState);

            viewHolder.setVisible(R.id.progress_line, View.INVISIBLE);
            // Overrides the visibility set above for leaf provinces. An empty tip or a group row
            // leaves the button invisible.
            if (textTip.length() > 0 && !data.isHasChildren()) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(textTip);
            } else {
                textView.setVisibility(View.INVISIBLE);
            }

        }

        // The arrow points up while expanded and down while collapsed. Rows that cannot expand
        // drop the indicator with GONE.
        if (isCanExpand()) {
            viewHolder.setVisible(R.id.datastreo_item_expand_indicator, View.VISIBLE);
            if (isExpand()) {
                viewHolder.setImageResource(R.id.datastreo_item_expand_indicator,
                        R.drawable.ic_up_arrow_n);
            } else {
                viewHolder.setImageResource(R.id.datastreo_item_expand_indicator,
                        R.drawable.ic_down_arrow_n);
            }
        } else {
            viewHolder.setVisible(R.id.datastreo_item_expand_indicator, View.GONE);
        }
        if (dataOwner == 0) {
            viewHolder.getView(R.id.data_store_con_layout).setEnabled(true);
            // Only finished, installing or file-list-querying items are dimmed here. Paused,
            // waiting, downloading and failed items fall to the last branch and keep the active
            // style with the listener attached.
            if (item.isDownLoadedAndUpdate() || item.isInstalling() || item.isQueryFileList()) {
                textView.setOnTouchListener(null);
                textView.setBackground(LayouteUtils.getDrawable(R.drawable.bg_btn_shape_white50));
                textView.setTextColor(LayouteUtils.getColorById(R.color.white50));
            } else if (item.isNeedUpdate() || item.isNotDownLoaded()) {
                textView.setOnTouchListener(touchListener);
                textView.setBackground(LayouteUtils.getDrawable(R.drawable.bg_btn_shape_white));
                textView.setTextColor(LayouteUtils.getColorById(R.color.white));
            } else {
                textView.setOnTouchListener(touchListener);
                textView.setBackground(LayouteUtils.getDrawable(R.drawable.bg_btn_shape_white));
                textView.setTextColor(LayouteUtils.getColorById(R.color.white));
            }
        } else if (dataOwner == 1 || dataOwner == 2) {

            // In city lists this block sets only the style. No listener is attached anywhere in
            // this branch.
            if (item.isDownLoadedAndUpdate() || item.isInstalling() || item
                    .isQueryFileList() || item.isPaused() || item.isWaiting() || item
                    .isRealDownLoading() || item.isFailed()) {
                textView.setBackground(LayouteUtils.getDrawable(R.drawable.bg_btn_shape_white50));
                textView.setTextColor(LayouteUtils.getColorById(R.color.white50));
            } else if (item.isNeedUpdate() || item.isNotDownLoaded()) {
                textView.setBackground(LayouteUtils.getDrawable(R.drawable.bg_btn_shape_white));
                textView.setTextColor(LayouteUtils.getColorById(R.color.white));
            } else {
                textView.setBackground(LayouteUtils.getDrawable(R.drawable.bg_btn_shape_white));
                textView.setTextColor(LayouteUtils.getColorById(R.color.white));
            }

            if (!item.isNeedUpdate() && !item.isNotDownLoaded()) {
                // A row that needs no download is disabled if it is a leaf. A group row stays
                // enabled and clickable so it can still be expanded.
                if (!item.isHasChildren()) {
                    textView.setOnTouchListener(null);
                    viewHolder.getView(R.id.data_store_con_layout).setClickable(false);
                    viewHolder.getView(R.id.data_store_con_layout).setEnabled(false);
                } else {

                    textView.setOnTouchListener(null);
                    viewHolder.getView(R.id.data_store_con_layout).setClickable(true);
                    viewHolder.getView(R.id.data_store_con_layout).setEnabled(true);
                }
            } else {
                // For items that can still be downloaded the row is disabled and the button's
                // listener is left as it was.
                viewHolder.getView(R.id.data_store_con_layout).setClickable(false);
                viewHolder.getView(R.id.data_store_con_layout).setEnabled(false);
            }
        }

    }

    void downloadData() {
        DatastoreInfo datastoreInfo = getData();
        List<DatastoreInfo> list = datastoreInfo.getCityInfos();
        // With a non-empty city list only cities that are not downloaded or need an update are
        // sent. For 3 cities with one already downloaded, that is 2 calls.
        if (list != null && list.size() > 0) {
            for (DatastoreInfo d : list) {
                if (d.isNotDownLoaded() || d.isNeedUpdate()) {
                    DatastoreController.InstanceHolder.DATASTORECONTROLLER.onCityListItemClick(d);
                }
            }
        } else {
            // A null or empty city list sends the province itself as a single item.
            DatastoreController.InstanceHolder.DATASTORECONTROLLER.onCityListItemClick(datastoreInfo);
        }
    }

    @Override
    public int initLayoutId() {
        return R.layout.item_datastore_allh;
    }

    @Override
    public boolean isCanExpand() {
        // Defers unchanged to the TreeItemGroup rule.
        return super.isCanExpand();
    }

}
