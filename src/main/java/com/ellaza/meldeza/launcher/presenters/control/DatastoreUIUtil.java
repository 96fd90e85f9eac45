/*
 * Turns navigation data-store values into display text: a byte count picked from a DatastoreInfo,
 * a size string with a unit, and status labels read from application resources. The status methods
 * work in two passes. First a store state (0, 1 or 2) picks a base label. Then, for the allowed
 * store states, a download state code can override it, and the last label chosen is both written
 * to the given TextView and returned. The three TextView methods share the same codes but map some
 * of them to different resource strings, while getFriendlyStatusInDownloadingList only returns
 * text without touching a view. All strings come from MainApplication.getInstance(), so that
 * instance must be available before any status method is called.
 */
package com.ellaza.meldeza.launcher.presenters.control;

import android.support.annotation.NonNull;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.meldeza.launcher.MainApplication;
import com.ellaza.meldeza.launcher.models.bean.navi.DatastoreInfo;

public class DatastoreUIUtil {

    /**
     * Picks the byte count to show for a store: the update package size when the store state is 1,
     * otherwise the local data size; a null info gives 0. The result can be passed to
     * getFriendlySize, e.g. state 1 with an update size of 3145728 shows as 3MB.
     */
    public static long getVisibleFriendlySize(DatastoreInfo storeInfo) {
        if (storeInfo==null) {
            return 0;
        } else {
            long size;
            // 需要更新时显示更新包大小，否则显示本地数据大小
            if (storeInfo.getDataStoreState()==1) {
                size=storeInfo.getUpdataDataSize();
            } else {
                size=storeInfo.getLocalDataSize();
            }
            return size;
        }
    }

    /**
     * 字节数转换为带单位（B/KB/MB/GB）的字符串
     * @param sz
     * @return
     */
    public static String getFriendlySize(long sz) {
        // The index into this array is the number of times the value was divided by 1024, so the
        // unit steps B, KB, MB, GB.
        String[] scales = {"B", "KB", "MB", "GB"};

        int scale = 0;
        StringBuilder lRetStr = new StringBuilder();
        // Integer division truncates at each step, so 5000000 becomes 4882 then 4, giving "4MB",
        // and 1023 stays "1023B"; zero and negative values skip the loop and end in B.
        while (sz != 0 && sz >= 1024) {
            sz /= 1024;
            scale++;
        }
        lRetStr.append(sz).append(scales[scale]);
        return lRetStr.toString();
    }

    /**
     * 城市列表中的下载状态文字（进行，暂停，等等状态），同时设置到textView上
     * @param textView
     * @param storeState
     * @param downloadState
     * @return
     */
    @NonNull
    public static String getFriendlyDownlodStatusInCityList(TextView textView, int storeState,
                                                            int downloadState) {
        // Stays null when storeState is not 0, 1 or 2, because neither switch assigns it in that
        // case.
        String downloadStateStr=null;
        // First pass: the store state sets a base label. Each later assignment both replaces the
        // return value and overwrites the TextView text, so the last matching case wins.
        switch (storeState) {
            case 0:
                downloadStateStr=MainApplication.getInstance().getResources()
                        .getString(R.string.navi_dataupdate_start);
                textView.setText(downloadStateStr);
                break;
            case 1:
                downloadStateStr=MainApplication.getInstance().getResources()
                        .getString(R.string.navi_dataupdate_update);
                textView.setText(downloadStateStr);
                break;
            case 2:
                downloadStateStr=MainApplication.getInstance().getResources()
                        .getString(R.string.navi_dataupdate_hasdownloaded);
                textView.setText(downloadStateStr);
                break;
            default:
                break;
        }

        // Download progress only overrides the base label while the store is in state 0 or 1;
        // state 2 keeps its base label whatever downloadState is.
        if (storeState==1
                ||storeState==0) {
            // Case order does not affect matching in a Java switch, so the default placed before
            // cases 3, 4 and 8 still only catches codes with no case of their own, such as 2 and
            // 5. Code 0 keeps the base label, e.g. storeState 1 with downloadState 0 returns the
            // navi_dataupdate_update string.
            switch (downloadState) {
                //未下载
                case 0:
                    break;
                //暂停
                case 6:
                    downloadStateStr=MainApplication.getInstance().getResources()
                            .getString(R.string.navi_dataupdate_haspause);
                    textView.setText(downloadStateStr);
                    break;
                //等待
                case 1:
                case 9:
                    downloadStateStr=MainApplication.getInstance().getResources()
                            .getString(R.string.navi_dataupdate_waiting);
                    textView.setText(downloadStateStr);
                    break;
                //下载失败
                case 7:
                    downloadStateStr=MainApplication.getInstance().getResources()
                            .getString(R.string.navi_dataupdate_retry);
                    textView.setText(downloadStateStr);
                    break;
                //正在下载
                default:
                    downloadStateStr=MainApplication.getInstance().getResources()
                            .getString(R.string.navi_dataupdate_downig);
                    textView.setText(downloadStateStr);
                    break;
                //安装中
                case 3:
                case 4:
                case 8:
                    downloadStateStr=MainApplication.getInstance().getResources()
                            .getString(R.string.navi_dataupdate_installing);
                    textView.setText(downloadStateStr);
                    break;
            }
        }
        return downloadStateStr;
    }

