/*
 * Bridges the WechatManager client and the app's views. It registers itself as the client's
 * listener and turns numeric status callbacks into SignEnum login states, contact lists, message
 * beans and group-share events, which it forwards to the IOnWeChatListener and IGroupShareListener
 * set by the caller. Contacts are held twice: as a map keyed by user name and as a list sorted by
 * sort number, which is then reordered as messages arrive. Outgoing sends queue their callbacks in
 * call order, and each send-result status resolves and removes the oldest one. release clears
 * session data so a new login can follow, while destroy also drops both listeners.
 */
package com.meldeza.welink.message.presenters;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;

import com.meldeza.android.welink.wechat.api.OnWechatImageListener;
import com.meldeza.android.welink.wechat.api.OnWechatLifeListener;
import com.meldeza.android.welink.wechat.api.WechatManager;
import com.meldeza.android.welink.wechat.model.ContactInfo;
import com.meldeza.android.welink.wechat.model.LocInfo;
import com.meldeza.android.welink.wechat.model.LocMsgBean;
import com.meldeza.android.welink.wechat.model.MemberBean;
import com.meldeza.android.welink.wechat.model.MsgInfo;
import com.meldeza.welink.message.common.enums.MsgEnum;
import com.meldeza.welink.message.common.enums.PlatformEnum;
import com.meldeza.welink.message.common.enums.SignEnum;
import com.meldeza.welink.message.common.utils.L;
import com.meldeza.welink.message.common.utils.MessageUtils;
import com.meldeza.welink.message.models.bean.WeChatMessageBean;
import com.meldeza.welink.message.views.interfaces.IGroupShareListener;
import com.meldeza.welink.message.views.interfaces.IMessageStatusListener;
import com.meldeza.welink.message.views.interfaces.IOnWeChatListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * @Description: 微信数据处理类
 */


public class WeChatPresenter implements OnWechatLifeListener {

    private static final String TAG = "WeChatPresenter";
    private Context mContext = null;
    /**
     * Receives login states, contact lists, messages and deletions; the status branches of
     * onWeChatData call it without a null check, so it has to be set before the client reports
     * anything.
     */
    private IOnWeChatListener mIOnWeChatListener;
    /**
     * Contact list handed to the view: sorted by sort number on each contacts load, then reordered
     * by contactStickTopInArray; getContacts returns this same list object.
     */
    private List<ContactInfo> mOriginalContacts = null;
    /**
     * Signed-in account, set by the login-success and account-update statuses and cleared by
     * release and destroy; isLogin tests only that it is non-null.
     */
    private ContactInfo mUserInfo = null;
    /**
     * Queue of single-entry maps from destination to send callback. sendMessage appends one per
     * send and each send-result status consumes the head, so results are matched to sends purely
     * by order, not by the key.
     */
    private List<Map<String,IMessageStatusListener>> mSendCallbacks = null;
    /**
     * Voice message beans waiting for their audio bytes; added in notificationMessage and taken
     * out by message id when the voice-loaded status arrives.
     */
    private List<WeChatMessageBean> mNotificationList = null;
    /**
     * Contacts keyed by user name, replaced as a whole on each non-empty contacts load and kept
     * across release.
     */
    private Map<String,ContactInfo> mContactsMap = null;
    private IGroupShareListener mIGroupShareListener;
    /**
     * Set once the wait-for-confirm state has been reported, so repeated status 4 callbacks notify
     * the view only once; reset when a new QR code is shown, on qrLogin and on release.
     */
    private boolean mScanTipsFlag = false;

    //已处理过的信息记录表
    private Map<String,String> mLastMsgId = null;

    /**
     * Set by the send-failed status just before it falls into the send-result branch, which reads
     * it and then resets it to false.
     */
    private boolean sendMsgFailed = false;

    /**
     * Prefix that marks incoming text to be turned into an audio message in notificationMessage.
     */
    private final String MSG_FLAG_DEFAULT = "{welink}-";
    private String mMsgFlag = MSG_FLAG_DEFAULT;//消息前缀标识


    /**
     * Accepts any value, including null or empty; getMsgFlag covers those cases.
     */
    public void setMsgFlag(String msgFlag){
        mMsgFlag = msgFlag;
    }

    /**
     * Falls back to the default prefix when the stored one is null or empty, so after
     * setMsgFlag(null) this returns "{welink}-".
     */
    public String getMsgFlag(){
        if(TextUtils.isEmpty(mMsgFlag)){
            return MSG_FLAG_DEFAULT;
        }
        return mMsgFlag;
    }

