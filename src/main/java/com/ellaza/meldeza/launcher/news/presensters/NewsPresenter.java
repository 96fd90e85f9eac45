/*
 * Runs the launcher's news screen. It builds the left channel column from fixed entries plus the
 * user's flagged channels, requests news lists or the channel list through NewsData, and pages the
 * results four at a time into the view. Taps, voice commands and messages from other pages all
 * drive it. Custom channel flags are cached as JSON in the app files directory and reloaded in
 * onStart. Titles can be read aloud by the TTS player; when a car is connected, its PCM is cut
 * into packages, queued, and sent by a pooled worker. Shared fields (current page, page count,
 * shown view, requested channel) tie these paths together, and each response is matched to the
 * latest request by channel name.
 */
package com.ellaza.meldeza.launcher.news.presensters;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.fvwcrs.android.launcher.R;
import com.iflytek.tts.TtsService.IWelinkTTSPlayer;
import com.iflytek.tts.TtsService.TTSPlayerImpl;
import com.iflytek.tts.TtsService.TTSUserListener;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.CommandInfo;
import com.ellaza.android.model.FilterObj;
import com.ellaza.android.model.OnDialogListener;
import com.ellaza.android.net.MyHttpHandler;
import com.ellaza.android.statistics.api.MapbarMobStat;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.util.LogManager;
import com.ellaza.meldeza.launcher.common.util.NewsPackagePlasticEngine;
import com.ellaza.meldeza.launcher.common.util.ThreadPoolUtil;
import com.ellaza.meldeza.launcher.models.bean.PcmdataBean;
import com.ellaza.meldeza.launcher.news.common.service.NewsDataSender;
import com.ellaza.meldeza.launcher.news.common.utils.newsTool;
import com.ellaza.meldeza.launcher.news.models.api.IOnResultListener;
import com.ellaza.meldeza.launcher.news.models.bean.ChannelBean;
import com.ellaza.meldeza.launcher.news.models.bean.NewsBean;
import com.ellaza.meldeza.launcher.news.models.dao.NewsData;
import com.ellaza.meldeza.launcher.news.views.adapters.IOnChannelCheckedListener;
import com.ellaza.meldeza.launcher.news.views.adapters.IOnChannelListClickListener;
import com.ellaza.meldeza.launcher.news.views.adapters.NewsListAdapter;
import com.ellaza.meldeza.launcher.news.views.interfaces.INewsView;
import com.ellaza.meldeza.launcher.presenters.manager.PCMManager;
import com.ellaza.meldeza.launcher.presenters.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.presenters.manager.SoundRecordManager;
import com.ellaza.meldeza.launcher.presenters.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.presenters.manager.XPermissionManager;
import com.ellaza.meldeza.launcher.views.widget.AOAToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to the TTS player through TTSUserListener, so playback status and PCM data arrive in
 * onPlayStatus and onPlayingData below.
 */
public class NewsPresenter implements TTSUserListener {

    /**
     * Items per page in the right-hand list. The same value appears as a literal 4 in the
     * page-count, slicing and flag arithmetic elsewhere, so a change has to be made in every one
     * of those places.
     */
    private static final int ONE_PAGE_COUNT = 4;
    private Context mContext;
    private INewsView newsView;
    private ActivityInterface mAif;
    /**
     * Slice of mNewsArrayList for the current page, rebuilt by updateTodayNews on every page
     * change.
     */
    private List<NewsBean> mShowNewsArrayList = null;
    /**
     * Full list from the last accepted news response; flags sent to page 8 are indexes into this
     * list, not into the page slice.
     */
    private List<NewsBean> mNewsArrayList = null;
    /**
     * Every channel known from the server or the cache file, each with its bIsCustom flag;
     * changeChannelCustomType and the picker use positions in this list.
     */
    private List<ChannelBean> mCustomChannelList = null;
    /**
     * Current page slice of mCustomChannelList for the custom-channel picker.
     */
    private List<ChannelBean> mShowCustomChannelList = null;
    /**
     * Left column rows in order: today's news, local news, each channel flagged bIsCustom, then
     * the custom picker entry.
     */
    private List<ChannelBean> mShowChannelArrayList;


    /**
     * Filled from string resources in onStart. They are static, so all instances share them, and
     * until onStart runs they stay empty and every name comparison against them fails except
     * against an empty name.
     */
    private static String CHANNEL_TODAY_NEWS = "";
    private static String CHANNEL_LOCAL_NEWS = "";
    private static String CHANNEL_CUSTOM_NEWS = "";


    /**
     * Maps voice indexes 55 to 60 and 135 to 138 to name fragments; channels are found by checking
     * whether their name contains the fragment.
     */
    private static Map<Integer, String> TTSMap = new HashMap<Integer, String>();
    private String pageName = "news_" + this.getClass().getSimpleName();

    /**
     * Coordinates for local news, set only by the first accepted fix in onLocationChanged.
     */
    private double lon = 0;
    private double lat = 0;
    private String mChannelName;
    /**
     * Guards the one-time default load in viewDidAppear; sendMessageIndex also sets it, so an
     * externally opened channel is not replaced by today's news.
     */
    private boolean isFinishedInit = false;
    private static final int TODAY_LIST = 0;
    private static final int LOCAL_LIST = 1;


    /**
     * 1-based current page and total page count. The news list and the custom picker share them,
     * so every switch between the two resets them.
     */
    private int todayNewsNowPage = 1;
    private int todayNewsPageCount = 1;
    private NewsData newsData;
    //Fragment当前所展示的界面
    private RightListView nowShowView = RightListView.newsView;
    //当前新闻请求数据中所展示的界面
    private RightListView mHttpView = RightListView.newsView;

    /**
     * Time stored as updatetime in the cache file; inUpdatePeriod reads it back, and
     * changeChannelCustomType writes it again unchanged.
     */
    private long upCustomChannelTime = 0;
    /**
     * Handle of the latest request, passed to the progress dialog so the dialog can be tied to it.
     */
    private MyHttpHandler mHttpHandler = null;

    //是否获取当前坐标
    private boolean isHasLocation = false;
    //是否点击了本地新闻
    private boolean bisClickLocNews = false;
    /**
     * Voice index waiting to be read aloud. While it is not -1, the next accepted news response
     * speaks the titles and then resets it to -1.
     */
    private int tagInt = -1;
    /**
     * Channel last asked for by a tap or a command. News responses for any other channel are
     * dropped in onNewsResultListener.
     */
    private String mCurrentChannelName;
    /**
     * Queue between the TTS callbacks and the worker thread; Vector gives synchronized add and
     * remove across the two threads.
     */
    private Vector<PcmdataBean> mNewsVector = new Vector<>();
    /**
     * volatile so the worker sees a replacement; each worker keeps looping only while this field
     * still points at itself.
     */
    private volatile NewsPresenter.TTSPcmThread newsttsPcmThread;
    /**
     * Set by startNewsPcmThread and cleared by cancelNewsPcmThread; the worker's outer loop runs
     * only while it is true.
     */
    private boolean runnableSwitch = false;
    private IWelinkTTSPlayer mTtsPlayer;
    /**
     * Cuts TTS PCM into packages for the car. It exists only between a START or RESUME status
     * while connected to a car and the next cancelNewsPcmThread.
     */
    private NewsPackagePlasticEngine newsPackagePlasticEngine;

