/*
 * Drives a voice-assistant panel that shows one of four areas (a guide list, a dialogue list, a
 * paged choice list or a help list) by toggling view visibility, and records which one is up in
 * currentView. The load methods switch the area; for choices they also store the full list, set
 * flag to its kind and compute pageTotal, and then updateAdapter binds a fresh adapter for the
 * current page of three. updateRecordStatus swaps the mic, recording and animated icons and
 * enables or disables the page arrows. Clicks, the back key and paging are passed on through
 * OnRecordListener or to AitalkParseData. All four choice kinds share the paging state in flag,
 * nowPage and pageTotal.
 */
package com.ellaza.meldeza.launcher.views.view.aitalkpage;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.meldeza.launcher.common.constants.AitalkConstants;
import com.ellaza.meldeza.launcher.common.enums.Dialogue;
import com.ellaza.meldeza.launcher.common.util.CommonUtil;
import com.ellaza.meldeza.launcher.common.util.LogManager;
import com.ellaza.meldeza.launcher.common.util.OutRecordingManager;
import com.ellaza.meldeza.launcher.models.bean.PhoneContact;
import com.ellaza.meldeza.launcher.models.bean.Poi;
import com.ellaza.meldeza.launcher.news.views.adapters.XMZhuanJiAdapter;
import com.ellaza.meldeza.launcher.presenters.manager.PCMManager;
import com.ellaza.meldeza.launcher.presenters.manager.SoundRecordManager;
import com.ellaza.meldeza.launcher.view.aitalkpage.service.AitalkParseData;
import com.ellaza.meldeza.launcher.views.adapters.ContactAdapter;
import com.ellaza.meldeza.launcher.views.adapters.HelpAdapter;
import com.ellaza.meldeza.launcher.views.adapters.MessageAdapter;
import com.ellaza.meldeza.launcher.views.adapters.PoiAdapter;
import com.ellaza.meldeza.launcher.views.adapters.RecyclerAdapter;
import com.ellaza.meldeza.launcher.views.adapters.WeChatAdapter;
import com.ellaza.meldeza.launcher.views.interfaces.AitalkView;
import com.meldeza.android.welink.wechat.model.ContactInfo;
import com.meldeza.welink.music.xima.bean.XiMaMusicInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音 View
 */
public class AitalkDialogue extends AitalkView implements View.OnClickListener {

    /**
     * Exit type for onClose; every onClose call shown here passes TYPE_EXIT.
     */
    public static final int TYPE_EXIT_WX = 1;
    public static final int TYPE_EXIT = 0;

    /**
     * Values stored in currentView by the load methods. The help button stores 4, which matches
     * none of these, so the next load call of any kind re-applies its visibility settings.
     */
    public final class ViewCode {
        public static final int VIEW_RECORD_GUIDE = 1;
        public static final int VIEW_RECORD_DIALOGUE = 2;
        public static final int VIEW_RECORD_CHOICE = 3;
    }

    public final class StatusCode {
        /**
         * 闲置状态
         */
        public final static int STATUS_AITALK_NONE = 1;
        /**
         * 识别中状态
         */
        public final static int STATUS_AITALK_RECORD = 2;

        /**
         * Recognition state in which mIvRecordDist is shown with the looping sideways animation.
         */
        public final static int STATUS_AITALK_DIST = 3;
        /**
         * 关闭状态
         */
        public static final int STATUS_AITALK_CLOSE = 4;
        /**
         * 微信语音闲置状态
         */
        public final static int STATUS_WX_AITALK_NONE = 5;
        /**
         * 微信语音识别中状态
         */
        public final static int STATUS_WX_AITALK_RECORD = 6;
        /**
         * 微信语音发送状态
         */
        public final static int STATUS_WX_AITALK_SEND = 7;
        /**
         * 帮助状态
         */
        public static final int STATUS_AITALK_HELP = 8;
    }

    // 聊天引导界面UI
    private TextView mTitleGuide;
    /**
     * Guide list; loadGuide fills it with one randomly chosen set of guide phrases.
     */
    private ListView mListGuide;
    private MessageAdapter mMessageAdapter;

    // 聊天对话界面UI
    private RecyclerView mListDialogue;
    /**
     * Holds the dialogue list that loadDialogue replaces and clearDialogues empties.
     */
    private RecyclerAdapter mRecyclerAdapter;

