package com.ellaza.meldeza.launcher.views.view.messagepage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.util.AppUtils;
import com.ellaza.meldeza.launcher.common.util.CommonUtil;
import com.ellaza.meldeza.launcher.common.util.LogManager;
import com.ellaza.meldeza.launcher.common.util.StringUtil;
import com.ellaza.meldeza.launcher.models.dao.MyPreferenceManager;
import com.ellaza.meldeza.launcher.presenters.control.VoiceBroadcast;
import com.ellaza.meldeza.launcher.presenters.manager.AitalkManager;
import com.ellaza.meldeza.launcher.presenters.manager.PCMManager;
import com.ellaza.meldeza.launcher.presenters.manager.PlatformManager;
import com.ellaza.meldeza.launcher.presenters.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.presenters.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.presenters.manager.navi.OutCallNaviManager;
import com.ellaza.meldeza.launcher.views.interfaces.AbsChildView;
import com.ellaza.meldeza.launcher.views.widget.AOAToast;
import com.ellaza.meldeza.launcher.views.widget.CircularImageV2;
import com.ellaza.meldeza.launcher.views.widget.SenderDialog;
import com.meldeza.android.welink.wechat.model.ContactInfo;
import com.meldeza.android.welink.wechat.model.MemberBean;
import com.meldeza.welink.message.common.enums.MsgEnum;
import com.meldeza.welink.message.common.enums.PlatformEnum;
import com.meldeza.welink.message.models.bean.WeChatMessageBean;
import com.meldeza.welink.message.models.dao.DatabaseManager;
import com.meldeza.welink.message.views.interfaces.IOnMuteListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Message page that shows one row per conversation. Each row is a single-entry map from sourceId
 * to that conversation's unread messages, and the newest active conversation is always at index 0.
 */
public class ChildMessageView extends AbsChildView implements IOnMuteListener {

    private Context mContext;
    private View mView = null;
    private ListView mListView = null;
    private MessageListAdapter mMessageListAdapter = null;
    private MessageViewCallback mMessageViewCallback = null;

    public ChildMessageView(Context context, MessageViewCallback callback) {
        mContext = context;
        mMessageViewCallback = callback;
        // The adapter is built before initData() so that the list fetched from PlatformManager can
        // be handed to it. The adapter also registers itself as a VoiceBroadcast callback at this
        // point.
        mMessageListAdapter = new MessageListAdapter(context, callback);
        initData();
        addListener();
    }

