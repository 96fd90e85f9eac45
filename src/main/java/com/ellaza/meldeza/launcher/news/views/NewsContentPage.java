/*
 * Shows one news article with audio-style playback controls, and acts as the passive view for
 * NewsContentPresenter, which is built with this page and calls back into it. Clicks, ScrollView
 * touches, back key, lifecycle callbacks, commands and incoming data are all forwarded to the
 * presenter. The presenter fills the article through setNewsTitle, which resets the content
 * container, then newsContentAddView, and positions it with the measurement getters and scrollTo.
 * Progress, button states and a lazily built loading dialog are also driven from there. Data is
 * forwarded only when it targets this page's position, 8.
 */
package com.ellaza.meldeza.launcher.news.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.CommandInfo;
import com.ellaza.android.model.FilterObj;
import com.ellaza.android.statistics.api.MapbarMobStat;
import com.ellaza.scale.ScaleTextView;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.constants.GlobalConfig;
import com.ellaza.meldeza.launcher.news.presensters.NewsContentPresenter;
import com.ellaza.meldeza.launcher.news.views.interfaces.INewsContentView;
import com.ellaza.meldeza.launcher.views.widget.AOADialog;
import com.ellaza.meldeza.launcher.views.widget.AOAToast;
import com.ellaza.meldeza.launcher.views.widget.MySeekBar;

/**
 * 新闻内容单元
 */
public class NewsContentPage extends BasePage implements View.OnClickListener, INewsContentView{
    public static final String TAG = "TAG";
    private Button btnNext;
    private Button btnPlaySwitch;
    private Button btnPrevious;
    private LinearLayout lnlytContent;
    private ScrollView sclvContent;
    private MySeekBar sekbarProgress;
    private TextView tvCurrentTime;
    private TextView tvTotalTime;
    private TextView tvNewsContentTitle;
    private TextView tvCurrentTimeSeparate;
    private Context mContext;
    private ActivityInterface mAif;
    private View mView;
    /**
     * Built from the runtime class's simple name; the same key opens and closes the statistics
     * page span in viewWillAppear and viewWillDisappear.
     */
    private String pageName = "news_" + NewsContentPage.this.getClass().getSimpleName();
    /**
     * Takes the key of the last non-null FilterObj passed to setFilterObj.
     */
    private String name;
    private NewsContentPresenter presenter;

    /**
     * Stays null until the first showProgressDialog, then is reused for every later show and
     * dismiss.
     */
    private AOADialog progressDialog;

    public NewsContentPage(Context context, View view, ActivityInterface activityInterface) {
        super(context, view, activityInterface);
        // The presenter is created before initView binds the widgets, so any view method it calls
        // while being constructed would find them still null.
        this.presenter = new NewsContentPresenter(context, activityInterface, this);
        this.mContext = context;
        this.mAif = activityInterface;
        initView(view);
    }

    /**
     * 切换播放按钮
     */
    public void switchPlayButton(boolean isPlay) {
        // Only toggles the selected state; how playing and paused look comes from the button's
        // state-based resources.
        btnPlaySwitch.setSelected(isPlay);
    }

    /*
     * 设置进度
     */
    public void setProgress(int progress) {
        sekbarProgress.setProgress(progress);
    }

    /*
     * 设置下一首按钮的状态
     */
    public void setBtnNextEnable(boolean enabled) {
        btnNext.setEnabled(enabled);
    }

    /**
     * 设置上一首按钮的状态
     */
    public void setBtnPreviousEnable(boolean enabled) {
        btnPrevious.setEnabled(enabled);
    }

    @Override
    public void setCurrentTime(String time) {
        // When the EBO flag is set the label is left as is; initView hides it in every mode
        // anyway.
        if (GlobalConfig.isIsEBO()) {
            return;
        }
        tvCurrentTime.setText(time);
    }

