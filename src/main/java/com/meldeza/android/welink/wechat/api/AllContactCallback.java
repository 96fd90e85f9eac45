/*
 * Handles the reply to a contact-list request for group records. A failure is reported to the
 * listener with code 21 while the bridge is running. A success is parsed on the bridge's executor
 * and checked for an expired session. Each returned record is then either stored in
 * manager.contacts or its name is dropped from contacts, recentContacts and groupUserNames. The
 * listener is then sent the updated contact list.
 */
package com.meldeza.android.welink.wechat.api;

import android.text.TextUtils;

import com.meldeza.android.welink.wechat.http.HttpCallback;
import com.meldeza.android.welink.wechat.model.ContactListResponse;
import com.meldeza.android.welink.wechat.model.WeChatContact;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

class AllContactCallback implements HttpCallback {
    final WechatBridge manager;
    final OnWechatLifeListener listener;

    AllContactCallback(WechatBridge manager, OnWechatLifeListener listener) {
        this.manager = manager;
        this.listener = listener;
    }
    
/**
 * Once the bridge has stopped, the failure is only logged and the listener is not called.
 */
public final void onFail(final Exception exception) {
     if (DebugLog.isDebug()) {
         DebugLog.log("getGroupContact onFail = "
                 + exception.getLocalizedMessage());
     }
     if (!manager.isRunning) {
         return;
     }

     listener.onWeChatData(21, exception);
}
 
public final void onSuccess(final Object data) {
    // executorService is null after stop2; the isRunning check here keeps this from running after a stop.
    if (!manager.isRunning) {
        return;
    }
    // Parsing and map updates run on the bridge's executor, not the calling thread. isRunning is
    // checked again inside run because a stop can happen between submit and the task starting.
    manager.executorService.submit(new Runnable() {
    	@Override
    	public void run() {
    		Thread.currentThread().setName("welinklauncher_wxSDKGetAllContactSuccess");
    		if (DebugLog.isDebug()) {
    			DebugLog.log("getGroupContact onSuccess = "
    					+ data);
    		}
    		if (!manager.isRunning) {
    			return;
    		}
     JSONObject jresult = (JSONObject) data;
     ContactListResponse contactListBean = WeChatJson.parseContactListResponse(jresult);
     // If handleSessionExpired returns true, processing ends here and nothing is stored or
     // notified.
     if (manager.handleSessionExpired(contactListBean.getBaseResponse().getRet(),listener)) {
         return;
     }
     List<WeChatContact> contactList = contactListBean.getContactList();  
     // A null or empty list skips the loop, but the listener is still notified below with the
     // current contacts.
     if (contactList != null && !contactList.isEmpty()) {
    	 if(DebugLog.isDebug()){
				DebugLog.log(manager.tag, "getAllContact - onSuccess() --> contactList = [" + contactList.size() + "]");
		 }
         Iterator<WeChatContact> iter = contactList.iterator();
         while (iter.hasNext()) {
        	 WeChatContact WeChatContacts = iter.next();
			 DebugLog.log(manager.tag, "getAllContact - onSuccess() --> WeChatContacts = [" + WeChatContacts.toString());
             String name = WeChatContacts.getUserName();
             // A record is kept only if its name starts with "@@", it has at least two members,
             // and the first member's name starts with "@". For example, an "@@" record with one
             // member fails the test and is removed.
             if (name.startsWith("@@") 
            		 && WeChatContacts.getMembers() != null
                     && !WeChatContacts.getMembers().isEmpty() && WeChatContacts.getMembers().size() >= 2 && WeChatContacts.getMembers().get(0).getUserName().startsWith("@")) {
            	 // When the reply has no display name, the display name of the record already
            	 // stored under the same name is copied over. This happens only if the contacts
            	 // map is non-empty and holds that name.
            	 if(TextUtils.isEmpty(WeChatContacts.getDisplayName())
    					 && manager.contacts !=null && manager.contacts.size()>0){
    				 WeChatContact wechatContact = manager.contacts.get(name);
    				 if(wechatContact !=null )WeChatContacts.setDisplayName(wechatContact.getDisplayName());
    			 }
				 if(DebugLog.isDebug()){
					 DebugLog.log(manager.tag, "onSuccess() --> data = [" + data + "]");
				 }
				 manager.contacts.put(name, WeChatContacts);

             }else {
             	 // A record that fails the test is purged from all three collections, even if it
             	 // was stored earlier.
             	 manager.contacts.remove(name);
                 manager.recentContacts.remove(name);
                 manager.groupUserNames.remove(name);
			}
         }
     }
     // The notification is sent from the executor thread.
     manager.notifyContactList(listener);

    	}
    	});
 }
}