    /**
     * Each collection is wrapped with Collections.synchronizedList or synchronizedMap, which lock
     * every single call. The presenter registers as the client listener last, so all fields exist
     * before a callback can reach it.
     */
    public WeChatPresenter(Context context){
        mContext = context;
        mSendCallbacks = Collections.synchronizedList(new ArrayList<Map<String,IMessageStatusListener>>());
        mOriginalContacts = Collections.synchronizedList(new ArrayList<ContactInfo>());
        mContactsMap = Collections.synchronizedMap(new HashMap<String, ContactInfo>());
        mLastMsgId = Collections.synchronizedMap(new HashMap<String, String>());
        mNotificationList = Collections.synchronizedList(new ArrayList<WeChatMessageBean>());
        WechatManager.getInstance(mContext).setListener(this);

    }

    public void setmIOnWeChatListener(IOnWeChatListener mIOnWeChatListener) {
        this.mIOnWeChatListener = mIOnWeChatListener;
    }

    public void setmIGroupShareListener(IGroupShareListener mIGroupShareListener) {
        this.mIGroupShareListener = mIGroupShareListener;
    }

    public ContactInfo getUserInfo(){
        return mUserInfo;
    }

    /**
     * Both getters return the live collections, so callers see later changes and anything they
     * change also changes this presenter's state.
     */
    public List<ContactInfo> getContacts(){
        return mOriginalContacts;
    }

    public Map<String, ContactInfo> getContactsMap(){
        return mContactsMap;
    }

