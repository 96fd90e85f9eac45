/*
 * Drives the launcher's message screen. It has a header with the user name, avatar, sign button,
 * contacts button and mute checkbox, above a NoScrollViewPager of four child views. The pager
 * items are built once in the constructor in a fixed order: empty at 0, linkable at 1, introduce
 * at 2 and message at 3. Every branch picks a card by that index. Login state from PlatformManager
 * and the flags in Configs decide which card and buttons show. Sign results arrive through
 * onReceiveData or onSignStatus, update the header, and are passed on to page 1 through
 * MainActivity.sendToPage with code 228.
 */
package com.ellaza.meldeza.launcher.views.view.messagepage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fvwcrs.android.launcher.R;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.util.AppUtils;
import com.ellaza.meldeza.launcher.common.util.CommonUtil;
import com.ellaza.meldeza.launcher.common.util.StringUtil;
import com.ellaza.meldeza.launcher.models.dao.MyPreferenceManager;
import com.ellaza.meldeza.launcher.presenters.control.VoiceBroadcast;
import com.ellaza.meldeza.launcher.presenters.manager.PlatformManager;
import com.ellaza.meldeza.launcher.presenters.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.presenters.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.views.interfaces.AbsChildView;
import com.ellaza.meldeza.launcher.views.widget.AOAToast;
import com.ellaza.meldeza.launcher.views.widget.CircularImageV2;
import com.ellaza.meldeza.launcher.views.widget.LoadingDialog;
import com.ellaza.meldeza.launcher.views.widget.NoScrollViewPager;
import com.meldeza.android.welink.wechat.model.ContactInfo;
import com.meldeza.welink.message.common.enums.SignEnum;
import com.meldeza.welink.message.common.utils.MyThreadPoolExecutor;
import com.meldeza.welink.message.models.bean.WeChatMessageBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The context must be a MainActivity: onClick, onKeyDown, viewDidAppear and codeQRAutoShow cast it
 * without an instanceof check, while the sendToPage calls do check.
 */
public class MessagePage extends BasePage implements View.OnClickListener, ChildMessageView.MessageViewCallback {
    private Context mContext;
    private View mView;
    private TextView mUsername = null;
    private Button mSign = null;
    private NoScrollViewPager mNoScrollViewPager = null;
    private ChildMessageView mMessageView = null;
    private ChildContactsView mContactsView = null;
    private ChildEmptyView mEmptyView = null;
    private ChildLinkableView mLinkableView = null;
    private ChildIntroduceView mIntroduceView = null;
    /**
     * The indices in this list are the card numbers used by every setCurrentItem call, so
     * reordering it changes which child each branch shows.
     */
    private ArrayList<AbsChildView> mPagerItem = null;
    /**
     * Created on the first logout click and reused after that; onSignOut dismisses it once the
     * logout result arrives.
     */
    private LoadingDialog mLoadingDialog = null;
    private Button mContact = null;
    private ContentAdapter mContentAdapter = null;
    private CheckBox mDisturbBox = null;

    /**
     * Each change swaps the on/off background, mutes or unmutes through PlatformManager, logs a
     * statistics event and sends code 226 with the new state to page 1.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {       
            int id = isChecked ? R.drawable.setting_btn_on : R.drawable.setting_btn_off;
            Drawable drawableLeft = mContext.getResources().getDrawable(id) ;
            buttonView.setBackground(drawableLeft);
            PlatformManager.getInstance(mContext).onMute(isChecked);
            StatisticsManager.getInstance().onEvent_View_OnClick(
                    mContext,"Message_NonDisturbing"); 
            if(mContext instanceof MainActivity){
                ((MainActivity)mContext).sendToPage(1, 226, Boolean.valueOf(isChecked));
            }
        }
    };

    /**
     * The children and mPagerItem must exist before initView, because initView installs the
     * adapter that reads the list. codeQRAutoShow runs last because it reads mContact, which
     * initView assigns.
     */
    public MessagePage(Context context, View realPage, ActivityInterface act) {
        super(context, realPage, act);
        mContext = context;
        mView = realPage;
        PlatformManager.getInstance(mContext).setMsgFlag("{welink}-");
        Log.i("Wechat", "MessagePage - 7");
        mEmptyView = new ChildEmptyView(context);
        mLinkableView = new ChildLinkableView(context);
        mContactsView = new ChildContactsView(context);
        mMessageView = new ChildMessageView(context, this);
        mIntroduceView = new ChildIntroduceView(context);
        mPagerItem = new ArrayList<AbsChildView>();
        mPagerItem.add(mEmptyView);
        mPagerItem.add(mLinkableView);
        mPagerItem.add(mIntroduceView);
        mPagerItem.add(mMessageView);
        initView();
        codeQRAutoShow();
    }

