/*
 * Binds one city-level DatastoreInfo into a list row. It fills in the name, description and size,
 * and puts status text on the download button, picking the downloaded-list or city-list wording
 * from the data owner. It then styles that button and sets whether the row is clickable from the
 * item's download state. The listener it attaches to the button returns false for every touch
 * event.
 */
package com.ellaza.meldeza.launcher.models.bean.navi;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.meldeza.launcher.presenters.control.DatastoreUIUtil;
import com.ellaza.meldeza.launcher.presenters.control.LayouteUtils;
import com.ellaza.meldeza.launcher.views.view.navipage.download.ViewHolder;

public class CityItemParent extends TreeItem<DatastoreInfo> {
    /**
     * Returning false never consumes a touch, so the button's own touch and click handling still
     * runs whether this listener or null is attached.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            return false;
        }
    };

    @Override
    public void onBindViewHolder(ViewHolder viewHolder) {
        DatastoreInfo item = getData();
        // With no data nothing is rebound, so the row keeps whatever content was set on it before.
        if (item == null) {
            return;
        }
        int dataStoreState = item.getDataStoreState();
        int dataUpdateTaskState = item.getDataUpdateTaskState();
        // The size is computed once and reused for the size label.
        long fileTotalSize = DatastoreUIUtil.getVisibleFriendlySize(item);
        TextView textView = (TextView) viewHolder.getView(R.id.btn_download);
        viewHolder.setText(R.id.tv_content, item.getItemName());
        // data owner 0 is the downloaded list, 1 and 2 are the city lists
        if (getDataOwner() == 0) {
            // Owners other than 0, 1 and 2 get no status text from either helper.
            DatastoreUIUtil.getFriendlyDownlodStatusInDownloadedList(textView, dataStoreState,
                    dataUpdateTaskState);
        } else if (getDataOwner() == 1
                || getDataOwner() == 2) {
            DatastoreUIUtil.getFriendlyDownlodStatusInCityList(textView, dataStoreState,
                    dataUpdateTaskState);
        }
        viewHolder.setText(R.id.tv_datastore_message, item.getDescription());
        viewHolder.setText(R.id.datastore_item_size, DatastoreUIUtil.getFriendlySize(fileTotalSize));

        System.out.print(DatastoreUIUtil.getFriendlySize(fileTotalSize) + " ");
		/* 城市级别的数据包更新之后的处理 */
        if (!item.isDownLoadedAndUpdate()) {
            if (item.isFailed()) {
                if (getDataOwner() == 0) {
                    viewHolder.setTextColor(R.id.btn_download,
                            LayouteUtils.getColorById(R.color.nav_downdata_red));
                }
            } else if (item.isPaused()) {
                // paused items keep the status text set above
            } else if (!item.isNeedUpdate()) {
                // The pause icon is added only in the downloaded list, and only for a downloading
                // item that is neither failed, paused nor needing an update.
                if (item.isDownLoading()) {
                    if (getDataOwner() == 0) {
                        textView.setCompoundDrawablesWithIntrinsicBounds(null,
                                null,
                                LayouteUtils.getDrawable(R.drawable.ic_datastore_pause_land),
                                null);
                    }
                }
            }
        }
		/* 城市级别的按钮点击 */
        if (item.isDownLoadedAndUpdate() || item.isInstalling() || item.isPaused()
                || item.isWaiting() || item.isQueryFileList() || item.isRealDownLoading()
                || item.isFailed()) {
            // The branches are tested in order, so an item that is both failed and needing an
            // update gets the dimmed, listener-free style from this first branch.
            textView.setOnTouchListener(null);
            textView.setBackground(LayouteUtils.getDrawable(R.drawable.bg_btn_shape_white50));
            textView.setTextColor(LayouteUtils.getColorById(R.color.white50));
        } else if (item.isNeedUpdate() || item.isNotDownLoaded()) {
            textView.setOnTouchListener(touchListener);
            textView.setBackground(LayouteUtils.getDrawable(R.drawable.bg_btn_shape_white));
            textView.setTextColor(LayouteUtils.getColorById(R.color.white));
        } else {
            // Any state matched by neither earlier branch falls through to the same active style
            // as needs-update or not-downloaded items.
            textView.setOnTouchListener(touchListener);
            textView.setBackground(LayouteUtils.getDrawable(R.drawable.bg_btn_shape_white));
            textView.setTextColor(LayouteUtils.getColorById(R.color.white));
        }
        /* 城市级别的item item */
        if (getDataOwner() == 1
                || getDataOwner() == 2) {
            if (item.isNeedUpdate() || item.isNotDownLoaded()) {
                // Only city lists change the row's clickability, leaving it clickable just when
                // the item can still be downloaded or updated. The downloaded list never touches
                // this flag.
                viewHolder.getView(R.id.data_store_con_layout).setClickable(true);
            } else {
                viewHolder.getView(R.id.data_store_con_layout).setClickable(false);
            }
        }
    }


    @Override
    public int initLayoutId() {
        // Inflated for every city row.
        return R.layout.item_datastore_childh;
    }

}
