/*
 * Handles the reply to a lookup of one contact's details, made together with a pending
 * SyncResponse. On success, the first returned record is stored under the requested name and sent
 * to the listener as ContactInfo with code 20. The held sync response is then processed through
 * handleSyncResponse. On failure, code 21 is reported if the bridge is running.
 */
package com.meldeza.android.welink.wechat.api;

import com.meldeza.android.welink.wechat.http.HttpCallback;
import com.meldeza.android.welink.wechat.model.ContactInfo;
import com.meldeza.android.welink.wechat.model.ContactListResponse;
import com.meldeza.android.welink.wechat.model.SyncResponse;
import com.meldeza.android.welink.wechat.model.WeChatContact;

import org.json.JSONObject;

class GroupContactCallback implements HttpCallback {
    private WechatBridge manager;
    private OnWechatLifeListener listener;
    /**
     * The result is stored under this name, whatever user name the reply's record carries.
     */
    private String username;
    /**
     * The sync response waits here until the contact is fetched. It is processed only on a
     * successful reply that contains a record.
     */
    private SyncResponse syncMessage;

    GroupContactCallback(WechatBridge manager, OnWechatLifeListener listener, 
    		String username, SyncResponse syncMessage) {
        this.manager = manager;
        this.listener = listener;
        this.username = username;
        this.syncMessage = syncMessage;
    }
    
    public final void onFail(final Exception exception) {
        if (DebugLog.isDebug()) {
            DebugLog.log("getContact onFail = "
                    + exception.getLocalizedMessage());
        }
        if (!manager.isRunning) {
            return;
        }
        // On failure, handleSyncResponse is not called, so this callback leaves syncMessage
        // unprocessed.
        listener.onWeChatData(21, exception);
   }

    public final void onSuccess(Object data) {
        if (DebugLog.isDebug()) {
            DebugLog.log("getGroupContact onSuccess = "
                    + data);
        }
        // After a stop, the reply is not parsed and nothing is stored.
        if (!manager.isRunning) {
            return;
        }
		JSONObject jresult = (JSONObject) data;
		ContactListResponse contactListBean = WeChatJson.parseContactListResponse(jresult);
		if (manager.handleSessionExpired(contactListBean.getBaseResponse().getRet(),listener)) {
			return;
		}
		// Only the first contact in the reply is used and stored under the name that was looked
		// up; an empty or missing list is ignored.
		if (contactListBean.getContactList() == null || contactListBean.getContactList().isEmpty()) {
			// This early return also skips handleSyncResponse.
			return;
		}
		WeChatContact WeChatContacts = contactListBean.getContactList().get(0);
		/**
		 * 保存群聊缓存
		 */
		manager.contacts.put(username, WeChatContacts);
		// The contact is stored and reported before the sync response is handled, so that handling
		// already finds it in contacts.
		ContactInfo ContactInfo = ContactConverter.toContactInfo(WeChatContacts);
		listener.onWeChatData(20, ContactInfo);
		manager.handleSyncResponse(syncMessage,listener);
        }
}