    /**
     * Starts a login on its own only when the QR flag is still false, no user is logged in and a
     * car is connected. Without a network it queues dialog 23. With CarLife in the foreground it
     * logs in, and otherwise it shows the unavailable alert. When no car is connected it does
     * nothing.
     */
    private void codeQRAutoShow() {
        // 显示二维码
        if (!Configs.isShowWeChatQRcode) {
            if (!PlatformManager.getInstance(mContext).isLogin()) {
                if (Configs.isConnectCar) {
                    if (!CommonUtil.isNetworkAvailable(mContext)) {
                        PopDialogManager.getInstance(mContext)
                                .addDialogID(23);
                        return;
                    }
                    if(AppUtils.isCarLifeForeground()){
                        // Setting the flag before login() turns later calls, such as the one from
                        // message 600, into no-ops.
                        Configs.isShowWeChatQRcode = true;
                        PlatformManager.getInstance(mContext).login();
                    }else{
                        ((MainActivity)mContext).showAlert(mContact.getResources().getString(R.string.login_unavailable));
                        return;
                    }
                }
            }
        }
    }

    private void initView() {
        mView.findViewById(R.id.iv_back).setOnClickListener(this);
        mUsername = (TextView) mView.findViewById(R.id.message_page_username);
        mDisturbBox = (CheckBox) mView.findViewById(R.id.action_message_disturb);
        mContact = (Button) mView.findViewById(R.id.action_contact);
        mSign = (Button) mView.findViewById(R.id.action_sign);

        mNoScrollViewPager = (NoScrollViewPager) mView
                .findViewById(R.id.view_child_content);
        mContentAdapter = new ContentAdapter();
        mNoScrollViewPager.setAdapter(mContentAdapter);

        if (PlatformManager.getInstance(mContext).isLogin()) {
            mSign.setText(mContext.getResources().getString(R.string.login_logout));
            // onSignInLocal keeps the stored messages and only moves to card 2 when the message
            // view is empty. switchCurrentPageCard below may then move to card 3.
            onSignInLocal(PlatformManager.getInstance(mContext).getUserInfo());
        } else {
            mSign.setText(mContext.getResources().getString(R.string.login_login));
            mView.findViewById(R.id.message_page_avatar).setVisibility(View.GONE);
            mContact.setVisibility(View.GONE);
            mUsername.setText(mContext.getResources().getString(R.string.message_welcome));
            if (Configs.isConnectCar) {
                mSign.setVisibility(View.VISIBLE);
                // Card 0 is the empty view and card 1 is the linkable view. The choice depends
                // only on whether a car is connected.
                mNoScrollViewPager.setCurrentItem(0, false);
            } else {
                // Signing in goes ahead without a car too (see onClick), so the button shows.
                mSign.setVisibility(View.VISIBLE);
                mNoScrollViewPager.setCurrentItem(1, false);
            }
        }
        // The stored mute state is restored before the change listener is attached at the
        // setOnCheckedChangeListener call. Because of that, this setChecked does not call onMute,
        // log a statistics event or send code 226.
        boolean hintVoiceMode = MyPreferenceManager.getInstance(mContext).getHintVoiceMode();
        mDisturbBox.setChecked(hintVoiceMode);
        int id = hintVoiceMode ? R.drawable.setting_btn_on : R.drawable.setting_btn_off;
        Drawable drawableLeft = mContext.getResources().getDrawable(id) ;
        mDisturbBox.setBackground(drawableLeft);
        // Runs after the login branch so that existing messages override the card chosen there.
        switchCurrentPageCard();
        mSign.setOnClickListener(this);
        mContact.setOnClickListener(this);
        mDisturbBox.setOnCheckedChangeListener(onCheckedChangeListener);
        // Block the toggle while reversing, a door is open or in standby
        mDisturbBox.setOnTouchListener(new View.OnTouchListener() {
	
	        // Returning true consumes the touch, so the checkbox does not toggle. The checks run
	        // in the order reverse, door, standby, so at most one toast shows. Returning false
	        // lets the normal toggle happen.
	        @Override
	        public boolean onTouch(View view, MotionEvent event) {
	            if(Configs.isRVCState){
	                AOAToast.makeText(
	                        mContext,
	                        mContext.getResources().getString(R.string.welink_mix_rvc_str),
	                        Toast.LENGTH_SHORT).show();
	                return true;
	            }else if (Configs.isSwitchDoorState) {
	                AOAToast.makeText(
	                        mContext,
	                        mContext.getResources().getString(R.string.welink_mix_open_door_str),
	                        Toast.LENGTH_SHORT).show();
	                return true;
	            }else if(Configs.isStandbyState) {
	                AOAToast.makeText(
	                        mContext,
	                        mContext.getResources().getString(R.string.welink_mix_standby_str),
	                        Toast.LENGTH_SHORT).show();
	                return true;
	            }
	            return false;
	        }
        });
    }

