/*
 * A process-wide singleton over WeChatManagerImp that registers itself as the base's
 * IOnWeChatListener and spreads the base callbacks out. Login status and friend deletion go to
 * UserLoginStatusControl, voice messages to MessageControl, and contacts, group-share and mute
 * events to listeners supplied by callers. Contacts and group-share events are delivered only
 * while isLogin() is true; mute events are always delivered. release tears down the base manager
 * and local state, reports a logout and clears the wechat platform's stored data.
 */
package com.ellaza.meldeza.launcher.presenters.manager;

import android.content.Context;

import com.ellaza.meldeza.launcher.common.util.LogManager;
import com.ellaza.meldeza.launcher.views.widget.LoadingDialog;
import com.meldeza.android.welink.wechat.model.ContactInfo;
import com.meldeza.android.welink.wechat.model.MemberBean;
import com.meldeza.welink.message.common.enums.PlatformEnum;
import com.meldeza.welink.message.common.enums.SignEnum;
import com.meldeza.welink.message.models.bean.WeChatMessageBean;
import com.meldeza.welink.message.presenters.WeChatManagerImp;
import com.meldeza.welink.message.views.interfaces.IGroupShareListener;
import com.meldeza.welink.message.views.interfaces.IOnContactsListener;
import com.meldeza.welink.message.views.interfaces.IOnMuteListener;
import com.meldeza.welink.message.views.interfaces.IOnWeChatListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @description : 微信平台 manager
 */
public class PlatformManager extends WeChatManagerImp implements IOnWeChatListener {

    private IGroupShareListener mIGroupShareListener;
    private IOnContactsListener mIOnContactsListener;
    private IOnMuteListener mIOnMuteListener;

    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully built
     * instance to other threads.
     */
    private static volatile PlatformManager sPlatformManager;

    private Context mContext = null;
    private UserLoginStatusControl mUserLoginStatusControl;
    private MessageControl mMessageControl;
    private LoadingDialog mLoadingDialog = null;

    private List<Map<String, List<WeChatMessageBean>>> messageList;

    /**
     * setListener runs last, so any callback the base delivers already finds both controls and the
     * message list created.
     */
    private PlatformManager(Context context) {
        super(context);
        mContext = context;
        mUserLoginStatusControl = new UserLoginStatusControl(mContext);
        mMessageControl = new MessageControl(mContext);
        messageList = new ArrayList<>();
        setListener();
    }

    /**
     * Only the context from the first call is kept; later context arguments are ignored.
     */
    public final static PlatformManager getInstance(Context context) {
        if (null == sPlatformManager) {
            synchronized (PlatformManager.class) {
                if (null == sPlatformManager) {
                    sPlatformManager = new PlatformManager(context);
                }
            }
        }
        return sPlatformManager;
    }

    /**
     * Returns the stored list itself, so changes made by callers and clearMessage both act on the
     * same data.
     */
    public List<Map<String, List<WeChatMessageBean>>> getMessageList() {
        return messageList;
    }

    public void clearMessage() {
        messageList.clear();
    }

    @Override
    public void setMsgFlag(String msgFlag) {
        super.setMsgFlag(msgFlag);
    }

    @Override
    public String getMsgFlag() {
        return super.getMsgFlag();
    }

    /**
     * signIn updates the local login status before the base login runs.
     */
    @Override
    public void login() {
        //更新车机登录状态
        mUserLoginStatusControl.signIn();
        super.login();
    }

    @Override
    public void logout() {
        super.logout();
    }

    /**
     * Kept locally for onLoginUserUpdate and onBroadcast, and also passed on to the base manager.
     */
    @Override
    public void setmIGroupShareListener(IGroupShareListener iGroupShareListener) {
        this.mIGroupShareListener = iGroupShareListener;
        super.setmIGroupShareListener(iGroupShareListener);
    }

    /**
     * This listener is held only here and is used by onContactsData.
     */
    public void setmIOnContactsListener(IOnContactsListener iOnContactsListener) {
        this.mIOnContactsListener = iOnContactsListener;
    }

    public void setmIOnMuteListener(IOnMuteListener iOnMuteListener) {
        this.mIOnMuteListener = iOnMuteListener;
    }

    private void setListener() {
        setmIOnWeChatListener(this);
    }

    /**
     * Dropped silently when no listener is set or the user is not logged in.
     */
    public void onLoginUserUpdate(ContactInfo data) {
        if (mIGroupShareListener != null && isLogin()) {
            mIGroupShareListener.onLoginUserUpdate(data);
        }
    }

    public void onBroadcast(ContactInfo broadCaster, MemberBean member, int broadcastType) {
        if (mIGroupShareListener != null && isLogin()) {
            mIGroupShareListener.onBroadcast(broadCaster, member, broadcastType);
        }
    }

    /**
     * Forwarded whether or not the user is logged in.
     */
    public void onMute(boolean isMute) {
        if (mIOnMuteListener != null) {
            mIOnMuteListener.onMute(isMute);
        }
    }

    /**
     * 用户登陆状态回调
     */
    @Override
    public void onUserLoginStatus(SignEnum type, Object data) {
        mUserLoginStatusControl.onUserLoginStatus(type, data);
    }

    /**
     * 好友删除回调
     */
    @Override
    public void onFriendDel(ContactInfo data, Object extra) {
        mUserLoginStatusControl.onFriendDel(data);
    }

    /**
     * 语音消息回调
     */
    @Override
    public void onVoiceMsg(WeChatMessageBean data, Object extra) {
        LogManager.e("tts", "onVoiceMsg() mMessageControl =" + mMessageControl);
        mMessageControl.onVoiceMsg(data);
    }

    /**
     * 通讯录回调
     */
    @Override
    public void onContactsData(List<ContactInfo> data, Object extra) {
        // Contacts data is delivered only while logged in; otherwise it is discarded.
        if (mIOnContactsListener != null && isLogin()) {
            mIOnContactsListener.onContactsData(data, extra);
        }
    }

    /**
     * Order: base resources first, then cached messages, then a logout status with null data, then
     * the wechat database. The singleton reference is not cleared, so a later getInstance returns
     * this same released object.
     */
    public void release() {
        LogManager.e("tts", "PM release()");
        releaseManger();
        messageList.clear();
        //更新车机登录状态
        mUserLoginStatusControl.onUserLoginStatus(SignEnum.logout, null);
        getDatabaseManager().clearAll(PlatformEnum.wechat);
    }

}
