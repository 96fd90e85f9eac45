/*
 * Keeps a single Android Handler that queues location, weather, break-in and live chat messages
 * and plays them one at a time through AitalkManager's speech engine, with this object as the
 * status callback. startBroadcast posts START, and START picks the head of the first non-empty
 * queue in this order: location, weather, break-in, live. A location item opens a dialog instead
 * of being spoken. The speech engine reports begin (0) and end (1) to onStatus. A normal end posts
 * COMPLETE, which deletes the item from the database, the chat list and its queue, then posts
 * START again. An end after stop() takes a restart path instead. mBroadcasting, mStop, mNotifying,
 * mProcessMessage and mPlayingSid are shared across all of these steps, and the global Configs
 * flags (phone, standby, door, RVC, assistant view) hold playback back at each step.
 */
package com.ellaza.meldeza.launcher.presenters.control;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.util.LogManager;
import com.ellaza.meldeza.launcher.models.dao.MyPreferenceManager;
import com.ellaza.meldeza.launcher.presenters.manager.AitalkManager;
import com.ellaza.meldeza.launcher.presenters.manager.PCMManager;
import com.ellaza.meldeza.launcher.presenters.manager.PlatformManager;
import com.ellaza.meldeza.launcher.presenters.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.presenters.manager.SoundRecordManager;
import com.ellaza.meldeza.launcher.views.widget.SenderDialog;
import com.meldeza.android.welink.wechat.model.ContactInfo;
import com.meldeza.android.welink.wechat.model.MemberBean;
import com.meldeza.welink.message.common.enums.MsgEnum;
import com.meldeza.welink.message.common.enums.PlatformEnum;
import com.meldeza.welink.message.models.bean.WeChatMessageBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Extends Handler so START, COMPLETE and REFRESH are handled in order on the Looper of the thread
 * that first builds the instance, and is passed as the callback to AitalkManager.play so speech
 * status returns to onStatus.
 */
public class VoiceBroadcast extends Handler implements AitalkManager.MessageBroadcastCallback {
    /**
     * Guards suspend and resuspend so each runs at most once in a row; public, so other code may
     * read or flip it directly.
     */
    public boolean suspendFlag;
    /**
     * The START, COMPLETE and REFRESH codes only need to be distinct from one another for the
     * switch in handleMessage.
     */
    private static final int START = 0x37;
    private static final int COMPLETE = 0x42;
    private static final int REFRESH = 77;
    /**
     * Set to null by release(), so the next getInstance builds a fresh instance with empty queues.
     */
    private static volatile VoiceBroadcast sVoiceBroadcast = null;
    private Context mContext = null;
    /*** 是否处于位置播报流程 */
    private boolean mNotifying = false;

    /**
     * Set by stop() and breakIn() when speech is cut off. onStatus(1) then skips COMPLETE, so the
     * item is not deleted. START clears it again.
     */
    private boolean mStop = false;
    /**
     * True while an item is taken as playing (or the location prompt runs). While true,
     * startBroadcast posts nothing, so any path that leaves it true stalls the queues until
     * something resets it.
     */
    private boolean mBroadcasting = false;
    /**
     * The item picked by the last START. COMPLETE deletes it, duplicateFilter protects it,
     * globeBroadcast reads it, and deleteInQueue clears it.
     */
    private WeChatMessageBean mProcessMessage = null;
    // wechat && qq && news
    private volatile List<WeChatMessageBean> mMessageQueue = null;
    // 插播临时队列
    private volatile List<WeChatMessageBean> mBreakQueue = null;
    // 位置消息队列
    private volatile List<WeChatMessageBean> mLocationQueue = null;
    // 天气播放队列
    private volatile List<WeChatMessageBean> mWeatherQueue = null;
    /**
     * Source id of the item in play. It is null for weather and after clear, release,
     * clearPlayingSid or a stopped end.
     */
    private String mPlayingSid = null;
    /**
     * Only reset to false at START in the shown code.
     */
    public volatile boolean isReceive = false;
    /**
     * Speech-begin and speech-end flags. onStatus sets them in pairs, and isTTsStarted and
     * isTTsStopped expose them.
     */
    private volatile boolean mStartAnima;
    private volatile boolean mStopAnimat;
    private BroadcastCallback mBroadcastCallback = null;
    /**
     * Created lazily by pause(), so it stays null until the first pause with break-in items. Every
     * reader checks for null.
     */
    private List<WeChatMessageBean> mTempBreakQueue = null;
    /**
     * Holds locations that arrive while they cannot play (away from home or during the prompt)
     * until showLocationIfExist or showTimerLocationIfExist moves them back.
     */
    private List<WeChatMessageBean> mTempLocationQueue = null;

    private VoiceBroadcast(Context context) {
        mContext = context;
        mLocationQueue = new ArrayList<>();
        mMessageQueue = new ArrayList<>();
        mBreakQueue = new ArrayList<>();
        mTempLocationQueue = new ArrayList<>();
        mWeatherQueue = new ArrayList<>();
    }