    /**
     * Moves to the message card (3) when the message view holds messages, or when PlatformManager
     * has a stored list with at least one entry. For example, an empty view with a null or empty
     * list leaves the current card unchanged.
     */
    private void switchCurrentPageCard() {
        List<Map<String, List<WeChatMessageBean>>> localMessageList = PlatformManager.getInstance(
                mContext).getMessageList();
        if (mMessageView.isEmpty()) {
            if (localMessageList != null && localMessageList.size() > 0) {
                mNoScrollViewPager.setCurrentItem(3, false);
            }
        } else {
            mNoScrollViewPager.setCurrentItem(3, false);
        }
    }

    @Override
    public void showPageCard() {
        if (PlatformManager.getInstance(mContext).isLogin()) {
            if (mNoScrollViewPager.getCurrentItem() != 2) {
                mNoScrollViewPager.setCurrentItem(2, false);
            }
        } else {
            if (Configs.isConnectCar) {
                if (mNoScrollViewPager.getCurrentItem() != 0) {
                    mNoScrollViewPager.setCurrentItem(0, false);
                }
            } else {
                if (mNoScrollViewPager.getCurrentItem() != 1) {
                    mNoScrollViewPager.setCurrentItem(1, false);
                }
            }
        }
    }

    @Override
    public void dismissPageCard() {
        if (mNoScrollViewPager.getCurrentItem() != 3) {
            mNoScrollViewPager.setCurrentItem(3, false);
        }
    }

