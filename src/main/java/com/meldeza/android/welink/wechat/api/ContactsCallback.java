/*
 * Handles the reply to the full contact-list request. The session is checked on the calling
 * thread. Then, on the executor, MemberList is parsed, each valid contact is stored by user name,
 * and rejected names are queued in pendingUserNames. The own account is removed and the listener
 * is notified. Finally, group details are requested for every name in groupUserNames, joined with
 * commas into one string.
 */
package com.meldeza.android.welink.wechat.api;

import com.meldeza.android.welink.wechat.http.ApiEndpoints;
import com.meldeza.android.welink.wechat.http.HttpCallback;
import com.meldeza.android.welink.wechat.model.BaseResponse;
import com.meldeza.android.welink.wechat.model.WeChatContact;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

class ContactsCallback implements HttpCallback {
    final WechatBridge manager;
    final OnWechatLifeListener listener;

    ContactsCallback(WechatBridge manager, OnWechatLifeListener listener) {
        this.manager = manager;
        this.listener = listener;
    }
    

    /**
     * A failure is only logged; the listener is not told and nothing is retried here.
     */
    @Override
    public final void onFail(final Exception exception) {
        DebugLog.log("getContacts onFail = "
                + exception.getLocalizedMessage());
    }

    @Override
    public final void onSuccess(Object data) {
        final JSONObject jresult = (JSONObject) data;
        BaseResponse baseResponse = WeChatJson.parseBaseResponse(jresult.optJSONObject("BaseResponse"));
        // The session check runs before the isRunning check and before the work is handed to the
        // executor.
        if (manager.handleSessionExpired(baseResponse.getRet(),listener)) { return; }
        if (!manager.isRunning) {
            return;
        }
    	manager.executorService.submit(new Runnable() {
			@Override
			public void run() {
				Thread.currentThread().setName("welinklauncher_wxSDKGetContactsSuccess");
				ArrayList<WeChatContact> contacts = WeChatJson
						.parseContactList(jresult.optJSONArray("MemberList"));
				if (contacts != null && !contacts.isEmpty()) {
					// Contacts are stored only when ApiEndpoints.initBean is set, because its user
					// name is needed to remove the own account. If it is null, the list is ignored
					// but the listener is still notified.
					if (ApiEndpoints.initBean != null) {
						Iterator<WeChatContact> iter = contacts.iterator();
						while (iter.hasNext()) {
							WeChatContact WeChatContacts = iter.next();
							// ContactConverter.isValidContact decides from the flag and user name.
							// Rejected names go to pendingUserNames instead of contacts.
							if (ContactConverter.isValidContact(
									WeChatContacts.getFlag(),
									WeChatContacts.getUserName())) {
								String name = WeChatContacts.getUserName();
								manager.contacts.put(name,
										WeChatContacts);
								// The contains check keeps a group name from being added twice
								// when several replies list it.
								if (name.startsWith("@@") && !manager.groupUserNames
										.contains(name))
									manager.groupUserNames.add(WeChatContacts
											.getUserName());
							} else {
								manager.pendingUserNames.add(WeChatContacts
										.getUserName());
							}
						}
						// The own account is removed after the loop, so it never stays in contacts
						// even if it passed the validity check.
						manager.contacts.remove(ApiEndpoints.initBean
								.getUser().getUserName());
						if (DebugLog.isDebug()) {
							DebugLog.log(manager.tag,
									"onGetCoontacts() called with: " + "全部联系人总数为 = ["
											+ manager.contacts.size() + "]");
						}
					}
				}
				manager.notifyContactList(listener);
				// groupUserNames also holds groups from earlier replies, so they are requested
				// again too. For example, ["@@a","@@b"] builds "@@a,@@b,", and deleteCharAt trims
				// it to "@@a,@@b". The non-empty guard ensures the builder is never empty when a
				// character is deleted.
				if (!manager.groupUserNames.isEmpty()) {
					StringBuilder chatRoomNames = new StringBuilder();
					for (String str : manager.groupUserNames) {
						chatRoomNames.append(str);
						chatRoomNames.append(",");
					}
					chatRoomNames.deleteCharAt(chatRoomNames.length() - 1);
					manager.loadGroupContacts(listener, chatRoomNames.toString());
				}
			}
    	});
    }
}