    /**
     * 获取已下载列表的下载状态
     * @param textView
     * @param storeState
     * @param downloadState
     * @return
     */
    public static String getDownlodStatusInDownloadedList(TextView textView, int storeState,
                                                         int downloadState) {
        // In this method storeState 0 sets no base label, so with downloadState 0 or an unlisted
        // code the view is left unchanged and null is returned.
        String downloadStateStr=null;
        switch (storeState) {
            case 1:
                downloadStateStr=MainApplication.getInstance().getResources()
                        .getString(R.string.navi_dataupdate_update);
                textView.setText(downloadStateStr);
                break;
            case 2:
                downloadStateStr=MainApplication.getInstance().getResources()
                        .getString(R.string.navi_dataupdate_hasdownloaded);
                textView.setText(downloadStateStr);
                break;
            default:
                break;
        }

        // Unlike the city list, state 2 also lets downloadState override. For example, storeState
        // 2 with downloadState 6 first shows navi_dataupdate_hasdownloaded and then replaces it
        // with btn_resume.
        if (storeState==1
                || storeState==0
                ||storeState==2) {
            // Here 6 maps to btn_resume, and 1, 9 and 2 all map to navi_dataupdate_pause. Unlisted
            // codes such as 5 fall to default and keep whatever the first pass set.
            switch (downloadState) {
                case 0:
                    break;
                //暂停
                case 6:
                    downloadStateStr=MainApplication.getInstance().getResources()
                            .getString(R.string.btn_resume);
                    textView.setText(downloadStateStr);
                    break;
                //等待
                case 1:
                case 9:
                    downloadStateStr=MainApplication.getInstance().getResources()
                            .getString(R.string.navi_dataupdate_pause);
                    textView.setText(downloadStateStr);
                    break;
                default:
                    break;
                //下载失败
                case 7:
                    downloadStateStr=MainApplication.getInstance().getResources()
                            .getString(R.string.navi_dataupdate_retry);
                    textView.setText(downloadStateStr);
                    break;

                case 2:
                    downloadStateStr=MainApplication.getInstance().getResources()
                            .getString(R.string.navi_dataupdate_pause);
                    textView.setText(downloadStateStr);
                    break;

                case 3:
                case 4:
                case 8:
                    downloadStateStr=MainApplication.getInstance().getResources()
                            .getString(R.string.navi_dataupdate_installing);
                    textView.setText(downloadStateStr);
                    break;
            }
        }
        return downloadStateStr;
    }

    /**
     * Same two-pass flow and state rules as getDownlodStatusInDownloadedList, but 6 maps to
     * navi_dataupdate_haspause, 7 to navi_dataupdate_downfail and 2 to navi_dataupdate_downig.
     * With no default case, code 0, code 5 and any other unlisted value keep the base label, which
     * is null when storeState is 0.
     */
    public static String getFriendlyDownlodStatusInDownloadedList(TextView textView, int storeState,
                                                          int downloadState) {
        String downloadStateStr=null;
        switch (storeState) {
            case 1:
                downloadStateStr=MainApplication.getInstance().getResources()
                        .getString(R.string.navi_dataupdate_update);
                textView.setText(downloadStateStr);
                break;
            case 2:
                downloadStateStr=MainApplication.getInstance().getResources()
                        .getString(R.string.navi_dataupdate_hasdownloaded);
                textView.setText(downloadStateStr);
                break;
            default:
                break;
        }

        if (storeState==1
                || storeState==0
                ||storeState==2) {
            switch (downloadState) {
                case 0:
                    break;
                //暂停
                case 6:
                    downloadStateStr=MainApplication.getInstance().getResources()
                            .getString(R.string.navi_dataupdate_haspause);
                    textView.setText(downloadStateStr);
                    break;
                //下载失败
                case 7:
                    downloadStateStr=MainApplication.getInstance().getResources()
                            .getString(R.string.navi_dataupdate_downfail);
                    textView.setText(downloadStateStr);
                    break;

                case 2:
                    downloadStateStr=MainApplication.getInstance().getResources()
                            .getString(R.string.navi_dataupdate_downig);
                    textView.setText(downloadStateStr);
                    break;
                //等待
                case 1:
                case 9:
                    downloadStateStr=MainApplication.getInstance().getResources()
                            .getString(R.string.navi_dataupdate_waiting);
                    textView.setText(downloadStateStr);
                    break;

                case 3:
                case 4:
                case 8:
                    downloadStateStr=MainApplication.getInstance().getResources()
                            .getString(R.string.navi_dataupdate_installing);
                    textView.setText(downloadStateStr);
                    break;
            }
        }
        return downloadStateStr;
    }

    /**
     * Returns a label only, without touching any view. Codes 0, 1 and 9 give
     * navi_dataupdate_waiting; 6 and any unlisted code give navi_dataupdate_haspause; 2 gives
     * navi_dataupdate_downig; 7 gives navi_dataupdate_downfail; and 3, 4 and 8 give
     * navi_dataupdate_installing.
     */
    public static String getFriendlyStatusInDownloadingList(int statusInDownloadingList) {
        String downloadStateStr;
        switch (statusInDownloadingList) {
            case 1:
            case 9:
            case 0://未初始化
                downloadStateStr=MainApplication.getInstance().getResources()
                        .getString(R.string.navi_dataupdate_waiting);
                break;
            case 6:
                downloadStateStr=MainApplication.getInstance().getResources()
                        .getString(R.string.navi_dataupdate_haspause);
                break;
            case 2:
                downloadStateStr=MainApplication.getInstance().getResources()
                        .getString(R.string.navi_dataupdate_downig);
                break;
            case 7:
                downloadStateStr=MainApplication.getInstance().getResources()
                        .getString(R.string.navi_dataupdate_downfail);
                break;
            case 3:
            case 4:
            case 8:
                downloadStateStr=MainApplication.getInstance().getResources()
                        .getString(R.string.navi_dataupdate_installing);
                break;
            default:
                downloadStateStr=MainApplication.getInstance().getResources()
                        .getString(R.string.navi_dataupdate_haspause);
                break;
        }
        return downloadStateStr;
    }
}
