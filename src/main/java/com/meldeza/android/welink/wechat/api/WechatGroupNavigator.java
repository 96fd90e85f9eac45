/*
 * Sets up a navigation group from a chat group contact and keeps it in step with the server.
 * loginOrUpdateGroupInfo downloads any missing head images on a background thread.
 * prepareMemberGuins then derives a guin for each member and an hid for the group from image
 * content and names. The login or update call is posted to the main looper, and its response is
 * merged into groupInfo by applyGroupInfo before pending head images are uploaded. groupId and
 * userId come only from server responses, and sendLocation, updateMemberBindings and the refresh
 * task depend on them. The location loop reposts itself on the same main-looper handler until
 * stopLocationReporting removes it.
 */
package com.meldeza.android.welink.wechat.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.meldeza.android.welink.wechat.http.ApiEndpoints;
import com.meldeza.android.welink.wechat.http.HttpCallback2;
import com.meldeza.android.welink.wechat.model.ContactInfo;
import com.meldeza.android.welink.wechat.model.GroupBindingResponse;
import com.meldeza.android.welink.wechat.model.GroupInfoResponse;
import com.meldeza.android.welink.wechat.model.MemberBean;
import com.meldeza.android.welink.wechat.model.WeChatContact;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WechatGroupNavigator {
    /**
     * Receives integer result codes. Most public entry points return at once while it is null.
     */
    OnWechatLifeListener listener;
    private Context context;

    /**
     * Package-visible so that tasks in this package can issue requests through the same service.
     */
    GroupService groupService;

    /**
     * Set true only when loginGroup succeeds. Reset by loginOrUpdateGroupInfo and
     * stopLocationReporting.
     */
    private boolean updated = false;
    /**
     * The last contact accepted by loginOrUpdateGroupInfo. While it is set, applyGroupInfo takes
     * head URL, user name and nickname from it rather than from the server.
     */
    WeChatContact originContact;
    /**
     * Stays null until the first successful server response. getMemberList returns an empty list
     * until then.
     */
    ContactInfo groupInfo;

    private double latitude;
    private double longitude;
    Handler handler;
    /**
     * Keeps startLocationReporting from posting locationTask a second time while the loop is
     * running.
     */
    private boolean locating;
    private String userName;
    /**
     * groupId and userId stay null until applyGroupInfo copies them from a response, and requests
     * made earlier send them as null.
     */
    String groupId;
    String userId;

    /**
     * Keyed by guin. applyGroupInfo uses these keys to match server member entries back to local
     * members.
     */
    HashMap<String, MemberBean> memberMaps = new HashMap<>();
    /**
     * Holds hashes of head URLs. Members whose URL hash is present are not queued for upload.
     */
    Set<String> uploadedImageSet = new HashSet<>();
    /**
     * Its nickname is taken from the server member whose userid equals userId.
     */
    ContactInfo selfContact = new ContactInfo();

    /**
     * Delay between location reports: 1 gives 1000 ms.
     */
    private int intervalSeconds = 1;
    /**
     * Head images waiting to upload, keyed by guin. prepareMemberGuins rebuilds it and
     * uploadMemberHeads prunes and drains it.
     */
    final HashMap<String, MemberBean> tempHeadDataMaps = new HashMap<>();

    public final void setListener(OnWechatLifeListener listener) {
        this.listener = listener;
    }

    /**
     * Returns silently unless a listener is set and the contact has a non-empty member list.
     * isLogin picks the server login path over the update path, and contactMap supplies the
     * nicknames used to build the group name.
     */
    public final void loginOrUpdateGroupInfo(final WeChatContact contact, final ConcurrentHashMap<String, WeChatContact> contactMap, final boolean isLogin) {
        Log.d("GroupNavi", "----->loginOrUpdateGroupInfo");
        if (DebugLog.isEnabled()) {
            DebugLog.log("GroupNavi", "[群组导航]loginOrUpdateGroupInfo[WeChatContacts=" + (contact == null ? "null" : contact.toString()) + "[isLogin=" + isLogin);
        }
        if (this.listener == null) {
            return;
        }
        if (contact == null) {
            return;
        }
        if ((contact.getMemberList() == null) || (contact.getMemberList().isEmpty())) {
            return;
        }
        this.originContact = contact;
        this.userName = contact.getUserName();
        this.updated = false;
        // Each call gets its own single-thread executor. The shutdown after submit lets the queued
        // task finish, and the thread then ends.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setName("welinklauncher_wxSDKLoadMemberImage");
                Log.d("GroupNavi", "----->loadMemberImage");
                if (DebugLog.isEnabled()) {
                    DebugLog.log("GroupNavi", "[群组导航]loadMemberImage[WeChatContacts=" + (contact == null ? "null" : contact.toString()) + "[isLogin=" + isLogin);
                }
                // Cached files are named by the hash of their URL, so an existing file means that
                // URL has already been downloaded.
                File imageDir = new File(WechatGroupNavigator.this.context.getCacheDir(), "wechat_image");
                File groupImageFile = new File(imageDir, HashUtils.hash(contact.getHeadImgUrl()));
                if (DebugLog.isEnabled()) {
                    DebugLog.log("GroupNavi", "[群组导航]loadMemberImage[exist" + groupImageFile.isFile() + "^^^^^^[groupImgFile=" + contact.toString());
                }
                LinkedList downloadUrls = new LinkedList();
                // The group image is queued only when it is missing. Member heads are queued the
                // same way below.
                if (!groupImageFile.isFile()) {
                    downloadUrls.add(contact.getHeadImgUrl());
                }
                for (MemberBean memberBean : contact.getMemberList()) {
                    String headUrl = memberBean.getHeadUrl();
                    boolean isFileExists = new File(imageDir, HashUtils.hash(memberBean.getHeadUrl())).isFile();
                    if (DebugLog.isEnabled()) {
                        DebugLog.log("GroupNavi", "[群组导航]loadMemberImage[exist" + isFileExists + "^^^^^^[memberbean=" + memberBean.toString());
                    }
                    if (isFileExists) {
                        continue;
                    }
                    downloadUrls.add(headUrl);
                }
                // With nothing to download, guins are built right away on this executor thread.
                // Otherwise they are built from the downloader's success callback.
                if (downloadUrls.isEmpty()) {
                    WechatGroupNavigator.this.prepareMemberGuins(isLogin, contactMap, contact);
                } else {
                    ImageDownloader downloader = new ImageDownloader(context, imageDir.getAbsolutePath(), downloadUrls, new ImageDownloader.ImageDownloadCallback() {
                        @Override
                        public final void onSuccess() {
                            if (DebugLog.isEnabled()) {
                                DebugLog.log("GroupNavi", "[群组导航]----->批量下载图片成功");
                            }
                            try {
                                // Exceptions from reading cached files or hashing are caught and
                                // logged here, so the download callback does not throw.
                                WechatGroupNavigator.this.prepareMemberGuins(isLogin, contactMap, contact);
                            } catch (Exception e) {
                                if (DebugLog.isEnabled()) {
                                    DebugLog.logException("GroupNavi", "[群组导航]----->缓存图片出现异常", e);
                                }
                            }
                        }

                        @Override
                        public final void onFailure() {
                            if (DebugLog.isEnabled()) {
                                DebugLog.log("GroupNavi", "[群组导航]----->批量下载图片失败");
                            }
                            // Only the login path reports failure (code 3). A failed download
                            // during an update is just logged.
                            if (isLogin) {
                                WechatGroupNavigator.this.listener.onGroupResponse(3, null, WechatGroupNavigator.this.groupId);
                            }
                        }
                    });
                    downloader.start();
                }
            }
        });
        executorService.shutdown();
    }

    /**
     * Uses the contact's nickname when it is non-empty. Otherwise it joins member names with "、",
     * preferring the contactMap nickname looked up by member user name. For members A, B and C
     * this builds "A、B、C、", and the trailing separator is removed to give "A、B、C". An empty member
     * list yields "".
     */
    private static String buildGroupName(ConcurrentHashMap<String, WeChatContact> contactMap, WeChatContact contact)
    {
        if (!TextUtils.isEmpty(contact.getNickName())) {
            return contact.getNickName();
        }
        WeChatContact memberContact = null;
        StringBuilder builder = new StringBuilder();
        for (MemberBean memberBean : contact.getMemberList())
        {
            memberContact = contactMap.get(memberBean.getUserName());
            if (memberContact != null){
                builder.append(memberContact.getNickName());
            } else {
                builder.append(memberBean.getNickName());
            }
            builder.append("、");
        }
        // The last separator is always the trailing one, so removing it leaves single separators
        // between names.
        if (builder.lastIndexOf("、") != -1) {
            builder.deleteCharAt(builder.lastIndexOf("、"));
        }
        return builder.toString();
    }

    /**
     * Expects the images in the cache directory to be already downloaded. It assigns guins,
     * rebuilds the upload queue, then posts the login or update request to the main looper.
     */
    private void prepareMemberGuins(final boolean isLogin, final ConcurrentHashMap<String, WeChatContact> contactMap, final WeChatContact contact)
    {
        Log.d("GroupNavi", "----->生成guin,上传服务器");
        if (DebugLog.isEnabled()) {
            DebugLog.log("GroupNavi", "[群组导航]----->生成guin,上传服务器[ContactInfo=" + (contact == null ? "null" : contact.toString()) + "[isLogin=" + isLogin);
        }
        File imageDir = new File(this.context.getCacheDir(), "wechat_image");
        File groupImageFile = new File(imageDir, HashUtils.hash(contact.getHeadImgUrl()));
        // The group image is identified by a hash of its encoded file content, not of its URL.
        String groupImageHash = HashUtils.hash(HashUtils.encode(FileUtils2.read(groupImageFile.getAbsolutePath())));
        String groupName = buildGroupName(contactMap, contact);
        contact.setDisplayName(groupName);
        // hid combines the image-content hash and the group name, so a change to either gives a
        // new hid.
        final String hid = HashUtils.hash(groupImageHash + groupName);
        Log.d("GroupNavi", "----->生成guin,上传服务器111111111");
        // The guin set is local to this call, so uniqueness holds only within one group.
        Set guinSet = new HashSet();
        // The queue is cleared first, so only heads found in this pass can be uploaded.
        this.tempHeadDataMaps.clear();
        for (MemberBean member : contact.getMemberList()) {
            Log.d("GroupNavi", "----->生成guin,上传服务器,_guid头像url为=" + member.getHeadUrl());
            if (DebugLog.isEnabled()) {
                DebugLog.log("GroupNavi", "[群组导航]----->生成guin,上传服务器,_guid头像url为=" + member.getHeadUrl());
            }
            File headFile = new File(imageDir, HashUtils.hash(member.getHeadUrl()));
            Log.d("GroupNavi", "----->生成guin,上传服务器,_guid" + headFile.getAbsolutePath() + " 是否存在 ? " + headFile.isFile());
            if (DebugLog.isEnabled()) {
                DebugLog.log("GroupNavi", "[群组导航]----->生成guin,上传服务器,_guid" + headFile.getAbsolutePath() + " 是否存在 ? " + headFile.isFile());
            }
            // Members with no cached head file get no guin, no image path and no memberMaps entry.
            if (headFile.exists()) {
                member.setImgPath(headFile.getAbsolutePath());
                String guin = HashUtils.hash(HashUtils.encode(FileUtils2.read(headFile.getAbsolutePath())));
                Log.d("GroupNavi", "----->生成guin,上传服务器,_guid=" + guin);
                if (DebugLog.isEnabled()) {
                    DebugLog.log("GroupNavi", "[群组导航]----->生成guin,上传服务器,_guid=" + guin);
                }
                // re-hash until the guin is unique within this group
                while (guinSet.contains(guin)) {
                    // If two members share an avatar, both hash to guin G. The second one becomes
                    // hash(G), and the hashing repeats if that value is also taken.
                    guin = HashUtils.hash(guin);
                }
                guinSet.add(guin);
                member.setGuin(guin);
                this.memberMaps.put(guin, member);
                String headUrlHash = HashUtils.hash(member.getHeadUrl());
                // The upload entry carries only URL and guin. uploadMemberHeads fills in the
                // userid once the server has assigned it.
                if (!this.uploadedImageSet.contains(headUrlHash)) {
                    MemberBean headData = new MemberBean();
                    headData.setHeadUrl(member.getHeadUrl());
                    headData.setGuin(guin);
                    this.tempHeadDataMaps.put(headData.getGuin(), headData);
                }
            }
        }
        DebugLog.log("GroupNavi", "[群组导航]----->uploadedImageSet[size = " + this.uploadedImageSet.size());
        DebugLog.log("GroupNavi", "[群组导航]----->tempHeadDataMaps[size = " + this.tempHeadDataMaps.size());
        Log.d("GroupNavi", "----->生成guin,上传服务器222222222222222");
        if (DebugLog.isEnabled()) {
            DebugLog.log("GroupNavi", "[群组导航]----->生成guin,上传服务器222222222222222");
        }
        // This method runs on a background thread, and the server call is made from the main
        // looper through the handler.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (isLogin)
                {
                    Log.d("GroupNavi", "----->login");
                    if (DebugLog.isEnabled()) {
                        DebugLog.log("GroupNavi", "[群组导航]----->login[contactInfo=" + (contact == null ? "null" : contact.toString()) + "[hid=" + hid);
                    }
                    // On success the response is merged first, so listener code 4 sees the new
                    // groupInfo, and head uploads then run with the new userids.
                    WechatGroupNavigator.this.groupService.login(ApiEndpoints.GROUP_URL, contact, contactMap, hid, new HttpCallback2() {
                        @Override
                        public final void onSuccess(Object result)
                        {
                            GroupInfoResponse response = (GroupInfoResponse)result;
                            if (DebugLog.isEnabled()) {
                                DebugLog.log("GroupNavi", "[群组导航]----->login onSuccess[contactInfo=" + (contact == null ? "null" : contact.toString()) + "[hid=" + hid);
                            }
                            if (DebugLog.isEnabled())
                            {
                                DebugLog.logMessage("login-onSuccess() ---> response = [" + response.getGroupId() + "]");
                                DebugLog.logMessage("login-onSuccess() ---> response = [" + response.getUserId() + "]");
                            }
                            WechatGroupNavigator.this.applyGroupInfo(response);
                            if (WechatGroupNavigator.this.listener != null) {
                                WechatGroupNavigator.this.listener.onGroupResponse(4, WechatGroupNavigator.this.groupInfo, WechatGroupNavigator.this.groupId);
                            }
                            WechatGroupNavigator.this.uploadMemberHeads(contact, hid);
                        }

                        @Override
                        public final void onFailure(int statusCode, String errorString) {
                            if (DebugLog.isEnabled()) {
                                DebugLog.log("GroupNavi", "[群组导航]----->login onFailure[contactInfo=" + (contact == null ? "null" : contact.toString()) + "[hid=" + hid);
                            }
                            if (WechatGroupNavigator.this.listener != null) {
                                WechatGroupNavigator.this.listener.onGroupResponse(3, null, WechatGroupNavigator.this.groupId);
                            }
                        }
                    });
                } else {
                    Log.d("GroupNavi", "----->updateGroupInfo");
                    if (DebugLog.isEnabled()) {
                        DebugLog.log("GroupNavi", "[群组导航]----->updateGroupInfo[contactInfo=" + (contact == null ? "null" : contact.toString()) + "[hid=" + hid);
                    }
                    // The update sends the groupId and userId held from earlier responses and
                    // reports code 2 on success.
                    WechatGroupNavigator.this.groupService.updateGroupInfo(ApiEndpoints.GROUP_URL, contact, contactMap, hid, WechatGroupNavigator.this.groupId, WechatGroupNavigator.this.userId, new HttpCallback2() {
                        @Override
                        public final void onSuccess(Object result)
                        {
                            GroupInfoResponse response = (GroupInfoResponse)result;
                            WechatGroupNavigator.this.applyGroupInfo(response);
                            if (WechatGroupNavigator.this.listener != null) {
                                WechatGroupNavigator.this.listener.onGroupResponse(2, WechatGroupNavigator.this.groupInfo, WechatGroupNavigator.this.groupId);
                            }
                            WechatGroupNavigator.this.uploadMemberHeads(contact, hid);
                        }

                        @Override
                        public final void onFailure(int status, String info) {}
                    });
                }
            }
        });
    }

    /**
     * Reads latitude and longitude on each run, so later startLocationReporting calls change the
     * next report without restarting the loop. It reposts itself after every run until its
     * callbacks are removed.
     */
    private Runnable locationTask = new Runnable()
    {
        @Override
        public void run()
        {
            sendLocation(latitude, longitude);
            handler.postDelayed(this, intervalSeconds * 1000);
        }
    };

    /**
     * The handler is bound to the main looper, so location reports and posted server calls run on
     * the main thread.
     */
    public WechatGroupNavigator(Context context)
    {
        this.context = context;
        this.groupService = new GroupService(context);
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * The first call starts reporting at once. Later calls while the loop runs only replace the
     * coordinates.
     */
    public final void startLocationReporting(double latitude, double longitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
        if (!this.locating)
        {
            this.locating = true;
            this.handler.post(this.locationTask);
        }
    }

    public final void sendLocation(double latitude, double longitude){
        DebugLog.log("GroupNavi", "[群组导航]----->updateLocWith groupId[" + this.groupId + "] userid[" + this.userId + "]");
        // Each report gets a new LocationUpdateCallback bound to this navigator.
        this.groupService.updateLocation(this.groupId, this.userId, latitude, longitude, new LocationUpdateCallback(this));
    }

    /**
     * Overwrites userId and groupId from the response, then rebuilds groupInfo's member list,
     * count and userid map from the response's member map.
     */
    final void applyGroupInfo(GroupInfoResponse groupInfoResponse)
    {
        this.userId = groupInfoResponse.getUserId();
        this.groupId = groupInfoResponse.getGroupId();
        DebugLog.log("GroupNavi", "[群组导航]----->updateGroupInfo[GroupInfoResponse=groupid[" + this.groupId + " userid[" + groupInfoResponse.getUserId() + " nickname[" + groupInfoResponse.getNickName());
        if (this.groupInfo != null) {
            DebugLog.log("GroupNavi", "[群组导航]----->updateGroupInfo[currGroupInfo=" + this.groupInfo.toString());
        }
        if (this.originContact != null) {
            DebugLog.log("GroupNavi", "[群组导航]----->updateGroupInfo[originContact=" + this.originContact.toString());
        }
        // groupInfo is created lazily: from the origin contact when there is one, otherwise empty.
        if (this.groupInfo == null) {
            if (this.originContact != null) {
                this.groupInfo = ContactConverter.toContactInfo(this.originContact);
            } else {
                this.groupInfo = new ContactInfo();
            }
        }
        // The origin contact's display fields take precedence. The server nickname is used only
        // when no contact is held.
        if (this.originContact != null)
        {
            this.groupInfo.setHeadImgUrl(this.originContact.getHeadImgUrl());
            this.groupInfo.setUserName(this.originContact.getUserName());
            this.groupInfo.setNickName(this.originContact.getNickName());
        } else {
            this.groupInfo.setNickName(groupInfoResponse.getNickName());
        }
        ArrayList<MemberBean> list = new ArrayList<>();
        HashMap<String, MemberBean> map = new HashMap<String, MemberBean>();
        for (Map.Entry<String, MemberBean> entry : groupInfoResponse.getMemberMap().entrySet()) {
            String key = entry.getKey();
            MemberBean serverMember = entry.getValue();
            // Requires each server member to have a non-null userid, because equals is called on
            // it.
            if (serverMember.getUserid().equals(this.userId)) {
                this.selfContact.setNickName(serverMember.getNickName());
            }
            // Server keys are matched against guins from prepareMemberGuins. An unmatched entry is
            // kept as the server bean with a head URL fetched from the service.
            if (!this.memberMaps.containsKey(key))
            {
                GroupService service = this.groupService;
                String currentGroupId = this.groupId;
                String _userName = serverMember.getUserName();
                String _nickName = serverMember.getNickName();
                serverMember.setHeadUrl(service.getHeadUrl(currentGroupId, serverMember.getUserid()));
                list.add(serverMember);
                map.put(serverMember.getUserid(), serverMember);
                DebugLog.log("GroupNavi", "[群组导航]----->updateGroupInfo------>!memberMaps.containsKey(key) ServerMemberBean[" + serverMember.toString());
            } else {
                // A matched local member keeps its own fields, including its image path, and takes
                // image status, status and userid from the server.
                MemberBean member = this.memberMaps.get(key);
                member.setImgStatus(serverMember.getImgStatus());
                member.setStatus(serverMember.getStatus());
                member.setUserid(serverMember.getUserid());
                // The map is keyed by userid while the loop runs on guin keys. This gives later
                // lookups by server userid.
                map.put(serverMember.getUserid(), member);
                list.add(member);
                DebugLog.log("GroupNavi", "[群组导航]----->updateGroupInfo------>ServerMemberBean[" + member.toString());
            }
        }
        Log.d("GroupNavi", "成员列表为" + Arrays.toString(list.toArray(new MemberBean[0])));
        if (DebugLog.isEnabled()) {
            DebugLog.log("GroupNavi", "[群组导航]----->updateGroupInfo成员列表为" + Arrays.toString(list.toArray(new MemberBean[0])));
        }
        this.groupInfo.setMemberCount(list.size());
        this.groupInfo.setMemberList(list);
        this.groupInfo.setUseridMemberMaps(map);
    }

    /**
     * Must run after applyGroupInfo so that members carry server userids. The pending queue is
     * pruned, tagged with userids and then sent batch by batch.
     */
    final void uploadMemberHeads(final WeChatContact contact, final String hid)
    {
        // Batch size. With 1 and three pending heads, the batches are [0,1), [1,2) and [2,3), with
        // uploadIndex 1, 2 and 3.
        final int i = 1;
        if (DebugLog.isEnabled()) {
            DebugLog.log("GroupNavi", "[群组导航]----->开始上传头像");
        }
        for (MemberBean member : contact.getMemberList()) {
            // Members that already report an uploaded image are dropped from the queue. The rest
            // copy their userid onto the queued entry.
            if (member.hasUploadImg()) {
                this.tempHeadDataMaps.remove(member.getGuin());
            } else if (this.tempHeadDataMaps.containsKey(member.getGuin())) {
                this.tempHeadDataMaps.get(member.getGuin()).setUserid(member.getUserid());
            }
        }
        if (!this.tempHeadDataMaps.isEmpty())
        {
            // The batches are sublists of this copied list, so clearing the map below leaves them
            // intact for their callbacks.
            ArrayList<MemberBean> list = new ArrayList<>(this.tempHeadDataMaps.values());
            int size = list.size();
            for (int j = 0; j < size; j += i) {
                int k = i + j;
                final List<MemberBean> batch = list.subList(j, Math.min(k, size));
                if (DebugLog.isEnabled()) {
                    Log.d("GroupNavi", "开始上传头像" + k);
                }
                // uploadIndex is the end offset of the batch and is handed to the callback with
                // the batch.
                final int uploadIndex = k;
                this.groupService.uploadHeadImages(contact, batch, hid, new HeadUploadCallback(this, uploadIndex, batch));
            }
            this.tempHeadDataMaps.clear();
        }
        if (DebugLog.isEnabled()) {
            DebugLog.log("GroupNavi", "[群组导航]----->结束上传头像");
        }
    }

    public final ContactInfo getSelfContact()
    {
        return this.selfContact;
    }

    public final String getUserName()
    {
        return this.userName;
    }

    /**
     * Returns early with no listener. On success it reports code 7 with the same list, each
     * member's bindid now set from the response's bind map by userid. Failure reports code 6 with
     * an empty id.
     */
    public final void updateMemberBindings(List<MemberBean> members)
    {
        if (this.listener == null) {
            return;
        }
        final List<MemberBean> tmpList = members;
        this.groupService.bindMembers(this.groupId, this.userId, members, new HttpCallback2() {
            @Override
            public final void onFailure(int status, String info) {
                WechatGroupNavigator.this.listener.onGroupResponse(6, null, "");
            }

            @Override
            public final void onSuccess(Object result) {
                GroupBindingResponse response = (GroupBindingResponse)result;
                for (MemberBean memberBean : tmpList){
                    final String str = response.getBindMap().get(memberBean.getUserid());
                    memberBean.setBindid(str);
                }
                WechatGroupNavigator.this.listener.onGroupResponse(7, tmpList, response.getGroupId());
            }
        });
    }

    /**
     * Returns an empty list until a server response has created groupInfo.
     */
    public final List<MemberBean> getMemberList()
    {
        if (this.groupInfo != null) {
            return this.groupInfo.getMemberList();
        }
        return Collections.emptyList();
    }

    public final ContactInfo getGroupInfo(){
        return this.groupInfo;
    }

    /**
     * Clears updated even when no listener is set. With a listener, it stops the location loop if
     * it is running and reports code 5 either way.
     */
    public final void stopLocationReporting(){
        this.updated = false;
        if (this.listener == null) {
            return;
        }
        if (this.locating)
        {
            this.handler.removeCallbacks(this.locationTask);
            this.locating = false;
        }
        this.listener.onGroupResponse(5, null, "");
    }

    public final void requestGroupImage()
    {
        if (this.listener == null) {
            return;
        }
        new HttpCallback2() {
            @Override
            public final void onSuccess(Object result) {
                String str = (String)result;
                WechatGroupNavigator.this.listener.onGroupResponse(9, str, WechatGroupNavigator.this.groupId);
            }

            @Override
            public final void onFailure(int status, String info)
            {
                WechatGroupNavigator.this.listener.onGroupResponse(8, "", WechatGroupNavigator.this.groupId);
            }
        };
    }

    public final boolean isUpdated() {
        return this.updated;
    }

    /**
     * Joins a group by key. Success marks the navigator as updated, merges the response and
     * reports code 4. Failure reports code 3 with an empty id.
     */
    public final void loginGroup(String groupKey) {
        if (this.listener == null) {
            return;
        }
        this.groupService.loginGroup(groupKey, new HttpCallback2() {
            @Override
            public final void onSuccess(Object result) {
                GroupInfoResponse response = (GroupInfoResponse)result;
                WechatGroupNavigator.this.updated = true;
                WechatGroupNavigator.this.applyGroupInfo(response);
                WechatGroupNavigator.this.listener.onGroupResponse(4, WechatGroupNavigator.this.groupInfo, WechatGroupNavigator.this.groupId);
            }

            @Override
            public final void onFailure(int status, String info)
            {
                WechatGroupNavigator.this.listener.onGroupResponse(3, null, "");
            }
        });
    }
}
