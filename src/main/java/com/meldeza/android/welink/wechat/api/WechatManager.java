/*
 * Process-wide entry point for the WeChat features. It builds a bridge, a group navigator linked
 * into that bridge, and a device client, and forwards each public call to one of them. setListener
 * must come first: start, logout and the sending and loading calls do nothing until a listener is
 * set. start and stop toggle the started flag that InnerListener checks, and destroy tears
 * everything down and clears the singleton so the next getInstance builds a fresh one.
 */
package com.meldeza.android.welink.wechat.api;

import android.content.Context;
import android.os.Handler;

import com.meldeza.android.welink.wechat.http.HttpClientManager;
import com.meldeza.android.welink.wechat.model.ContactInfo;
import com.meldeza.android.welink.wechat.model.LocMsgBean;
import com.meldeza.android.welink.wechat.model.MemberBean;
import com.meldeza.android.welink.wechat.model.MsgInfo;
import com.meldeza.android.welink.wechat.model.WeChatContact;

import java.util.List;

public final class WechatManager {

    /**
     * Created lazily without synchronization, so getInstance is expected to be called from one
     * thread.
     */
    private static WechatManager instance;
    final String tag = WechatManager.class.getSimpleName();
    private final WechatBridge bridge;
    private final WechatGroupNavigator groupController;
    private final WechatDeviceClient deviceController;
    private OnWechatLifeListener listener;
    /**
     * InnerListener reads this flag to decide whether data callbacks reach the app.
     */
    boolean started;
    /**
     * Created with the constructing thread's Looper, so InnerListener's posts run on that thread.
     * The first getInstance must come from a thread that has a Looper.
     */
    Handler handler = new Handler();


    private WechatManager(Context context) {
        bridge = new WechatBridge(context);
        groupController = new WechatGroupNavigator(context);
        bridge.setNavigator(groupController);
        deviceController = new WechatDeviceClient(context);
    }

    /**
     * The context is used only on the first call. Later calls return the existing instance and
     * ignore their argument.
     */
    public static WechatManager getInstance(Context context) {
        if (null == instance) {
            instance = new WechatManager(context);
        }
        return instance;
    }


    /**
     * 设置是否显示debug日志
     *
     */
    public final void setDebug(boolean b){
        // Changes the static flag shared by every DebugLog user in the process, not just this
        // manager.
        DebugLog.debugEnabled = b;
    }




    /**
     * 微信生命周期监听
     *
     * @param appListener 微信监听者，在微信相关生命周期中进行回调
     */
    public final void setListener(OnWechatLifeListener appListener) {
        DebugLog.logWithTag(tag, "setListener() called appListener=" + appListener);
        // A null listener leaves any earlier listener in place.
        if (appListener == null) {
            return;
        }

        // The group and device controllers get the wrapper now. The bridge receives it only when
        // start runs.
        listener = new InnerListener(this, appListener);
        groupController.setListener(listener);
        deviceController.setListener(listener);
    }


    /**
     * 启动微信生命周期
     */
    public final void start() {
        DebugLog.logWithTag(tag, "start() called isStart=" + started + " & listener=" + listener);

        // Starts at most once until stop is called, and only after a listener is set.
        if (!started && isListenerSet()) {
            started = true;
            bridge.start2(listener);
        }
    }


    /**
     * 停止微信
     */
    public final void stop() {
        DebugLog.logWithTag(tag, "stop() called isStart=" + started);
        if (!started) {
            return;
        }
        // Cleared before stopping the bridge, so InnerListener discards data callbacks from this
        // point on.
        started = false;
        bridge.stop2();
    }


    /**
     * 退出微信
     */
    public final void logout() {
        DebugLog.logWithTag(tag, "logout listener=" + listener);
        if (!isListenerSet()) {
            return;
        }
        bridge.logout2(listener);
    }


    public final void forceLogout() {
        bridge.forceLogout2();
    }