    public void setTime(String currentTime, String totalTime) {
        if (GlobalConfig.isIsEBO()) {
            return;
        }
        // Each setter repeats the EBO check, so both this entry point and the single setters do
        // nothing in that mode.
        setCurrentTime(currentTime);
        setTotalTime(totalTime);
    }

    /*
     * 设置整段音频的时长
     */
    public void setTotalTime(String time) {
        if (GlobalConfig.isIsEBO()) {
            return;
        }
        tvTotalTime.setText(time);
    }

    /**
     * 设置新闻内容标题内容
     */
    public void setNewsTitle(String title) {
        tvNewsContentTitle.setText(title);
        // Clearing and re-adding leaves the title as child 0 and drops every view of the previous
        // article; body views are appended after it.
        lnlytContent.removeAllViews();
        lnlytContent.addView(tvNewsContentTitle);
    }

    @Override
    public int getNewsContentTitleHeight() {
        // Returns 0 until a layout pass has measured the title.
        return tvNewsContentTitle.getMeasuredHeight();
    }

    /**
     * 控制滚动条在特定点的位置
     */
    public void scrollTo(int x, int y) {
        sclvContent.scrollTo(x, y);
    }

    /**
     * 弹出提示框
     */
    public void showAlert(String content) {
        mAif.showAlert(content);
    }

    /**
     * 设置FilterObj
     */
    public void setFilterObj(int curPos, FilterObj obj) {
        // The base class always gets the filter; a null object leaves name and the presenter's
        // filter unchanged.
        super.setFilterObj(curPos, obj);
        if (obj != null) {
            name = obj.getKey();
            presenter.setFilterObj(curPos, obj);
        }
    }

    @Override
    public void viewWillAppear(int curPos) {
        super.viewWillAppear(curPos);
        MapbarMobStat.onPageStart(mContext, pageName);
    }

    @Override
    public void viewWillDisappear(int curPos) {
        super.viewWillDisappear(curPos);
        MapbarMobStat.onPageEnd(mContext, pageName);

    }

    @Override
    public void viewDidAppear(int curPos) {
        super.viewDidAppear(curPos);
        // Presenter work follows the did-appear and did-disappear callbacks, while statistics
        // follow the will-appear and will-disappear ones.
        presenter.viewDidAppear(curPos);
    }

    @Override
    public void viewDidDisappear(int curPos) {
        super.viewDidDisappear(curPos);
        presenter.viewDidDisappear(curPos);
    }

    @Override
    public void goBack() {
        // Dismisses any loading dialog and empties the content container, title included, so the
        // next article starts from a clean list.
        closeProgressDialog();
        lnlytContent.removeAllViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and left to the presenter; every other key falls through to the base
        // class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            presenter.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // The four Configs states are checked in this order; the first one set shows its toast
        // with duration 0 and drops the click, so only one toast appears even if several are set.
        if (Configs.isRVCState) {
            AOAToast.makeText(mContext,
                    mContext.getResources().getString(
                            R.string.welink_mix_rvc_str), 0)
                    .show();
            return;
        }
        if (Configs.isSwitchDoorState) {
            AOAToast.makeText(
                    mContext,
                    mContext.getResources().getString(
                            R.string.welink_mix_open_door_str),
                    0).show();
            return;
        }
        if (Configs.isTelphoneState) {
            AOAToast.makeText(mContext,
                    mContext.getResources().getString(
                            R.string.welink_mix_telphone_str),
                    0).show();
            return;
        }
        if (Configs.isStandbyState) {
            AOAToast.makeText(mContext,
                    mContext.getResources().getString(
                            R.string.welink_mix_standby_str),
                    0).show();
            return;
        }
        // Reached only when none of the blocking states is set.
        presenter.onClick(view);
    }