    /**
     * Markers stored in each queued PcmdataBean; the worker reads them back with getPos to choose
     * which send call to make.
     */
    private final int NEWS_TTS_START = 1;
    private final int NEWS_TTS_END = 2;
    private final int NEWS_TTS_DATA = 3;

    /**
     * Position of this screen, used as the source page in showPage and as the required sender in
     * onReceiveData.
     */
    public int getMyViewPosition() {
        return 7;
    }


    public NewsPresenter(Context mContext, ActivityInterface mAif, INewsView newsView) {
        this.newsView = newsView;
        this.mContext = mContext;
        this.mAif = mAif;
        this.newsData = new NewsData();
    }


    /**
     * Must run before the column is built, because the fixed channel names come from resources
     * here.
     */
    public void onStart() {
        CHANNEL_TODAY_NEWS = mContext.getResources().getString(R.string.news_title);
        CHANNEL_LOCAL_NEWS = mContext.getResources().getString(R.string.news_local);
        CHANNEL_CUSTOM_NEWS = mContext.getResources().getString(R.string.news_custom);
        //初始化播报类
        initTTS();
        //判断是否在更新周期
        if (!inUpdatePeriod()) {
            //进入更新周期，开始请求用户自定义类表
            mHttpHandler = newsData.requestCustomChannelList(mContext, onResultListener);
        }
        //更新左侧列表
        updateChannelList(null);

        // The warning is only shown; the cached column is still built and no request is retried
        // later.
        if (!mAif.checkNetworkState()) {
            //网络未连接，提示网络未连接
            newsView.showAlert(mContext.getResources().getString(R.string.net_unconnect_imp_label));
        }
    }

    //显示开始执行
    public void viewWillAppear(int position) {
        MapbarMobStat.onPageStart(mContext, pageName);
    }

    //切换界面时执行
    public void viewWillDisappear(int position) {
        MapbarMobStat.onPageEnd(mContext, pageName);
        //页面将要消失的时候，停止播放音频
        if (mTtsPlayer != null && mTtsPlayer.getPlayerStatus() != 0 && mTtsPlayer.getPlayerStatus() != 8) {
            LogManager.d("news", "stop");
            mTtsPlayer.stop();
        }
        cancelNewsPcmThread();
    }

    //显示结束时执行
    public void viewDidAppear(int position) {
        // Only the first appearance loads data; later appearances keep whatever list is already
        // shown.
        if (isFinishedInit) {
            return;
        }
        isFinishedInit = true;
        initLoadData(TODAY_LIST);
    }

    /**
     * Loads the channel at the given row of the left column; row 0 is today's news. When the
     * column is missing or shorter than the index, it only logs.
     */
    private void initLoadData(int index) {
        LogManager.d("news", "initLoadData:position =  " + index);

        if (null != mShowChannelArrayList && mShowChannelArrayList.size() > index) {
            //默认加载今日新闻
            ChannelBean channelBean = mShowChannelArrayList.get(index);
            getNewsData(channelBean.getChannelId(), channelBean.getChannelName());
        } else if (null != mShowChannelArrayList) {
            LogManager.d("news", "mShowChannelArrayList size(): " + mShowChannelArrayList.size());
        } else {
            LogManager.d("news", "mShowChannelArrayList is null");
        }
    }

    /**
     * 新闻页面对于后退按钮的点击事件执行，返回上一页
     *
     * @param keyCode
     * @param event
     * @return
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes every key, whatever its code, and treats it as back.
        onBack();
        return true;
    }


    /**
     * 应用界面，执行该函数的时候，调用返回键功能
     */
    public void onBack() {
        mAif.showPrevious(1, null, null, null);
    }


    public void onDestroy() {
        if (mTtsPlayer != null) {
            LogManager.d("news", "stop");
            mTtsPlayer.stop();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lnlyt_back://返回
                mAif.showPrevious();
                break;
            case R.id.btn_page_previous://上一页
                // At page 1 the previous button is only disabled, with no reload.
                if (todayNewsNowPage > 1) {
                    todayNewsNowPage--;
                    updateTodayNews(nowShowView, nowShowView);
                } else {
                    newsView.updatePreviousBtn(false);
                }
                break;
            // At the last page the next button is only disabled, with no reload.
            case R.id.btn_page_next://下一页
                if (todayNewsNowPage < todayNewsPageCount) {
                    todayNewsNowPage++;
                    updateTodayNews(nowShowView, nowShowView);
                } else {
                    newsView.updateNextBtn(false);
                }
                break;
            case R.id.imv_news_main_icon:
                // Starts whichever activity handles a VIEW intent for this URI. NEW_TASK is needed
                // because mContext is a plain Context and may not be an Activity.
                Intent dataIntent = new Intent("android.intent.action.VIEW",
                        Uri.parse("meldeza.aitalk:"));
                dataIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(dataIntent);
                break;
            default:
                break;
        }

    }

    public void onMainRightListItemClick(AdapterView<?> parent, View view, final int position,
                                         long id) {
        switch (nowShowView) {
            case newsView://当前显示今日要闻
                // While navigation PCM is playing, opening an article is refused with a toast and
                // nothing else changes.
                if (Configs.isNaviPlayingPCM) {
                    AOAToast.makeText(mContext, mContext.getResources().getString(R.string.toast_navi_broadcasting), AOAToast.LENGTH_SHORT).show();
                    return;
                }
                FilterObj obj = new FilterObj();
                ArrayList<Object> objs = new ArrayList<Object>();
                objs.add(mNewsArrayList);
                // The flag is the index in the full list: row 1 on page 2 gives 1 + (2 - 1) * 4 =
                // 5.
                obj.setFlag(position + (todayNewsNowPage - 1) * 4);
                obj.setObjs(objs);
                obj.setKey(mChannelName);
                mAif.showPage(getMyViewPosition(), 8, obj);
                break;
            case customChannelView://当前显示自定义选择
                // The row plus the page offset gives the index in mCustomChannelList. The checkbox
                // state is inverted because the tap toggles it, and the page is then re-sliced to
                // show the new flag.
                int col_positon = (todayNewsNowPage - 1) * 4;
                CheckBox cheChoice = (CheckBox) view.findViewById(R.id.chkbx_channel);
                changeChannelCustomType(col_positon + position, cheChoice.isChecked() ? false : true);
                updateTodayNews(RightListView.customChannelView, RightListView.customChannelView);
                break;
        }
    }