    /**
     * Returns the shared instance, building it with the given context on the first call or after
     * release(). Contexts passed on later calls are ignored while an instance exists.
     */
    public static VoiceBroadcast getInstance(Context context) {
        if (sVoiceBroadcast == null) {
            synchronized (VoiceBroadcast.class) {
                sVoiceBroadcast = new VoiceBroadcast(context);
            }
        }
        return sVoiceBroadcast;
    }

    public void addBroadcastCallback(BroadcastCallback callback) {
        mBroadcastCallback = callback;
    }

    /**
     * 添加实时模式播报
     */
    public void addBroadcast(WeChatMessageBean messageBean) {
        // Only queues the message. Playback begins when a caller invokes startBroadcast or a
        // finished item chains the next START.
        mMessageQueue.add(messageBean);
        LogManager.e("tts", "add a message in live queue(size:" + mMessageQueue.size() + ")");
    }

    /**
     * 添加天气播报
     * @param weather
     */
    public void addWeather(String weather) {
        if (TextUtils.isEmpty(weather)) {
            return;
        }
        // Weather is wrapped as a message with the weather platform type. START plays only the
        // head of this queue, and deleteInQueue then clears the whole queue.
        WeChatMessageBean weatherMessageBean = new WeChatMessageBean();
        weatherMessageBean.setContent(weather);
        weatherMessageBean.setPlatform(PlatformEnum.weather.type);
        mWeatherQueue.add(weatherMessageBean);
    }

    /**
     * 添加位置播报（首页监听位置消息通知）
     * @param locationMessageBean
     */
    public void addLocation(WeChatMessageBean locationMessageBean) {
        if (locationMessageBean == null) {
            return;
        }
        // Drops an older queued location from the same friend, then inserts at index 0. The newest
        // location is therefore what START plays next, since START always reads index 0.
        duplicateFilter(mLocationQueue, locationMessageBean);
        mLocationQueue.add(0, locationMessageBean);
    }

    /**
     * 过滤重复位置
     * mProcessMessage 为：APP正在播报的那一条
     * @param bean
     */
    private void duplicateFilter(List<WeChatMessageBean> queue, WeChatMessageBean bean) {
        // Two modes. In the WeChat location scene, queued entries from the friend now playing are
        // removed unless their id matches the playing item or the new one, and the scan goes on.
        // Otherwise the first entry whose source id matches the new bean is removed and the scan
        // stops. Example outside the scene: queue [A1, B1] with new A2 loses A1, and addLocation
        // then makes it [A2, B1].
        String sourceId = bean.getSourceId();
        String playingSourceId = mProcessMessage == null? null :mProcessMessage.getSourceId();
        String playingMessageId = mProcessMessage == null? null : mProcessMessage.getId();
        Iterator<WeChatMessageBean> iterator = queue.iterator();
        while (iterator.hasNext()) {
            WeChatMessageBean next = iterator.next();
            String nextSourceId = next.getSourceId();
            // playingSourceId is null when nothing is playing, so this branch only applies to
            // entries from the friend currently in play.
            if (SoundRecordManager.getSoundRecordManager().isWXLocationScene
                    && TextUtils.equals(playingSourceId, nextSourceId)) { // 当前正在播报朋友的位置
                String currentId = bean.getId();
                String nextId = next.getId();
                if (!TextUtils.equals(nextId, playingMessageId)
                        && !TextUtils.equals(nextId, currentId)) { // 队列中的位置id != 正在播报的位置id && 队列中的位置id != 收到的新位置id
                    iterator.remove();
                }
                continue;
            }

            // The break after one removal assumes each friend has at most one pending location,
            // which the front insert after this filter maintains.
            if (TextUtils.equals(sourceId, nextSourceId)) { // 否则，当前位置id == 队列中的位置id（之前收到的同好友未播报位置，只保留一条）
                iterator.remove();
                break;
            }
        }
    }

    /**
     * 添加位置播报（非首页监听位置消息通知）
     * @param chatMessageBean
     */
    public void locationNotification(WeChatMessageBean chatMessageBean) {
        // The location is cached before any checks, so it is kept even when the spoken prompt
        // below cannot play now.
        duplicateFilter(mTempLocationQueue, chatMessageBean);
        mTempLocationQueue.add(0, chatMessageBean); // 添加到缓存队列
        // 此时不能播报位置，返回
        if (Configs.isTelphoneState) {
            return;
        } else if (Configs.isStandbyState
                || Configs.isSwitchDoorState
                || Configs.isRVCState) {
            LogManager.e("wechat_log", ",isRVCState:" + Configs.isRVCState + ",isSwitchDoorState:" + Configs.isSwitchDoorState + ",isStandByState:" + Configs.isStandbyState);
            return;
        }

        // Only one prompt runs at a time. onStatus(1), showTimerLocationIfExist, clear and release
        // reset this flag.
        if (mNotifying) {
            return;
        }
        mNotifying = true;
        // Saves pending break-in items to the temporary break queue and stops current speech
        // before the prompt. onStatus(1) puts those items back when the prompt ends.
        pause();
        final WeChatMessageBean notifyBean = new WeChatMessageBean();
        notifyBean.setContentType(MsgEnum.tips.type);
        notifyBean.setPlatform(PlatformEnum.wechat.type);
        notifyBean.setContent("您有一条新的位置消息，查看请返回趣驾");
        // Marks the engine busy so startBroadcast cannot post START and cut into the prompt.
        // pause() has left mStop true, so unless a START runs in between, the prompt's end takes
        // the stopped path in onStatus rather than COMPLETE.
        mBroadcasting = true;
        AitalkManager.getInstance(mContext).play(notifyBean, this);
    }

