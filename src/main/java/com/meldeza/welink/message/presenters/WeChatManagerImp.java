/*
 * Gives callers one object for WeChat messaging: the constructor builds a DatabaseManager and a
 * WeChatPresenter from the same Context, and almost every method forwards unchanged to the
 * presenter. Only the message-flag accessors check for a missing presenter; the rest call it
 * directly.
 */
package com.meldeza.welink.message.presenters;

import android.content.Context;

import com.meldeza.android.welink.wechat.api.OnWechatImageListener;
import com.meldeza.android.welink.wechat.model.ContactInfo;
import com.meldeza.android.welink.wechat.model.LocMsgBean;
import com.meldeza.welink.message.models.bean.WeChatMessageBean;
import com.meldeza.welink.message.models.dao.DatabaseManager;
import com.meldeza.welink.message.views.interfaces.IGroupShareListener;
import com.meldeza.welink.message.views.interfaces.IMessageStatusListener;
import com.meldeza.welink.message.views.interfaces.IOnWeChatListener;

import java.util.List;
import java.util.Map;

public class WeChatManagerImp {
    private Context mContext;
    private WeChatPresenter mWeChatPresenter;
    /**
     * Built alongside the presenter but only handed out through getDatabaseManager; this class
     * makes no calls on it.
     */
    private DatabaseManager mDatabaseManager = null;

    public WeChatManagerImp(Context context) {
        this.mContext = context;
        initImp();
    }

    /**
     * Runs once from the constructor, so both the database manager and the presenter exist before
     * any other method is called.
     */
    private void initImp() {
        mDatabaseManager = new DatabaseManager(mContext);
        mWeChatPresenter = new WeChatPresenter(mContext);
    }

    public void setMsgFlag(String flag) {
        if (mWeChatPresenter != null) {
            mWeChatPresenter.setMsgFlag(flag);
        }
    }

    public String getMsgFlag() {
        // Falls back to "{welink}-" when no presenter exists; otherwise the presenter's current
        // flag is returned.
        return mWeChatPresenter == null? "{welink}-": mWeChatPresenter.getMsgFlag();
    }

    public void setmIOnWeChatListener(IOnWeChatListener mIOnWeChatListener) {
        this.mWeChatPresenter.setmIOnWeChatListener(mIOnWeChatListener);
    }

    /**
     * Login is delegated to the presenter's QR-code login.
     */
    public void login() {
        mWeChatPresenter.qrLogin();
    }

    public boolean isLogin() {
        return mWeChatPresenter.isLogin();
    }

    public void logout() {
        mWeChatPresenter.logout();
    }

    public void sendMessage(WeChatMessageBean bean, IMessageStatusListener l) {
        mWeChatPresenter.sendMessage(bean, l);
    }

    /**
     * This overload carries an object name and a LocMsgBean instead of a WeChatMessageBean; both
     * report status through the same listener type.
     */
    public void sendMessage(String objectName, LocMsgBean bean, IMessageStatusListener l) {
        mWeChatPresenter.sendMessage(objectName, bean, l);
    }

    public void showGroupWith(ContactInfo contactInfo) {
        mWeChatPresenter.showGroupWith(contactInfo);
    }

    public void updateLocWith(double latitude, double longitude) {
        mWeChatPresenter.updateLocWith(latitude, longitude);
    }

    public void getSignUserHeader(OnWechatImageListener l) {
        mWeChatPresenter.getSignUserHeader(l);
    }

    public ContactInfo getUserInfoByUserName(String userName) {
        return mWeChatPresenter.getUserInfoByUserName(userName);
    }

    public ContactInfo getUserInfoByNickName(String name) {
        return mWeChatPresenter.getUserInfoByNickName(name);
    }

    public void contactStickTopInArray(ContactInfo contactInfo) {
        mWeChatPresenter.contactStickTopInArray(contactInfo);
    }

    public ContactInfo getUserInfo() {
        return mWeChatPresenter.getUserInfo();
    }

    public List<ContactInfo> getContacts() {
        return mWeChatPresenter.getContacts();
    }

    public Map<String, ContactInfo> getContactsMap() {
        return mWeChatPresenter.getContactsMap();
    }

    public void stopGroupShare() {
        mWeChatPresenter.stopGroupShare();
    }

    public void setmIGroupShareListener(IGroupShareListener l) {
        mWeChatPresenter.setmIGroupShareListener(l);
    }

    public DatabaseManager getDatabaseManager() {
        return mDatabaseManager;
    }

    /**
     * Does not touch the presenter; it calls the static CacheManager directly.
     */
    public void clearCache() {
        // 清除缓存文件
        CacheManager.clear();
    }

    /**
     * Forwards to the presenter's release; destroy is a separate call to the presenter's destroy,
     * and neither method calls the other.
     */
    public void releaseManger() {
        mWeChatPresenter.release();
    }

    public void destroy() {
        mWeChatPresenter.destroy();
    }
}