    /**
     * 发送消息
     *
     * @param toUser 发送给哪个用户
     * @param msg    发送的消息
     */
    public final void sendMsg(String toUser, String msg) {
        if (!isListenerSet()) {
            return;
        }
        bridge.sendTextMsg(listener, toUser, msg);
    }


    /**
     * 发送位置消息
     *
     * @param toUser 发送给哪个用户
     * @param msg    发送的消息体
     */
    public final void sendLocation(String toUser, LocMsgBean msg) {
        if (!isListenerSet()) {
            return;
        }
        bridge.sendLocationMsg(listener, toUser, msg);
    }


    /**
     * 获取语音消息
     *
     * @param msgInfo 需要下载语音的语音消息体
     */
    public final void loadVoice(MsgInfo msgInfo) {
        if (!isListenerSet()) {
            return;
        }
        bridge.loadVoice2(listener, msgInfo);
    }


    /***
     * 用邀请码绑定群
     *
     * @param code  群邀请码
     */
    public final void bindById(String code) {
        groupController.loginGroup(code);
    }


    /**
     * 进入微信群导航
     */
    public final void showGroupWith(String userName) {
        // The contact may be null. It is passed to the navigator either way, along with the
        // bridge's full contact list.
        WeChatContact contactInfo = bridge.getContactByName(userName);
        DebugLog.logWithTag("GroupNaviController", "[群组导航]----->showGroupWith[contactInfo=" + (contactInfo == null ? "null" : contactInfo.toString()));
        groupController.loginOrUpdateGroupInfo(contactInfo, bridge.getContacts(), true);
    }


    /**
     * 停止分享
     */
    public final void stopGroupShare() {
        groupController.stopLocationReporting();
    }


    /**
     * 更新经纬度
     */
    public final void updateLocWith(double lon, double lat) {
        groupController.startLocationReporting(lon, lat);
    }


    /**
     * 获取微信群成员列表
     */
    public final List<MemberBean> getCurrGroupMembers() {
        return groupController.getMemberList();
    }


    /**
     * 当前群信息
     */
    public final ContactInfo getCurrGroupInfo() {
        return groupController.getGroupInfo();
    }


    /**
     * 获取当前用户信息
     */
    public final ContactInfo getCurrentUserInfo() {
        // Uses the group navigator's own contact after an invite-code login, and the bridge's
        // static self contact otherwise.
        return isBindLogin() ? groupController.getSelfContact() : WechatBridge.getSelfContactInfo();
    }


    /**
     * 是否使用邀请码登录
     */
    public final boolean isBindLogin() {
        return groupController.isUpdated();
    }


    public final void createInviteCode(List<MemberBean> memberList) {
        groupController.updateMemberBindings(memberList);
    }


    /**
     * 是否是扫码登录
     */
    public final boolean isScanLogin() {
        return bridge.isScanLogin();
    }


    public final void createInviteCode2() {
        groupController.requestGroupImage();
    }

    public final void getGroupMember(String groupId) {
        bridge.loadGroupMembers(groupId);
    }


    public final void getImageByUrl(String url, final OnWechatImageListener listener) {
        bridge.loadHeadImage(url, listener);
    }


    private boolean isListenerSet() {
        if (null == listener) {
            return false;
        }
        return true;
    }


    public final void initDevice(String mac){
        deviceController.start(mac);
    }


    public final void devRelease(){
        deviceController.stop();
    }


    /**
     * 获取用户头像
     */
    public final void getUserHeadImage(String url) {
        deviceController.getUserHeadImage(url);
    }


    public final void destroy(){
        DebugLog.logWithTag(tag, "destroy() called");
        if (handler != null) {
            // Removes every pending callback and drops the handler, so InnerListener discards
            // later off-main-thread callbacks instead of posting them.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        stop();
        stopGroupShare();
        HttpClientManager.release();
        // Clearing the singleton makes the next getInstance build new controllers.
        instance = null;
    }


}