    private void initView(View view) {
        tvNewsContentTitle = ((TextView) view.findViewById(R.id.tv_news_title));
        btnPrevious = ((Button) view.findViewById(R.id.btn_news_previous));
        btnPlaySwitch = (Button) view.findViewById(R.id.btn_news_play_switch);
        btnNext = ((Button) view.findViewById(R.id.btn_news_next));
        lnlytContent = ((LinearLayout) view.findViewById(R.id.lnlyt_news_content));
        sclvContent = (ScrollView) view.findViewById(R.id.sclv_news_content);
        sclvContent.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                presenter.onScrollViewTouch(v, event);
                // Returning false leaves the touch unconsumed, so the ScrollView still scrolls
                // while the presenter observes each event.
                return false;
            }
        });
        sekbarProgress = (MySeekBar) view.findViewById(R.id.sekbar_news_progress);
        tvCurrentTime = (TextView) view.findViewById(R.id.tv_current_time);
        tvCurrentTimeSeparate = (TextView) view.findViewById(R.id.tv_news_time_separate);
        tvTotalTime = (TextView) view.findViewById(R.id.tv_total_time);

        //隐藏时间
        tvTotalTime.setVisibility(View.INVISIBLE);
        // The total time is INVISIBLE and keeps its space, while the separator and current time
        // are GONE and take none.
        tvCurrentTimeSeparate.setVisibility(View.GONE);
        tvCurrentTime.setVisibility(View.GONE);

        // The back area and the previous, play and next buttons share this listener, so the state
        // checks in onClick cover all four.
        view.findViewById(R.id.lnlyt_news_back).setOnClickListener(this);
        btnPrevious.setOnClickListener(this);
        btnPlaySwitch.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void newsContentAddView(View view, ViewGroup.LayoutParams layoutParams) {
        // Appended after the title, so indices from getNewsContentChildViewPosition count the
        // title as 0 and the first body view as 1.
        lnlytContent.addView(view, layoutParams);
    }

    @Override
    public int getNewsContentChildViewPosition(View view) {
        return lnlytContent.indexOfChild(view);
    }

    @Override
    public int getNewsContentChildCount() {
        return lnlytContent.getChildCount();
    }

    @Override
    public int getNewsContentHeight() {
        return lnlytContent.getMeasuredHeight();
    }

    @Override
    public int getNewsContentChildHeight(int index) {
        // index must lie between 0 and getNewsContentChildCount() - 1; outside that range
        // getChildAt returns null and this throws a NullPointerException.
        return lnlytContent.getChildAt(index).getMeasuredHeight();
    }

    @Override
    public boolean isShowView() {
        // isShown is true only when the button and each of its ancestors are visible and attached
        // to a window.
        return btnPlaySwitch.isShown();
    }

    @Override
    public void onCommandReceive(CommandInfo commandInfo) {
        super.onCommandReceive(commandInfo);
        presenter.onCommandReceive(commandInfo);
    }

    @Override
    public void showProgressDialog() {

        // The dialog, its layout and its fixed message are built once; later calls only show it
        // again.
        if (progressDialog == null) {
            progressDialog = new AOADialog(mContext);

            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_news_progress, null);
            ScaleTextView textView = (ScaleTextView) view.findViewById(R.id.tv_progress_content);
            textView.setText(R.string.dialog_getcontentlist);
            progressDialog.setContentView(view);
            progressDialog.setCanceledOnTouchOutside(true);
            // The user can close it by tapping outside or pressing back, so the presenter cannot
            // count on it still being open.
            progressDialog.setCancelable(true);
            progressDialog.setBackgroundColor(Color.TRANSPARENT);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.gravity = Gravity.CENTER;
            progressDialog.setLayoutParams(layoutParams);
        }
        progressDialog.show();
    }

    @Override
    public void closeProgressDialog() {
        // Can be called before any dialog was ever shown; it then does nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onReceiveData(int curPos, int type, Object object) {
        super.onReceiveData(curPos, type, object);
        // Data addressed to another page position reaches the base class only.
        if (curPos == getMyViewPosition()) {
            presenter.onReceiveData(curPos, type, object);
        }
    }

    @Override
    public int getMyViewPosition() {
        return 8;
    }
}