    /**
     * 将播报队列中的位置移入缓存队列
     */
    public void restoreLocationIfExist() {
        // Appends the pending locations to the end of the cache so they stop being chosen by
        // START. showLocationIfExist or showTimerLocationIfExist can bring them back.
        if (mLocationQueue.size() > 0) {
            mTempLocationQueue.addAll(mLocationQueue);
            mLocationQueue.clear();
        }
    }

    /**
     * 结束位置提示流程，将缓存的位置移入播报队列
     */
    public void showTimerLocationIfExist() {
        // Ends the prompt flow and puts cached locations ahead of any already queued, but starts
        // nothing. The next START or restart picks them up.
        mNotifying = false;

        if (mTempLocationQueue.size() > 0) {
            mLocationQueue.addAll(0, mTempLocationQueue);
            mTempLocationQueue.clear();
        }
    }

    /**
     * 弹框后，返回趣驾的时候，若位置缓存中有位置，播报
     */
    public void showLocationIfExist() {
        // Puts cached locations at the front of the location queue. When idle, it starts at once.
        // Otherwise pause() stops current speech, and the stopped path of onStatus(1) restarts
        // with the location queue first.
        if(!mTempLocationQueue.isEmpty()) {
            mLocationQueue.addAll(0, mTempLocationQueue);
            mTempLocationQueue.clear();
            if (!mNotifying && !mBroadcasting) {
                LogManager.e("tts", "call startBroadcast()");
                startBroadcast();
            } else {
                LogManager.e("tts", "mNotifying is " + mNotifying + ",mBroadcasting is " + mBroadcasting);
                pause();
            }
        } else {
            LogManager.e("tts","mTempLocationQueue.size = " + mTempLocationQueue.size());
        }
    }

    /**
     * 删除指定位置消息
     */
    public void deleteLocation(String sourceId) {
        // Removes every queued location from this source, not just the first.
        if (TextUtils.isEmpty(sourceId)) {
            return;
        }
        Iterator<WeChatMessageBean> iterator = mLocationQueue.iterator();
        while (iterator.hasNext()) {
            WeChatMessageBean next = iterator.next();
            if (TextUtils.equals(sourceId, next.getSourceId())) {
                iterator.remove();
            }
        }
    }

    /**
     * Removes only the first location with this id. It then clears mBroadcasting in every case,
     * which lets the next startBroadcast post START after a location item.
     */
    public void deleteLocationByMsgId(String msgId) {
        Iterator<WeChatMessageBean> iterator = mLocationQueue.iterator();
        while (iterator.hasNext()) {
            WeChatMessageBean next = iterator.next();
            if (TextUtils.equals(next.getId(), msgId)) {
                iterator.remove();
                break;
            }
        }
        mBroadcasting = false;
    }

    /**
     * 删除指定会话
     */
    public void deleteMessage(String sourceId) {
        // Removes every live message from this source. Break-in and weather queues are untouched.
        if (TextUtils.isEmpty(sourceId)) {
            return;
        }
        Iterator<WeChatMessageBean> iterator = mMessageQueue.iterator();
        while (iterator.hasNext()) {
            WeChatMessageBean next = iterator.next();
            if (TextUtils.equals(sourceId, next.getSourceId())) {
                iterator.remove();
            }
        }
    }

    /**
     * 清空播报队列并停止播报，不销毁实例
     */
    public void clear() {
        // Unlike release(), keeps the weather queue and the instance. Speech is stopped only if
        // something is marked as playing.
        LogManager.e("tts", "VB clear()");
        mBreakQueue.clear();
        mMessageQueue.clear();
        mLocationQueue.clear();
        mTempLocationQueue.clear();
        if (mTempBreakQueue != null) {
            mTempBreakQueue.clear();
        }
        if (mBroadcasting) {
            stop();
        }
        mBroadcasting = false;
        mPlayingSid = null;
        mNotifying = false;
    }

    /**
     * Drops pending START and COMPLETE but not REFRESH, empties every queue, resets all flags and
     * detaches the singleton. It does not call stop() on the speech engine.
     */
    public void release() {
        LogManager.e("tts", "VB release()");
        removeMessages(START);
        removeMessages(COMPLETE);
        mBroadcasting = false;
        mLocationQueue.clear();

        if (mTempBreakQueue != null) {
            mTempBreakQueue.clear();
        }

        mMessageQueue.clear();
        mBreakQueue.clear();
        mWeatherQueue.clear();
        mTempLocationQueue.clear();
        mNotifying = false;
        mPlayingSid = null;
        mProcessMessage = null;
        mStartAnima = false;
        mStopAnimat = false;
        mStop = false;
        sVoiceBroadcast = null;
    }