    /**
     * 换页
     *
     * @param newView  所需要展示的界面
     * @param nowShown 当前实际显示的界面
     */
    private void updateTodayNews(RightListView newView, RightListView nowShown) {
        // Rebuilds the slice for newView but pushes it to the view only when newView equals
        // nowShown. Callers pass mHttpView as nowShown, so a response for a view the user has left
        // updates the data without changing the screen. The page index and buttons are updated in
        // every case.
        switch (newView) {
            case newsView:
                if (null != mShowNewsArrayList) {
                    mShowNewsArrayList.clear();
                    mShowNewsArrayList = null;
                }
                mShowNewsArrayList = new ArrayList<NewsBean>();
                if (mNewsArrayList != null && !mNewsArrayList.isEmpty()) {
                    // Middle pages take exactly four items, and the last page takes what remains.
                    // Example: 10 items give 3 pages, and page 3 covers indexes 8 and 9.
                    if (todayNewsNowPage != todayNewsPageCount) {
                        for (int i = (todayNewsNowPage - 1) * ONE_PAGE_COUNT; i < todayNewsNowPage * ONE_PAGE_COUNT; i++) {
                            mShowNewsArrayList.add(mNewsArrayList.get(i));
                        }
                    } else {
                        for (int i = (todayNewsNowPage - 1) * ONE_PAGE_COUNT; i < mNewsArrayList.size(); i++) {
                            mShowNewsArrayList.add(mNewsArrayList.get(i));
                        }
                    }
                }
                if (newView == nowShown) {
                    nowShowView = nowShown;
                    newsView.updateTodayNews(mShowNewsArrayList, todayNewsNowPage);
                }

                // 将第一条新闻发送给Launcher
                if (mChannelName != null && mChannelName.equals(CHANNEL_TODAY_NEWS) && mNewsArrayList != null && !mNewsArrayList.isEmpty()) {
                    sendCommandData(mNewsArrayList.get(0));
                }
                break;
            case customChannelView:
                if (null != mShowCustomChannelList) {
                    mShowCustomChannelList.clear();
                    mShowCustomChannelList = null;
                }
                mShowCustomChannelList = new ArrayList<ChannelBean>();
                // Same slicing as for news, over mCustomChannelList.
                if (todayNewsNowPage != todayNewsPageCount) {
                    for (int i = (todayNewsNowPage - 1) * 4; i < todayNewsNowPage * 4; i++) {
                        mShowCustomChannelList.add(mCustomChannelList.get(i));
                    }
                } else {
                    for (int i = (todayNewsNowPage - 1) * 4; i < mCustomChannelList.size(); i++) {
                        mShowCustomChannelList.add(mCustomChannelList.get(i));
                    }
                }
                if (newView == nowShown) {
                    nowShowView = nowShown;
                    newsView.updateCustomChannel(mShowCustomChannelList);
                }
                break;
            default:
                break;


        }
        newsView.updatePageIndex(todayNewsNowPage, todayNewsPageCount);

        // The previous button is enabled on every page except the first, and the next button on
        // every page except the last; with a single page both are disabled.
        if (todayNewsNowPage == 1) {
            newsView.updatePreviousBtn(false);
        } else {
            newsView.updatePreviousBtn(true);
        }
        if (todayNewsPageCount == todayNewsNowPage) {
            newsView.updateNextBtn(false);
        } else {
            newsView.updateNextBtn(true);
        }

    }


