/*
 * Handles the reply to a refresh of one group, named by groupName. Qualifying group records are
 * stored and the other returned names are purged. Then, if the navigator is showing groupName, the
 * navigator is updated with the stored record and the whole contact map. Everything runs on the
 * calling thread, with no isRunning check.
 */
package com.meldeza.android.welink.wechat.api;

import android.text.TextUtils;

import com.meldeza.android.welink.wechat.http.HttpCallback;
import com.meldeza.android.welink.wechat.model.ContactListResponse;
import com.meldeza.android.welink.wechat.model.WeChatContact;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

class GroupChatCallback implements HttpCallback {
    private WechatBridge manager;
    private OnWechatLifeListener listener;
    /**
     * The group whose refresh was requested. It is compared with the navigator's user name to
     * decide whether the navigator is updated.
     */
    private String groupName;

    GroupChatCallback(WechatBridge manager, OnWechatLifeListener listener, String groupName) {
        this.manager = manager;
        this.listener = listener;
        this.groupName = groupName;
    }

    public final void onFail(final Exception exception) {
        DebugLog.log(manager.tag,"[群组导航]----->handleGroupChat 加入群聊 refresh group fail");
    }

    public final void onSuccess(Object data) {
		JSONObject json = (JSONObject) data;
		ContactListResponse mGroup = WeChatJson.parseContactListResponse(json);


		DebugLog.log(manager.tag, "[群组导航]----->handleGroupChat 加入群聊 mGroup[" + mGroup.toString());
		// An expired session stops processing before any map change or navigator update.
		if (manager.handleSessionExpired(mGroup.getBaseResponse().getRet(),listener)) {
			return;
		}

    	if (mGroup.getContactList() != null && !mGroup.getContactList().isEmpty()){
			List<WeChatContact> contactList = mGroup.getContactList();
    		if(DebugLog.isDebug()){
				DebugLog.log(manager.tag, "handleGroupChat - onSuccess() --> contactList = [" + contactList.size() + "]");
			}
			Iterator<WeChatContact> iter = contactList.iterator();
            while (iter.hasNext()) {
            	WeChatContact WeChatContacts = iter.next();
                String name = WeChatContacts.getUserName();
                // This uses the same test as AllContactCallback. Unlike that class, it does not
                // reuse a display name from the older record.
                if (name.startsWith("@@") && WeChatContacts.getMembers() != null
                		&& !WeChatContacts.getMembers().isEmpty() && WeChatContacts.getMembers().size() >= 2 && WeChatContacts.getMembers().get(0).getUserName().startsWith("@")) {
					if(DebugLog.isDebug()){
						DebugLog.log(manager.tag, "handleGroupChat onSuccess() --> data = [" + data + "]");
					}
                    manager.contacts.put(name, WeChatContacts);
                }else {
                	 manager.contacts.remove(name);
	   	             manager.recentContacts.remove(name);
		             manager.groupUserNames.remove(name);
				}
            }
        }
    	// With no navigator the name is an empty string, but the next condition also requires a
    	// navigator, so the update never runs without one.
    	String usname = manager.getNavigator() != null ? manager.getNavigator().getUserName():"";
        if (manager.getNavigator() != null && TextUtils.equals(usname, groupName)) {
			if(DebugLog.isDebug()){
				DebugLog.log(manager.tag, "加入群聊 GroupNaviController start loginOrUpdateGroupInfo");
			}
            // contacts.get(groupName) returns null when the name is not stored, for example after
            // it was removed above. In that case null is passed on.
            manager.getNavigator().loginOrUpdateGroupInfo(manager.contacts.get(groupName), manager.contacts, false);
        }
    }
}