    /**
     * 获取实时播报队列
     */
    public List<WeChatMessageBean> getLiveBroadcastQueue() {
        // Returns the live list itself, so callers' changes go straight into the queue START
        // reads.
        return mMessageQueue;
    }

    /**
     * 获取位置播报队列
     */
    public List<WeChatMessageBean> getLocationBroadcastQueue() {
        return mLocationQueue;
    }

    /**
     * 获取位置缓存播报队列
     */
    public List<WeChatMessageBean> getTempLocationBroadcastQueue() {
        return mTempLocationQueue;
    }

    /**
     * 是否有位置缓存
     */
    public boolean hasLocationCache() {
        return mTempLocationQueue.size() > 0;
    }

    /**
     * 获取临时插播队列
     */
    public List<WeChatMessageBean> getTempBreakQueue() {
        // May return null until pause() has first saved break-in items.
        return mTempBreakQueue;
    }

    /**
     * 清除临时插播队列
     */
    public void clearTempBreakQueue() {
        if (mTempBreakQueue != null) {
            mTempBreakQueue.clear();
        }
    }

    /**
     * 停止播报，插播队列中的消息暂存到临时插播队列
     */
    public void pause() {
        // Appends the current break-in queue to the temporary one before stop() empties it, so
        // resume() or a finished prompt can replay those items. Repeated pauses can append the
        // same items again.
        LogManager.e("tts", "VoiceBroadcast : pause");
        if (!mBreakQueue.isEmpty()) { // 插播队列不为空时
            if (mTempBreakQueue == null) {
                mTempBreakQueue = new ArrayList<WeChatMessageBean>();
            }
            mTempBreakQueue.addAll(mBreakQueue);
        }
        stop();

    }

    /**
     * 续播临时插播队列，没有时开始新的广播
     */
    public void resume() {
        LogManager.e("tts", "VoiceBroadcast : resume");
        // breakIn copies the items into mBreakQueue with addAll, so clearing the temporary list
        // afterward leaves the copied items in place.
        if (mTempBreakQueue != null && !mTempBreakQueue.isEmpty()) {
            breakIn(mTempBreakQueue);
            mTempBreakQueue.clear();
        } else {
            startBroadcast();
        }
    }

    /**
     * 停止播报，中断播报队列
     */
    public void stop() {
        // mStop makes the coming end-of-speech take the restart path instead of COMPLETE. The item
        // in play stays in its queue, except break-in items, which are cleared here.
        mStop = true;
        mBreakQueue.clear();
        AitalkManager.getInstance(mContext).stop();
    }

    public boolean isPlayingSourceId(String sourceId) {
        // Returns false whenever nothing is marked as playing, even if mPlayingSid still holds an
        // id.
        if (!mBroadcasting) {
            return false;
        }
        return TextUtils.equals(mPlayingSid, sourceId);
    }

    public String getmPlayingSid() {
        return mPlayingSid;
    }

    public boolean isTTsStarted() {
        return mStartAnima;
    }

    public boolean isTTsStopped() {
        return mStopAnimat;
    }

    public boolean isMessagePlaying() {
        return mBroadcasting;
    }

    public void resetBroadcastingFlag() {
        mBroadcasting = false;
    }

    public void clearPlayingSid() {
        mPlayingSid = null;
    }

    public boolean isLiveIn() {
        return mMessageQueue.size() > 0;
    }

    public boolean isBreakIn() {
        return mBreakQueue.size() > 0;
    }

    public boolean isWeatherIn() {
        return mWeatherQueue.size() > 0;
    }

    public boolean isLocationIn() {
        return mLocationQueue.size() > 0;
    }

    public void clearMessageQueue() {
        mMessageQueue.clear();
        if (mTempBreakQueue != null) {
            mTempBreakQueue.clear();
        }
        mBreakQueue.clear();
    }

    /**
     * Replaces the break-in queue and stores the first item's contact mute state in preferences
     * under its source id. If something is playing, it cuts it off. onStatus(1) then takes the
     * stopped path and calls startBroadcast, and START reaches the break-in queue unless location
     * or weather items are pending.
     */
    public void breakIn(List<WeChatMessageBean> queue) {
        if (queue == null || queue.isEmpty()) {
            return;
        }
        mBreakQueue.clear();
        mBreakQueue.addAll(queue);
        String userName = queue.get(0).getSourceId();
        ContactInfo memberBean = PlatformManager.getInstance(mContext).getUserInfoByUserName(userName);
        if (memberBean != null) {
            MyPreferenceManager.getInstance(mContext).commitBoolean(userName, memberBean.isMuted());
        }
        if (mBroadcasting) {
            mStop = true;
            PCMManager.getInstance(mContext).interruptPcmProtocol(2);
            AitalkManager.getInstance(mContext).stop();
        } else {
            startBroadcast();
        }
    }