    /**
     * 获取新闻列表
     */
    private void getNewsData(int channelId, String channelName) {
        // Logs a statistics event for the listed channel ids only; ids such as 201 for today's
        // news log nothing here.
        switch (channelId) {
            case 202:
                StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "News_Sports");
                break;
            case 203:
                StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "News_Entertainment");
                break;
            case 204:
                StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "News_Constellation");
                break;
            case 205:
                StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "News_Fashion");
                break;
            case 209:
                StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "News_Society");
                break;
            case 210:
                StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "News_Automobiles");
                break;
            case 211:
                StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "News_Realty");
                break;
            case 212:
                StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "News_Military");
                break;

        }
        // mChannelName is what onNewsResultListener compares against mCurrentChannelName, so
        // setting both here makes the coming response acceptable.
        mChannelName = channelName;
        // The requested channel is the current one, whether a tap or a voice command asked.
        mCurrentChannelName = channelName;
        // The result arrives later in onNewsResultListener; mHttpView, set by the caller, decides
        // whether it is shown.
        mHttpHandler = newsData.requestNewsList(mContext, channelId, onNewsResultListener);
        newsView.showProgressDialog(mHttpHandler, R.string.dialog_getnewslist);
    }


    /**
     * 获取本地新闻列表
     *
     * @param channelId
     */
    private void getLocNewsData(int channelId, String channelName) {
        mChannelName = channelName;
        mHttpHandler = newsData.requestLocalNewsList(mContext, channelId, lon, lat, onNewsResultListener);
        newsView.showProgressDialog(mHttpHandler, R.string.dialog_getnewslist);
    }

    /**
     * Receives the custom channel list from the server after onStart or a tap on the picker entry.
     */
    private IOnResultListener<List<ChannelBean>> onResultListener = new IOnResultListener<List<ChannelBean>>() {
        @Override
        public void onSuccess(List<ChannelBean> result) {
            newsView.hideProgressDialog();
            newsView.showPageLayout();
            mCustomChannelList = result;
            // The server's custom flags show in the left column at once.
            updateChannelList(mCurrentChannelName);
            if (mCustomChannelList != null && mCustomChannelList.size() > 0) {
                // Replays a voice channel command that arrived while no list was known;
                // openChannelNews stored its index in lastIndex and resets it once a list exists.
                if (lastIndex > 0) {
                    sendMessageIndex(lastIndex);
                }
                // When the user is not waiting for the picker, the work ends after the column
                // refresh, leaving the page state alone.
                if (mHttpView != RightListView.customChannelView) {
                    return;
                }

                todayNewsNowPage = 1;
                // Ceiling division: 9 channels give 9 / 4 + 1 = 3 pages, while 8 give exactly 2.
                if (mCustomChannelList.size() % 4 > 0) {
                    todayNewsPageCount = mCustomChannelList.size() / 4 + 1;
                } else {
                    todayNewsPageCount = mCustomChannelList.size() / 4;
                }
            } else {
                // An empty list still shows the picker with one empty page, but only when the
                // picker was asked for.
                if (mHttpView != RightListView.customChannelView) {
                    return;
                }
                todayNewsNowPage = 1;
                todayNewsPageCount = 1;
            }
            // mHttpView is customChannelView whenever this line is reached, so the picker is
            // shown.
            updateTodayNews(RightListView.customChannelView, mHttpView);
        }

        @Override
        public void onError(String message) {
            newsView.hideProgressDialog();
            newsView.showAlert(mContext.getResources().getString(R.string.net_unconnect_imp_label));

        }
    };


    /**
     * 左侧列表点击
     */
    public IOnChannelListClickListener getChannelClickListener() {
        // Returns a new listener on each call. The tapped row is matched by name against the three
        // fixed names; any other name is taken as a custom channel and loaded by its id.
        return new IOnChannelListClickListener() {
            @Override
            public void onClick(List<ChannelBean> list, int position) {
                // Network state is read once, before the name checks.
                boolean res = mAif.checkNetworkState();
                // Recorded before any request, so a response for a channel tapped earlier is
                // dropped.
                mCurrentChannelName = list.get(position).getChannelName();
                if (CHANNEL_TODAY_NEWS.equals(list.get(position).getChannelName())) {//点击今日要闻，加载全部新闻数据
                    StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "News_Today");
                    // Clears the picker page so its rows do not stay on screen while news loads.
                    if (mShowCustomChannelList != null) {
                        mShowCustomChannelList.clear();
                        newsView.notifyCustomChannelAdapter();
                    }

                    if (res) {

                        // Tells the coming response to show the news list.
                        mHttpView = RightListView.newsView;
                        newsView.setMainHome(CHANNEL_TODAY_NEWS);
                        getNewsData(201, CHANNEL_TODAY_NEWS);

                    } else {
                        if (mShowNewsArrayList != null) {
                            mShowNewsArrayList.clear();
                            mShowNewsArrayList = null;
                            newsView.notifyNewsListAdapter();
                        }
                        newsView.showAlert(mContext.getResources().getString(R.string.net_unconnect_imp_label));

                    }
                } else if (CHANNEL_LOCAL_NEWS.equals(list.get(position).getChannelName())) {//点击本地新闻
                    StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "News_Local");
                    // Local news waits for the permission callback, which runs openLocalNew; that
                    // method proceeds only because mCurrentChannelName was set to the local name
                    // just above.
                    requestLocaltionPermission();

                } else if (CHANNEL_CUSTOM_NEWS.equals(list.get(position).getChannelName())) {
                    StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "Launcher_News_PinDao");
                    //点击自定义新闻
                    if (mCustomChannelList != null && mCustomChannelList.size() > 0) {
                        // Ceiling division again; for example 5 channels give 2 pages.
                        if (mCustomChannelList.size() % 4 > 0) {
                            todayNewsPageCount = mCustomChannelList.size() / 4 + 1;
                        } else {
                            todayNewsPageCount = mCustomChannelList.size() / 4;
                        }

                        nowShowView = RightListView.customChannelView;
                        todayNewsNowPage = 1;
                        newsView.setMainHome(CHANNEL_CUSTOM_NEWS);
                        updateTodayNews(RightListView.customChannelView, RightListView.customChannelView);
                    } else {

                        mHttpView = RightListView.customChannelView;
                        mHttpHandler = newsData.requestCustomChannelList(mContext, onResultListener);
                        mAif.showProgressDialog(mHttpHandler, R.string.dialog_getchannellist,true);
                    }
                } else {
                    //点击自定义频道的列表
                    if (mShowCustomChannelList != null) {
                        mShowCustomChannelList.clear();
                        newsView.notifyCustomChannelAdapter();
                    }
                    if (res) {
                        mHttpView = RightListView.newsView;
                        newsView.setMainHome(list.get(position).getChannelName());
                        getNewsData(list.get(position).getChannelId(), list.get(position).getChannelName());
                    } else {
                        // Without a network, the previous news page is cleared so stale items do
                        // not remain under the new channel.
                        if (mShowNewsArrayList != null) {
                            mShowNewsArrayList.clear();
                            mShowNewsArrayList = null;
                            newsView.notifyNewsListAdapter();
                        }

                        newsView.showAlert(mContext.getResources().getString(R.string.net_unconnect_imp_label));
                    }

                }
            }
        };
    }


    /**
     * 处理接口返回的新闻数据
     */
    private IOnResultListener<List<NewsBean>> onNewsResultListener = new IOnResultListener<List<NewsBean>>() {
        @Override
        public void onSuccess(List<NewsBean> newBean) {
            // Returns before any change to the view or lists, so a late response for an earlier
            // channel cannot replace the current one.
            if (mCurrentChannelName != null && !mCurrentChannelName.equals(mChannelName)) {
                return;
            }
            newsView.hideProgressDialog();

            newsView.showPageLayout();
            // The old list is cleared and replaced by the response list itself.
            if (null != mNewsArrayList) {
                mNewsArrayList.clear();
                mNewsArrayList = null;
            }
            mNewsArrayList = newBean;
            if (mNewsArrayList != null && mNewsArrayList.size() > 0) {
                todayNewsNowPage = 1;
                // Same ceiling division as for channels. A null or empty response gives one page
                // and shows the empty text.
                if (mNewsArrayList.size() % 4 > 0) {
                    todayNewsPageCount = mNewsArrayList.size() / 4 + 1;
                } else {
                    todayNewsPageCount = mNewsArrayList.size() / 4;
                }
            } else {
                todayNewsNowPage = 1;
                todayNewsPageCount = 1;
                newsView.isShowEmptyText(true);
            }
            // The list is shown only when mHttpView is newsView; otherwise only the slice and
            // paging buttons change.
            updateTodayNews(RightListView.newsView, mHttpView);

            // Runs after updateTodayNews, so getPlayContent reads the titles of the page now in
            // the adapter.
            if (tagInt != -1) {
                if ("新闻".equals(mChannelName)) {
                    initSynthesizerPlayer("主要新闻有" + getPlayContent());
                } else {
                    initSynthesizerPlayer(mChannelName + "新闻主要有" + getPlayContent());
                }

                tagInt = -1;
            }
        }

        @Override
        public void onError(String errorMessage) {
            newsView.hideProgressDialog();
            newsView.showAlert(mContext.getResources().getString(R.string.net_unconnect_imp_label));

        }
    };

    /**
     * Voice channel index kept while mCustomChannelList is null; -1 means none is waiting.
     */
    private int lastIndex = -1;

    /**
     * Finds the first channel whose name contains the fragment for position, flags it custom if
     * needed, selects its row in the column, and loads its news. Without a list it only remembers
     * position for onResultListener. When no name matches, nothing loads.
     */
    private void openChannelNews(int position) {
        if (mCustomChannelList != null) {
            lastIndex = -1;
            //首先查看用户频道列表中是否存在
            for (int i = 0; i < mCustomChannelList.size(); i++) {
                ChannelBean channelBean = mCustomChannelList.get(i);
                if (channelBean.getChannelName().contains(TTSMap.get(position))) {
                    if (!channelBean.getbIsCustom()) {//用户未定义该频道新闻，将其定义为频道
                        channelBean.setbIsCustom(true);
                        // i is already an index into the whole list; the call persists the list
                        // and refreshes the left column.
                        changeChannelCustomType(i, true);
                    }
                    // Runs after the flag change, since changeChannelCustomType rebuilds
                    // mShowChannelArrayList and the newly flagged channel only then has a row.
                    for (int j = 0; j < mShowChannelArrayList.size(); j++) {
                        //转到该新闻
                        if (mShowChannelArrayList.get(j).getChannelName().contains(TTSMap.get(position))) {
                            newsView.channelSelect(j);
                            break;
                        }
                    }
                    // Overrides the customChannelView set by sendMessageIndex, so the response
                    // shows news rather than the picker.
                    mHttpView = RightListView.newsView;
                    getNewsData(mCustomChannelList.get(i).getChannelId(), mCustomChannelList.get(i).getChannelName());
                    break;
                }
            }
        } else {
            lastIndex = position;
        }
    }

    /**
     * 发送数据给Launcher
     *
     * @param newsBean 新闻实体
     */
    private void sendCommandData(NewsBean newsBean) {
        // Any failure while building or sending the broadcast is caught and ignored.
        try {
            Intent intent = new Intent("com.meldeza.action.NEWS_COMMAND_RESULT");
            intent.putExtra("com.meldeza.extra.COMMAND_DATA",
                    NewsDataSender.generateCommandData("updateNewsList", NewsDataSender.generateMusicExtData(newsBean)));
            mContext.sendBroadcast(intent);
        } catch (Exception e) {
        }
    }


    /**
     * 刷新频道列表
     */
    private void updateChannelList(String str) {
        // Rebuilds the whole column and passes the row whose name equals str as selected; index
        // stays -1 when nothing matches, including when str is null.
        StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "News_Today");
        if (null != mShowChannelArrayList) {
            mShowChannelArrayList.clear();
            mShowChannelArrayList = null;
        }
        mShowChannelArrayList = new ArrayList<ChannelBean>();

        int index = -1;
        ChannelBean channelToday = new ChannelBean();
        // Today's news has fixed id 201. The local entry gets no id, because local news is
        // requested with 206 by getLocNewsData.
        channelToday.setChannelId(201);
        channelToday.setChannelName(CHANNEL_TODAY_NEWS);
        if (channelToday.getChannelName().equals(str)) {
            index = mShowChannelArrayList.size();
        }
        mShowChannelArrayList.add(channelToday);

        ChannelBean channelLocal = new ChannelBean();
        channelLocal.setChannelName(CHANNEL_LOCAL_NEWS);
        if (channelLocal.getChannelName().equals(str)) {
            index = mShowChannelArrayList.size();
        }
        mShowChannelArrayList.add(channelLocal);

        if (mCustomChannelList != null && mCustomChannelList.size() > 0) {
            for (int i = 0; i < mCustomChannelList.size(); i++) {
                // Only flagged channels get a row, in the order of mCustomChannelList.
                if (mCustomChannelList.get(i).getbIsCustom()) {
                    if (mCustomChannelList.get(i).getChannelName().equals(str)) {
                        // For a custom channel the index is computed from its position in
                        // mCustomChannelList plus the two fixed rows before it.
                        index = i + 2;
                    }
                    mShowChannelArrayList.add(mCustomChannelList.get(i));
                }
            }


        }

        // The picker entry always comes last, after all flagged channels.
        ChannelBean channelCustom = new ChannelBean();
        channelCustom.setChannelName(CHANNEL_CUSTOM_NEWS);
        if (channelCustom.getChannelName().equals(str)) {
            index = mShowChannelArrayList.size();
        }
        mShowChannelArrayList.add(channelCustom);

        newsView.updateChannelList(mShowChannelArrayList, index);

    }

    /**
     * 解析频道数据
     *
     * @param result
     * @param isWriteFile
     */
    private void resolveChannelData(String result, boolean isWriteFile) {
        // Parses the status and item JSON shape that saveCustomChannel writes. The list is
        // replaced before parsing, so a parse error leaves it empty or partial. Items are read
        // only when status is "0", and entries without bisCustom keep the ChannelBean default.
        if (null != mCustomChannelList) {
            mCustomChannelList.clear();
            mCustomChannelList = null;
        }
        mCustomChannelList = new ArrayList<ChannelBean>();
        try {
            JSONObject jsonObj = new JSONObject(result);
            String status = jsonObj.getString("status");
            if ("0".equals(status)) {
                JSONArray item = jsonObj.getJSONArray("item");
                if (item != null) {
                    int len = item.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject itemObj = item.getJSONObject(i);
                        ChannelBean channel = new ChannelBean();
                        channel.setChannelId(itemObj.getInt("id"));
                        channel.setChannelName(itemObj.getString("name"));
                        if (itemObj.has("bisCustom")) {
                            channel.setbIsCustom(itemObj.getBoolean("bisCustom"));
                        }
                        mCustomChannelList.add(channel);
                    }
                }

                // 将频道列表保存
                if (isWriteFile) {
                    // When writing, the current time becomes the stored updatetime.
                    upCustomChannelTime = System.currentTimeMillis();
                    saveCustomChannel(mCustomChannelList, System.currentTimeMillis());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Checkbox changes map the page row to the full-list index, just as row taps do.
     */
    public IOnChannelCheckedListener getIOnChannelCheckedListener() {

        return new IOnChannelCheckedListener() {

            @Override
            public void onChecked(int position, boolean ischecked) {

                changeChannelCustomType((todayNewsNowPage - 1) * 4 + position, ischecked);
            }

        };

    }

    /**
     * 改变用户频道是否为用户自定义
     *
     * @param position
     * @param ischecked
     */
    private void changeChannelCustomType(int position, boolean ischecked) {
        // An out-of-range position or null list leaves the flags unchanged, but the file is still
        // saved, reread, and the column rebuilt.
        if (mCustomChannelList != null && mCustomChannelList.size() > position) {
            mCustomChannelList.get(position).setbIsCustom(ischecked);
        }
        saveCustomChannel(mCustomChannelList, upCustomChannelTime);

        // Its return value is unused; the call reloads mCustomChannelList from the file just
        // written, replacing it with objects parsed from the file.
        inUpdatePeriod();
        // Rebuilds the column with the picker entry marked selected.
        updateChannelList(CHANNEL_CUSTOM_NEWS);
    }

    /**
     * Writes every channel with its id, name and flag under item, plus status "0" and the given
     * updatetime. A null list writes nothing, and errors are only printed.
     */
    private void saveCustomChannel(List<ChannelBean> mList, long updateTime) {
        File file = new File(mContext.getFilesDir(), "customNews");
        if (mList != null) {
            try {
                JSONObject _json = new JSONObject();
                JSONArray _array = new JSONArray();
                for (int i = 0; i < mList.size(); i++) {
                    JSONObject _obj = new JSONObject();
                    _obj.put("id", mList.get(i).getChannelId());
                    _obj.put("name", mList.get(i).getChannelName());
                    _obj.put("bisCustom", mList.get(i).getbIsCustom());
                    _array.put(_obj);
                }
                _json.put("item", _array);
                _json.put("status", "0");
                _json.put("updatetime", updateTime);
                newsTool.toFile(_json.toString(), file);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 判断是否在checkbox刷新周期里面
     *
     * @return 返回true表示已从缓存文件读取频道列表；否则返回false
     */
    private boolean inUpdatePeriod() {
        // No age check is made: it returns true whenever the cache file is non-empty and holds a
        // numeric updatetime, after loading the channels into mCustomChannelList. A file without
        // updatetime makes it return false before any channels load.
        long presentTime = System.currentTimeMillis();//当前时间
        File file = new File(mContext.getFilesDir(), "customNews");
        String result = newsTool.toString(file);
        if (result == null || result.equals("")) {
            return false;
        }
        try {
            JSONObject jsonObj = new JSONObject(result);
            upCustomChannelTime = jsonObj.getLong("updatetime");
            // Errors while parsing items are caught inside resolveChannelData, so true is still
            // returned.
            resolveChannelData(result, false);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Which content the right-hand list holds; updateTodayNews handles newsView and
     * customChannelView, and its default branch only updates the paging controls.
     */
    private enum RightListView {
        newsView,//今日新闻
        customChannelView,//自定义频道
        aboutView,//关于
        nullView//默认无显示状态
    }


    static {
        TTSMap.put(55, "娱乐");
        TTSMap.put(56, "体育");
        TTSMap.put(57, "财经");
        TTSMap.put(58, "科技");
        TTSMap.put(59, "社会");
        TTSMap.put(60, "军事");
        TTSMap.put(135, "房产");
        TTSMap.put(136, "汽车");
        TTSMap.put(137, "时尚");
        TTSMap.put(138, "星座");


    }

    /**
     * @param channelId
     * @description : 外部打开新闻频道
     */
    public void setFilterObj(int params, FilterObj channelId) {
        // An external open carries the voice index in the tag, which must be an Integer. The
        // request is ignored until the column has been built in onStart.
        if (channelId != null) {
            if (mShowChannelArrayList == null) {
                return;
            }
            Object obj = channelId.getTag();
            if (obj != null) {
                tagInt = (int) obj;
                sendMessageIndex(tagInt);
            }
        }

    }

    public void onReceiveData(int fromPagePosition, int paramsKey, Object obj) {
        // Only messages whose source is this screen's own position are handled.
        if (fromPagePosition == getMyViewPosition()) {
            // Key 23 carries a voice index just as setFilterObj does, and 24 carries a command for
            // onNewsReceive.
            if (paramsKey == 23 && null != obj) {
                tagInt = (int) obj;
                sendMessageIndex(tagInt);
            } else if (paramsKey == 24 && null != obj) {
                onNewsReceive((int) obj);
            } else if (paramsKey == 210) {
                // At status 2 the player is paused, the worker started, and playback resumed 100
                // ms later on the main looper, so PCM delivery is switched on before the resume.
                // At any other status only the worker starts.
                if (mTtsPlayer != null && mTtsPlayer.getPlayerStatus() == 2) {
                    LogManager.d("news", "pause");
                    mTtsPlayer.pause();
                    startNewsPcmThread();
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogManager.d("news", "resume");
                            mTtsPlayer.resume();
                        }
                    }, 100);
                } else {
                    startNewsPcmThread();
                }

            } else if (paramsKey == 211) {
                //车机停止播报
                cancelNewsPcmThread();
            } else if (paramsKey == 117 || paramsKey == 102) {
                if (null != mTtsPlayer && mTtsPlayer.getPlayerStatus() == 2) {
                    LogManager.d("news", "stop");
                    mTtsPlayer.stop();
                }

            } else if (paramsKey == 61 || paramsKey == 62 || paramsKey == 63) {
                // Keys 61 to 63 stop speech at status 2 when the launcher is not in the foreground
                // or any of the door, RVC or standby states is set.
                if ((!Configs.isHuForeground || Configs.isSwitchDoorState || Configs.isRVCState || Configs.isStandbyState) && mTtsPlayer != null && mTtsPlayer.getPlayerStatus() == 2) {
                    LogManager.d("news", "stop");
                    mTtsPlayer.stop();
                }
            }
        }

    }
    /**
     * @description : 点击今日要闻，弹出对话框，加载数据
     */
    private void openTodayNew(boolean res) {
        // Same steps as tapping today's news, but it reports a missing network with a long toast
        // instead of an alert and does not set the header.
        if (mShowCustomChannelList != null) {
            mShowCustomChannelList.clear();
            newsView.notifyCustomChannelAdapter();
        }
        if (res) {
            mHttpView = RightListView.newsView;
            newsView.showPageLayout();
            getNewsData(201, CHANNEL_TODAY_NEWS);
        } else {
            if (mShowNewsArrayList != null) {
                mShowNewsArrayList.clear();
                mShowNewsArrayList = null;
                newsView.notifyNewsListAdapter();
            }
            AOAToast mToast = AOAToast.makeText(mContext, mContext.getResources().getString(R.string.net_unconnect_imp_label), 1);
            mToast.show();
        }

    }

    /**
     * @description : 点击本地新闻弹出本地新闻对话框
     */
    private void openLocalNew(boolean res) {
        // Runs only while local news is the requested channel, so a permission grant or location
        // fix that arrives after the user moved on does nothing.
        if (!CHANNEL_LOCAL_NEWS.equals(mCurrentChannelName)) {
            return;
        }
        if (mShowCustomChannelList != null) {
            mShowCustomChannelList.clear();
            newsView.notifyCustomChannelAdapter();
        }

        newsView.setMainHome(CHANNEL_LOCAL_NEWS);
        if (res) {
            // Without a fix, an alert is shown and bisClickLocNews makes onLocationChanged call
            // this again; tagInt is cleared so that later load is not read aloud.
            if (!isHasLocation) {//没有定位成功
                newsView.showAlert(mContext.getResources().getString(R.string.dialog_getgpsloading));
                bisClickLocNews = true;
                tagInt = -1;
                return;
            }
            mHttpView = RightListView.newsView;
            newsView.showPageLayout();
            getLocNewsData(206, CHANNEL_LOCAL_NEWS);
        } else {
            if (mShowNewsArrayList != null) {
                mShowNewsArrayList.clear();
                mShowNewsArrayList = null;
                newsView.notifyNewsListAdapter();
            }
            newsView.showAlert(mContext.getResources().getString(R.string.net_unconnect_imp_label));

        }
    }

    /**
     * 根据外部传入的索引打开对应的新闻频道
     */
    private void sendMessageIndex(int index) {
        // Marks init as done so viewDidAppear does not replace the opened channel with today's
        // news.
        isFinishedInit = true;
        switch (index) {
            case 60://军事
            case 58://科技
            case 59://社会
            case 57://财经
            case 56://体育
            case 55://娱乐
            case 138://星座
            case 137://时尚
            case 136://汽车
            case 135://房产
                // When page 8 is current, message 26 is sent to it before the channel opens.
                if (mAif.getCurrentPagePosition() == 8) {
                    mAif.sendToPage(8, 26, null);
                }
                // Stays customChannelView only when openChannelNews finds no matching channel or
                // the list is still missing; a match sets newsView.
                mHttpView = RightListView.customChannelView;
                openChannelNews(index);

                break;
            // tagInt still holds 83 when this path is reached from a message, so the response for
            // row 0 is read aloud.
            case 83://主要新闻
                if (null == mShowChannelArrayList) {
                    return;
                }
                mHttpView = RightListView.newsView;
                initLoadData(0);
                newsView.channelSelect(0);
                break;
            case 140:// 今日要闻
                if (mAif.getCurrentPagePosition() == 8) {
                    mAif.sendToPage(8, 26, null);
                }
                openTodayNew(mAif.checkNetworkState());
                newsView.channelSelect(TODAY_LIST);
                break;
            case 139:// 本地
                if (mAif.getCurrentPagePosition() == 8) {
                    mAif.sendToPage(8, 26, null);
                }
                // Set before the permission request so openLocalNew accepts the grant callback.
                mCurrentChannelName = CHANNEL_LOCAL_NEWS;
                requestLocaltionPermission();
                newsView.channelSelect(LOCAL_LIST);
                break;
        }
    }


    /**
     * 点击进入新闻界面
     */
    private void onNewsReceive(int index) {
        // Indexes 1 to 4 open that row of the current page, 24 and 25 page back and forward with
        // spoken feedback, and 63 or 78 close the dialog and go back.
        switch (index) {
            case 1:
            case 2:
            case 3:
            case 4:
                // Rows open only while the news list is shown, not the picker.
                if (nowShowView == RightListView.newsView) {
                    FilterObj obj = new FilterObj();
                    ArrayList<Object> objs = new ArrayList<Object>();
                    objs.add(mNewsArrayList);
                    // Row 3 on page 2 gives the flag 3 - 1 + 4 = 6.
                    obj.setFlag(index - 1 + (todayNewsNowPage - 1) * 4);
                    obj.setObjs(objs);
                    obj.setKey(mChannelName);
                    mAif.showPage(getMyViewPosition(), 8, obj);
                }
                break;
            case 24:
                if (todayNewsNowPage > 1) {
                    todayNewsNowPage--;
                    updateTodayNews(nowShowView, nowShowView);
                    SoundRecordManager.getSoundRecordManager().playSceneData(mContext.getString(R.string.news_openprepage_txt), null, 1028);
                } else {
                    SoundRecordManager.getSoundRecordManager().playSceneData(mContext.getString(R.string.news_first_txt), null, 1029);
                }
                break;
            case 25:
                if (todayNewsNowPage < todayNewsPageCount) {
                    todayNewsNowPage++;
                    updateTodayNews(nowShowView, nowShowView);
                    SoundRecordManager.getSoundRecordManager().playSceneData(mContext.getString(R.string.news_opennextpage_txt), null, 1028);
                } else {
                    SoundRecordManager.getSoundRecordManager().playSceneData(mContext.getString(R.string.news_end_txt), null, 1029);
                }
                break;
            case 78:
            case 63:
                newsView.hideProgressDialog();
                mAif.showPrevious();
                break;
            default:
                break;
        }
    }

    /**
     * 处理语音识别结果指令
     */
    public void onCommandReceive(CommandInfo info) {
        // Only onDiscernResult results are processed; the extra data must be a JSONObject, and any
        // error while reading it is swallowed.
        if (!info.getMethod().equals("onStartSpeek") && !info.getMethod().equals("onStartDiscern")
                && info.getMethod().equals("onDiscernResult")) {
            JSONObject extData = (JSONObject) info.getExtData();
            if (extData != null) {
                try {
                    if (extData.has("index")) {
                        int index = extData.getInt("index");
                        switch (index) {
                            case 0://打开第几条新闻
                                if (nowShowView == RightListView.newsView && extData.has("text")) {
                                    int number = extData.getInt("text");
                                    // Only numbers 1 to 4 are accepted, each naming a row on the
                                    // current page.
                                    if (number > 0 && 4 >= number) {
                                        FilterObj obj = new FilterObj();
                                        ArrayList<Object> objs = new ArrayList<Object>();
                                        objs.add(mNewsArrayList);
                                        obj.setFlag(number - 1 + (todayNewsNowPage - 1) * 4);
                                        obj.setObjs(objs);
                                        obj.setKey(mChannelName);
                                        mAif.showPage(getMyViewPosition(), 8, obj);
                                    }
                                }
                                break;
                            // Reads the titles already on the current page without a new request.
                            case 83://主要新闻
                                if ("今日要闻".equals(mChannelName)) {
                                    initSynthesizerPlayer("主要新闻有" + getPlayContent());
                                } else {
                                    initSynthesizerPlayer(mChannelName + "新闻主要有" + getPlayContent());
                                }
                                break;
                            case 24://上一页
                                Log.e("message", "dddddddddddddddddddddddd");
                                if (todayNewsNowPage > 1) {
                                    todayNewsNowPage--;
                                    updateTodayNews(nowShowView, nowShowView);
                                    SoundRecordManager.getSoundRecordManager().playSceneData("即将打开上一页，请查看", null, 1028);
                                } else {
                                    SoundRecordManager.getSoundRecordManager().playSceneData("已经是第一页", null, 1029);
                                }
                                break;
                            case 25://下一页
                                if (todayNewsNowPage < todayNewsPageCount) {
                                    todayNewsNowPage++;
                                    updateTodayNews(nowShowView, nowShowView);
                                    SoundRecordManager.getSoundRecordManager().playSceneData("即将打开下一页，请查看", null, 1028);
                                } else {
                                    SoundRecordManager.getSoundRecordManager().playSceneData("已经是最后一页", null, 1029);
                                }
                                break;
                            case 55:
                            case 56:
                            case 57:
                            case 58:
                            case 59:
                            case 60:
                            case 135:
                            case 136:
                            case 137:
                            case 138:
                                // Unlike openChannelNews, the request is made before the row is
                                // selected, and the column adapter is refreshed afterwards.
                                // Without a channel list nothing happens and nothing is
                                // remembered.
                                if (mCustomChannelList != null) {
                                    for (int i = 0; i < mCustomChannelList.size(); i++) {
                                        ChannelBean channelBean = mCustomChannelList.get(i);
                                        if (channelBean.getChannelName().contains(TTSMap.get(index))) {
                                            if (!channelBean.getbIsCustom()) {
                                                channelBean.setbIsCustom(true);
                                                changeChannelCustomType(i, true);
                                            }
                                            mHttpView = RightListView.newsView;
                                            getNewsData(mCustomChannelList.get(i).getChannelId(), mCustomChannelList.get(i).getChannelName());
                                            for (int j = 0; j < mShowChannelArrayList.size(); j++) {
                                                if (mShowChannelArrayList.get(j).getChannelName().contains(TTSMap.get(index))) {
                                                    newsView.channelSelect(j);
                                                    break;
                                                }
                                            }
                                            newsView.notifyChannelListAdapter();
                                            return;
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 点击主要新闻 .
     */
    private String getPlayContent() {
        // Numbers the titles of the current page in adapter order, for example two items give
        // 1,first title。2,second title。 An empty adapter gives an empty string, and a missing
        // adapter gives null.
        NewsListAdapter adapter = newsView.getNewsListAdapter();
        if (adapter != null) {
            int len = adapter.getCount();
            StringBuilder builder = new StringBuilder();
            if (len != 0) {
                int j = 1;
                for (int i = 0; i < len; i++) {
                    NewsBean nb = adapter.getItem(i);
                    builder.append(j);
                    builder.append(",");
                    builder.append(nb.getTitle());
                    builder.append("。");
                    j++;
                }
            }
            return builder.toString();
        }

        return null;

    }


    /**
     * 播报文字内容
     */
    private void initSynthesizerPlayer(String params) {
        // With a car connected, the worker and PCM delivery start before play, so data from the
        // first START status is already captured.
        if (Configs.isConnectCar) {
            startNewsPcmThread();
        }
        if (mTtsPlayer != null) {
            mTtsPlayer.play(params);
        } else {
            LogManager.e("news", "ttsPlayerInit is null");
        }
    }

    private void initTTS() {
        // Each call replaces the player, and this presenter becomes its status and data listener.
        mTtsPlayer = new TTSPlayerImpl();
        mTtsPlayer.init(1);
        mTtsPlayer.setTTSUserListener(this);
    }


    @Override
    public void onPlayStatus(PlayStatus playStatus) {
        // On START or RESUME with a car, a fresh engine replaces any old one and a start marker is
        // queued. END or PAUSE queue an end marker only while an engine exists.
        switch (playStatus) {
            case START:
            case RESUME:
                if (Configs.isConnectCar) {
                    if (newsPackagePlasticEngine != null) {
                        newsPackagePlasticEngine.destroy();
                        newsPackagePlasticEngine = null;
                    }
                    newsPackagePlasticEngine = new NewsPackagePlasticEngine(8192);
                    sendMessageToCar(new byte[]{}, NEWS_TTS_START);
                }
                break;
            case END:
            case PAUSE:
                if (Configs.isConnectCar && newsPackagePlasticEngine != null) {
                    sendMessageToCar(new byte[]{}, NEWS_TTS_END);
                }
                break;
        }
    }


    @Override
    public void onPlayProgressChange(int i, int i1, int i2) {

    }

    @Override
    public void onPlayingData(int time, byte[] audioBytes) {
        // Without an engine, meaning no car start was seen or the stream was cancelled, the PCM is
        // dropped. Otherwise each package becomes one data entry in the queue.
        if (newsPackagePlasticEngine != null) {
            List<NewsPackagePlasticEngine.PackageELF> mListPackageelf = newsPackagePlasticEngine.plastic(audioBytes);
            if (mListPackageelf != null && mListPackageelf.size() > 0) {
                for (NewsPackagePlasticEngine.PackageELF mElf : mListPackageelf) {
                    sendMessageToCar(mElf.packageData, NEWS_TTS_DATA);
                }
            }
        }
    }

    public void onLocationChanged(Location location) {
        // Only the first accepted fix is kept; later updates are ignored for the life of this
        // presenter.
        if (isHasLocation) {
            return;
        }
        // A fix needs extras and strictly positive longitude and latitude; zero or negative values
        // are rejected.
        if (location != null && location.getExtras() != null) {
            if (location.getLongitude() > 0 && location.getLatitude() > 0) {
                lon = location.getLongitude();
                lat = location.getLatitude();
                isHasLocation = true;
                // A waiting local news tap is completed now, and the flag is cleared either way
                // once a fix is accepted.
                if (bisClickLocNews) {//点击了本地新闻，还没成功
                    newsView.showAlert(mContext.getResources().getString(R.string.news_location_success));
                    openLocalNew(mAif.checkNetworkState());
                }
                bisClickLocNews = false;
            }
        }
    }

    public void onResume() {
        // Resumes only at status 4, while onPause below pauses only at status 2.
        if (mTtsPlayer != null && mTtsPlayer.getPlayerStatus() == 4) {
            LogManager.d("news", "resume");
            mTtsPlayer.resume();
        }
    }


    public void onPause() {
        if (mTtsPlayer != null && mTtsPlayer.getPlayerStatus() == 2) {
            LogManager.d("news", "pause");
            mTtsPlayer.pause();
        }
    }

    private void sendMessageToCar(byte[] audioBytes, int type) {
        // Without a car connection, nothing is queued, so the worker finds no entries.
        if (!Configs.isConnectCar) {
            return;
        }
        mNewsVector.add(new PcmdataBean(audioBytes, type));
    }

    /**
     * Turns on PCM delivery and the loop flag. When an engine already exists no new worker is
     * started; otherwise any previous worker is cancelled and replaced, and it also exits because
     * the field no longer points at it.
     */
    public void startNewsPcmThread() {
        if (mTtsPlayer != null) {
            mTtsPlayer.needPcmData(true);
        }
        runnableSwitch = true;
        if (newsPackagePlasticEngine != null) {
            return;
        }
        if (newsttsPcmThread != null) {
            ThreadPoolUtil.getsInstance().cancel(newsttsPcmThread);
            newsttsPcmThread = null;
        }
        newsttsPcmThread = new NewsPresenter.TTSPcmThread();
        ThreadPoolUtil.getsInstance().execute(newsttsPcmThread);
    }

    /**
     * Turns off PCM delivery, drops the engine and any queued entries, and clears the flag, which
     * ends the worker's loop. The field keeps the old worker until startNewsPcmThread replaces it.
     */
    public void cancelNewsPcmThread() {
        if (mTtsPlayer != null) {
            mTtsPlayer.needPcmData(false);
        }
        if (newsPackagePlasticEngine != null) {
            newsPackagePlasticEngine.destroy();
            newsPackagePlasticEngine = null;
        }
        if (mNewsVector != null) {
            mNewsVector.clear();
        }
        runnableSwitch = false;
        if (newsttsPcmThread != null) {
            ThreadPoolUtil.getsInstance().cancel(newsttsPcmThread);

        }
    }

    /**
     * Drains the queue in order and sends each entry to the car, waiting 200 ms after each data
     * package; when the queue is empty it polls every 1 ms.
     */
    private class TTSPcmThread implements Runnable {
        @Override
        public void run() {
            while (runnableSwitch && newsttsPcmThread == this) {
                // The inner loop does not check runnableSwitch; it ends here because
                // cancelNewsPcmThread clears the queue.
                while (newsttsPcmThread == this && mNewsVector.size() != 0) {
                    PcmdataBean pcmdataBean = mNewsVector.remove(0);
                    if (pcmdataBean.getPos() == NEWS_TTS_START) {
                        LogManager.e("news", "===NEWS_TTS_START ===  ");
                        // The last argument is 1 for a start marker, 0 for data and 2 for an end
                        // marker; the end marker goes through sendPackageToCar instead of
                        // sendTTSPackageToCar.
                        PCMManager.getInstance(mContext).sendTTSPackageToCar(new byte[]{}, 16000, 16, 1, 5, 1);

                    } else if (pcmdataBean.getPos() == NEWS_TTS_DATA) {
                        LogManager.e("news", "sendPcmToCar,TTS_DATA,type:" + pcmdataBean.getType());
                        PCMManager.getInstance(mContext).sendTTSPackageToCar(pcmdataBean.getPcm(), 16000, 16, 1, 5, 0);
                        try {
                            Thread.sleep(200L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else if (pcmdataBean.getPos() == NEWS_TTS_END) {
                        LogManager.e("news", "sendPcmToCar,TTS_END,type:" + pcmdataBean.getType());
                        PCMManager.getInstance(mContext).sendPackageToCar(new byte[]{}, 16000, 16, 1, 5, 2);

                    }
                }
                try {
                    Thread.sleep(1L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets the Configs flag and asks for fine location with request code 105 through the
     * MainActivity singleton. A grant opens local news; a permanent denial shows a dialog whose OK
     * opens the settings page.
     */
    private void requestLocaltionPermission() {
        Configs.isRequestLocationPermission = true;
        LogManager.e("premissions", "请求定位权限");
        XPermissionManager.getInstance(MainActivity.getInstance())
                .requestPermissions(
                        105,
                        new String[]{"android.permission.ACCESS_FINE_LOCATION"},
                        new XPermissionManager.OnPermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                LogManager.e("premissions", "获取定位权限成功!!!");
                                openLocalNew(mAif.checkNetworkState());
                            }

                            @Override
                            public void onPermissionDenied(String[] deniedPermissions, boolean alwaysDenied,
                                                           String permissionDesc) {
                                // A denial that can still be asked again shows nothing here.
                                if (alwaysDenied) {

                                    PopDialogManager.getInstance(MainActivity.getInstance()).showPermissionDialog(
                                            103,
                                            permissionDesc,
                                            new OnDialogListener() {
                                                @Override
                                                public void onOk() {
                                                    XPermissionManager.getInstance(MainActivity.getInstance())
                                                            .openSettingsPage();
                                                }

                                                @Override
                                                public void onCancel() {
                                                }
                                            });
                                }
                            }

                            @Override
                            public void onShowTips(int requestCode, boolean isShow) {
                                LogManager.e("premissions", "onShowTips: requestCode: " + requestCode + ",needShowTips:: " + isShow);
                                // The tips view is shown or hidden on the main activity using the
                                // request code given by the permission manager.
                                MainActivity.getInstance().showPermissionLimitView(requestCode, isShow);
                            }
                        });
    }
}