    // 选 择 UI
    private View mRlChoiceTitle;
    /**
     * Choice-page close button; a tap on it does the same as the bottom close button.
     */
    private View mBtnChoiceClose; // 选择页关闭
    private TextView mChoiceTitle;
    /**
     * Receives a new adapter on every updateAdapter call, holding only the items of the current
     * page.
     */
    private ListView mChoiceList;
    // 底 部 按 钮 UI
    private View mViewBottom;
    private View mBtnBottomHelp;
    private View mBtnBottomClose;
    /**
     * Idle mic icon, visible in the NONE and HELP states.
     */
    private View mIvVoice;
    /**
     * Recording icon; its click is only passed on while it is visible.
     */
    private View mIvRecord;
    /**
     * Icon that carries the animation; it has no click listener.
     */
    private View mIvRecordDist;

    // 通用界面
    private View mViewDialogue;
    private View mViewHelp;
    private ExpandableListView mLv_aitalk_help;
    /**
     * 通用状态
     */
    private int currentView = ViewCode.VIEW_RECORD_GUIDE;
    /**
     * Receives help, close, back, record, voice and clear events; every call to it is
     * null-checked.
     */
    private OnRecordListener mOnRecordListener;
    /**
     * One animation object reused by each DIST state and cancelled by each other state.
     */
    private TranslateAnimation animation;
    private SoundRecordManager mSoundRecordManager; // 播放语音

    /**
     * Full Ximalaya choice list (flag 2); newList holds the slice for the current page.
     */
    private List<XiMaMusicInfo> list;
    //声明翻页的控件
    private LinearLayout relayout_fanye;
    private TextView tv_pageindex;
    private Button imv_nextpage;
    private Button imv_previouspage;
    /**
     * 1-based page index. The load methods keep its value, so a new list opens on the last page
     * shown unless clearFanYeData ran first.
     */
    private int nowPage = 1;//记录当前显示界面的页码数
    /**
     * Ceiling of list size divided by pageCount, for example 7 items give 3 pages.
     */
    private int pageTotal;//记录当前显示界面的页总数
    /**
     * Selects which list updateAdapter pages: 1 phone contacts, 2 Ximalaya items, 3 POIs, 4 WeChat
     * contacts, 0 none after clearFanYeData.
     */
    private int flag;
    private static final int pageCount = 3;//记录每一页显示的数据条数

    private Context mContext;
    private List<ContactInfo> contacts;
    private List<ContactInfo> newContacts;
    private List<PhoneContact> phoneContacts;
    private List<PhoneContact> newPhoneContacts;
    /**
     * Full POI choice array (flag 3); newPoi holds the current page slice.
     */
    private Poi[] pois;
    private List<Poi> newPoi;
    private List<XiMaMusicInfo> newList;

    /**
     * The SoundRecordManager passed in plays the guide speech. The paging code instead uses the
     * static SoundRecordManager.getSoundRecordManager() instance.
     */
    public AitalkDialogue(View view, Context context, SoundRecordManager mSoundRecordManager,
                          OnRecordListener mOnRecordListener) {
        this.mContext = context;
        this.mSoundRecordManager = mSoundRecordManager;
        this.mOnRecordListener = mOnRecordListener;

        // Moves the icon from 200 px right of its position to 200 px left. With REVERSE and
        // INFINITE repeat it swings back and forth every 500 ms, overshooting at each end, until
        // cancel is called.
        animation = new TranslateAnimation(200f, -200f, 0f, 0f);
        animation.setInterpolator(new OvershootInterpolator()); // 弹
        animation.setDuration(500);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);

