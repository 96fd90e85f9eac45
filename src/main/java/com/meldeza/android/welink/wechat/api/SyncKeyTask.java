/*
 * Applies a sync response to the shared contact state on the executor. The new sync key is stored,
 * deleted contacts are removed, and modified contacts are merged. New groups, and known groups
 * missing a chatroom id, are queued for loadGroupContacts. The navigator is refreshed when its
 * group or one of its members changed, and the contact list is re-sent when anything changed. The
 * own contact's name and head URL are updated, and the response finally goes to
 * handleSyncResponse.
 */
package com.meldeza.android.welink.wechat.api;

import android.text.TextUtils;

import com.meldeza.android.welink.wechat.http.ApiEndpoints;
import com.meldeza.android.welink.wechat.model.MemberBean;
import com.meldeza.android.welink.wechat.model.SyncResponse;
import com.meldeza.android.welink.wechat.model.WeChatContact;

import java.util.Iterator;
import java.util.List;

class SyncKeyTask implements Runnable {
    private SyncKeyCallback owner;
    private SyncResponse res;

    SyncKeyTask(SyncKeyCallback owner, SyncResponse res) {
        this.owner = owner;
        this.res = res;
    }

	@Override
	public void run() {
		Thread.currentThread().setName("welinklauncher_wxSDKUpdateSyncKeySuccess");
		final WechatBridge manager = owner.manager;
		final OnWechatLifeListener listener = owner.listener;
		// A sync key with count 0 ends the task. The stored key, the contacts and
		// handleSyncResponse are all left untouched.
		if(res.getSyncKey().getCount() ==0) return;
		// This static key is shared, so later requests use it.
		ApiEndpoints.syncKey = res.getSyncKey();
		DebugLog.log(manager.tag,"handleContactsChanged()--------------------------------------------------------------------");
		// refresh triggers notifyContactList at the end; update triggers the navigator refresh.
		boolean refresh = false;
		boolean update = false;
		WechatGroupNavigator navigator = manager.navigator;
        // With no navigator, umName is "", so only an empty user name could match it.
        String umName = navigator==null?"":navigator.getUserName();
		if(res.getDelContactCount()>0){
			DebugLog.log(manager.tag,"handleContactsChanged()------>DelContactCount["+res.getDelContactCount());
			List<WeChatContact> delContacts = res.getDelContacts();
			for (WeChatContact contact : delContacts){
				String userName = contact.getUserName();
				// Deletions for names not in contacts are ignored and do not set refresh.
				if(manager.contacts.containsKey(userName)){
					if(DebugLog.isDebug()){
						DebugLog.log(manager.tag, "handleContactsChanged() called with: 删除联系人 = ["+userName+"]"+manager.contacts.get(userName).getUserName());
					}
					manager.recentContacts.remove(userName);
					manager.contacts.remove(userName);
					refresh = true;
				}
			}
		}
		if(res.getModContactCount()>0){
			DebugLog.log(manager.tag,"handleContactsChanged()------>ModContactCount["+res.getModContactCount());
			List<WeChatContact> modContacts = res.getModContacts();
			StringBuilder chgGroupList = new StringBuilder();
			for (WeChatContact WeChatContacts : modContacts){
				String name = WeChatContacts.getUserName();
				DebugLog.log(manager.tag,"handleContactsChanged()------>ModContactCount WeChatContacts["+WeChatContacts.toString());
				// Modified contacts that fail isValidContact are not stored, but their members
				// still get chatroom ids below.
				if(ContactConverter.isValidContact(WeChatContacts.getFlag(),name)){
					// Any valid name not yet stored is moved to the top of the recent list and
					// queued for a group fetch, whether or not it starts with "@@".
					if (!manager.contacts.containsKey(name)) {
						manager.moveRecentToTop(name);
						chgGroupList.append(name).append(",");
					} else {
						// A known group whose update lacks a chatroom id keeps the stored one and
						// is queued for a reload.
						if (name.startsWith("@@")
								&& TextUtils.isEmpty(WeChatContacts.getChatroomId())) {
							WeChatContacts.setChatroomId(manager.contacts.get(name).getChatroomId());
							chgGroupList.append(name).append(",");
						}
						WeChatContacts.setUpdated(true);
					}
					manager.contacts.put(name, WeChatContacts);
					// Once update is true, later contacts skip these checks. The member scan stops
					// at the first match and copies that contact's head URL to the navigator
					// member.
					if (!update) {
						update = (name.equals(umName));
						if (!update) {
							if (manager.navigator != null) {
								List<MemberBean> memberList = manager.navigator.getMemberList();
								if (memberList != null && memberList.size() > 0) {

									Iterator<MemberBean> it = memberList.iterator();
									while ((it.hasNext())) {
										MemberBean curMember = it.next();
										if (curMember != null) {
											if (TextUtils.equals(curMember.getUserName(), name)) {
												curMember.setHeadUrl(WeChatContacts.getHeadUrl());
												update = true;
												break;
											}
										}
									}
								}
							}
						}
					}
					refresh = true;
				}
				// This runs for every modified contact. Each member without a chatroom id gets the
				// contact's chatroom id and a head URL built from the member's user name and that
				// id.
				if (WeChatContacts.getMembers() != null) {
					if (WeChatContacts.getMembers().size() > 0) {

						Iterator<MemberBean> it = WeChatContacts.getMembers().iterator();
						while ((it.hasNext())) {
							MemberBean curMember = it.next();
							if (curMember != null) {
								String userName = curMember.getUserName();
								String memberChatroomId = curMember.getChatroomId();
								DebugLog.log(manager.tag, "handleContactsChanged()------>contacts chatroomId[" + WeChatContacts.getChatroomId());
								DebugLog.log(manager.tag, "handleContactsChanged()------>MemberBean chatroomId[" + memberChatroomId);

								if (TextUtils.isEmpty(memberChatroomId)) {
									String chatroomId = WeChatContacts.getChatroomId();
									curMember.setChatroomId(chatroomId);
									curMember.setHeadUrl(WeChatJson.buildHeadImgUrl(userName, chatroomId));
									DebugLog.log(manager.tag, "handleContactsChanged()------>MemberBean url[" + curMember.getHeadUrl());

								}
							}
						}
					}
				}
			}

			// For example, "@@a,b," is trimmed to "@@a,b" before the request.
			if(!TextUtils.isEmpty(chgGroupList)){
				chgGroupList.deleteCharAt(chgGroupList.length()-1);
				DebugLog.log(manager.tag,"handleContactsChanged()------>ModContactCount chgGroupList["+chgGroupList);
				manager.loadGroupContacts(listener,chgGroupList.toString());
			}
		}
		// navContact can be null if umName is not in contacts; it is passed on as is.
		if((manager.navigator!=null)&&update){
				WeChatContact navContact = manager.contacts.get(umName);
				String s = navContact==null?"null":navContact.toString();
				DebugLog.log(manager.tag,"handleContactsChanged()------>loginOrUpdateGroupInfo WeChatContacts["+s);
				manager.navigator.loginOrUpdateGroupInfo(navContact,manager.contacts,false);
		}
		if (refresh) {
			if(DebugLog.isDebug()) {
				DebugLog.log(manager.tag, "联系人状态已改变,需要重新排序");
			}
			manager.notifyContactList(listener);
		}

		boolean selfChanged = false;
		WeChatContact selfContact = res.getOwnContact();
		// The own contact is applied only when its user name matches the stored
		// ApiEndpoints.selfContact.
		if(selfContact != null
				&& ApiEndpoints.selfContact != null
				&& ApiEndpoints.selfContact.getUserName().equals(selfContact.getUserName())
				){
			String nickName = selfContact.getDisplayName();
			if(!TextUtils.isEmpty(nickName) && !nickName.equals(ApiEndpoints.selfContact.getDisplayName())){
				selfChanged = true;
				ApiEndpoints.selfContact.setDisplayName(nickName);
			}
			String url = selfContact.getHeadUrl();
			if(!TextUtils.isEmpty(url) && !url.equals(ApiEndpoints.selfContact.getDisplayName())){
				selfChanged = true;
				// The head URL is stored after passing through ContactConverter.formatHeadUrl.
				ApiEndpoints.selfContact.setHeadUrl(ContactConverter.formatHeadUrl(url));
			}
			// Code 34 is sent only when the name or head URL was changed.
			if(selfChanged){
				listener.onWeChatData(34, ContactConverter.toContactInfo(ApiEndpoints.selfContact));
			}
        }
		// handleSyncResponse runs last, after all contact changes, for every response with a
		// non-zero sync key count.
		manager.handleSyncResponse(res,listener);
	}
}