    /**
     * 开始新的广播
     */
    public void startBroadcast() {
        LogManager.e("tts", "startBroadcast mBroadcasting=" + mBroadcasting);
        // START is posted only when nothing is broadcasting and no START waits, so repeated calls
        // while a message plays have no effect until mBroadcasting is reset.
        if (!mBroadcasting && !hasMessages(START)) {
            Message msg = Message.obtain(this, START);
            sendMessage(msg);
        }
    }

    /**
     * Runs on the handler's Looper. START picks and plays, COMPLETE cleans up the finished item
     * and chains the next START, and REFRESH notifies the registered callback.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {

            case START:
                LogManager.e("tts", "case:START");
                // A new round clears mStop, so the end of this item leads to COMPLETE unless it is
                // stopped again.
                isReceive = false;
                mStop = false;
                // If any blocking flag is set, nothing plays and mBroadcasting keeps its old
                // value. Some later call must post START again.
                if (!Configs.isTelphoneState && !Configs.isShowAitalkView
                        && !Configs.isStandbyState
                        && !Configs.isSwitchDoorState
                        && !Configs.isRVCState) {
                    // Location items are shown in a dialog, not spoken here. mBroadcasting stays
                    // true until a path such as deleteLocationByMsgId or resetBroadcastingFlag
                    // clears it.
                    if (!mLocationQueue.isEmpty()) {
                        mBroadcasting = true;
                        mProcessMessage = mLocationQueue.get(0);
                        mPlayingSid = mProcessMessage.getSourceId();
                        LogManager.e("tts", "play a location msg: " + mProcessMessage.toString());
                        PopDialogManager.getInstance(mContext).showLocationDialog(mProcessMessage);
                        ContactInfo memberBean = PlatformManager.getInstance(mContext).getUserInfoByUserName(mProcessMessage.getSourceId());

                        // With no contact found, the mute state is not saved. The dialog has
                        // already been shown.
                        if (memberBean == null) {
                            //处理没有mute前好友
                            return;
                        }
                        MyPreferenceManager.getInstance(mContext).commitBoolean(mPlayingSid, memberBean.isMuted());
                    } else if (!mWeatherQueue.isEmpty()) { // 天气播报
                        mBroadcasting = true;
                        // Weather has no sender, so isPlayingSourceId is false for every id while
                        // weather plays.
                        mPlayingSid = null;
                        mProcessMessage = mWeatherQueue.get(0);
                        if (mProcessMessage == null) {
                            LogManager.e("tts", "play a weather msg: null");
                        } else {
                            LogManager.e("tts", "play a weather msg: " + mProcessMessage.toString());
                        }
                        AitalkManager.getInstance(mContext).play(mProcessMessage, this);
                    } else if (!mBreakQueue.isEmpty()) {
                        mBroadcasting = true;
                        mProcessMessage = mBreakQueue.get(0);
                        mPlayingSid = mProcessMessage.getSourceId();
                        // GroupNavi wechat
                        globeBroadcast(0);
                        LogManager.e("tts", "play a break msg: " + mProcessMessage.toString());
                        AitalkManager.getInstance(mContext).play(mProcessMessage, this);

                        ContactInfo memberBean = PlatformManager.getInstance(mContext).getUserInfoByUserName(mProcessMessage.getSourceId());
                        if (memberBean == null) {
                            //处理没有mute前好友
                            return;
                        }
                        MyPreferenceManager.getInstance(mContext).commitBoolean(mPlayingSid, memberBean.isMuted());

                    } else if (!mMessageQueue.isEmpty()) {
                        LogManager.e("tts", "mMessageQueue size: " + mMessageQueue.size());
                        for (WeChatMessageBean bean : mMessageQueue) {
                            mProcessMessage = bean;
                            LogManager.e("tts", "mProcessMessage: " + mProcessMessage.toString());
                            mPlayingSid = mProcessMessage.getSourceId();

                            ContactInfo member = PlatformManager.getInstance(mContext).getUserInfoByUserName(mProcessMessage.getSourceId());
                            // GroupNavi wechat
                            globeBroadcast(0);
                            if (bean.isMute()) {
                                LogManager.e("tts", "mProcessMessage name : " + mProcessMessage.getContent() + "isMute:" + mProcessMessage.isMute());
                            } else {
                                if (member != null) {
                                    MyPreferenceManager.getInstance(mContext).commitBoolean(mPlayingSid, member.isMuted());
                                    if (!member.isMuted()) { // 好友未静音，播报该消息
                                        mBroadcasting = true;
                                        LogManager.e("tts", "play a live msg: " + mProcessMessage.toString());
                                        AitalkManager.getInstance(mContext).play(mProcessMessage, this);
                                        break;
                                    } else {
                                        LogManager.e("tts", "friend: name : " + member.getNickName() + "  isMute:" + member.isMuted());
                                    }
                                }
                            }
                        }
                    } else { // 队列中没有可播报消息
                        mBroadcasting = false;
                        LogManager.e("tts", "play a empty msg: go to complete");
                    }
                } else {
                    LogManager.e("tts", "return:::" + Configs.isTelphoneState + ",,," + Configs.isShowAitalkView + ",,,"
                            + Configs.isStandbyState + ",,," + Configs.isSwitchDoorState + ",,," + Configs.isRVCState);
                }

                break;
            // Posted by onStatus(1) only after a normal end. A null mProcessMessage counts as text
            // here, and deleteRefresh ignores null.
            case COMPLETE:
                LogManager.e("tts", "complete broadcast");
                // 播放完成
                int contentType = mProcessMessage == null ? MsgEnum.text.type : mProcessMessage.getContentType();
                // Location items stay in the database and chat list. For example, a finished
                // location skips both deleteRefresh and the 221 page message.
                if (contentType != MsgEnum.location.type) {
                    // 非位置消息，从数据库中剔除，刷新会话列表
                    deleteRefresh(mProcessMessage);
                }

                if (contentType == MsgEnum.text.type || contentType == MsgEnum.audio.type) {
                    MainActivity.getInstance().sendToPage(1, 221, mPlayingSid);
                }

                // 删除队列中消息
                deleteInQueue();
                break;
            case REFRESH:
                if (mBroadcastCallback != null) {
                    LogManager.e("tts", "STATUS_SOUND_END");
                    mBroadcastCallback.onStatus(); // 音量消失停止动画
                }
                break;
            default:
                break;
        }
    }

    /**
     * 播报完成后，删除队列中消息
     */
    private void deleteInQueue() {
        LogManager.e("tts", "deleteInQueue mStop=" + mStop);

        // Weather entries are dropped all at once when the finished item is weather, and the next
        // START is chained below as for any other item.
        if (!mWeatherQueue.isEmpty() && mWeatherQueue.get(0) == mProcessMessage) {
            LogManager.e("tts", "clear weather msg");
            mWeatherQueue.clear();
        } else if (!mLocationQueue.isEmpty()) {
            for (WeChatMessageBean locationMessageBean : mLocationQueue) {
                String temp = locationMessageBean.getId();
                String perviouse = mProcessMessage == null ? null : mProcessMessage.getId();
                String log = mProcessMessage == null ? null : mProcessMessage.toString();
                if (TextUtils.equals(temp, perviouse)) {
                    LogManager.e("tts", "delete a location msg: " + log);
                    // Removing and then breaking at once stops the for-each before its iterator is
                    // advanced again, which would otherwise throw ConcurrentModificationException.
                    mLocationQueue.remove(locationMessageBean);
                    break;
                }
            }
        }
        // Live and break-in queues are each checked every time, and the first entry with the
        // finished id is removed from each.
        if (!mMessageQueue.isEmpty()) {
            for (WeChatMessageBean messageBean : mMessageQueue) {
                String temp = messageBean.getId();
                String perviouse = mProcessMessage == null ? null : mProcessMessage.getId();
                String log = mProcessMessage == null ? null : mProcessMessage.toString();
                if (TextUtils.equals(temp, perviouse)) {
                    // 从播报队列中去除当前播报消息
                    LogManager.e("tts", "delete a live msg: " + log);
                    mMessageQueue.remove(messageBean);
                    break;
                }
            }
        }
        if (!mBreakQueue.isEmpty()) {
            for (WeChatMessageBean messageBean : mBreakQueue) {
                String temp = messageBean.getId();
                String perviouse = mProcessMessage == null ? null : mProcessMessage.getId();
                String log = mProcessMessage == null ? null : mProcessMessage.toString();
                if (TextUtils.equals(temp, perviouse)) {
                    // 从播报队列中去除当前播报消息
                    LogManager.e("tts", "delete a break msg: " + log);
                    mBreakQueue.remove(messageBean);
                    break;
                }
            }
        }
        // Cleared before the next START so duplicateFilter and globeBroadcast no longer see the
        // finished item.
        mProcessMessage = null;
        // Returning here leaves mBroadcasting true and audio focus held, so startBroadcast does
        // nothing until a flag reset such as resetBroadcastingFlag, suspend or clear.
        if (Configs.isTelphoneState || Configs.isStandbyState
                || Configs.isSwitchDoorState
                || Configs.isRVCState) { // 电话状态，不停止广播
            LogManager.e("tts", "deleteInQueue return 111");
            return;
        }
        mBroadcasting = false;
        // 如果位置消息未播报，直接播报
        if (!mLocationQueue.isEmpty()) {
            sendEmptyMessage(START);
            LogManager.e("tts", "deleteInQueue return 222");
            return;
        }
        // 如果其他队列不为空，继续播报
        else {
            // When nothing is left, the page gets the 8/25/31 message if the app is in the
            // foreground. Otherwise the next START is chained.
            if (mMessageQueue.isEmpty() && mBreakQueue.isEmpty() && mWeatherQueue.isEmpty()) {
                if (MainActivity.getInstance().isAppLifForeground()) {
                    MainActivity.getInstance().sendToPage(8, 25, 31);
                }
            } else {
                sendEmptyMessage(START);
                LogManager.e("tts", "deleteInQueue 333");
            }
        }
        // 释放音频焦点
        if (!mStop && !Configs.isShowAitalkView) {
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            audioManager.abandonAudioFocus(AitalkManager.getInstance(mContext).mAudioFocusChangeListener);
        }
    }