    public void dismissContactsView() {
        if ((mContactsView != null) && mContactsView.isShowing()) {
            mContactsView.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.iv_back:
            ((MainActivity) mContext).showPrevious(null);
            break;
        case R.id.action_contact:
            // Toggles the contacts popup, anchored on this page's root view.
            if (!mContactsView.isShowing()) {
                mContactsView.show(mView);
            } else {
                mContactsView.dismiss();
            }
            break;
        case R.id.action_sign:
            // Logging out shows the loading dialog with the exiting tip, logs an event, clears the
            // voice broadcast and calls logout. The dialog stays up until onSignOut dismisses it.
            if (PlatformManager.getInstance(mContext).isLogin()) {
                if (mLoadingDialog == null) {
                    mLoadingDialog = new LoadingDialog(mContext);
                }
                mLoadingDialog.setTip(mContext.getResources().getString(R.string.login_exiting));
                if (!mLoadingDialog.isShowing()) {
                    mLoadingDialog.show();
                }
                StatisticsManager.getInstance().onEvent_View_OnClick(
                        mContext,"Message_Quit"); 
                VoiceBroadcast.getInstance(mContext).clear();
                PlatformManager.getInstance(mContext).logout();
            } else {
                // Login needs a network, otherwise dialog 2 is queued. With a car connected,
                // CarLife must also be in the foreground. Without a car, login() is called
                // straight away.
                if (!CommonUtil.isNetworkAvailable(mContext)) {
                    PopDialogManager.getInstance(mContext).addDialogID(
                            2);
                    return;
                }
                
                if(Configs.isConnectCar){
                    if(!AppUtils.isCarLifeForeground()){
                        ((MainActivity)mContext).showAlert(mContact.getResources().getString(R.string.login_unavailable));
                        return;
                    }
                }
                PlatformManager.getInstance(mContext).login();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and routed to MainActivity.showPrevious instead of the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ((MainActivity) mContext).showPrevious(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void viewDidAppear(int position) {
        super.viewDidAppear(position);
        ((MainActivity) mContext).sendMuChannelByViewPos(4);
        // new Handler() binds to the calling thread's Looper. The focus request runs 200 ms later,
        // after the page has appeared.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mUsername.requestFocus();

            }
        }, 200);
    }

    @Override
    public void viewWillAppear(int position) {
        super.viewWillAppear(position);
        if (mMessageView!=null) {
            // Passes code 2 to the message view, the same code that message 604 sends.
            mMessageView.onReceive(2);
        }
        Log.e("message", "进人微信界面");
        // The true timestamp here pairs with the false one in viewWillDisappear to time the
        // module.
        StatisticsManager.getInstance().onEvent_ModuleTime(
                mContext,"ModuleTime_Wechat",true,System.currentTimeMillis());
        StatisticsManager.getInstance().onEvent_ModuleOpen(
                mContext,"WeChat"); 
        // Page start is logged here and in onResume. Page end is logged in viewWillDisappear and
        // onPause.
        StatisticsManager.getInstance().onStatisticsPageStart(mContext, "Launcher_MessagePage");
    }

    @Override
    public void viewWillDisappear(int position) {
        super.viewWillDisappear(position);
        dismissContactsView();
        Log.e("message", "退出微信界面");
        StatisticsManager.getInstance().onEvent_ModuleTime(
                mContext,"ModuleTime_Wechat",false,System.currentTimeMillis());
        StatisticsManager.getInstance().onStatisticsPageEnd(mContext, "Launcher_MessagePage");
    }

    @Override
    public void onResume() {
        super.onResume();
        StatisticsManager.getInstance().onStatisticsPageStart(mContext, "Launcher_MessagePage");
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissContactsView();
        StatisticsManager.getInstance().onStatisticsPageEnd(mContext, "Launcher_MessagePage");
    }

    @Override
    public void onDestroy() {
        // The popup is closed and the introduce view destroyed before super.onDestroy runs.
        dismissContactsView();
        mIntroduceView.destroy();
        super.onDestroy();
    }

    @Override
    public int getMyViewPosition() {
        // onReceiveData only handles messages whose fromPos equals this value.
        return 4;
    }

    /**
     * Maps each pager position to the child at the same index in mPagerItem. The child's own view
     * is returned as the page key, so isViewFromObject is an identity check.
     */
    class ContentAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPagerItem.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = mPagerItem.get(position).initView();
            // Inserted at index 0 of the container; the pager places each page using its own
            // index, not the child order.
            container.addView(v, 0);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The child's destroy runs before its view is removed. The introduce view can
            // therefore be destroyed both here and in onDestroy.
            mPagerItem.get(position).destroy();
            container.removeView((View) object);
        }

    }

    /**
     * A non-null contact signs in and null signs out. Either way code 228 is sent to page 1 with
     * the same argument, which is null on sign-out.
     */
    public void onSignStatus(ContactInfo mContactInfo) {
        if (mContactInfo != null) {
            onSignIn(mContactInfo);
        } else {
            onSignOut();
        }
        if(mContext instanceof MainActivity){
            ((MainActivity)mContext).sendToPage(1, 228,mContactInfo);
        }
    }

    @Override
    public void onReceiveData(int fromPos, int what, Object args) {
        super.onReceiveData(fromPos, what, args);
        if (fromPos == getMyViewPosition()) {
            if(what == 601){
                // args must be a non-null Boolean here, because unboxing a null throws
                // NullPointerException.
                boolean isSwitchOn = (Boolean) args;
                int id = isSwitchOn ? R.drawable.setting_btn_on : R.drawable.setting_btn_off;
                // Only the background changes; setChecked is not called, so the change listener
                // does not fire.
                if(mDisturbBox!=null)
                    mDisturbBox.setBackground(mContext.getResources().getDrawable(id));
            }else if (what == 600) {
                // For a logged-in user, card 2 shows when the message view is empty and card 3
                // otherwise. For a logged-out user, the card is reset and, if args is true, the
                // automatic QR login is tried again.
                if (PlatformManager.getInstance(mContext).isLogin()) {
                    mSign.setVisibility(View.VISIBLE);
                    if (mMessageView.isEmpty()) {
                        mNoScrollViewPager.setCurrentItem(2, false);
                    } else {
                        mNoScrollViewPager.setCurrentItem(3, false);
                    }
                } else {
                    Boolean isInstall = (Boolean) args;
                    handlerViewVisibility();
                    if (isInstall) {
                        codeQRAutoShow();
                    }
                }
            } else if (what == SignEnum.success.status) {
                ContactInfo mContactInfo = (ContactInfo) args;
                if (mContactInfo != null) {
                    onSignIn(mContactInfo);
                    if(mContext instanceof MainActivity){
                        ((MainActivity)mContext).sendToPage(1, 228,mContactInfo);
                    }
                }
            } else if (what == SignEnum.logout.status) {
                onSignOut();
                if(mContext instanceof MainActivity){
                    ((MainActivity)mContext).sendToPage(1, 228,null);
                }
            } else if (what == 602) {
                mMessageView.onReceive(1);
            } else if (what == 603) {
                mMessageView.onReceive(0);
            } else if (what == 604) {
                mMessageView.onReceive(2);
            } else if (what == 606) {
                mMessageView.onReceive(3);
            } else if (what == 605) {
                // Dismissed without the isShowing check that dismissContactsView makes.
                mContactsView.dismiss();
            }
        }
    }

    /**
     * Shows page 3 when messages exist. Otherwise it shows page 0 with a car connected and page 1
     * without; the sign button shows either way.
     */
    private void handlerViewVisibility() {
        // Both branches make the sign button visible. They differ only in the card shown when the
        // message view is empty.
        if (Configs.isConnectCar) {
            mSign.setVisibility(View.VISIBLE);
            if (mNoScrollViewPager != null) {
                if (mMessageView.isEmpty()) {
                    mNoScrollViewPager.setCurrentItem(0, false);
                } else {
                    mNoScrollViewPager.setCurrentItem(3, false);
                }
            }
        } else {
            mSign.setVisibility(View.VISIBLE);
            if (mNoScrollViewPager != null) {
                if (mMessageView.isEmpty()) {
                    mNoScrollViewPager.setCurrentItem(1, false);
                } else {
                    mNoScrollViewPager.setCurrentItem(3, false);
                }
            }
        }
    }

    /**
     * Unlike onSignInLocal, this resets the local messages before the empty check, so the card is
     * chosen against the reset view. The voice broadcast resumes only when messages remain.
     */
    public void onSignIn(ContactInfo mContactInfo) {
        if (mView != null) {
            mSign.setVisibility(View.VISIBLE);
            mContact.setVisibility(View.VISIBLE);
            mSign.setText(mContext.getResources().getString(R.string.login_logout));
            CircularImageV2 mCircularImage = (CircularImageV2) mView.findViewById(R.id.message_page_avatar);
            mCircularImage.setVisibility(View.VISIBLE);
            if(mContactInfo!=null){
                mCircularImage.setImageUrl(mContactInfo.getHeadImgUrl());
                // The nickname is emoji-filtered first and then passed to
                // StringUtil.subStringByBytes with a limit of 20 before display.
                String name=StringUtil.subStringByBytes(StringUtil.emojiFilter(mContactInfo.getNickName()),20);
                mUsername.setText(name);
            }
            mMessageView.resetLocalMessage();
            if (mNoScrollViewPager != null) {
                if (mMessageView.isEmpty()) {
                    mNoScrollViewPager.setCurrentItem(2, false);
                } else {
                    mNoScrollViewPager.setCurrentItem(3, false);
                    VoiceBroadcast.getInstance(mContext).resume();
                }
            }
            // Pairs with MyThreadPoolExecutor.shutdown in onSignOut, with a pool of 10.
            MyThreadPoolExecutor.initThreadPool(10);
        }
    }

    /**
     * Called from initView when a user is already logged in. It leaves the message card to
     * switchCurrentPageCard and does not resume the voice broadcast.
     */
    public void onSignInLocal(ContactInfo mContactInfo) {
        if (mView != null) {
            mSign.setVisibility(View.VISIBLE);
            mContact.setVisibility(View.VISIBLE);
            mSign.setText(mContext.getResources().getString(R.string.login_logout));
            CircularImageV2 mCircularImage = (CircularImageV2) mView.findViewById(R.id.message_page_avatar);
            mCircularImage.setVisibility(View.VISIBLE);
            if(mContactInfo!=null){
                mCircularImage.setImageUrl(mContactInfo.getHeadImgUrl());
                String name=StringUtil.subStringByBytes(StringUtil.emojiFilter(mContactInfo.getNickName()),20);
                mUsername.setText(name);
            }
            if (mNoScrollViewPager != null) {
                if (mMessageView.isEmpty()) {
                    mNoScrollViewPager.setCurrentItem(2, false);
                }
            }
            MyThreadPoolExecutor.initThreadPool(10);
        }
    }

    /**
     * Clears the header, messages and contacts, then lets handlerViewVisibility choose the card.
     * It runs after clearing, so that choice is made against the cleared message view.
     */
    public void onSignOut() {
        mContact.setVisibility(View.GONE);
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        if (mMessageView != null) {
            mMessageView.clearWechatMessage();
        }
        if (mContactsView != null) {
            mContactsView.clearContactList();
        }
        CircularImageV2 mCircularImage = (CircularImageV2) mView.findViewById(R.id.message_page_avatar);
        if(mCircularImage!=null){
            mCircularImage.setImageBitmap(null);
            mCircularImage.setVisibility(View.GONE);
        }
        mUsername.setText(mContext.getResources().getString(R.string.message_welcome));
        mSign.setText(mContext.getResources().getString(R.string.login_login));
        handlerViewVisibility();
        // Shuts down the pool that onSignIn or onSignInLocal started.
        MyThreadPoolExecutor.shutdown();
    }
}
