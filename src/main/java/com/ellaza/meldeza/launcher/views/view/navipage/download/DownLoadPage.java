/*
 * Offline-map data page with two tabs, a city list of all available datasets and a
 * download-management list, shown one at a time inside a single FrameLayout. Both lists and the
 * three bulk-action buttons read their contents from the DatastoreController singleton, whose
 * refresh listener rebuilds the lists and button states on each callback. Deleting takes two
 * steps: showTipsDialog checks whether the item may go, stores a message in preferences and queues
 * dialog ID 62, or 63 for a refusal; the deletion itself runs only when a local broadcast with
 * action "62" reaches the page's receiver. The back key and the title back button both return to
 * the previous page.
 */
package com.ellaza.meldeza.launcher.views.view.navipage.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.FilterObj;
import com.ellaza.meldeza.launcher.common.util.LogManager;
import com.ellaza.meldeza.launcher.models.bean.navi.DatastoreInfo;
import com.ellaza.meldeza.launcher.models.bean.navi.ProvinceItemParent;
import com.ellaza.meldeza.launcher.models.bean.navi.TreeItem;
import com.ellaza.meldeza.launcher.models.dao.MyPreferenceManager;
import com.ellaza.meldeza.launcher.presenters.control.DatastoreController;
import com.ellaza.meldeza.launcher.presenters.control.LayouteUtils;
import com.ellaza.meldeza.launcher.presenters.manager.ItemHelperFactory;
import com.ellaza.meldeza.launcher.presenters.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.presenters.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.presenters.manager.TreeRecyclerType;
import com.ellaza.meldeza.launcher.presenters.manager.navi.NaviManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 升级和离线管理
 */
public class DownLoadPage extends BasePage {

    private Context context;
    private View dView;
    private ActivityInterface anInterface;
    private LayoutInflater inflater;
    private FrameLayout viewPager;
    private TextView cityText;
    private TextView downloadText;
    /**
     * Tab pages by index: 0 is the city list, 1 the download list; selectCity reads this list by
     * that index.
     */
    private List<View> views;
    private Resources resources;
    /**
     * A single instance is added to both lists; it holds only the drawable, size and orientation,
     * no per-list state.
     */
    private DividerItemDecoration dividerItemDecoration;
    private LinearLayout downloadView;
    private LinearLayout cityView;

    private RecyclerView vDownLoadList;
    private RecyclerView vAllDatasList;
    private EditText search_edit_text;
    private LinearLayout btnAll;
    private LinearLayout llyt_datastore_download;
    private RelativeLayout rl_empty_view;
    private TextView tv_empty_view;

    /**
     * Datasets fetched when each adapter is first built; later calls to initAllList rebuild its
     * tree from mEntitiesAll without fetching again.
     */
    private List<DatastoreInfo> mEntitiesAll;
    private List<DatastoreInfo> mEntitiesDownload;
    private TreeRecyclerAdapter mDownloadAdapter;
    private TreeRecyclerAdapter mAllAdapter;

    private TextView updateBtn;
    private TextView downloadBtn;
    private TextView pauseBtn;
    /**
     * Tree items built from mEntitiesDownload by ItemHelperFactory and handed to mDownloadAdapter;
     * rebuilt on each refresh that has data.
     */
    private List<TreeItem> downloadTreeItemList = null;
    /**
     * Starts at -1 so the first selectCity(0) call is not skipped by its same-tab check.
     */
    private int curPosition = -1;

    /**
     * Tree items for the city list, rebuilt from mEntitiesAll each time initAllList runs with
     * data.
     */
    private List<TreeItem> treeItemList = null;
    private int colorBlack;
    private int colorWhite;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Item approved for deletion by showTipsDialog, waiting for the broadcast that makes the
     * receiver delete it; each later approval overwrites it, so only the latest approved item is
     * kept.
     */
    private DatastoreInfo mDeleteInfo;

    public DownLoadPage(Context context, View dView, ActivityInterface anInterface) {
        super(context, dView, anInterface);
        this.context = context;
        this.resources = context.getResources();
        this.dView = dView;
        this.anInterface = anInterface;
        // initView needs context, resources and dView, so they are stored before it runs.
        initView();
    }