    @Override
    public View initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.layout_message_list_view, null, false);
        mListView = (ListView) mView.findViewById(R.id.list_message_view);
        // The adapter may already hold data from initData(), so it is notified once the ListView
        // is attached.
        mListView.setAdapter(mMessageListAdapter);
        mMessageListAdapter.notifyDataSetChanged();
        // This lets the row buttons (reply, delete, broadcast, location) take focus and clicks
        // instead of the whole row.
        mListView.setItemsCanFocus(true);
        return mView;
    }

    private void initData() {
        // The adapter keeps this list by reference, so later edits through getMessageList() change
        // the list that PlatformManager returned.
        List<Map<String, List<WeChatMessageBean>>> messageList = PlatformManager.getInstance(mContext).getMessageList();
        mMessageListAdapter.setMessageList(messageList);
    }

    /**
     * Rebuilds the list from the database. Conversations are replayed in the order given by
     * getSourceIdsByTimestamp(), and each one is pushed to the top through addRefresh(). The
     * conversation handled last therefore ends up first on screen.
     */
    public void resetLocalMessage() {
        if (mMessageListAdapter != null) {
            // The adapter list is emptied in place rather than replaced, so every holder of the
            // same reference sees the reset.
            mMessageListAdapter.getMessageList().clear();
        }
        List<WeChatMessageBean> finalList = new ArrayList<WeChatMessageBean>();
        DatabaseManager databaseManager = PlatformManager.getInstance(mContext).getDatabaseManager();
        List<WeChatMessageBean> messages = databaseManager.getMessageDatabase().getAll();
        String[] sourceIds = databaseManager.getSourceIdsByTimestamp();// 按时间获取sid组合
        if (sourceIds != null) {
            for (String sid : sourceIds) {
                List<WeChatMessageBean> list = new ArrayList<WeChatMessageBean>();
                if (messages != null) {
                    // Each matched message is removed from `messages`. After the loop, `messages`
                    // holds only beans whose sourceId matched none of the listed ids.
                    Iterator<WeChatMessageBean> iterator = messages.iterator();
                    while (iterator.hasNext()) {
                        WeChatMessageBean bean = iterator.next();
                        if (bean != null && TextUtils.equals(bean.getSourceId(), sid)) {
                            list.add(bean);
                            iterator.remove();
                        }
                    }
                }
                // 按照sid分组
                if (list.size() > 0) {
                    finalList.addAll(list);
                } else if (!TextUtils.isEmpty(sid)) {// 单条空消息
                    WeChatMessageBean emptyMessage = new WeChatMessageBean();
                    emptyMessage.setSourceId(sid);
                    emptyMessage.setContentType(MsgEnum.empty.type);
                    finalList.add(emptyMessage);
                }
            }
        }
        // 添加异常的单条消息
        if (messages != null && messages.size() > 0) {
            finalList.addAll(messages);
        }
        if (finalList.size() > 0) {
            for (WeChatMessageBean messageBean : finalList) {
                // Null beans and beans from any platform other than WeChat are skipped entirely:
                // no row and no voice queue.
                if (messageBean == null || messageBean.getPlatform() != PlatformEnum.wechat.type) {// 过滤nonWechat
                    continue;
                }
                // Location messages go only to the location broadcast queue and never get a list
                // row here.
                if (messageBean.getContentType() == MsgEnum.location.type) {
                    VoiceBroadcast.getInstance(mContext).getLocationBroadcastQueue().add(messageBean);
                } else {
                    addRefresh(messageBean);
                    // Placeholder beans get a row but are never queued for speech.
                    if (messageBean.getContentType() == MsgEnum.empty.type) {// empty
                        continue;
                    }
                    // A message is queued for live broadcast only when the global hint-voice mode
                    // is off and the bean itself is not muted.
                    if (!MyPreferenceManager.getInstance(mContext).getHintVoiceMode() && !messageBean.isMute()) {
                        VoiceBroadcast.getInstance(mContext).getLiveBroadcastQueue().add(messageBean);
                    }
                }
            }
        }
    }

    private void addListener() {
        PlatformManager.getInstance(mContext).setmIOnMuteListener(this);
    }

    /**
     * This throws if no list has been set, because getCount() reads the list directly.
     */
    public boolean isEmpty() {
        return mMessageListAdapter.getCount() == 0;
    }

    /**
     * Type 0 and type 1 refresh the list and hide the page card once at least one row exists. Type
     * 1 also scrolls back to the top row. Type 2 refreshes only when rows exist. Type 3 does the
     * same and then rechecks mute for the conversation being spoken. Any other value is ignored.
     */
    public void onReceive(int type) {
        switch (type) {
            case 0:
            case 1:
                mMessageListAdapter.notifyDataSetChanged();
                if (mMessageViewCallback != null && mMessageListAdapter != null && mMessageListAdapter.getCount() > 0) {
                    mMessageViewCallback.dismissPageCard();
                }
                if (type == 1 && mListView != null) {// 滚动到第一个item
                    mListView.smoothScrollToPosition(0);
                }
                break;
            case 2:
                if (!isEmpty()) {
                    mMessageListAdapter.notifyDataSetChanged();
                }
                break;
            case 3:
                if (!isEmpty()) {
                    mMessageListAdapter.notifyDataSetChanged();
                    onWechatMuteRefresh();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onMute(boolean isMute) {
        if (isMute) {
            MyPreferenceManager.getInstance(mContext).setHintVoiceMode(true);
            AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(AitalkManager.getInstance(mContext).mAudioFocusChangeListener);
            VoiceBroadcast.getInstance(mContext).clearMessageQueue();
            VoiceBroadcast.getInstance(mContext).stop();
            PCMManager.getInstance(mContext).interruptPcmProtocol(2);
            VoiceBroadcast.getInstance(mContext).clearPlayingSid();
            mMessageListAdapter.onStatus();
        } else {
            MyPreferenceManager.getInstance(mContext).setHintVoiceMode(false);
        }
    }

    /**
     * 处理正在播报会话的免打扰变化
     */
    public void onWechatMuteRefresh() {
        LogManager.e("tts", "call onWechatMuteRefresh()");
        String playingSid = VoiceBroadcast.getInstance(mContext).getmPlayingSid();
        // The previous mute state is kept in preferences under the playing sid itself, with false
        // as the default.
        boolean oldMute = MyPreferenceManager.getInstance(mContext).getBoolean(playingSid, false);
        ContactInfo friend = PlatformManager.getInstance(mContext).getUserInfoByUserName(playingSid);
        // If the contact is unknown, nothing is stored and playback is left alone.
        if (friend != null) {
            MyPreferenceManager.getInstance(mContext).commitBoolean(playingSid, friend.isMuted());
            LogManager.e("tts", "friend.isMuted():" + friend.isMuted());
            // Playback stops only on a change from unmuted to muted. A conversation that was
            // already muted, or that becomes unmuted, does not interrupt speech.
            if (!oldMute && friend.isMuted()) {
                AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                am.abandonAudioFocus(AitalkManager.getInstance(mContext).mAudioFocusChangeListener);
                LogManager.e("tts", "call stop()");
                VoiceBroadcast.getInstance(mContext).stop();
                VoiceBroadcast.getInstance(mContext).clearPlayingSid();
                mMessageListAdapter.onStatus();
            }
        }
    }

    /**
     * 清除缓存
     */
    public void clearWechatMessage() {
        clearCache(PlatformEnum.wechat);
        mMessageListAdapter.notifyDataSetChanged();
    }

    /**
     * For WeChat, this removes every row whose sourceId is empty or starts with "@". Only the
     * in-memory list changes, not the database. Other platforms do nothing.
     */
    public void clearCache(PlatformEnum type) {
        switch (type) {
            case wechat:
                Iterator<Map<String, List<WeChatMessageBean>>> allMessage = mMessageListAdapter.getMessageList().iterator();
                while (allMessage.hasNext()) {// 外层list
                    Map<String, List<WeChatMessageBean>> oneNewMessage = allMessage.next();
                    Set<Entry<String, List<WeChatMessageBean>>> entrySet = oneNewMessage.entrySet();
                    for (Map.Entry<String, List<WeChatMessageBean>> entry : entrySet) {
                        String sourceId = entry.getKey();
                        if (TextUtils.isEmpty(sourceId)) {
                            // The outer iterator removes the whole row map. Each map holds one
                            // entry, so the inner loop does not run again for the same map.
                            allMessage.remove();
                            continue;
                        }
                        if (sourceId.startsWith("@")) {
                            allMessage.remove();
                            continue;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Removes one message both from the database and from its row. A failed database delete is
     * only logged, and the row is still updated. The row stays even if its list becomes empty, and
     * the caller must notify the adapter.
     */
    public void deleteRefresh(WeChatMessageBean bean) {
        if (bean == null) {
            return;
        }
        String sourceId = bean.getSourceId();
        if (!PlatformManager.getInstance(mContext).getDatabaseManager().getMessageDatabase().delete(bean)) {
            LogManager.e("tts", "database delete failure : " + bean);
        }
        Iterator<Map<String, List<WeChatMessageBean>>> allMessage = mMessageListAdapter.getMessageList().iterator();
        while (allMessage.hasNext()) {// 外层list
            Map<String, List<WeChatMessageBean>> oneNewMessage = allMessage.next();
            for (Map.Entry<String, List<WeChatMessageBean>> entry : oneNewMessage.entrySet()) {
                if (TextUtils.equals(entry.getKey(), sourceId)) {
                    List<WeChatMessageBean> contents = entry.getValue();
                    if (contents != null && contents.size() > 0) {
                        Iterator<WeChatMessageBean> iterator = contents.iterator();
                        while (iterator.hasNext()) {
                            // Messages are matched by id, and only the first match is removed.
                            if (TextUtils.equals(iterator.next().getId(), bean.getId())) {
                                LogManager.e("tts", "Delete A Message In ListView: " + bean.toString());
                                iterator.remove();
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds a message to its conversation and moves that conversation to the top. The caller must
     * call notifyDataSetChanged().
     */
    public void addRefresh(WeChatMessageBean bean) {
        LogManager.e("tts", "addRefresh A Message In ListView: " + bean);
        if (bean == null) {
            return;
        }
        String sourceId = bean.getSourceId();
        List<Map<String, List<WeChatMessageBean>>> messageList = mMessageListAdapter.getMessageList();
        // A placeholder bean is inserted at the top as a new row with an empty list. It is not
        // merged with an existing row of the same sourceId.
        if (bean.getContentType() == MsgEnum.empty.type) {// 空会话放在最前
            Map<String, List<WeChatMessageBean>> emptyGroup = new HashMap<String, List<WeChatMessageBean>>();
            emptyGroup.put(sourceId, new ArrayList<WeChatMessageBean>());
            messageList.add(0, emptyGroup);
            return;
        }
        Iterator<Map<String, List<WeChatMessageBean>>> allMessage = messageList.iterator();
        Map<String, List<WeChatMessageBean>> group = null;
        while (allMessage.hasNext()) {
            Map<String, List<WeChatMessageBean>> oneNewMessage = allMessage.next();
            for (Map.Entry<String, List<WeChatMessageBean>> entry : oneNewMessage.entrySet()) {
                if (TextUtils.equals(sourceId, entry.getKey())) {
                    entry.getValue().add(bean);
                    // The matching row is taken out here and put back at index 0 below. This keeps
                    // the conversation single in the list while it moves to the top.
                    allMessage.remove();
                    group = oneNewMessage;
                }
            }
        }
        // 已有会话移到最前，否则新建会话
        if (group != null) {
            messageList.add(0, group);
        } else {
            Map<String, List<WeChatMessageBean>> newGroup = new HashMap<String, List<WeChatMessageBean>>();
            List<WeChatMessageBean> contents = new ArrayList<WeChatMessageBean>();
            contents.add(bean);
            newGroup.put(sourceId, contents);
            messageList.add(0, newGroup);
        }
    }

    /**
     * Adapter over the shared conversation list. Being a BroadcastCallback, it redraws every row
     * whenever the playback status changes, which keeps the speaking animation in step.
     */
    public class MessageListAdapter extends BaseAdapter implements VoiceBroadcast.BroadcastCallback {
        private Context mContext = null;
        private List<Map<String, List<WeChatMessageBean>>> mMessageList = null;
        /**
         * Dates are shown as hour:minute, then month/day, for example 09:05  03/14.
         */
        private SimpleDateFormat format = new SimpleDateFormat("HH:mm  MM/dd");
        private MessageViewCallback mMessageViewCallback = null;
        class WechatViewHolder {
            CircularImageV2 messageAvatar;
            TextView messageCounter;
            Button messageDel;
            TextView messageUserName;
            RelativeLayout messageFocus;
            Button messageReply;
            TextView messageDate;
            ImageView messageGroupLoc;
            ImageView messageStatus;
            LinearLayout messageTTS;
        }

        public MessageListAdapter(Context context) {
            this(context, null);
        }

        public MessageListAdapter(Context context, MessageViewCallback callback) {
            mContext = context;
            mMessageViewCallback = callback;
            VoiceBroadcast.getInstance(mContext).addBroadcastCallback(this);
        }

        public void setMessageList(List<Map<String, List<WeChatMessageBean>>> mMessageList) {
            this.mMessageList = mMessageList;
        }

        public List<Map<String, List<WeChatMessageBean>>> getMessageList() {
            return mMessageList;
        }

        @Override
        public int getCount() {
            return mMessageList.size();
        }

        @Override
        public Map<String, List<WeChatMessageBean>> getItem(int position) {
            Map<String, List<WeChatMessageBean>> item = null;
            // Positions past the end fall back to the last row. This throws if the list is empty.
            if (position >= mMessageList.size()) {
                item = mMessageList.get(mMessageList.size() - 1);
            } else {
                item = mMessageList.get(position);
            }
            return item;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map<String, List<WeChatMessageBean>> map = getItem(position);
            // Recycled views keep their holder and listeners, and only the binding is redone for
            // the new row.
            if (convertView == null) {
                convertView = createWechatView(position, parent);
            }
            bindWechatView(position, convertView, map);
            return convertView;
        }

        private View createWechatView(int position, ViewGroup parent) {
            WechatViewHolder viewHolder = new WechatViewHolder();
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_msg_wx_list, parent, false);
            viewHolder.messageCounter = (TextView) view.findViewById(R.id.content_item_message);
            viewHolder.messageDel = (Button) view.findViewById(R.id.action_message_delete);
            viewHolder.messageAvatar = (CircularImageV2) view.findViewById(R.id.action_message_avatar);
            viewHolder.messageUserName = (TextView) view.findViewById(R.id.title_item_message);
            viewHolder.messageFocus = (RelativeLayout) view.findViewById(R.id.action_message_tts_focus);
            viewHolder.messageStatus = (ImageView) view.findViewById(R.id.message_tts_status);
            viewHolder.messageReply = (Button) view.findViewById(R.id.action_message_reply);
            viewHolder.messageDate = (TextView) view.findViewById(R.id.message_content_date);
            viewHolder.messageGroupLoc = (ImageView) view.findViewById(R.id.action_group_location);

            // One shared listener serves every button. The buttons are told apart by view id, and
            // the row is found through the map set as each button's tag in bindWechatView().
            viewHolder.messageReply.setOnClickListener(wechatClickListener);
            viewHolder.messageFocus.setOnClickListener(wechatClickListener);
            viewHolder.messageDel.setOnClickListener(wechatClickListener);
            viewHolder.messageGroupLoc.setOnClickListener(wechatClickListener);

            view.setTag(viewHolder);
            return view;
        }

        private void bindWechatView(int position, View view, Map<String, List<WeChatMessageBean>> map) {
            WechatViewHolder viewHolder = (WechatViewHolder) view.getTag();

            Iterator<Entry<String, List<WeChatMessageBean>>> entries = map.entrySet().iterator();
            // Each row map has exactly one entry, so its first key is the conversation's sourceId.
            Entry<String, List<WeChatMessageBean>> entry = entries.next();
            String sourceId = entry.getKey();
            List<WeChatMessageBean> contents = map.get(sourceId);
            int size = contents.size();
            // The last element of the list is used for the row's timestamp. A placeholder row has
            // no messages, so this stays null.
            WeChatMessageBean message = (size > 0) ? contents.get(size - 1) : null;// 未读消息中最后一项

            ContactInfo contactInfo = PlatformManager.getInstance(mContext).getUserInfoByUserName(sourceId);
            if (contactInfo == null) {
                // The in-memory contact wins, and the contact database is the fallback, so rows
                // can still show a name and avatar before the contacts are loaded.
                contactInfo = PlatformManager.getInstance(mContext).getDatabaseManager().getContactDatabase().getByUsername(sourceId);
            }
            int visible = View.INVISIBLE;
            // The group-location button is shown only for sourceIds starting with "@@", and only
            // when the logged-in account is found in that group's member map. In every other case
            // it is hidden, but it still takes space as INVISIBLE.
            if (!TextUtils.isEmpty(sourceId) && sourceId.startsWith("@@")) {
                if (contactInfo != null) {
                    HashMap<String, MemberBean> mLists = contactInfo.getMemberMaps();
                    ContactInfo account = PlatformManager.getInstance(mContext).getUserInfo();
                    String accountName = (account == null) ? "" : account.getUserName();
                    if (mLists != null && mLists.size() > 0) {
                        MemberBean memberMap = mLists.get(accountName);
                        if (memberMap != null) {
                            visible = View.VISIBLE;
                        }
                    }
                }
            }
            viewHolder.messageGroupLoc.setVisibility(visible);

            String accountName = (contactInfo == null) ? "" : contactInfo.getNickName();
            // The nickname is cut to at most 20 bytes by StringUtil. An empty name leaves the
            // recycled view's previous text in place.
            accountName = StringUtil.subStringByBytes(accountName, 20);
            if (!TextUtils.isEmpty(accountName)) {
                viewHolder.messageUserName.setText(accountName);
            }

            // The unread string is formatted with the count, and a "|" marks where the highlighted
            // part ends. For example, "5|unread" is shown as "5unread" with only "5" colored. The
            // resource must contain "|", or substring() throws.
            String counterString = mContext.getResources().getString(R.string.message_unread_num, size);
            counterString = counterString.substring(0, counterString.indexOf("|"));
            String msg = mContext.getResources().getString(R.string.message_unread_num, size);
            msg = msg.replace("|", "");
            SpannableString builder = new SpannableString(msg);
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#83DFFE"));
            builder.setSpan(redSpan, 0, counterString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.messageCounter.setText(builder);

            // Time shown: the last message's created time, or else the contact's stored timestamp
            // when it is positive, or else the current time.
            long timestamp = System.currentTimeMillis();
            if (message != null) {
                timestamp = message.getCreatedTime();
            } else {
                long databaseTimestamp = PlatformManager.getInstance(mContext).getDatabaseManager().getContactDatabase().getTimestampByUsername(sourceId);
                timestamp = (databaseTimestamp > 0) ? databaseTimestamp : timestamp;
            }
            String dateString = format.format(new Date(timestamp));
            viewHolder.messageDate.setText(dateString);

            viewHolder.messageAvatar.setDefaultImageResId(R.drawable.iv_user_login);
            if (contactInfo != null) {
                viewHolder.messageAvatar.setImageUrl(contactInfo.getHeadImgUrl());// 显示头像
            }

            viewHolder.messageReply.setTag(map);
            viewHolder.messageFocus.setTag(map);
            viewHolder.messageDel.setTag(map);
            viewHolder.messageGroupLoc.setTag(map);

            // Every row is first reset to the still icon, so a recycled view does not keep the
            // animation of another conversation.
            viewHolder.messageStatus.setBackground(mContext.getResources().getDrawable(R.drawable.location_broadcast3st));
            if (VoiceBroadcast.getInstance(mContext).isTTsStopped()) {
                AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.messageStatus.getDrawable();
                if (animationDrawable != null) {
                    animationDrawable.stop();
                }
            }
            // Only the row whose sourceId is currently being spoken gets the frame animation, and
            // it is started here on bind.
            if (VoiceBroadcast.getInstance(mContext).isTTsStarted()
                    && VoiceBroadcast.getInstance(mContext).isPlayingSourceId(sourceId)) {
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.audio_location_broadcast_frame);
                viewHolder.messageStatus.setBackground(drawable);
                AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                animationDrawable.start();
            }
        }

        /**
         * Reply is blocked, with a message, in this order: RVC, door switch, phone state, standby,
         * no network, car connected but CarLife not in the foreground, WeChat not logged in, and
         * finally a phone call in progress, which exits silently. The first condition that holds
         * wins.
         */
        private void actionMessageSend(Map<String, List<WeChatMessageBean>> map) {
            if (Configs.isRVCState) {// RVC状态下不能响应
                AOAToast.makeText(mContext, mContext.getResources().getString(R.string.welink_mix_rvc_str), 0)
                        .show();
                return;
            }
            if (Configs.isSwitchDoorState) {// 门开关状态下,提示车门开关状态不能响应
                AOAToast.makeText(mContext, mContext.getResources().getString(R.string.welink_mix_open_door_str), AOAToast.LENGTH_SHORT).show();
                return;
            }
            if (Configs.isTelphoneState) {// 电话类通讯状态下状态下,回复不能响应
                String tips = mContext.getResources().getString(R.string.message_tel_tips);
                AOAToast.makeText(mContext, tips, AOAToast.LENGTH_SHORT).show();
                return;
            }
            if (Configs.isStandbyState) {// StandbyState
                AOAToast.makeText(mContext, mContext.getResources().getString(R.string.welink_mix_standby_str), AOAToast.LENGTH_SHORT).show();
                return;
            }

            if (!CommonUtil.isNetworkAvailable(mContext)) {// 当前网络不可用
                PopDialogManager.getInstance(mContext).addDialogID(2);
                return;
            }
            if (Configs.isConnectCar) {
                if (!AppUtils.isCarLifeForeground()) {// 车机端引导界面不可用
                    String tips = mContext.getResources().getString(R.string.message_send_unavailable);
                    ((MainActivity) mContext).showAlert(tips);
                    return;
                }
            }

            if (!PlatformManager.getInstance(mContext).isLogin()) {// 未登录时提示
                String tips = "请先登录微信";
                ((MainActivity) mContext).showAlert(tips);
                return;
            }

            if (CommonUtil.isTelPhoneState(mContext)) {
                return;
            }

            Iterator<Entry<String, List<WeChatMessageBean>>> entries = map.entrySet().iterator();
            Entry<String, List<WeChatMessageBean>> entry = entries.next();
            String sourceId = entry.getKey();
            // Replying needs an in-memory contact. The database fallback used for display is not
            // enough, so an unknown contact opens dialog 21 instead.
            ContactInfo destUserInfo = PlatformManager.getInstance(mContext).getUserInfoByUserName(sourceId);
            if (destUserInfo == null) {
                PopDialogManager.getInstance(mContext).addDialogID(21);
                return;
            }
            SenderDialog.getInstance(mContext).showFullScreenWithPremission(destUserInfo);
        }

        /**
         * Broadcast is blocked in this order: RVC, door switch, navigation PCM playing, phone
         * call, standby. After that, taps within 400 ms of the previous accepted tap are ignored.
         */
        private void actionMessageBroadcast(Map<String, List<WeChatMessageBean>> map) {
            if (Configs.isRVCState) {// RVC状态下不能响应
                AOAToast.makeText(mContext, mContext.getResources().getString(R.string.welink_mix_rvc_str), 0)
                        .show();
                return;
            }
            if (Configs.isSwitchDoorState) {// 门开关状态下,提示车门开关状态不能响应
                AOAToast.makeText(mContext, mContext.getResources().getString(R.string.welink_mix_open_door_str), AOAToast.LENGTH_SHORT).show();
                return;
            }
            if (Configs.isNaviPlayingPCM) {
                String tips = mContext.getResources().getString(R.string.message_broadcast_tips);
                AOAToast.makeText(mContext, tips, AOAToast.LENGTH_SHORT).show();
                return;
            }

            if (CommonUtil.isTelPhoneState(mContext)) {
                AOAToast.makeText(mContext, mContext.getResources().getString(R.string.welink_mix_telphone_str), AOAToast.LENGTH_SHORT).show();
                return;
            }
            if (Configs.isStandbyState) {// StandbyState
                AOAToast.makeText(mContext, mContext.getResources().getString(R.string.welink_mix_standby_str), AOAToast.LENGTH_SHORT).show();
                return;
            }

            long currentTimestamp = System.currentTimeMillis();
            // Worked example: a previous tap at t=1000 makes a tap at t=1350 (buffer 350) be
            // ignored, while a tap at t=1401 goes through. The first tap always passes because the
            // start value is -1.
            long buffer = currentTimestamp - mLastClickTimestamp;
            if (buffer <= 400) {
                return;
            }
            mLastClickTimestamp = System.currentTimeMillis();

            Iterator<Entry<String, List<WeChatMessageBean>>> entries = map.entrySet().iterator();
            Entry<String, List<WeChatMessageBean>> entry = entries.next();
            String sourceId = entry.getKey();
            // Tapping the conversation that is already being spoken does nothing, so speech does
            // not restart.
            if (VoiceBroadcast.getInstance(mContext).isPlayingSourceId(sourceId)) {
                return;
            }
            List<WeChatMessageBean> contents = entry.getValue();
            if (contents != null && !contents.isEmpty()) {
                // breakIn() receives the row's own list of unread messages for this conversation.
                // A row with no messages only plays a spoken notice, and only when AitalkManager
                // is not already playing.
                VoiceBroadcast.getInstance(mContext).breakIn(contents);
            } else {
                if (!AitalkManager.getInstance(mContext).isPlaying()) {
                    AitalkManager.getInstance(mContext).play("当前无语音消息", 2);
                }
            }
        }

        long mLastClickTimestamp = -1L;// 上次点击时间

        @Override
        public void onStatus() {
            notifyDataSetChanged();
        }

        View.OnClickListener wechatClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the row map set in bindWechatView(). A missing or empty map ignores
                // the click.
                Map<String, List<WeChatMessageBean>> map = ((Map<String, List<WeChatMessageBean>>) v.getTag());
                if (map == null || map.size() == 0) {
                    return;
                }
                switch (v.getId()) {
                    case R.id.action_message_tts_focus:
                        actionMessageBroadcast(map);
                        break;
                    case R.id.action_message_reply:

                        StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "Message_ReplyMessage");

                        actionMessageSend(map);
                        break;
                    case R.id.action_message_delete:

                        StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "Message_Delete");

                        actionMessageDelete(map);
                        break;
                    case R.id.action_group_location:
                        Iterator<String> keySet = map.keySet().iterator();
                        String sourceId = keySet.next();
                        ContactInfo contactInfo = PlatformManager.getInstance(mContext).getUserInfoByUserName(sourceId);
                        String destUserName = null;
                        if (contactInfo != null) {
                            destUserName = contactInfo.getUserName();
                            LogManager.e("tts", "start navi contactInfo =" + contactInfo.getNickName());
                        }
                        // The chosen group is always passed to PopDialogManager. Dialog 41 appears
                        // only when another group is the one in the WeChat group navigation state,
                        // and dialog 40 appears otherwise, including when no group is in that
                        // state.
                        ContactInfo outCallContactInfo = OutCallNaviManager.getWxGroupNaviContactInfo();
                        PopDialogManager.getInstance(mContext).setGroupNaviContactInfo(contactInfo);
                        if (outCallContactInfo == null) {
                            PopDialogManager.getInstance(mContext).addDialogID(40);
                        } else if (!TextUtils.equals(outCallContactInfo.getUserName(), destUserName)) {
                            PopDialogManager.getInstance(mContext).addDialogID(41);
                        } else {
                            PopDialogManager.getInstance(mContext).addDialogID(40);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        /**
         * Rows with an empty sourceId cannot be deleted. Rows that still have unread messages
         * first ask for confirmation through dialog 38, and placeholder rows are deleted at once.
         */
        private void actionMessageDelete(final Map<String, List<WeChatMessageBean>> map) {
            Iterator<Entry<String, List<WeChatMessageBean>>> entries = map.entrySet().iterator();
            Entry<String, List<WeChatMessageBean>> entry = entries.next();
            String sourceId = entry.getKey();
            if (TextUtils.isEmpty(sourceId)) {
                return;
            }
            List<WeChatMessageBean> contents = entry.getValue();
            if (contents != null && contents.size() > 0) {
                actionMessageDeleteWithTips(map);
            } else {
                actionMessageGroupDeleteFinal(map);
                notifyDataSetChanged();
            }
        }

        private void actionMessageDeleteWithTips(final Map<String, List<WeChatMessageBean>> group) {
            // Only one delete callback is stored by PopDialogManager, so the last dialog opened
            // decides which row is deleted. Cancel does nothing.
            PopDialogManager.getInstance(mContext).setMessageDeleteCallback(new MsgDeleteCallback() {
                @Override
                public void delete() {
                    actionMessageGroupDeleteFinal(group);
                    notifyDataSetChanged();
                }

                @Override
                public void cancel() {
                }
            });
            PopDialogManager.getInstance(mContext).addDialogID(38);
        }

        /**
         * Deletes the conversation everywhere. If it is being spoken, playback stops and the
         * broadcasting flag resets. Its queued broadcasts are dropped, then its unread messages
         * and the contact record are removed from the database. Finally the row is removed and
         * audio focus is released.
         */
        private void actionMessageGroupDeleteFinal(Map<String, List<WeChatMessageBean>> group) {
            Iterator<Entry<String, List<WeChatMessageBean>>> entries = group.entrySet().iterator();
            Entry<String, List<WeChatMessageBean>> entry = entries.next();
            String sourceId = entry.getKey();
            if (TextUtils.isEmpty(sourceId)) {
                return;
            }

            Iterator<Map<String, List<WeChatMessageBean>>> allMessage = mMessageList.iterator();
            while (allMessage.hasNext()) {// 外层list
                Map<String, List<WeChatMessageBean>> oneNewMessage = allMessage.next();
                Set<Entry<String, List<WeChatMessageBean>>> entrySet = oneNewMessage.entrySet();
                for (Map.Entry<String, List<WeChatMessageBean>> oneMessage : entrySet) {
                    String messageSid = oneMessage.getKey();
                    if (TextUtils.equals(sourceId, messageSid)) {
                        if (VoiceBroadcast.getInstance(mContext).isPlayingSourceId(sourceId)) {// 停止播放
                            VoiceBroadcast.getInstance(mContext).stop();
                            VoiceBroadcast.getInstance(mContext).resetBroadcastingFlag();
                        }
                        VoiceBroadcast.getInstance(mContext).deleteMessage(sourceId);
                        List<WeChatMessageBean> msgBeanList = oneMessage.getValue();// sourceid的列表
                        DatabaseManager databaseManager = PlatformManager.getInstance(mContext).getDatabaseManager();
                        if (msgBeanList != null && msgBeanList.size() > 0) {// 删除未读消息SQLITE
                            LogManager.e("tts", "database delete failure : " + sourceId + "(" + msgBeanList.size() + "条)");
                            databaseManager.getMessageDatabase().delete(msgBeanList);
                        }

                        // 删除会话
                        databaseManager.getContactDatabase().delete(sourceId);
                        // The break is needed after this remove. The entry set being walked
                        // belongs to the map that was just removed, and each row has only one
                        // entry anyway.
                        allMessage.remove();
                        break;
                    }
                }
            }
            AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(AitalkManager.getInstance(mContext).mAudioFocusChangeListener);
            // When the last row is gone, the page card is shown again, which reverses
            // dismissPageCard() in onReceive().
            if (getCount() <= 0 && mMessageViewCallback != null) {
                mMessageViewCallback.showPageCard();
            }
        }
    }

    public interface MessageViewCallback {
        public void showPageCard();

        public void dismissPageCard();

    }

    public interface MsgDeleteCallback {
        void delete();

        void cancel();
    }

    @Override
    public void destroy() {

    }

    @Override
    public void loadingPageData() {

    }

}