    /**
     * 实时播报中，遍历词条列表，删除播放完毕的消息
     */
    public void deleteRefresh(WeChatMessageBean message) {
        // Deletes the spoken message from the database (a failure is only logged), then from every
        // chat-list map entry keyed by its sender.
        if (message == null) {
            return;
        }
        String userName = message.getSourceId();

        // 数据库中删除已广播消息
        boolean isSuccess = PlatformManager.getInstance(mContext).getDatabaseManager().getMessageDatabase().delete(message);
        if (!isSuccess) {
            LogManager.e("tts", "database delete failure : " + message);
        }
        // 会话列表中删除已广播消息
        List<Map<String, List<WeChatMessageBean>>> chatList = PlatformManager.getInstance(mContext).getMessageList();
        for (Map<String, List<WeChatMessageBean>> map : chatList) {
            for (Map.Entry<String, List<WeChatMessageBean>> entry : map.entrySet()) {
                String mapKey = entry.getKey();
                if (TextUtils.equals(mapKey, userName)) {
                    List<WeChatMessageBean> list = entry.getValue();
                    if (list == null || list.size() <= 0) {
                        continue;
                    }

                    // j tracks the index of the current element. Removing by index and then
                    // breaking leaves the for-each before its iterator can throw. Other maps with
                    // the same key are still scanned.
                    int j = 0;
                    for (WeChatMessageBean chatMsg : list) {
                        String curId = chatMsg.getId();
                        String msgId = message.getId();
                        if (TextUtils.equals(curId, msgId)) {
                            LogManager.e("tts", "Delete A Message In ListView: " + message.toString());
                            list.remove(j);
                            MainActivity.getInstance().sendToPage(4, 603, null);
                            break;
                        }
                        j++;
                    }

                }
            }

        }

    }