    private void initView() {
        colorBlack = resources.getColor(R.color.black);
        colorWhite = resources.getColor(R.color.white);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewPager = (FrameLayout) dView.findViewById(R.id.datastore_vp);

        // Both tab pages are inflated without a parent; selectCity attaches one of them at a time
        // to viewPager.
        downloadView = (LinearLayout) View.inflate(context, R.layout.datastore_download_list, null);
        rl_empty_view = (RelativeLayout) downloadView.findViewById(R.id.rl_empty_view);

        cityView = (LinearLayout) View.inflate(context, R.layout.ndatastore_city_list, null);
        llyt_datastore_download = (LinearLayout) downloadView.findViewById(R.id.llyt_datastore_download);
        tv_empty_view = (TextView) downloadView.findViewById(R.id.tv_empty_view);

        // Both lists get a divider of the custom drawable, dp1 thick, instead of the theme's
        // listDivider.
        Drawable drawable = resources.getDrawable(R.drawable.datastore_divider_bg);
        int size = LayouteUtils.getPxByDimens(R.dimen.dp1);
        dividerItemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL,
                drawable, size);

        vAllDatasList = (RecyclerView) cityView.findViewById(R.id.city_list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        vAllDatasList.setLayoutManager(mLayoutManager);
        vAllDatasList.addItemDecoration(dividerItemDecoration);

        vDownLoadList = (RecyclerView) downloadView.findViewById(R.id.datastore_download_list);
        LinearLayoutManager mDownloadLayoutManager = new LinearLayoutManager(context);
        vDownLoadList.setLayoutManager(mDownloadLayoutManager);
        vDownLoadList.addItemDecoration(dividerItemDecoration);

        // Looked up before initStateBtn runs, because initStateColor toggles this bar's
        // visibility.
        btnAll = (LinearLayout) downloadView.findViewById(R.id.btn_all);

        // Must be filled before initSwitchTitle, whose selectCity(0) reads views.get(0).
        views = new ArrayList<>();
        views.add(cityView);
        views.add(downloadView);

        initSwitchTitle();
        initAllList();
        initDownloadList();

        initStateBtn();

        tv_empty_view.setText(resources.getString(R.string.navi_dataupdate_tip));

        // On each controller callback the city tree is rebuilt, the downloading list is fetched
        // again, and button colors, clickability and bar visibility are recomputed.
        DatastoreController.InstanceHolder.DATASTORECONTROLLER.setRefreshListener(new DatastoreController.DataRefreshListener() {
            @Override
            public void refreshData() {
                initAllList();
                refreshDownloadList();
                initStateColor();
            }
        });
        dView.findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        // Deletes mDeleteInfo when a local broadcast with action "62" arrives; if no item has been
        // approved yet the broadcast does nothing.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mDeleteInfo != null) {
                    DatastoreController.InstanceHolder.DATASTORECONTROLLER.deleteDownload(mDeleteInfo);
                }
            }
        };
        // Registered here and unregistered in onDestroy; the action string is the same 62 used as
        // dialog ID and preference key in showTipsDialog.
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, new IntentFilter(String.valueOf(62)));

        // Requested last, after the listener and all views exist, so a refreshData callback finds
        // the adapters and buttons already set up.
        DatastoreController.InstanceHolder.DATASTORECONTROLLER.refresh();
    }

    /**
     * Each bulk button logs a statistics event and then calls one controller action; whether a
     * button is clickable is decided afterwards by initStateColor, not here.
     */
    private void initStateBtn() {
        updateBtn = (TextView) downloadView.findViewById(R.id.update_all);
        downloadBtn = (TextView) downloadView.findViewById(R.id.start_all);
        pauseBtn = (TextView) downloadView.findViewById(R.id.pause_all);

        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().onEvent_View_OnClick(context, "OfflineMap_AllUpdate");
                DatastoreController.InstanceHolder.DATASTORECONTROLLER.upDataDownLoadingDatas();
            }
        });

        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().onEvent_View_OnClick(context, "OfflineMap_AllDownload");
                DatastoreController.InstanceHolder.DATASTORECONTROLLER.downloadingDatas();
            }
        });

        pauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().onEvent_View_OnClick(context, "OfflineMap_AllPause");
                DatastoreController.InstanceHolder.DATASTORECONTROLLER.pauseDatas();
            }
        });

        initStateColor();
    }

    /**
     * Maps controller state onto the buttons: hasUpdate drives update-all, hasPause drives
     * start-all, hasDownLoading drives pause-all. An active button gets the normal text color and
     * is clickable; an inactive one gets the "_nor" color and ignores clicks. Called at setup and
     * on every refresh.
     */
    private void initStateColor() {
        boolean hasUpdate = DatastoreController.InstanceHolder.DATASTORECONTROLLER.hasUpdate();
        boolean hasPause = DatastoreController.InstanceHolder.DATASTORECONTROLLER.hasPause();
        boolean hasDownLoading = DatastoreController.InstanceHolder.DATASTORECONTROLLER.hasDownLoading();


        int updateTextColor = 0;
        if (hasUpdate) {
            updateTextColor = LayouteUtils.getColorById(R.color.nav_downdata_bottom_text);
            updateBtn.setClickable(true);
        } else {
            updateTextColor = LayouteUtils.getColorById(R.color.nav_downdata_bottom_text_nor);
            updateBtn.setClickable(false);
        }
        updateBtn.setTextColor(updateTextColor);

        int pasueTextColor = 0;
        if (hasPause) {
            pasueTextColor = LayouteUtils.getColorById(R.color.nav_downdata_bottom_text);
            downloadBtn.setClickable(true);
        } else {
            pasueTextColor = LayouteUtils.getColorById(R.color.nav_downdata_bottom_text_nor);
            downloadBtn.setClickable(false);
        }
        downloadBtn.setTextColor(pasueTextColor);

        int downloadingTextColor = 0;
        if (hasDownLoading) {
            downloadingTextColor = LayouteUtils.getColorById(R.color.nav_downdata_bottom_text);
            pauseBtn.setClickable(true);
        } else {
            downloadingTextColor = LayouteUtils.getColorById(R.color.nav_downdata_bottom_text_nor);
            pauseBtn.setClickable(false);
        }
        pauseBtn.setTextColor(downloadingTextColor);
        downloadBtn.setTextColor(!DatastoreController.InstanceHolder.DATASTORECONTROLLER.hasPause() ? LayouteUtils.getColorById(R.color.nav_downdata_bottom_text_nor) : LayouteUtils.getColorById(R.color.nav_downdata_bottom_text));
        pauseBtn.setTextColor(!DatastoreController.InstanceHolder.DATASTORECONTROLLER.hasDownLoading() ? LayouteUtils.getColorById(R.color.nav_downdata_bottom_text_nor) : LayouteUtils.getColorById(R.color.nav_downdata_bottom_text));

        // The whole button bar is hidden while the downloading list is empty; isEmpty here needs
        // the controller to return a non-null list.
        if (DatastoreController.InstanceHolder.DATASTORECONTROLLER.getDownloadingDatas().isEmpty()) {
            btnAll.setVisibility(View.GONE);
        } else {
            btnAll.setVisibility(View.VISIBLE);
        }
    }

    private void initSwitchTitle() {
        // Logged once at setup because the page opens on tab 0 without a click.
        StatisticsManager.getInstance().onEvent_View_OnClick(context, "OfflineMap_CityList");
        cityText = (TextView) dView.findViewById(R.id.city_text);
        downloadText = (TextView) dView.findViewById(R.id.download_text);

        cityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().onEvent_View_OnClick(context, "OfflineMap_CityList");
                selectCity(0);
            }
        });

        downloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().onEvent_View_OnClick(context, "OfflineMap_DownloadManagement");
                selectCity(1);
            }
        });
        selectCity(0);
    }

    /**
     * Shows tab i (0 city, 1 download) by replacing viewPager's single child and moving the
     * highlight background to the active title; asking for the tab already shown returns early, so
     * repeated taps do not remove and re-add the view.
     */
    public void selectCity(int i) {
        if (curPosition == i) {
            return;
        }
        viewPager.removeAllViews();
        viewPager.addView(views.get(i));
        cityText.setBackground(i == 0 ? context.getResources().getDrawable(R.drawable.left_menu_select) : null);
        downloadText.setBackground(i != 0 ? context.getResources().getDrawable(R.drawable.left_menu_select) : null);
        curPosition = i;
    }

    /**
     * 初始化列表
     */
    private void initAllList() {
        // A null or empty dataset leaves mAllAdapter null, so a later call, such as from
        // refreshData, tries the first-time build again.
        if (mAllAdapter == null) {
            mEntitiesAll = DatastoreController.InstanceHolder.DATASTORECONTROLLER.getAllDatas();
            if (mEntitiesAll != null && mEntitiesAll.size() > 0) {
                treeItemList = ItemHelperFactory.createTreeItemList(mEntitiesAll, ProvinceItemParent.class, null, 1);
                mAllAdapter = new TreeRecyclerAdapter(TreeRecyclerAdapter.PageType.CITY_PAGE);
                mAllAdapter.setCacheExpandEnable(true);
                mAllAdapter.setDatas(treeItemList);
                vAllDatasList.setAdapter(mAllAdapter);
                mAllAdapter.setOnItemClickListener(new TreeRecyclerAdapter.OnItemClickLitener() {
                    @Override
                    public void onItemClick(int groupIndex, int childPosition, int groupPosition, DatastoreInfo item) {
                        DatastoreController.InstanceHolder.DATASTORECONTROLLER.onCityListItemClick(item);
                    }
                });
            }
        } else {
            // Later calls rebuild the tree from the list fetched on the first build rather than
            // calling getAllDatas again, then notify the adapter even when that list is empty.
            if (mEntitiesAll != null && mEntitiesAll.size() > 0) {
                treeItemList = ItemHelperFactory.createTreeItemList(mEntitiesAll, ProvinceItemParent.class, null, 1);
                mAllAdapter.setDatas(treeItemList);
            }

            mAllAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化列表
     */
    private void initDownloadList() {
        // Like initAllList, a null or empty result leaves mDownloadAdapter null and shows the
        // empty view, so refreshDownloadList can build it later through this method.
        if (mDownloadAdapter == null) {
            mEntitiesDownload = DatastoreController.InstanceHolder.DATASTORECONTROLLER.getDownloadingDatas();
            if (mEntitiesDownload != null && mEntitiesDownload.size() > 0) {
                isDownloadedListHasData(true);
                downloadTreeItemList = ItemHelperFactory.createTreeItemList(mEntitiesDownload, ProvinceItemParent.class, null, 0);
                mDownloadAdapter = new TreeRecyclerAdapter(TreeRecyclerAdapter.PageType.DOWNLOAD);
                mDownloadAdapter.setCacheExpandEnable(true);
                mDownloadAdapter.setDatas(downloadTreeItemList);
                vDownLoadList.setAdapter(mDownloadAdapter);
                mDownloadAdapter.setOnItemClickListener(new TreeRecyclerAdapter.OnItemClickLitener() {
                    @Override
                    public void onItemClick(int groupIndex, int childPosition, int groupPosition, DatastoreInfo info) {
                        DatastoreController.InstanceHolder.DATASTORECONTROLLER.onDownloadingItemClick(info);
                    }
                });
                // Delete taps do not delete directly; they go through showTipsDialog's checks and
                // the broadcast confirmation.
                mDownloadAdapter.setOnDeleteClickListener(new TreeRecyclerAdapter.OnDeleteClickListener() {

                    @Override
                    public void onDelete(DatastoreInfo item) {
                        showTipsDialog(item);
                    }
                });
            } else {
                isDownloadedListHasData(false);
            }
        } else {
            // Once built, this branch only notifies; new downloading data arrives through
            // refreshDownloadList instead.
            mDownloadAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fetches the downloading list again on each refresh. With data it rebuilds the tree into the
     * existing adapter, or builds the adapter through initDownloadList if none exists yet; without
     * data it only switches to the empty view and leaves any adapter untouched.
     */
    private void refreshDownloadList() {
        List<DatastoreInfo> datastoreInfos = DatastoreController.InstanceHolder.DATASTORECONTROLLER.getDownloadingDatas();
        if (datastoreInfos != null && datastoreInfos.size() > 0) {
            isDownloadedListHasData(true);
            if (mDownloadAdapter != null) {
                // The adapter exists only after initDownloadList stored a non-empty
                // mEntitiesDownload, so here the fresh list takes its place before the tree is
                // rebuilt.
                if (mEntitiesDownload != null) {
                    mEntitiesDownload = datastoreInfos;
                }
                downloadTreeItemList = ItemHelperFactory.createTreeItemList(mEntitiesDownload, ProvinceItemParent.class, null, 0);
                mDownloadAdapter.setDatas(downloadTreeItemList, TreeRecyclerType.SHOW_EXPAND);
                mDownloadAdapter.notifyDataSetChanged();
            } else {
                initDownloadList();
            }
        } else {
            isDownloadedListHasData(false);
        }
    }

    /**
     * Switches between the list layout and the empty-tip layout; the visibility check turns
     * repeated calls with the same value into no-ops.
     */
    private void isDownloadedListHasData(boolean hasData) {
        if (hasData) {
            if (llyt_datastore_download.getVisibility() != View.VISIBLE) {
                llyt_datastore_download.setVisibility(View.VISIBLE);
                rl_empty_view.setVisibility(View.GONE);
            }
        } else {
            if (rl_empty_view.getVisibility() != View.VISIBLE) {
                rl_empty_view.setVisibility(View.VISIBLE);
                llyt_datastore_download.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Decides whether an item may be deleted and queues either a confirmation or a refusal dialog;
     * it never deletes anything itself.
     */
    private void showTipsDialog(DatastoreInfo item) {
        if (item == null) {
            return;
        }
        boolean canDelete = true;
        String s = null;
        // An item that is currently being applied is always refused.
        if (item.isApplying()) {
            canDelete = false;
            s = resources.getString(R.string.datastore_tips_delete_apply);
        } else {
            // Base data may only be deleted when it is the sole downloading item, and an isEye
            // item when at most two remain; e.g. with count 3 an isEye item is refused, with count
            // 2 it is allowed. The base check comes first, so an item that matches both follows
            // the base rule.
            int count = DatastoreController.InstanceHolder.DATASTORECONTROLLER.getDownloadingDatas().size();
            if (DatastoreController.InstanceHolder.DATASTORECONTROLLER.isBaseData(item.getItemId()) && count > 1) {
                canDelete = false;
                s = resources.getString(R.string.datastore_tips_delete_base_not);
            } else if (DatastoreController.InstanceHolder.DATASTORECONTROLLER.isEye(item.getItemId()) && count > 2) {
                canDelete = false;
                s = resources.getString(R.string.datastore_tips_delete_eye_not);
            }
        }
        if (item != null) {
            if (canDelete) {
                String s2;
                if (DatastoreController.InstanceHolder.DATASTORECONTROLLER.isBaseData(item.getItemId())) {
                    s2 = resources.getString(R.string.datastore_tips_delete_base);
                } else if (DatastoreController.InstanceHolder.DATASTORECONTROLLER.isEye(item.getItemId())) {
                    s2 = resources.getString(R.string.datastore_tips_delete_eye);
                } else {
                    s2 = resources.getString(R.string.datastore_tips_delete_data);
                    // Only the generic message is personalised: each "%s" in the string is
                    // replaced by the item's name.
                    s2 = s2.replace("%s", item.getItemName());
                }
                // The item is remembered for the broadcast receiver, and the message is stored
                // under the key "62" before dialog ID 62 is queued.
                mDeleteInfo = item;
                MyPreferenceManager.getInstance(context).commitString(String.valueOf(62), s2);
                PopDialogManager.getInstance(context).addDialogID(62);
            } else if (!TextUtils.isEmpty(s)) {
                MyPreferenceManager.getInstance(context).commitString(String.valueOf(63), s);
                PopDialogManager.getInstance(context).addDialogID(63);
            }
        }
    }

    @Override
    public void setFilterObj(int commandType, FilterObj filterObj) {
        if (filterObj != null) {
            String position = (String) filterObj.getTag();
            LogManager.d("download", filterObj.getKey());
            // When the page is opened with key "SettingPage", the region of the current car
            // position is handed to the controller as the download location before the base class
            // handles the filter.
            if ("SettingPage".equals(filterObj.getKey())) {
                Point carPoint = NaviManager.getNaviManager().getCarPoint();
                String regionByPoint = NaviManager.getNaviManager().getRegionByPoint(carPoint);
                DatastoreController.InstanceHolder.DATASTORECONTROLLER.setLocationDownload(regionByPoint);
            }
        }
        super.setFilterObj(commandType, filterObj);
    }

    @Override
    public void viewWillAppear(int flag) {
        super.viewWillAppear(flag);
    }

    @Override
    public void onDestroy() {
        // Removes the receiver registered in initView before the base class tears the page down.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    public int getMyViewPosition() {
        return 101;
    }

    private void onBack() {
        anInterface.showPrevious();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so the base class never sees it; other keys fall
        // through to it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