        // Must run last, because initView builds adapters from mContext, which is assigned above.
        initView(view);
    }

    /**
     * 初始化
     */
    public void initView(View view) {

        // Every lookup runs against the passed root view, so the layout must contain all of these
        // ids.
        mViewDialogue = view.findViewById(R.id.area_content);
        //界面显示的页码以及翻页的控件
        tv_pageindex = (TextView) view.findViewById(R.id.tv_pageindex);//界面显示的当前页
        //引导页的 UI
        mTitleGuide = (TextView) view.findViewById(R.id.title_guide);
        mListGuide = (ListView) view.findViewById(R.id.list_guide);
        mMessageAdapter = new MessageAdapter(mContext);
        mListGuide.setAdapter(mMessageAdapter);
        // 底部按钮
        mViewBottom = view.findViewById(R.id.area_button);
        mBtnBottomHelp = view.findViewById(R.id.help_bottom);
        mBtnBottomClose = view.findViewById(R.id.close_bottom);
        mIvVoice = view.findViewById(R.id.iv_aitalk_voice);
        mIvRecord = view.findViewById(R.id.iv_aitalk_record);
        mIvRecordDist = view.findViewById(R.id.iv_aitalk_dist);

        // 对话页的 UI
        mListDialogue = (RecyclerView) view.findViewById(R.id.list_dialogue);
        mRecyclerAdapter = new RecyclerAdapter(mContext);
        mListDialogue.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mListDialogue.setAdapter(mRecyclerAdapter);

        // List选 择 UI
        mRlChoiceTitle = view.findViewById(R.id.rl_choice_title);
        mBtnChoiceClose = view.findViewById(R.id.iv_choice_close);
        mChoiceTitle = (TextView) view.findViewById(R.id.title_choice);
        mChoiceList = (ListView) view.findViewById(R.id.list_choice);
        // 通用 UI
        relayout_fanye = (LinearLayout) view.findViewById(R.id.relayout_fanye);
        mViewHelp = view.findViewById(R.id.lnl_help);
        view.findViewById(R.id.btn_help_back).setOnClickListener(this);
        // The help list is looked up inside mViewHelp rather than the root view.
        mLv_aitalk_help = (ExpandableListView) mViewHelp.findViewById(R.id.lv_aitalk_help);
        mLv_aitalk_help.setAdapter(new HelpAdapter(mContext));
        imv_previouspage = (Button) view.findViewById(R.id.imv_previouspage);
        imv_previouspage.setOnClickListener(this);
        imv_nextpage = (Button) view.findViewById(R.id.imv_nextpage);
        imv_nextpage.setOnClickListener(this);

        // mIvRecordDist gets no listener, so taps on the animated icon do nothing.
        mBtnChoiceClose.setOnClickListener(this);
        mBtnBottomHelp.setOnClickListener(this);
        mBtnBottomClose.setOnClickListener(this);
        mIvVoice.setOnClickListener(this);
        mIvRecord.setOnClickListener(this);
    }

    /**
     * 引导界面
     */
    public void loadGuide() {
        // Visibility is only re-applied when the area changes. Repeated guide loads still clear
        // the dialogue, play a new greeting and reload the guide list below.
        if (currentView != ViewCode.VIEW_RECORD_GUIDE) {
            currentView = ViewCode.VIEW_RECORD_GUIDE;

            mViewHelp.setVisibility(View.GONE); // 帮助界面
            mViewDialogue.setVisibility(View.VISIBLE); // 对话 View
            mViewBottom.setVisibility(View.VISIBLE); // 底部按钮
            mBtnBottomClose.setVisibility(View.VISIBLE); // 底部关闭按钮
            mBtnBottomHelp.setVisibility(View.VISIBLE); // 底部帮助按钮

            mTitleGuide.setVisibility(View.VISIBLE); // 引导标题
            mListGuide.setVisibility(View.VISIBLE); // 引导列表
            mListDialogue.setVisibility(View.INVISIBLE); // 对话列表
            mRlChoiceTitle.setVisibility(View.INVISIBLE); // 选择标题
            relayout_fanye.setVisibility(View.GONE);//翻页的注解
        }

        // Empties the dialogue adapter's list, so the next loadDialogue starts without earlier
        // turns.
        clearDialogues(); // 清除会话记录

        mTitleGuide.setText("主人，欢迎使用语音功能，您可以说:");
        // Speaks a randomly chosen greeting through the manager passed to the constructor.
        mSoundRecordManager.playSceneData(getAnswerMsg(), null, 1034); // 播放引导语
        String[] guides = getGuideMsg(); // 获取引导列表
        // The adapter keeps its old data when the chosen guide set is null or empty.
        if (guides != null && guides.length > 0) {
            // 设置引导列表
            mMessageAdapter.setData(guides);
        }
    }

    /**
     * 会话界面
     *
     * @param dialogue 要显示的会话
     */
    public void loadDialogue(Dialogue dialogue) {
        // Switches to the dialogue area once; later calls only update the list.
        if (currentView != ViewCode.VIEW_RECORD_DIALOGUE) {
            currentView = ViewCode.VIEW_RECORD_DIALOGUE;
            mViewHelp.setVisibility(View.GONE); // 帮助界面
            mViewDialogue.setVisibility(View.VISIBLE); // 对话 View
            mViewBottom.setVisibility(View.VISIBLE); // 底部按钮
            mBtnBottomClose.setVisibility(View.VISIBLE); // 底部关闭按钮
            mBtnBottomHelp.setVisibility(View.VISIBLE); // 底部帮助按钮

            mTitleGuide.setVisibility(View.INVISIBLE); // 引导标题
            mListGuide.setVisibility(View.INVISIBLE); // 引导列表
            mListDialogue.setVisibility(View.VISIBLE); // 对话列表
            mRlChoiceTitle.setVisibility(View.INVISIBLE); // 选择标题
            relayout_fanye.setVisibility(View.GONE);//翻页的注解
        }
        // A null dialogue still switches the area but leaves the list as it is.
        if (dialogue == null) {
            return;
        }
        // The scrollbar is hidden while data is replaced and the scroll starts, then shown again.
        mListDialogue.setVerticalScrollBarEnabled(false);
        mRecyclerAdapter.setData(dialogue);
        // 滚动到最后一条
        mListDialogue.smoothScrollToPosition(mRecyclerAdapter.getItemCount() - 1);
        mListDialogue.setVerticalScrollBarEnabled(true);
    }

    /**
     * 喜马拉雅选择界面
     */
    public void loadXMLYChoice(String hint, List<XiMaMusicInfo> choices) {
        // Choice areas hide the bottom close and help buttons and show the choice title and page
        // bar; the choice close button then takes over closing.
        if (currentView != ViewCode.VIEW_RECORD_CHOICE) {
            currentView = ViewCode.VIEW_RECORD_CHOICE;
            mViewHelp.setVisibility(View.GONE); // 帮助界面
            mViewDialogue.setVisibility(View.VISIBLE); // 对话 View
            mViewBottom.setVisibility(View.VISIBLE); // 底部按钮
            mBtnBottomClose.setVisibility(View.INVISIBLE); // 底部关闭按钮
            mBtnBottomHelp.setVisibility(View.INVISIBLE); // 底部帮助按钮
            mTitleGuide.setVisibility(View.INVISIBLE); // 引导标题
            mListGuide.setVisibility(View.INVISIBLE); // 引导列表
            mListDialogue.setVisibility(View.INVISIBLE); // 对话列表
            mRlChoiceTitle.setVisibility(View.VISIBLE); // 选择标题
            relayout_fanye.setVisibility(View.VISIBLE);//翻页的注解
        }
        // With a null or empty list, the title, stored list, flag and pages stay as before, but
        // onClear below still runs.
        if (choices != null && choices.size() > 0) {
            mChoiceTitle.setText(hint);
            this.list = choices;
            flag = 2;
            // Ceiling division, for example 6 items give 6/3 = 2 pages and 7 items give 7/3 + 1 =
            // 3 pages.
            if (choices.size() % pageCount == 0) {
                pageTotal = choices.size() / pageCount;
            } else {
                pageTotal = (choices.size() / pageCount) + 1;
            }
            // Of the four choice kinds, only the Ximalaya list is also handed to
            // OutRecordingManager.
            OutRecordingManager.setXiMaMusicZhuanJiInfoList(choices);
            updateAdapter();
        }
        if (mOnRecordListener != null) {
            mOnRecordListener.onClear();
        }
    }

    /**
     * Clears the adapter's list in place but does not notify the adapter, so the shown rows
     * refresh only on the next data change.
     */
    public void clearDialogues() {
        if (mRecyclerAdapter != null) {
            mRecyclerAdapter.getDialogues().clear();
        }
    }

    /**
     * Resets paging so that the next choice load starts at page 1. It leaves the stored lists and
     * the shown adapter untouched.
     */
    public void clearFanYeData() {
        flag = 0;
        nowPage = 1;
        pageTotal = 0;

    }

    /**
     * 选择界面
     */
    public void loadPhoneChoice(String hint, List<PhoneContact> choices) {
        if (currentView != ViewCode.VIEW_RECORD_CHOICE) {
            currentView = ViewCode.VIEW_RECORD_CHOICE;
            mViewHelp.setVisibility(View.GONE); // 帮助界面
            mViewDialogue.setVisibility(View.VISIBLE); // 对话 View
            mViewBottom.setVisibility(View.VISIBLE); // 底部按钮
            mBtnBottomClose.setVisibility(View.INVISIBLE); // 底部关闭按钮
            mBtnBottomHelp.setVisibility(View.INVISIBLE); // 底部帮助按钮
            mTitleGuide.setVisibility(View.INVISIBLE); // 引导标题
            mListGuide.setVisibility(View.INVISIBLE); // 引导列表
            mListDialogue.setVisibility(View.INVISIBLE); // 对话列表
            mRlChoiceTitle.setVisibility(View.VISIBLE); // 选择标题
            relayout_fanye.setVisibility(View.VISIBLE);//翻页的注解
        }

        // Phone contacts use flag 1; the page count is worked out the same way as for the other
        // kinds.
        if (choices != null && choices.size() > 0) {
            flag = 1;
            mChoiceTitle.setText(hint);
            this.phoneContacts = choices;
            //设置页面的总页码
            if (choices.size() % pageCount == 0) {
                pageTotal = (choices.size() / pageCount);
            } else {
                pageTotal = (choices.size() / pageCount) + 1;
            }
            updateAdapter();
        }
        if (mOnRecordListener != null) {
            mOnRecordListener.onClear();
        }
    }

    /**
     * 选择界面
     */
    public void loadNaviChoice(String hint, Poi[] choices) {
        if (currentView != ViewCode.VIEW_RECORD_CHOICE) {
            currentView = ViewCode.VIEW_RECORD_CHOICE;
            mViewHelp.setVisibility(View.GONE); // 帮助界面
            mViewDialogue.setVisibility(View.VISIBLE); // 对话 View
            mViewBottom.setVisibility(View.VISIBLE); // 底部按钮
            mBtnBottomClose.setVisibility(View.INVISIBLE); // 底部关闭按钮
            mBtnBottomHelp.setVisibility(View.INVISIBLE); // 底部帮助按钮

            mTitleGuide.setVisibility(View.INVISIBLE); // 引导标题
            mListGuide.setVisibility(View.INVISIBLE); // 引导列表
            mListDialogue.setVisibility(View.INVISIBLE); // 对话列表
            mRlChoiceTitle.setVisibility(View.VISIBLE); // 选择标题
            //翻页的注解
            relayout_fanye.setVisibility(View.VISIBLE);
        }

        // POIs come as an array, so length is used in place of size.
        if (choices != null && choices.length > 0) {
            mChoiceTitle.setText(hint);
            this.pois = choices;
            flag = 3;
            if (choices.length % pageCount == 0) {
                pageTotal = choices.length / pageCount;
            } else {
                pageTotal = (choices.length / pageCount) + 1;
            }
            updateAdapter();
        }
        if (mOnRecordListener != null) {
            mOnRecordListener.onClear();
        }
    }

    /**
     * 选择界面
     */
    public void loadWeChatChoice(String hint, List<ContactInfo> choices) {
        if (currentView != ViewCode.VIEW_RECORD_CHOICE) {
            currentView = ViewCode.VIEW_RECORD_CHOICE;
            mViewHelp.setVisibility(View.GONE); // 帮助界面
            mViewDialogue.setVisibility(View.VISIBLE); // 对话 View
            mViewBottom.setVisibility(View.VISIBLE); // 底部按钮
            mBtnBottomClose.setVisibility(View.INVISIBLE); // 底部关闭按钮
            mBtnBottomHelp.setVisibility(View.INVISIBLE); // 底部帮助按钮

            mTitleGuide.setVisibility(View.INVISIBLE); // 引导标题
            mListGuide.setVisibility(View.INVISIBLE); // 引导列表
            mListDialogue.setVisibility(View.INVISIBLE); // 对话列表
            mRlChoiceTitle.setVisibility(View.VISIBLE); // 选择标题
            //翻页的注解
            relayout_fanye.setVisibility(View.VISIBLE);
        }
        // WeChat contacts use flag 4.
        if (choices != null && choices.size() > 0) {
            mChoiceTitle.setText(hint);
            this.contacts = choices;
            flag = 4;
            if (choices.size() % pageCount == 0) {
                pageTotal = choices.size() / pageCount;
            } else {
                pageTotal = (choices.size() / pageCount) + 1;
            }
            updateAdapter();
        }
        if (mOnRecordListener != null) {
            mOnRecordListener.onClear();
        }
    }

    /**
     * 更新动画状态
     */
    public void updateRecordStatus(int statusAitalkNone) {
        // Statuses 5 to 7 (the WeChat states) match no case below and leave the views unchanged.
        LogManager.d("vr", "updateRecordStatus" + statusAitalkNone);
        switch (statusAitalkNone) {
            case StatusCode.STATUS_AITALK_NONE:
                mIvVoice.setVisibility(View.VISIBLE);
                mIvRecord.setVisibility(View.INVISIBLE); // 动画
                mIvRecordDist.setVisibility(View.INVISIBLE); // 动画
                mIvRecordDist.clearAnimation();
                animation.cancel();
                // Idle state re-enables only the arrows that have a page to go to, using nowPage
                // and pageTotal.
                setPageStatus();
                break;

            // While recording, both page arrows are disabled and shown greyed out; only the NONE
            // state enables them again.
            case StatusCode.STATUS_AITALK_RECORD:
                mIvVoice.setVisibility(View.INVISIBLE);
                mIvRecordDist.setVisibility(View.INVISIBLE); // 动画
                mIvRecord.setVisibility(View.VISIBLE); // 动画
                mIvRecordDist.clearAnimation();
                animation.cancel();
                //设置翻页的状态
                imv_nextpage.setEnabled(false);
                imv_previouspage.setEnabled(false);
                imv_nextpage.setBackgroundResource(R.drawable.ic_down_arrow_no);
                imv_previouspage.setBackgroundResource(R.drawable.ic_up_arrow_no);
                break;

            case StatusCode.STATUS_AITALK_CLOSE:
                mIvVoice.setVisibility(View.INVISIBLE);
                mIvRecord.setVisibility(View.INVISIBLE); // 动画
                mIvRecordDist.setVisibility(View.INVISIBLE); // 动画
                mIvRecordDist.clearAnimation();
                animation.cancel();

                //设置翻页的状态
                imv_nextpage.setEnabled(false);
                imv_previouspage.setEnabled(false);
                imv_nextpage.setBackgroundResource(R.drawable.ic_down_arrow_no);
                imv_previouspage.setBackgroundResource(R.drawable.ic_up_arrow_no);
                break;
            case StatusCode.STATUS_AITALK_DIST:
                mIvVoice.setVisibility(View.INVISIBLE);
                mIvRecord.setVisibility(View.INVISIBLE);
                mIvRecordDist.setVisibility(View.VISIBLE); // 动画
                // The shared animation is attached and restarted; every other state clears and
                // cancels it first.
                mIvRecordDist.setAnimation(animation);
                animation.start();
                break;
            case StatusCode.STATUS_AITALK_HELP:
                mIvVoice.setVisibility(View.VISIBLE);
                mIvRecord.setVisibility(View.INVISIBLE); // 动画
                mIvRecordDist.setVisibility(View.INVISIBLE); // 动画
                mIvRecordDist.clearAnimation();
                // Help state hides the whole bottom bar; it comes back when a load method changes
                // the area.
                mViewBottom.setVisibility(View.INVISIBLE);
                animation.cancel();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that CommonUtil treats as a fast double click are dropped before any id is checked.
        if (CommonUtil.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.help_bottom:// 帮助按钮
                // 4 lies outside ViewCode, so after help the next load of any area re-applies its
                // visibility settings.
                currentView = 4;
                if (mOnRecordListener != null) {
                    mOnRecordListener.onHelp();
                }
                mViewDialogue.setVisibility(View.INVISIBLE);
                mViewHelp.setVisibility(View.VISIBLE);
                // A new HelpAdapter is set on each visit to the help area.
                mLv_aitalk_help.setAdapter(new HelpAdapter(mContext));

                PCMManager.getInstance(mContext).interruptPcmProtocol(4);
                break;
            case R.id.close_bottom:// 关闭按钮

                PCMManager.getInstance(mContext).interruptPcmProtocol(4);

                if (mOnRecordListener != null) {
                    mOnRecordListener.onClose(TYPE_EXIT);
                }
                break;
            case R.id.iv_aitalk_voice:
                if (mOnRecordListener != null) {
                    mOnRecordListener.onVoice();
                }
                break;
            case R.id.iv_aitalk_record:
                // Only passed on while the recording icon is showing, that is in the RECORD state.
                if (mIvRecord != null && mIvRecord.getVisibility() == View.VISIBLE) {
                    if (mOnRecordListener != null) {
                        mOnRecordListener.onRecord();
                    }
                }
                break;
            case R.id.iv_choice_close: // List 页关闭
                PCMManager.getInstance(mContext).interruptPcmProtocol(4);
                if (mOnRecordListener != null) {
                    mOnRecordListener.onClose(TYPE_EXIT);
                }
                break;
            case R.id.btn_help_back:
                if (mOnRecordListener != null) {
                    mOnRecordListener.onBack();
                }
                // Brings back the bottom buttons that the choice areas hid. The help area's own
                // visibility is left to the listener.
                mBtnBottomClose.setVisibility(View.VISIBLE);
                mBtnBottomHelp.setVisibility(View.VISIBLE);

                break;
            case R.id.imv_nextpage://下一页
                // Playback stops at once, and the next page is requested 500 ms later on the
                // thread that handled the click.
                SoundRecordManager.getSoundRecordManager().stopPlay(); // 停止播放
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //下一页面
                        AitalkParseData.getInstence().setNextPagePlay(mContext);

                    }
                }, 500); //延时500毫秒执行
                break;
            case R.id.imv_previouspage://上一页

                // Same stop-then-delay order as the next-page button, asking AitalkParseData for
                // the previous page.
                SoundRecordManager.getSoundRecordManager().stopPlay(); // 停止播放
                Handler handler1 = new Handler();
                handler1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AitalkParseData.getInstence().setPrePagePlay(mContext);

                    }
                }, 500); //延时500毫秒执行
                break;
        }

    }

    @Override
    public ViewGroup.LayoutParams getWmParams() {
        // The panel fills its parent in both directions.
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only back key presses are handled. The method returns true for every key, so no key
        // event passes beyond this view.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            // From any area inside the content view, back closes the panel. From the help area it
            // returns to the content view instead.
            if (mViewDialogue.getVisibility() == View.VISIBLE) {
                if (mOnRecordListener != null) {
                    mOnRecordListener.onClose(TYPE_EXIT);
                }
            } else if (mViewHelp.getVisibility() == View.VISIBLE) {
                if (mOnRecordListener != null) {
                    mOnRecordListener.onBack();
                }
                mViewDialogue.setVisibility(View.VISIBLE);
                mViewHelp.setVisibility(View.GONE);
            }
        }
        return true;
    }


    /**
     * 获取随机回答
     */
    public String getAnswerMsg() {
        // Math.random() is below 1, so the index falls in 0 to length - 1. With 4 answers, 0.99
        // gives 3.96, truncated to 3.
        final int random = (int) (Math.random() * AitalkConstants.GUIDE_ANSWER_AITALK.length);
        return AitalkConstants.GUIDE_ANSWER_AITALK[random];
    }

    /**
     * 录音方法回调
     */
    public interface OnRecordListener {
        void onBack();

        void onRecord();

        void onVoice();

        void onHelp();

        void onClose(int type);

        void onClear();
    }

    /**
     * Copies the current page out of the list chosen by flag and binds a new adapter built from
     * that slice and nowPage. Then it updates the "now/total" label and the arrows. Any other flag
     * value only updates the label and arrows.
     */
    private void updateAdapter() {
        switch (flag) {
            case 4:
                if (newContacts != null) {
                    newContacts.clear();
                    newContacts = null;
                }
                newContacts = new ArrayList<>();
                //判断是不是最后一页,如果不是，则正常获取数据
                if (nowPage != pageTotal) {
                    for (int i = (nowPage - 1) * pageCount; i < nowPage * pageCount; i++) {
                        newContacts.add(contacts.get(i));
                    }
                } else {
                    //如果是最后一页，则进行处理
                    if (contacts != null) {
                        // The last page stops at the list end. With 7 items and nowPage 3, only
                        // index 6 is copied.
                        for (int i = (nowPage - 1) * pageCount; i < contacts.size(); i++) {
                            newContacts.add(contacts.get(i));
                        }
                    }

                }
                // The previous slice list was cleared and dropped above, so each page gets its own
                // new list.
                mChoiceList.setAdapter(new WeChatAdapter(mContext, newContacts, nowPage));
                break;
            case 3:
                if (newPoi != null) {
                    newPoi.clear();
                    newPoi = null;
                }
                newPoi = new ArrayList<>();
                //判断是不是最后一页,如果不是，则正常获取数据
                if (nowPage != pageTotal) {
                    for (int i = (nowPage - 1) * pageCount; i < nowPage * pageCount; i++) {
                        // POIs are read from the array by index. The same slice rules apply as for
                        // the lists.
                        newPoi.add(pois[i]);
                    }
                } else {
                    //如果是最后一页，则进行处理
                    if (pois != null) {
                        for (int i = (nowPage - 1) * pageCount; i < pois.length; i++) {
                            newPoi.add(pois[i]);
                        }
                    }

                }
                mChoiceList.setAdapter(new PoiAdapter(mContext, newPoi, nowPage));

                break;
            case 2:
                if (newList != null) {
                    newList.clear();
                    newList = null;
                }
                newList = new ArrayList<>();
                //判断是不是最后一页,如果不是，则正常获取数据
                if (nowPage != pageTotal) {
                    for (int i = (nowPage - 1) * pageCount; i < nowPage * pageCount; i++) {
                        newList.add(list.get(i));
                    }
                } else {
                    //如果是最后一页，则进行处理
                    if (list != null) {
                        // Ximalaya slice, with the same page bounds as the other kinds.
                        for (int i = (nowPage - 1) * pageCount; i < list.size(); i++) {
                            newList.add(list.get(i));
                        }
                    }

                }
                mChoiceList.setAdapter(new XMZhuanJiAdapter(mContext, newList, nowPage));
                break;
            case 1:
                if (newPhoneContacts != null) {
                    newPhoneContacts.clear();
                    newPhoneContacts = null;
                }
                newPhoneContacts = new ArrayList<>();
                //判断是不是最后一页,如果不是，则正常获取数据
                if (nowPage != pageTotal) {
                    for (int i = (nowPage - 1) * pageCount; i < nowPage * pageCount; i++) {
                        newPhoneContacts.add(phoneContacts.get(i));
                    }
                } else {
                    //如果是最后一页，则进行处理
                    if (phoneContacts != null) {
                        for (int i = (nowPage - 1) * pageCount; i < phoneContacts.size(); i++) {
                            newPhoneContacts.add(phoneContacts.get(i));
                        }
                    }

                }
                mChoiceList.setAdapter(new ContactAdapter(mContext, newPhoneContacts, nowPage));
                break;
        }

        // Shows the position as text, for example page 2 of 3 reads "2/3".
        tv_pageindex.setText(nowPage + "/" + pageTotal);
        //刷新翻页的状态
        setPageStatus();
    }

    /**
     * Lets callers replace the choice title without reloading the list.
     */
    public void setTitleName(String data) {
        if (mChoiceTitle != null) {
            mChoiceTitle.setText(data);
        }
    }

    public int getCurrentView() {
        return currentView;
    }

    /**
     * 下翻页
     */
    public void nextPage() {

        // Does nothing on the last page. Otherwise it shows the next slice and asks
        // AitalkParseData for the matching title for the current scene.
        if (nowPage < pageTotal) {
            nowPage++;
            updateAdapter();
            AitalkParseData.getInstence().setNextPageTitle(mContext, SoundRecordManager.getSoundRecordManager().getCurScene());

        }
    }

    /**
     * 上翻页
     */
    public void previousPage() {

        // Does nothing on page 1. Otherwise it steps back one page and refreshes the title the
        // same way.
        if (nowPage > 1) {
            nowPage--;
            updateAdapter();
            AitalkParseData.getInstence().setPrePageTitle(mContext, SoundRecordManager.getSoundRecordManager().getCurScene());

        }
    }

    /**
     * 判断当前页面所处的状态
     */
    private void setPageStatus() {
        // Each arrow gets its enabled flag and matching drawable set together, so what is drawn
        // matches what responds to taps.
        if (nowPage == 1) {
            imv_previouspage.setEnabled(false);
            imv_previouspage.setBackgroundResource(R.drawable.ic_up_arrow_no);
        } else {
            imv_previouspage.setEnabled(true);
            imv_previouspage.setBackgroundResource(R.drawable.ic_up_arrow_n);

        }
        if (nowPage == pageTotal) {
            imv_nextpage.setEnabled(false);
            imv_nextpage.setBackgroundResource(R.drawable.ic_down_arrow_no);
        } else {
            imv_nextpage.setEnabled(true);
            imv_nextpage.setBackgroundResource(R.drawable.ic_down_arrow_n);

        }
    }

    /**
     * Uses the same test as nextPage, so callers can check before they announce a page change.
     */
    public boolean isNextPage() {
        return nowPage < pageTotal;
    }

    public boolean isPrePage() {
        return nowPage > 1;
    }

    /**
     * 获取随机引导
     */
    private String[] getGuideMsg() {
        // Each element of GUIDE_MESSAGE_AITALK is itself a set of guide lines, and one whole set
        // is picked at random.
        final int random = (int) (Math.random() * AitalkConstants.GUIDE_MESSAGE_AITALK.length);
        return AitalkConstants.GUIDE_MESSAGE_AITALK[random];
    }
}