    /**
     * Status 0 is speech begin and 1 is speech end. Other values are ignored.
     */
    @Override
    public void onStatus(int status) {
        switch (status) {
            case 0:
                LogManager.e("tts", "STATUS_SOUND_BEGIN");
                mStartAnima = true;
                mStopAnimat = false;

                if (mBroadcastCallback != null) {
                    // 通知播报开始
                    mBroadcastCallback.onStatus();
                }

                // Tells the page which conversation is being spoken. The id is null for weather
                // and for the location prompt.
                MainActivity.getInstance().sendToPage(1, 220, mPlayingSid);

                break;
            case 1: // 该模式下，语音播报完后判断是否有新消息，
                mStartAnima = false;
                mStopAnimat = true;
                // The end-of-speech callback is sent through REFRESH, so it runs on the handler's
                // Looper after this call returns.
                Message msg = Message.obtain(this, REFRESH);
                sendMessage(msg);
                // The location prompt ended. Saved break-in items return to the live break-in
                // queue, and group members are not notified because the prompt belongs to no
                // group.
                if (mNotifying) { // 需要提示消息
                    mNotifying = false;
                    if (mTempBreakQueue != null && !mTempBreakQueue.isEmpty()) {
                        mBreakQueue.addAll(mTempBreakQueue);
                        mTempBreakQueue.clear();
                    }
                } else {
                    // GroupNavi wechat
                    globeBroadcast(1);
                }

                LogManager.e("tts", "onStatus mStop" + mStop);
                // A normal end goes through COMPLETE, which deletes and chains. A stopped end
                // leaves the item queued and takes the restart path below.
                if (!mStop) {
                    sendEmptyMessage(COMPLETE);
                } else {
                    mBroadcasting = false;
                    mPlayingSid = null;
                    if (Configs.isTelphoneState || Configs.isStandbyState
                            || Configs.isSwitchDoorState
                            || Configs.isRVCState) {
                        return;
                    }
                    // While connected to the car with news, navigation or BV audio playing, the
                    // restart is dropped and only the BV flag is cleared.
                    if (Configs.isConnectCar && (Configs.isNewsPlayingPCM || Configs.isPlayingBV || Configs.isNaviPlayingPCM)) {
                        Configs.isPlayingBV = false;
                        return;
                    }
                    if (Configs.isShowAitalkView || Configs.isShowWXSendView) {
                        return;
                    }
                    // Restart checks location, then live, then break-in. A weather-only queue
                    // falls to the final branch and is not restarted here.
                    if (!mLocationQueue.isEmpty()) {
                        // 如果有即时通信启动，不播报
                        if (Configs.isConnecting) {
                            LogManager.e("tts", "isConnecting:" + Configs.isConnecting);
                            if (MainActivity.getInstance().isAppLifForeground()) {
                                MainActivity.getInstance().sendToPage(8, 25, 31);
                            }
                            return;
                        }
                        startBroadcast();
                    } else if (!mMessageQueue.isEmpty()) {
                        // 如果有即时通信启动，不播报
                        if (Configs.isConnecting) {
                            LogManager.e("tts", "isConnecting:" + Configs.isConnecting);
                            if (MainActivity.getInstance().isAppLifForeground()) {
                                MainActivity.getInstance().sendToPage(8, 25, 31);
                            }
                            return;
                        }
                        startBroadcast();
                    } else if (!mBreakQueue.isEmpty()) {
                        // 如果有即时通信启动，不播报
                        if (Configs.isConnecting) {
                            LogManager.e("tts", "isConnecting:" + Configs.isConnecting);
                            if (MainActivity.getInstance().isAppLifForeground()) {
                                MainActivity.getInstance().sendToPage(8, 25, 31);
                            }
                            return;
                        }
                        startBroadcast();
                    } else { // 所有播报都完毕
                        if (MainActivity.getInstance().isAppLifForeground()) {
                            MainActivity.getInstance().sendToPage(8, 25, 31);
                        }
                    }
                }
                break;
        }
    }