    /**
     * The client is restarted on a new thread: group sharing is stopped first, then stop runs
     * before start so the session begins fresh and a new QR code status follows.
     */
    public void qrLogin(){
        Log.e(TAG,"**********Wechat**********start webWXPlatform qrLogin");
        mScanTipsFlag = false;
        // Results of sends from an earlier session never arrive, so their callbacks go before signing in.
        mSendCallbacks.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                stopGroupShare();
                WechatManager.getInstance(mContext).stop();
                WechatManager.getInstance(mContext).start();
            }
        }).start(); //子线程执行

    }

    /**
     * Only forwards to the client; mUserInfo and the contact collections stay as they are until
     * release or destroy runs.
     */
    public void logout(){
        WechatManager.getInstance(mContext).logout();
    }

    /**
     * Login state is inferred from mUserInfo alone, so it turns true on status 23 or 24 and false
     * after release or destroy.
     */
    public boolean isLogin(){
        return mUserInfo != null;
    }


    /**
     * Checks the signed-in account first, then scans the contact list in order; returns null for
     * an empty name or no match. A contact present only in mContactsMap and not in the list is not
     * found.
     */
    public ContactInfo getUserInfoByUserName(String toName){
        if(TextUtils.isEmpty(toName)){
            return null;
        }
        if(mUserInfo != null && TextUtils.equals(mUserInfo.getUserName(),toName)){
            return mUserInfo;
        }

        for(ContactInfo info : mOriginalContacts) {
            if(TextUtils.equals(info.getUserName(),toName)){
                return info;
            }
        }
        return null;
    }

    /**
     * Matches case-insensitively and ignores leading and trailing whitespace, e.g. " Tom " and
     * "tom" both become "TOM"; the first match in list order wins and an empty name gives null.
     */
    public ContactInfo getUserInfoByNickName(String nickName){
        if(TextUtils.isEmpty(nickName)){
            return null;
        }
        for(ContactInfo info : mOriginalContacts){
            String toNickName = info.getNickName();
            boolean filtEmoji = (toNickName != null && nickName != null)
                    && nickName.toUpperCase(Locale.ENGLISH).trim().equals(toNickName.toUpperCase(Locale.ENGLISH).trim());
            if(filtEmoji){
                return info;
            }
        }
        return null;
    }

    /**
     * Removes only the first list entry with the same user name; mContactsMap is left unchanged,
     * so the contact can still be looked up there.
     */
    private void deleteFriend(ContactInfo contactInfo) {
        if (contactInfo == null){
            return;
        }
        String userName = contactInfo.getUserName();
        Iterator<ContactInfo> iterator = mOriginalContacts.iterator();
        while (iterator.hasNext()) {
            ContactInfo next = iterator.next();
            if (TextUtils.equals(userName, next.getUserName())) {
                iterator.remove();
                break;
            }
        }
    }

    public void sendMessage(WeChatMessageBean wMessage, IMessageStatusListener callback){
        // The client sends nothing (and so reports no result) without a sign-in, a receiver or a
        // text; such a send fails here instead of leaving a callback that a later result would take.
        if (!isLogin() || TextUtils.isEmpty(wMessage.getDestinationId()) || TextUtils.isEmpty(wMessage.getContent())) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        // The callback is keyed by the display destination while the client receives the
        // destination id; only the queue position is used when the result comes back.
        String toName = wMessage.getDestination();
        Map<String,IMessageStatusListener> map = new HashMap<String, IMessageStatusListener>();
        map.put(toName,callback);
        // The callback is queued before sendMsg is called, so a result that arrives quickly still
        // finds its entry.
        mSendCallbacks.add(map);
        String toUserName = wMessage.getDestinationId();
        String content = wMessage.getContent();
        WechatManager.getInstance(mContext).sendMsg(toUserName, content);
    }

    /**
     * Location variant: toName serves both as the callback key and as the receiver passed to the
     * client, and the same failure rule applies when not signed in or given no receiver or
     * location.
     */
    public void sendMessage(String toName, LocMsgBean locMsg, IMessageStatusListener callback){
        if (!isLogin() || TextUtils.isEmpty(toName) || locMsg == null) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        Map<String,IMessageStatusListener> map = new HashMap<String, IMessageStatusListener>();
        map.put(toName,callback);
        mSendCallbacks.add(map);
        WechatManager.getInstance(mContext).sendLocation(toName, locMsg);
    }

    /**
     *
     * 描述：微信回调
     *
     */

    @Override
    public void onWeChatData( int status, Object data) {
        // Each client status maps to a state change and usually a listener call; any status not
        // listed in the switch is ignored.
        L.i(TAG, "**********Wechat**********SDK code : " + status);
        switch (status) {
            case 2:                                 //显示二维码
                // Only byte-array data is shown as a QR code; any other data type drops this
                // status without notifying the view.
                boolean isShowQRCode = (data instanceof byte[]);
                if(isShowQRCode){
                    mScanTipsFlag = false;
                    byte[] byteData = (byte[])data;
                    L.i(TAG, "**********Wechat**********SDK code !!!: " + isShowQRCode);
                    mIOnWeChatListener.onUserLoginStatus(SignEnum.show_qr_code,byteData);
                    L.i(TAG, "**********Wechat**********2222SDK code !!!: " + isShowQRCode);
                }
                break;
            case 3: {                               //登录中
                mIOnWeChatListener.onUserLoginStatus(SignEnum.logging,null);
                break;
            }
            case 4:                                 //等待扫码
            {
                // The wait_confirm state is sent once per QR code, guarded by mScanTipsFlag, even
                // though the client may report status 4 many times.
                if (!mScanTipsFlag) {
                    mScanTipsFlag = true;
                    byte[] byteData = (byte[]) data;
                    mIOnWeChatListener.onUserLoginStatus(SignEnum.wait_confirm, byteData);
                }
                break;
            }
            case 5:                                 //二维码过期
            {
                mIOnWeChatListener.onUserLoginStatus(SignEnum.expired_qr_code,null);
                // After an expired code the client is restarted, which leads to a fresh QR code
                // status.
                WechatManager.getInstance(mContext).stop();
                WechatManager.getInstance(mContext).start();
                break;
            }
            case 7:                                 //登录失败
            {
                mIOnWeChatListener.onUserLoginStatus(SignEnum.init_failed,null);
                break;
            }
            case 8: {                               //未知错误
                // release runs before the listener is told, so session data is already cleared
                // when the view reacts to the exception state.
                release();
                mIOnWeChatListener.onUserLoginStatus(SignEnum.exception,null);
                break;
            }
            case 25: {                              //退出登录
                mIOnWeChatListener.onUserLoginStatus(SignEnum.logout,null);
                break;
            }
            case 32: {                              //强制退出
                WechatManager.getInstance(mContext).forceLogout();
                mIOnWeChatListener.onUserLoginStatus(SignEnum.logout,null);
                break;
            }
            case 20: {                              //获取联系人成功
                // Nicknames are emoji-formatted in place in the received map before it is copied;
                // putting a value back under an existing key during the loop does not change the
                // map's structure.
                if(data != null && data instanceof Map){
                    Map<String,ContactInfo> map = (Map<String,ContactInfo>)data;
                    Set<Map.Entry<String,ContactInfo>> entrySet = map.entrySet();
                    for (Map.Entry<String, ContactInfo> entry : entrySet) {
                        String key = entry.getKey();
                        ContactInfo value = map.get(key);
                        String nickName = value.getNickName();
                        nickName = MessageUtils.emojiFormat(nickName);
                        value.setNickName(nickName);
                        map.put(key,value);
                    }
                    // An empty map keeps the previous contacts and sends no update to the view.
                    if(map.size() > 0) {
                        mContactsMap.clear();
                        mContactsMap.putAll(map);
                        Collection<ContactInfo> supportContact = mContactsMap.values();
                        mOriginalContacts.clear();
                        mOriginalContacts.addAll(supportContact);
                        // Sorted ascending by sort number, and the same list object is then passed
                        // to the listener.
                        Collections.sort(mOriginalContacts, new ContactComparator());
                        Log.i("Wechat","STATUS_GET_CONTACTS_SUCCESS - " + 3);
                        mIOnWeChatListener.onContactsData(mOriginalContacts,null);
                    }
                }
                break;
            }
            case 9:{                                //新消息
                if(data instanceof List) {
                    List<MsgInfo> msgInfoList = (List<MsgInfo>)data;
                    for (MsgInfo msgInfo : msgInfoList) {
                        if(msgInfo == null){
                            continue;
                        }
                        L.i(TAG,"STATUS_HAVE_NEW_MSG "+msgInfo.toString());
                        String msgId = msgInfo.getMsgId();
//                      去重 （用于过滤连续消息）
                        if (mLastMsgId.containsKey(msgId)) {
                            L.w("filter", msgInfo.toString());
                            continue;
                        } else {
                            mLastMsgId.put(msgId, msgId);
                            // Messages from the signed-in user are skipped unless they are type 3;
                            // with no user signed in, the sender is compared against an empty
                            // name.
                            if(msgInfo.getMsgType() != 3
                                    && TextUtils.equals(msgInfo.getFromUserName(),mUserInfo == null ? "" : mUserInfo.getUserName())){
                                //过滤自己发送的消息
                                continue;
                            }
                            notificationMessage(msgInfo);
                        }
                    }
                }
                break;
            }
            case 19:{                               //语音内容加载完成
                if(data instanceof MsgInfo){
                    MsgInfo msgInfo = (MsgInfo)data;
                    // The voice bytes are stored under the message URL through CacheManager. Only
                    // when save returns true is the waiting bean taken from mNotificationList and
                    // passed on, and the result is null if no bean with that id is waiting.
                    byte[] byteData = msgInfo.getByteData();
                    CacheManager.createFileWithByte(msgInfo.getUrl(),byteData);
                    boolean isSave = CacheManager.save(msgInfo.getUrl(),byteData);
                    if(isSave){
                        WeChatMessageBean  wMessage = getNotificationMessage(msgInfo);
                        mIOnWeChatListener.onVoiceMsg(wMessage, null);
                    }
                }
                break;
            }
            case 16:                                //发送失败
                // Falls through on purpose so both statuses share one callback path; the flag
                // tells that path which outcome to report.
                sendMsgFailed = true;
                // fall through
            case 17:{                               //发送结果回调
                // The oldest queued callback receives this result. For example, after sends to A
                // and then B, a status 17 calls A's onSuccess, and a later status 16 calls B's
                // onFailure. The key is read by iterating because each map holds exactly one
                // entry.
                Map<String,IMessageStatusListener> map = mSendCallbacks.get(0);
                Set<String> keys = map.keySet();
                Iterator<String> iterator = keys.iterator();
                String key = iterator.next();
                IMessageStatusListener callback = map.get(key);
                if(callback != null){
                    if(sendMsgFailed){
                        callback.onFailure();
                    }else{
                        callback.onSuccess();
                    }
                }
                // Removes the head through the iterator, which is the same entry read above, then
                // clears the failure flag so the next result defaults to success.
                Iterator<Map<String,IMessageStatusListener>> mapIterator = mSendCallbacks.iterator();
                mapIterator.next();
                mapIterator.remove();
                sendMsgFailed = false;
                break;
            }
            case 33:{                               //联系人删除
                if(data instanceof ContactInfo) {
                    ContactInfo contactInfo = (ContactInfo)data;
                    L.i(TAG,"**********Wechat**********group navi contact info deleted[" + contactInfo.toString());
                    String toUserName = contactInfo.getUserName();
                    //需要先删除联系人再操作

                    deleteFriend(contactInfo);
                    // deleteFriend removes the contact from the list only, so the map still holds
                    // it and it can be read here and passed to onFriendDel.
                    ContactInfo mContactInfo = mContactsMap.get(toUserName);
                    // For user names starting with "@@", the signed-in user is removed from the
                    // contact's three member collections and the updated contact is written back
                    // to the map; for other names the map entry is left as it is.
                    if (toUserName.startsWith("@@")) {
                        //从群成员中移除自己
                        String userId = mUserInfo.getUserName();
                        HashMap<String, MemberBean> mapMemberBean = mContactInfo.getUseridMemberMaps();
                        if (mapMemberBean != null && mapMemberBean.size() > 0) {
                            mapMemberBean.remove(userId);
                        }
                        List<MemberBean> memberList = mContactInfo.getMemberList();
                        Iterator<MemberBean> memberBeanIterator = memberList.iterator();
                        while (memberBeanIterator.hasNext()) {
                            MemberBean next = memberBeanIterator.next();
                            if (TextUtils.equals(next.getUserName(), userId)) {
                                memberBeanIterator.remove();
                                break;
                            }
                        }
                        HashMap<String, MemberBean> memberMaps = mContactInfo.getMemberMaps();
                        if (memberMaps != null && memberMaps.size() > 0) {
                            memberMaps.remove(userId);
                        }
                        mContactsMap.put(toUserName, mContactInfo);
                    }
                    mIOnWeChatListener.onFriendDel(mContactInfo,null);
                }
                break;
            }
            case 23:
            case 24:{                               //登录成功
                // Statuses 23 and 24 share this branch. If data is not a ContactInfo, the previous
                // account is kept and success is still reported, with whatever mUserInfo then
                // holds.
                if(data instanceof ContactInfo) {
                    mUserInfo = (ContactInfo) data;
                }
                if(mUserInfo != null){
                    String nickName = mUserInfo.getNickName();
                    nickName = MessageUtils.emojiFormat(nickName);
                    mUserInfo.setNickName(nickName);
                }
                mIOnWeChatListener.onUserLoginStatus(SignEnum.success,mUserInfo);
                break;
            }
            case 34:{                               //账户信息更新
                // Unlike login success, the update state is reported only when an account is
                // known.
                if(data instanceof ContactInfo) {
                    mUserInfo = (ContactInfo) data;
                }
                if(mUserInfo != null){
                    String nickName = mUserInfo.getNickName();
                    nickName = MessageUtils.emojiFormat(nickName);
                    mUserInfo.setNickName(nickName);
                    mIOnWeChatListener.onUserLoginStatus(SignEnum.update,mUserInfo);
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Reports true for every action status without looking at the status or data.
     */
    @Override
    public boolean onWeChatAction(int status, Object data) {
        return true;
    }

    /***
     *
     * 描述：按照固定的规则显示联系人
     *
     *
     */
    private class ContactComparator implements Comparator<ContactInfo> {
        /**
         * Orders contacts by ascending sort number, e.g. 2 before 5. Equal numbers compare as 0,
         * and because Collections.sort is stable, such contacts keep the order they had in the
         * map's values.
         */
        @Override
        public int compare(ContactInfo info1, ContactInfo info2) {
            if (info1.getSortNum() < info2.getSortNum()) {
                return -1;
            } else if (info1.getSortNum() > info2.getSortNum()) {
                return 1;
            } else {
                return 0;
            }
        }
    }


    /**
     *
     * 描述：接受微信通知消息，构造微信消息类，解析表情
     *
     * toUserName：信息的来源
     *
     */
    private void notificationMessage(MsgInfo msgInfo) {
        // Builds a WeChatMessageBean from an incoming MsgInfo, resolving the sender and group
        // speaker names, then either delivers it at once or waits for its audio.
        L.i(TAG,"notificationMessage() MsgInfo"+ msgInfo.toString());
        String msgContent;
        String toUserName;
        String memberUserName;
        // Only types 1, 2 and 3 go on; every other type returns here without notifying anyone.
        int msgType = msgInfo.getMsgType();

        //只处理文本(1)、语音(2)、位置(3)消息
        if(msgType != 1 && msgType != 2 && msgType != 3){
            return;
        }

        //解析消息
        msgContent = msgInfo.getContent();
        toUserName = msgInfo.getFromUserName();
        // Messages from senders that getUserInfoByUserName cannot find are dropped.
        ContactInfo toContact = getUserInfoByUserName(toUserName);
        memberUserName = msgInfo.getSayUserName();

        if(toContact == null){//没有检测到联系人，中止执行
            L.i(TAG,"notificationMessage()，ABORT！！！ContactInfo is null（msg:"+msgContent+"）");
            return;
        }
        //置顶
        contactStickTopInArray(toContact);

        // The sender has already been moved to the top of the contact list, so even a text message
        // dropped by the checks below still reorders the list.
        msgContent = MessageUtils.emojiFormat(msgContent);
        if (TextUtils.isEmpty(msgContent) && msgType == 1) {
            return;
        }
        // Text messages are checked for emptiness both before and after "<br/>" is removed, so one
        // holding only line breaks is dropped; for voice and location types, empty content goes
        // on.
        msgContent = msgContent.replace("<br/>","");
        if (TextUtils.isEmpty(msgContent) && msgType == 1) {
            return;
        }

        //带标识的消息解析为聚合云音频消息
        if(msgContent.startsWith(mMsgFlag)){
            // Text that starts with the prefix and contains a link found by
            // MessageUtils.getWebsite becomes a voice message: its internal type is set to 2017,
            // its content is cleared and a stream URL is built from that link. Without a link, it
            // stays a text message.
            String waypoint = MessageUtils.getWebsite(msgContent);
            if(!TextUtils.isEmpty(waypoint)){
                msgInfo.setMsgType(2017);
                String url = "https://api.example/welink/getInfor_stream?" + "SpliceStream=true&" + "shortUrl=" + waypoint;
                msgInfo.setUrl(url);
                msgInfo.setContent("");
                msgType = 2;
            }
        }

        String source = toContact.getNickName();
        source = MessageUtils.emojiFormat(source);
        String sourceGroup = "";

//       群聊时，会返回两个人名，第二个群成员的名字
        HashMap<String, MemberBean> members = toContact.getMemberMaps();
        // For a group message whose speaker is in the member map, the group's nickname moves to
        // sourceGroup and the speaker becomes source. The speaker name is the member's display
        // name if set, otherwise their contact nickname if known, otherwise the member nickname.
        if(members != null && members.containsKey(memberUserName)){
            MemberBean member =  members.get(memberUserName);
            if(member != null){
                sourceGroup = source;
                source = member.getNickName();
                if(!TextUtils.isEmpty(member.getDisplayName())){
                    source = member.getDisplayName();
                }else if(mContactsMap != null){
                    ContactInfo cInfo = mContactsMap.get(memberUserName);
                    if(cInfo != null){
                        source = cInfo.getNickName();
                    }
                }
                source = MessageUtils.emojiFormat(source);
            }
        }

        WeChatMessageBean wMessage = new WeChatMessageBean();
        wMessage.setId(msgInfo.getMsgId());
        wMessage.setSource(source);
        wMessage.setSourceGroup(sourceGroup);
        wMessage.setSourceId(toUserName);
        wMessage.setSourceId2(memberUserName);
        wMessage.setDestinationId(msgInfo.getToUserName());
        wMessage.setContent(msgContent);
        wMessage.setPlatform(PlatformEnum.wechat.type);
        wMessage.setCreatedTime(System.currentTimeMillis());
        wMessage.setStatus("1");

        switch (msgType){
            case 3://位置消息
            {
                Point point = msgInfo.getPoint();
                if(point != null){//目的地
                    // Coordinates arrive as integers scaled by a million, e.g. x 39915000 and y
                    // 116404000 give the destination "39.915:116.404"; without a point, no
                    // destination is set.
                    wMessage.setDestination(point.x / 1e6 + "" + ":" + point.y / 1e6 + "");
                }
                wMessage.setContent(msgContent);
                String address = msgInfo.getAddress();
                L.i(TAG,"**********Wechat**********Address(" + address + ")");
                // The address and the point-of-interest name are each combined with the speaker
                // and group names by locationHistoryFormat before being stored.
                String locationHistoryFormat = MessageUtils.locationHistoryFormat(source,sourceGroup,address);
                wMessage.setLocationAddress(locationHistoryFormat);
                String name = msgInfo.getPoiname();
                L.i(TAG,"**********Wechat**********name(" + name + ")");
                String poiHistoryFormat = MessageUtils.locationHistoryFormat(source,sourceGroup,name);
                wMessage.setLocationName(poiHistoryFormat);
                L.i(TAG,"**********Wechat**********toNavi : address(" + msgContent + ")name(" + poiHistoryFormat + ")");
                wMessage.setContentType(MsgEnum.location.type);
                wMessage.setExtra(msgInfo.getUrl());
                break;
            }
            case 2://语音消息
            {
                wMessage.setContentType(MsgEnum.audio.type);
                wMessage.setContent(msgInfo.getContent());
                wMessage.setExtra(msgInfo.getUrl());
                break;
            }
            case 1://文本消息
            default:
            {
                wMessage.setContentType(MsgEnum.text.type);
            }
        }
        // A type-2017 message is handed to a new AudioCachePresenter; other voice messages are
        // parked in mNotificationList while their audio is requested, so they are delivered on the
        // voice-loaded status. Text and location messages are delivered right away through
        // onVoiceMsg.
        if(msgType == 2) {
            if(msgInfo.getMsgType() == 2017){
                AudioCachePresenter  audioCachePresenter = new AudioCachePresenter(mContext,mIOnWeChatListener);
                //聚合云音频消息
                audioCachePresenter.start(wMessage);
            }else{
                mNotificationList.add(wMessage);
                WechatManager.getInstance(mContext).loadVoice(msgInfo);
            }
        } else {
            L.i(TAG,"notificationMessage() mIOnWeChatListener"+mIOnWeChatListener+" & wMessage="+wMessage.toString());
            mIOnWeChatListener.onVoiceMsg(wMessage,null);

        }
    }

    //置顶单个好友
    public void contactStickTopInArray(ContactInfo contactInfo) {
        // Moves the contact with the same user name to index 0 and notifies the view. Nothing
        // happens if it is already first or absent, so the list never gains an entry here; the
        // passed object replaces the removed one.
        if(contactInfo == null){
            return ;
        }
        boolean exists = false;
        String toUserName = contactInfo.getUserName();
        ContactInfo mFirstContact = mOriginalContacts.isEmpty() ? null : mOriginalContacts.get(0);
        if(mFirstContact != null && TextUtils.equals(toUserName,mFirstContact.getUserName())){
            return ;
        }
        Iterator<ContactInfo> iterator = mOriginalContacts.iterator();
        while(iterator.hasNext()) {
            ContactInfo next = iterator.next();
            if(TextUtils.equals(next.getUserName(),toUserName)){
                iterator.remove();
                exists = true;
                break;
            }
        }

        if(exists){//搜索到联系人
            mOriginalContacts.add(0,contactInfo);
            mIOnWeChatListener.onContactsData(mOriginalContacts,null);
        }
    }



    /**
     * Returns and removes the first waiting bean whose id matches, or returns null, so each bean
     * is handed out at most once.
     */
    private WeChatMessageBean getNotificationMessage(MsgInfo msgInfo) {
        WeChatMessageBean cacheMessage = null;
        String msgId = msgInfo.getMsgId();
        Iterator<WeChatMessageBean> iterator = mNotificationList.iterator();
        while(iterator.hasNext()){
            cacheMessage = iterator.next();
            String key = cacheMessage != null ? cacheMessage.getId():"";
            if(TextUtils.equals(key,msgId)){
                iterator.remove();
                return cacheMessage;
            }
        }
        return null;
    }

    //释放基本资源
    public void release(){
        // Ends the client session and clears session data but keeps the contact map, send
        // callbacks and both listeners, so the presenter can sign in again through qrLogin.
        Log.i(TAG, "release() called");
        mScanTipsFlag = false;
        WechatManager.getInstance(mContext).stop();
        stopGroupShare();
        if(mNotificationList != null){
            mNotificationList.clear();
        }
        if(mOriginalContacts != null){
            mOriginalContacts.clear();
        }
        if(mLastMsgId != null){
            mLastMsgId.clear();
        }
        mUserInfo = null;
    }

    /**
     *
     * 描述：释放全部资源和数据
     *
     */
    public void destroy(){
        // Tears down the client and clears every collection, then drops both listeners so the
        // presenter no longer holds references to the view.
        Log.i(TAG, "destroy() called");
        mScanTipsFlag = false;
        WechatManager.getInstance(mContext).destroy();

        if(mNotificationList != null){
            mNotificationList.clear();
        }
        if(mOriginalContacts != null){
            mOriginalContacts.clear();
        }
        if(mContactsMap != null){
            mContactsMap.clear();
        }
        if(mSendCallbacks != null){
            mSendCallbacks.clear();
        }

        if(mLastMsgId != null){
            mLastMsgId.clear();
        }

        mIGroupShareListener = null;
        mIOnWeChatListener = null;
        mUserInfo = null;

    }

    /***
     *
     * 群地图回调
     *
     */
    @Override
    public void onGroupResponse(int status, Object data, String message) {
        // Group-share statuses go only to mIGroupShareListener; with no listener set, they are
        // logged and dropped.
        L.i(TAG, "**********WechatGroupNavi**********SDK code : " + status);
        if (mIGroupShareListener == null ) {
            L.i(TAG, "**********Wechat**********onGroupResponse mIGroupShareListener is null!!! return");
            return;
        }
        switch (status) {
            //群组导航成员位置
            case 1: {
                if(data instanceof List) {
                    List<LocInfo> locList = (List<LocInfo>) data;
                    mIGroupShareListener.onStatusGroupLocTrack(locList);
                }
                break;
            }
            //服务分享结束关闭群地图
            case 5: {
                mIGroupShareListener.onEnded();
                break;
            }
            case 3: {
                mIGroupShareListener.onFailed();
                break;
            }
            //群成员列表
            case 7: {
                // Status 7 member lists are only logged and are not forwarded to the listener.
                if(data instanceof List) {
                    List<MemberBean> members = (List<MemberBean>) data;
                    for (MemberBean member : members) {
                        L.i(TAG,  "**********WechatGroupNavi**********member : " + member.toString());
                    }
                }
                break;
            }

            case 4: {
                if(data instanceof ContactInfo) {
                    ContactInfo contactInfo = (ContactInfo)data;
                    // Status 4 and status 2 both emoji-format the contact's nickname in place
                    // before passing it on, to onStarted here and to onUpdate below.
                    contactInfo.setNickName(MessageUtils.emojiFormat(contactInfo.getNickName()));
                    mIGroupShareListener.onStarted(contactInfo);
                }
                break;
            }
            case 2: {
                if(data instanceof ContactInfo) {
                    ContactInfo contactInfo = (ContactInfo) data;
                    contactInfo.setNickName(MessageUtils.emojiFormat(contactInfo.getNickName()));
                    L.i(TAG,  "**********WechatGroupNavi**********contactInfo : " + contactInfo.toString());
                    mIGroupShareListener.onUpdate(contactInfo);
                }
                break;
            }
        }
    }


    //位置更新后分享
    public void updateLocWith(double lat, double lng){
        // Passes the coordinates straight to the client, with no login check.
        L.i(TAG, "**********WechatGroupNavi**********updateLocWith（lat:" + lat + "lng:" + lng + "）");
        WechatManager.getInstance(mContext).updateLocWith(lat, lng);
    }

    //开始分享群聊导航
    public void showGroupWith(ContactInfo contactInfo){
        // A null contact is logged and ignored; otherwise the group is named to the client by its
        // user name.
        L.i(TAG, "**********WechatGroupNavi**********show group with : 开始群组导航");
        if (contactInfo == null) {
            L.i(TAG, "**********WechatGroupNavi**********contactInfo : contactInfo null！！！");
            return;
        }
        L.i(TAG, "**********WechatGroupNavi**********contactInfo[" + contactInfo.toString());
        WechatManager.getInstance(mContext).showGroupWith(contactInfo.getUserName());
    }

    //关闭分享
    public void stopGroupShare(){
        L.i(TAG,  "**********WechatGroupNavi**********stop group share : 关闭群组导航");
        // The client is told to stop only when a group-share listener is set, so qrLogin and
        // release stop sharing only in that case.
        if(mIGroupShareListener == null) {
            return;
        }
        WechatManager.getInstance(mContext).stopGroupShare();
    }

    public void getSignUserHeader(OnWechatImageListener listener) {
        // The head image is requested only when signed in with a non-empty head image URL;
        // otherwise the listener is never called.
        String info = mUserInfo == null ? "" : mUserInfo.toString();
        L.i(TAG,  "**********Wechat**********get header by sign user : " + info);
        if (mUserInfo != null) {
            String filePath = mUserInfo.getHeadImgUrl();
            if (!TextUtils.isEmpty(filePath)) {
                WechatManager.getInstance(mContext).getImageByUrl(filePath, listener);
            }
        }
    }

    public void getImageByUrl(String filePath, OnWechatImageListener listener) {
        // The path is passed on unchecked, unlike getSignUserHeader, which skips empty URLs.
        L.i(TAG,  "**********Wechat**********SDK : " + "getImageByUrl");
        WechatManager.getInstance(mContext).getImageByUrl(filePath, listener);
    }



    /**
     * Device responses are ignored.
     */
    @Override
    public void onDeviceResponse( int status, Object data) {
    }
}
