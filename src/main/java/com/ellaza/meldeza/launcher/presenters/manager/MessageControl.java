/*
 * Receives incoming chat messages, stores each one and its contacts in the message and contact
 * databases, then sends it down either a location path or a text/voice broadcast path. onVoiceMsg
 * is the entry point: it notifies MainActivity and saves the message. For every type except
 * location it then calls addRefresh, which moves the sender's conversation to the head of
 * PlatformManager's shared message list, and messageEvent, which chooses between a plain alert
 * tone and queued speech. Most decisions read global flags in Configs and state in the
 * VoiceBroadcast singleton, so the order of checks decides whether a message is only queued or
 * also played at once. The Context is cast to MainActivity throughout, so it must be one.
 */
package com.ellaza.meldeza.launcher.presenters.manager;

import android.content.Context;
import android.text.TextUtils;

import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.util.AlertTone;
import com.ellaza.meldeza.launcher.common.util.AppUtils;
import com.ellaza.meldeza.launcher.common.util.CommonUtil;
import com.ellaza.meldeza.launcher.common.util.LogManager;
import com.ellaza.meldeza.launcher.models.dao.MyPreferenceManager;
import com.ellaza.meldeza.launcher.models.dao.UserMsg;
import com.ellaza.meldeza.launcher.presenters.control.VoiceBroadcast;
import com.ellaza.meldeza.launcher.presenters.manager.navi.OutCallNaviManager;
import com.meldeza.android.welink.wechat.model.ContactInfo;
import com.meldeza.welink.message.common.enums.MsgEnum;
import com.meldeza.welink.message.common.enums.PlatformEnum;
import com.meldeza.welink.message.models.bean.WeChatMessageBean;
import com.meldeza.welink.message.models.dao.ContactDatabase;
import com.meldeza.welink.message.models.dao.DatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MessageControl {
    /* 上下文 */
    private Context                     mContext;
    /**
     * Plays the short notification sound used instead of speech in muteMode; release sets it to
     * null.
     */
    private AlertTone                   mAlertTone;

    public MessageControl(Context context){
        mContext=context;

        mAlertTone=new AlertTone(context);
    }

    /**
     * MainActivity.onReceiveMsg runs before the null check, so the activity is notified even when
     * msg is null.
     */
    public void onVoiceMsg(WeChatMessageBean msg){
        LogManager.e("tts","onVoiceMsg  WeChatMessageBean："+msg);
        ((MainActivity) mContext).onReceiveMsg();

    	LogManager.e("tts","\n*********************************"
                + "receive a message"
                + "********************************"
                + (msg == null ? "null":msg.toString()));
        //保存接收到的消息到数据库
        if(msg == null) return;

        // Saving comes before any routing, so every non-null message reaches the database even
        // when nothing is announced later.
        saveDatabase(msg);

    	// Location messages skip addRefresh and messageEvent, so they never enter the conversation
    	// list or the text broadcast path; every other type, empty included, goes through both.
    	MsgEnum type = MsgEnum.getType(msg.getContentType());
    	switch(type) {
            case location:
                locationEvent(msg);
                break;
            default:
                addRefresh(msg);
                messageEvent(msg);
                break;
    	}
    }


    /**
     * Keeps the shared list ordered with the most recently active sender first. Each element is a
     * map from one sourceId to that sender's messages, and the matching element is taken out and
     * put back at index 0. It can be called on its own, without the save and broadcast steps.
     */
    public  void addRefresh(WeChatMessageBean msg){
        LogManager.e("tts","addRefresh A Message In ListView: "+msg);
        if(msg == null) return;
        //添加消息到好友消息列表
        String key = msg.getSourceId();

        List<Map<String, List<WeChatMessageBean>>> messageList;
        messageList = PlatformManager.getInstance(mContext).getMessageList();

        // An empty-type message only puts a new element with an empty list for this sender at the
        // head and returns; it neither searches existing elements nor stores the message itself.
        if(msg.getContentType() == MsgEnum.empty.type) {
            Map<String, List<WeChatMessageBean>> map = new HashMap<String, List<WeChatMessageBean>>();
            map.put(key, new ArrayList<WeChatMessageBean>());
            messageList.add(0, map);
            // 刷新用户列表 消息
            ((MainActivity) mContext).sendToPage(4, 602, null);
            return;
        }
        // Iterator.remove lets the matching element be taken out during the walk; removing through
        // the list itself here would throw ConcurrentModificationException.
        Iterator<Map<String, List<WeChatMessageBean>>> iterator
                = messageList.iterator();
        Map<String, List<WeChatMessageBean>> dataMap = null;
        while(iterator.hasNext()) {
            Map<String, List<WeChatMessageBean>> map = iterator.next();
            for(Map.Entry<String, List<WeChatMessageBean>> entry: map.entrySet()) {
                if(TextUtils.equals(key, entry.getKey())) {
                    entry.getValue().add(msg);
                    iterator.remove();
                    dataMap = map;
                }
            }
        }

        // Example: for list [A, B, C], a message from B gives [B, A, C] with B's list one longer,
        // while a message from a new sender D gives [D, A, B, C] with D holding only this message.
        if(dataMap != null) {
            messageList.add(0, dataMap);
        } else {
            dataMap = new HashMap<String, List<WeChatMessageBean>>();
            List<WeChatMessageBean> list = new ArrayList<WeChatMessageBean>();
            list.add(msg);
            dataMap.put(key, list);
            messageList.add(0, dataMap);
        }
        // 刷新用户列表 消息
        ((MainActivity) mContext).sendToPage(4, 602, null);
        LogManager.e("tts","addRefresh A Message In ListView done"+msg.toString());

    }

    private void locationEvent(WeChatMessageBean item) {

        // When this check is true, or when the app is not in front, the message goes straight to
        // locationNotification and none of the popup logic below runs.
        if(isLocationNotificationCheckedByCarLife()) {
            LogManager.e("tts", "locationEvent : MainActivity.mCarLifeForeground "
                    + AppUtils.isCarLifeForeground());
            VoiceBroadcast.getInstance(mContext).locationNotification(item);

        } else {
            if(!((MainActivity) mContext).isAppLifForeground()) {
                LogManager.e("tts", "locationEvent : MainActivity.mAppLifForeground "
                        + AppUtils.isCarLifeForeground());
                VoiceBroadcast.getInstance(mContext).locationNotification(item);
            } else {
                // The location is queued before the blocking checks, so it stays pending even when
                // a Configs flag below ends the method.
                VoiceBroadcast.getInstance(mContext).addLocation(item);

                if (Configs.isTelphoneState) {
                    LogManager.e("tts", "locationEvent : Configs.isTelephoneState "
                            + Configs.isTelphoneState);
                    return;
                } else if (Configs.isShowAitalkView) {
                    LogManager.e("tts", "locationEvent : Configs.isShowAitalkView "
                            + Configs.isShowAitalkView);
                    return;
                } else if (Configs.isShowWXSendView) {
                    LogManager.e("tts", "locationEvent : Configs.isShowWXSendView "
                            + Configs.isShowWXSendView);
                    return;
                }else if (Configs.isStandbyState || Configs.isSwitchDoorState ||Configs.isRVCState) {
                    LogManager.e("tts", ",isRVCState:"+Configs.isRVCState+",isSwitchDoorState:"+Configs.isSwitchDoorState+",isStandByState:"+Configs.isStandbyState);
                    return;
                }

                //location 发送或接收状态播报暂停
                if(PopDialogManager.getInstance(mContext).isWXLocationShowing()) {

                    LogManager.e("tts", "locationEvent : is wechat location showing");
                    //假如正在在录制发送语音消息，不做响应
                    boolean isRecording = PopDialogManager.getInstance(mContext).getCurrentLocationRecordFlag();
                    LogManager.e("tts", "locationEvent : SoundRecordManager isRecording="+isRecording);
                    // While the popup is recording, the new location stays queued and nothing else
                    // happens.
                    if (isRecording) {
                        return;
                    //VR唤醒启动微信发送消息时,只处理VR持续监听的当前发送对象
                    }else if(PopDialogManager.getInstance(mContext).mWechatVRLocationStart){

                        //假如是持续监听发送对象发来的位置
                        if (TextUtils.equals(item.getSourceId(),
                                PopDialogManager.getInstance(mContext).getLocationDialogSourceId())) {
                            // 关闭弹窗
                            PopDialogManager.getInstance(mContext).dismissLocationDialog();
                        }
                        //当不是持续VR监听发送对象的,不做响应
                        return;
                    }
                }

                // If a text message is being spoken, it is paused instead of a new broadcast
                // starting; otherwise the page popup is requested and the queued broadcast starts.
                if (VoiceBroadcast.getInstance(mContext).isMessagePlaying()) {
                    LogManager.e("tts", "locationEvent : pause txt broadcast");
                    VoiceBroadcast.getInstance(mContext).pause();
                } else {
                    LogManager.e("tts", "locationEvent : start show");
                    //弹窗持续30秒
                    ((MainActivity)mContext).sendToPage(8, 25, 30);
                    VoiceBroadcast.getInstance(mContext).startBroadcast();
                }
            }
        }

    }

    /**
     * True only when the car is connected and AppUtils.isCarLifeForeground() is false, and then
     * only if navigation is not running or the disturb setting is off. Example: connected, not
     * foreground, navigating, and disturb enabled gives false || false = false, so locationEvent
     * takes the in-app path.
     */
    private boolean isLocationNotificationCheckedByCarLife() {
        if(!AppUtils.isCarLifeForeground() && Configs.isConnectCar) {
            return !OutCallNaviManager.isNaving() || !UserMsg.getLocationMsgDisturbEnable();
        }
        return false;
    }

    private void messageEvent(WeChatMessageBean bean) {
        // A true hint voice mode is treated as mute here: every message then gets only the alert
        // tone. Otherwise a sender whose ContactInfo isMuted also gets only the tone, and a sender
        // with no ContactInfo goes to normalMode.
        boolean isMuteMode = MyPreferenceManager.getInstance(mContext).getHintVoiceMode();
        LogManager.e("tts","messageEvent welink mute["+isMuteMode+"]"+" WeChatMessageBean："+bean.toString());
        if (!isMuteMode) {
            // 好友屏蔽 setting 正常模式
            ContactInfo contactInfo = PlatformManager.getInstance(mContext)
                    .getUserInfoByUserName(bean.getSourceId());
            if (contactInfo != null && contactInfo.isMuted()) {
                LogManager.e("tts","messageEvent  muteMode friend");
                muteMode(bean);
            } else {
                LogManager.e("tts","messageEvent  normalMode");
                normalMode(bean);
            }
        } else {
            // 请勿打扰模式
            LogManager.e("tts","messageEvent  muteMode");
            muteMode(bean);
        }
    }

    private void muteMode(WeChatMessageBean bean) {
        mAlertTone.notificationV2();
    }

    /**
     * Returns at once for null or location messages, which are handled by locationEvent instead.
     */
    private void normalMode(WeChatMessageBean bean) {

        if(bean == null) return;

        if(bean.getContentType() == MsgEnum.location.type) return;

        //判断对发发来的消息是否是静音用户
        ContactInfo contactInfo = PlatformManager.getInstance(mContext)
                .getUserInfoByUserName(bean.getSourceId());
        if (contactInfo != null && contactInfo.isMuted()) {
            // Marks the bean as muted so the broadcaster receives that state along with the
            // message.
            bean.setMute(true);
            LogManager.e("tts","normalMode : friend name : "
                    + contactInfo.getNickName() + "  isMuted()" + contactInfo.isMuted());
        }

        // The three Configs flags are joined with ||, so this popup is skipped when any one of
        // them is true.
        if(!VoiceBroadcast.getInstance(mContext).isLiveIn()
                && !VoiceBroadcast.getInstance(mContext).isLocationIn()
                && !VoiceBroadcast.getInstance(mContext).isBreakIn()
                && !(Configs.isShowAitalkView||Configs.isShowWXSendView||Configs.isTelphoneState)){
            //弹窗持续30秒
            LogManager.e("tts","normalMode : sendToPage 30");
            ((MainActivity) mContext).sendToPage(8, 25, 30);
        }

        // The bean is queued before the checks below, so a blocked message stays pending rather
        // than being dropped; in the blocked branch the only extra step is setting isReceive.
        VoiceBroadcast.getInstance(mContext).addBroadcast(bean);

        //假如正在语音识别或录音发送微信消息不播报
        if (Configs.isShowAitalkView || Configs.isShowWXSendView ||Configs.isTelphoneState ||
                Configs.isStandbyState || Configs.isSwitchDoorState ||Configs.isRVCState) {
            VoiceBroadcast.getInstance(mContext).isReceive = true;
            LogManager.e("tts", "normalMode 正在语音识别或录音发送微信消息 return");
        } else {
            // Each branch here leaves the message queued without starting speech: during a phone
            // call, while a location or break-in broadcast is active, or while navigation audio is
            // playing.
            if (CommonUtil.isTelPhoneState(mContext)) {
                LogManager.e("tts","normalMode 2222222222222222");
                //通话状态不播报
                return;
            } else if(VoiceBroadcast.getInstance(mContext).isLocationIn()) {
                LogManager.e("tts","normalMode 3333333333333333");
                return;
            } else if(VoiceBroadcast.getInstance(mContext).isBreakIn()) {
                LogManager.e("tts","normalMode 444444444444444");
                //直播不播放文字消息,可进位置消息
                return;
            } else if(Configs.isNaviPlayingPCM) {
                LogManager.e("tts","normalMode 55555555555555");
                //导航播报中
                return;
            } else {
                LogManager.e("tts","normalMode WeChatMessageBean:"+bean.toString());
                VoiceBroadcast.getInstance(mContext).startBroadcast();
            }

        }
    }

    /**
     * 保存接收的消息到数据库
     * @param msg
     * */
    private void saveDatabase(WeChatMessageBean msg) {
        PlatformManager mPlatformManager = PlatformManager.getInstance(mContext);
        DatabaseManager databaseManager = mPlatformManager.getDatabaseManager();
        ContactDatabase contactDatabase = databaseManager.getContactDatabase();

        // A failed save is only logged; the contact updates below still run.
        if(!databaseManager.getMessageDatabase().save(msg)) {
            LogManager.e("tts","database msg save failure : " + msg);
        }
        // Contacts are recorded only for the wechat platform type. Both sourceId and sourceId2 are
        // looked up, and each contact that is found is inserted or updated, stamped with the
        // message's creation time as a string.
        if(msg.getPlatform() == PlatformEnum.wechat.type) {
            //保存联系人到数据库
            String sourceId = msg.getSourceId();
            String sourceId2 = msg.getSourceId2();
            String createTime = String.valueOf(msg.getCreatedTime());
            int contentType = msg.getContentType();
            ContactInfo contactInfo = mPlatformManager
                    .getUserInfoByUserName(sourceId);
            ContactInfo contactInfo2 = mPlatformManager
                    .getUserInfoByUserName(sourceId2);
            // The last argument is the show status. A new sender gets true unless the message is a
            // location; an existing sender keeps the stored status for location messages and is
            // set to true for any other type.
            if(contactInfo != null) {
                if(contactDatabase.getByUsername(contactInfo.getUserName())
                        == null) {
                        contactDatabase.save(
                        contactInfo,
                        createTime,
                        contentType != MsgEnum.location.type);
                } else {
                    String username = contactInfo.getUserName();
                    boolean showStatus = true;
                    //保存接收的location消息，不亮小点
                    if(contentType == MsgEnum.location.type) showStatus = contactDatabase.getStatusShowByUsername(username);
                    contactDatabase.update(
                            contactInfo,
                            createTime,
                            showStatus);
                }
            }

            // The sourceId2 contact never has its status switched on: it is false when new and
            // unchanged when the contact already exists.
            if(contactInfo2 != null){
                if(contactDatabase.getByUsername(contactInfo2.getUserName())
                        == null) {
                    contactDatabase.save(
                            contactInfo2,
                            createTime,
                            false);
                } else {
                    String username = contactInfo2.getUserName();
                    contactDatabase.update(
                            contactInfo2,
                            createTime,
                            contactDatabase.getStatusShowByUsername(username));
                }
            }
        }
    }

    /**销毁数据*/
    public void release(){
        // mAlertTone is set to null after release, so a second call skips it.
        VoiceBroadcast.getInstance(mContext).release();
        if (mAlertTone!=null){
            mAlertTone.release();
            mAlertTone=null;
        }
    }
}