    /**
     * GroupNavi wechat
     *
     * @param which 0:start;1:stop
     */
    private void globeBroadcast(int which) {
        if (mProcessMessage == null) {
            return;
        }
        String userName = mProcessMessage.getSourceId();
        String uin = mProcessMessage.getSourceId2();
        if (TextUtils.isEmpty(uin)) {
            return;
        }
        ContactInfo contactInfo = PlatformManager.getInstance(mContext).getUserInfoByUserName(userName);
        if (contactInfo == null) {
            return;
        }
        HashMap<String, MemberBean> maps = contactInfo.getMemberMaps();
        if (maps == null) {
            return;
        }
        if (!maps.containsKey(uin)) {
            return;
        }
        MemberBean memberBean = maps.get(uin);
        if (memberBean == null) {
            LogManager.e("tts", "GroupNavi wechat: memberBean == null" + contactInfo.toString());
            return;
        }
        PlatformManager.getInstance(mContext).onBroadcast(contactInfo, memberBean, which);
    }

    /**
     * Called with no arguments, directly on speech begin and through REFRESH on speech end.
     */
    public interface BroadcastCallback {
        void onStatus();
    }

    /**
     * 多媒体交互时，先暂定广播，记录当前暂停状态
     */
    public void pausePlaying() {
        boolean isLiveInMessage = isLiveIn();
        boolean isBreakInMessage = isBreakIn();
        boolean isWeatherIn = isWeatherIn();
        boolean isLocationIn = isLocationIn();
        LogManager.e("tts", "locationIn:" + isLocationIn + ",liveIn:" + isLiveInMessage + ",breakIn:" + isBreakInMessage + ",weatherIn:" + isWeatherIn);

        if (isLocationIn) { //正在播放微信位置消息
            PopDialogManager.getInstance(mContext).onStopWXLocationWhenConnectStateChanged();
        }
        if (!isLiveInMessage && !isBreakInMessage && !isWeatherIn) {
            return;
        }
        Configs.isConnecting = true;
        pause();
    }


    /**
     * Runs once until resuspend. mBroadcasting is cleared so a later startBroadcast can post START
     * again. In a blocking state, the SenderDialog is stopped as well.
     */
    public void suspend() {
        LogManager.e("tts", "suspend() suspendFlag=" + suspendFlag);
        if (suspendFlag) {
            return;
        }
        suspendFlag = true;
        mBroadcasting = false;
        pauseMixing();
        if (Configs.isTelphoneState
                || Configs.isStandbyState
                || Configs.isSwitchDoorState
                || Configs.isRVCState) {
            SenderDialog.getInstance(mContext).stop(false);
        }
    }

    /**
     * Undoes suspend only if suspend ran. It also clears mBroadcasting before resuming.
     */
    public void resuspend() {
        LogManager.e("tts", "resuspend() suspendFlag=" + suspendFlag);
        if (!suspendFlag) {
            return;
        }
        suspendFlag = false;
        mBroadcasting = false;
        resumeMixing();
    }

    /**
     * 多媒体交互时，先暂定广播，记录当前暂停状态
     */
    public void pauseMixing() {
        boolean isLocationIn = isLocationIn();
        if (isLocationIn) { //正在播放微信位置消息
            PopDialogManager.getInstance(mContext).onStopWXLocation();
        }
        boolean isLiveInMessage = isLiveIn();
        boolean isBreakInMessage = isBreakIn();
        boolean isWeatherIn = isWeatherIn();
        if ((!isLiveInMessage && !isBreakInMessage && !isWeatherIn)) {
            return;
        }
        pause();
    }

    /**
     * In the background, queued speech resumes directly. In the foreground, cached locations are
     * handed to PopDialogManager instead, and with no cache, speech resumes.
     */
    public void resumeMixing() {
        if (!MainActivity.getInstance().isAppLifForeground()) {
            resume();
        } else if (hasLocationCache()) { // 地图场景
            PopDialogManager.getInstance(mContext).onResumeWXLocation();
        } else { // 首页场景
            resume();
        }
    }

}
