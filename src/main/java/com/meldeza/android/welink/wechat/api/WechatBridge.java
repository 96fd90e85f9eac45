package com.meldeza.android.welink.wechat.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.meldeza.android.welink.wechat.http.ApiEndpoints;
import com.meldeza.android.welink.wechat.http.HttpCallback;
import com.meldeza.android.welink.wechat.http.HttpClientManager;
import com.meldeza.android.welink.wechat.model.BaseResponse;
import com.meldeza.android.welink.wechat.model.ContactInfo;
import com.meldeza.android.welink.wechat.model.LocMsgBean;
import com.meldeza.android.welink.wechat.model.MemberBean;
import com.meldeza.android.welink.wechat.model.MsgInfo;
import com.meldeza.android.welink.wechat.model.SyncCheckResponse;
import com.meldeza.android.welink.wechat.model.SyncMessage;
import com.meldeza.android.welink.wechat.model.SyncResponse;
import com.meldeza.android.welink.wechat.model.WeChatContact;

import java.util.ArrayList;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 微信业务管理类
 */
@SuppressWarnings("unchecked")
public class WechatBridge {
	final String tag = WechatBridge.class.getSimpleName();
	private Context context;
	ConcurrentHashMap<String, WeChatContact> contacts;
	@SuppressLint("HandlerLeak")
	Handler handler;
	/**
	 * User names reported by the full contact list as not valid contacts; a status notify that
	 * names one of them consumes it instead of adding it to the recent list.
	 */
	Set<String> pendingUserNames = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * Display order of conversations; index 0 is the most recent, and entries are kept unique by
	 * addRecentContact and moveRecentToTop.
	 */
	List<String> recentContacts =  Collections.synchronizedList(new ArrayList<String>()); // 排序后的联系人
	/**
	 * Only names starting with "@@" are added here; the set is joined into the batch group-contact
	 * request.
	 */
	Set<String> groupUserNames = Collections.synchronizedSet(new HashSet<String>()); // 群聊
	private boolean qrScanned = false; // 是否扫描二维码
	private boolean isLogin = false;
	boolean isRunning = false;
	private String lastAvatarData = "";
	private boolean isInitRecentContacts = false;
	ExecutorService executorService ;
	WechatGroupNavigator navigator;
	public WechatBridge(Context context) {
		this.context = context;
		contacts = new ConcurrentHashMap<String, WeChatContact>();
		// Delayed retries are posted here: what 1 repeats syncCheck, 2 repeats loadUriToken, 3
		// repeats statusNotify2, each with the listener in obj.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					syncCheck((OnWechatLifeListener) msg.obj);
					break;
				case 2:
					loadUriToken((OnWechatLifeListener) msg.obj);
					break;
				case 3:
					statusNotify2((OnWechatLifeListener) msg.obj);
					break;
				}
			}
		};
	}

	public final boolean isLogin() {
		return this.isLogin;
	}

	public final boolean isScanLogin() {
		return qrScanned;
	}

	/** 返回码1100或1101时会话已失效,清除cookie并退出登录 */
	boolean handleSessionExpired(int ret, OnWechatLifeListener listener) {
		boolean expired = ret == 1100 || ret == 1101;
		if (expired) {
			isLogin = false;
			HttpClientManager.getInstance(context).clearCookie2();
			if (listener != null) {
				HttpClientManager.getInstance(context).cancelAll();
				listener.onWeChatData(8, null);
			}
		}
		return expired;
	}

	/**
	 * Reuses the stored cookie when one exists and only falls back to a fresh QR login without it;
	 * does nothing if already logged in.
	 */
	public final void start2(final OnWechatLifeListener listener) {
		isRunning = true;
		if(executorService == null){
			DebugLog.log(tag, "start() called newSingleThreadExecutor");
			executorService = Executors.newSingleThreadExecutor();
		}
		
		if (!this.isLogin) {
			if (HttpClientManager.getInstance(context).hasCookie2()) {
				DebugLog.log(tag,"[wechat]----->login with cookie" );
				initWechat2(true, listener);
			} else {
				DebugLog.log(tag,"[wechat]----->login no cookie" );
				login(false, listener);
			}
		}
	}

	/**
	 * The executor is shut down and nulled, so a later start() creates a new one; callbacks that
	 * still submit to it after this would hit a null field.
	 */
	public final void stop2() {
		DebugLog.log(tag, "stop() called isRunning=" + isRunning);
		isRunning = false;
		isLogin = false;
		if (executorService != null) {
			DebugLog.log(tag, "stop() called executorService shutdown");
			executorService.shutdown();
			executorService = null;
		}
	}

	/**
	 * Every gate from onWeChatAction must pass before any state is reset; a veto leaves caches
	 * untouched.
	 */
	public final void login(final boolean fromLocal, final OnWechatLifeListener listener) {
		if (!listener.onWeChatAction(1, null)) {
			return;
		}
		if (!listener.onWeChatAction(2, null)) {
			return;
		}
		final WechatBridge manager = this;
		HttpCallback callback = new HttpCallback() {

			@Override
			public final void onFail(final Exception exception) {
				if (DebugLog.isDebug()) {
					DebugLog.log("getUUID onFail = " + exception.getLocalizedMessage());
				}
				if (!manager.isRunning) {
					return;
				}
				listener.onWeChatData(7, exception);
			}

			@Override
			public final void onSuccess(Object data) {
				if (DebugLog.isDebug()) {
					DebugLog.log("getUUID onSuccess = " + data);
				}
				HttpClientManager.getInstance(manager.context).cancelAll();
				if (!manager.isRunning) {
					 return;
				 }
				String uuidMsg = (String) data;
				// Only a "window.QRLogin" reply that contains "200" is accepted; each quoted value
				// found overwrites uuid, so the last quoted string wins.
				if (uuidMsg != null && uuidMsg.startsWith("window.QRLogin") && uuidMsg.contains("200")) {
					Pattern pattern = Pattern.compile("\"(.*?)\"");
					Matcher matcher = pattern.matcher(uuidMsg);
					while (matcher.find()) {
						String s = matcher.group();
						ApiEndpoints.uuid = s.substring(1, s.length() - 1);
					}
					if (TextUtils.isEmpty(ApiEndpoints.uuid)) {
						return;
					}
					manager.loadQrCode(listener); // 获取二维码
				}
			}
		};
		// All session caches are cleared before the new uuid is fetched so no contact from a
		// previous account leaks into the new login.
		this.isLogin = false;
		ApiEndpoints.reset();
		this.qrScanned = false;
		this.groupUserNames.clear();
		this.contacts.clear();
		this.pendingUserNames.clear();
		this.recentContacts.clear();
		if(DebugLog.isDebug()){
			DebugLog.log(tag, "resetData() --> -----" + !TextUtils.isEmpty(getSavedCookie()));
		}
		HttpClientManager.getInstance(manager.context).fetchUuid(manager.context, fromLocal, callback);
	}

	public final void loadQrCode(final OnWechatLifeListener listener) {
		if (!listener.onWeChatAction(1, null)) {
			return;
		}
		if (!listener.onWeChatAction(3, null)) {
			return;
		}
		final WechatBridge manager = this;
		HttpCallback callback = new HttpCallback() {
			 @Override
			public final void onFail(final Exception exception) {
					if (DebugLog.isDebug()) {
						DebugLog.log("loadQrCodeImage onFail = " + exception.getLocalizedMessage());
					}
					if (!manager.isRunning) {
						return;
					 }
					listener.onWeChatData(7, exception);
			}

			@Override
			public final void onSuccess(Object data) {
					if (DebugLog.isDebug()) {
						DebugLog.log("loadQrCodeImage onSuccess = " + data);
					}
					if (!manager.isRunning) {
						return;
					}
					listener.onWeChatData(2, data);
					// Polling for the scan result starts only once the QR image has been
					// delivered.
					manager.loadUriToken(listener);
			}
		};
		HttpClientManager.getInstance(manager.context).getImage(
				callback,
				ApiUrls.getInstance().getQrCodeUrl()
						.replace("{uuid}", ApiEndpoints.uuid));
	}

	/**
	 * Long-polls the scan state: 200 means confirmed, 201 means scanned or waiting, 400 without
	 * 408 means the code expired, anything else is retried after one second.
	 */
	public final void loadUriToken(final OnWechatLifeListener listener) {
		if (!listener.onWeChatAction(1, null)) {
			return;
		}
		if (!listener.onWeChatAction(4, null)) {
			return;
		}
		final WechatBridge manager = this;
		HttpCallback callback = new HttpCallback() {
			public final void onFail(final Exception exception) {
					if (DebugLog.isDebug()) {
						DebugLog.log("loadUriToken onFail = " + exception.getLocalizedMessage());
					}
					if (!manager.isRunning) {
						return;
					}

                    listener.onWeChatData(7,null);
			}

			public final void onSuccess(Object data) {
				if (!manager.isRunning) {
					return;
				}
				String result = (String) data;
				if (DebugLog.isDebug()) {
					DebugLog.log( "loadUriToken onSuccess = " + data);
				}
				// For code 200 the redirect URL is the first quoted value, i.e. element 1 of this
				// split.
				String[] parts = result.split("\"");
				if (result.contains("window.code=200")) {
					DebugLog.log(manager.tag, "开始登陆");
					HttpClientManager.getInstance(manager.context).cancelAll();
					ApiEndpoints.loginUrl = parts[1];
					ApiEndpoints.loginUrl = ApiEndpoints.loginUrl + "&fun=new&version=v2";
					DebugLog.log(manager.tag, "get 方式请求轮询的地址" + ApiEndpoints.loginUrl);
					if(!TextUtils.isEmpty(ApiEndpoints.loginUrl)){
						String[] urlParts =  ApiEndpoints.loginUrl.split("//");
						String host = urlParts[1].split("/")[0];
						String baseUrl = urlParts[0] + "//" +host;
						ApiUrls.getInstance().setBaseUrl(baseUrl);
						SharedPreferences savedCookie =  manager.context.getSharedPreferences("WeLinkWeChatCookie", Context.MODE_PRIVATE);
						SharedPreferences.Editor edit = savedCookie.edit();
						edit.putString("WeChatWXUrl",baseUrl);
						edit.commit();
					}
					manager.getCookie(listener);
					listener.onWeChatData(3, null);
				} else if (result.contains("window.code=201")) {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = listener;
					manager.handler.sendMessageDelayed(msg, 1000L);
					// Once the avatar is seen the scan is marked, which changes the poll request
					// sent next; an unchanged avatar is reported as null so the listener can skip
					// decoding it again.
					if (result.contains("window.userAvatar")) {
						manager.qrScanned = true;
						// Takes the data URI up to two characters before the end of the reply,
						// then keeps only the Base64 part after the comma.
						String tempStr = result.substring(result.indexOf("data:img"), result.length() - 2);
						String s = tempStr.substring(tempStr.indexOf(",") + 1);
						if (DebugLog.isDebug()) {
							DebugLog.log(manager.tag, "onSuccess() --> s = [" + s + "]");
						}
						if (manager.lastAvatarData.equals(s)) {
							listener.onWeChatData(4, null);
						} else {
							manager.lastAvatarData = s;
							listener.onWeChatData(4, s != null ? Base64.decode(s,Base64.DEFAULT) : null);
						}
					} else {
						listener.onWeChatData(4, null);
					}
				} else if (!result.contains("window.code=408") && result.contains("window.code=400")) {
					manager.login(false, listener);
					listener.onWeChatData(5, null);
				} else {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = listener;
					manager.handler.sendMessageDelayed(msg, 1000L);
					listener.onWeChatData(2, null);
				}
			}
		};
		HttpClientManager.getInstance(manager.context).loadUriToken(callback, manager.qrScanned);
	}

	public final void getCookie(final OnWechatLifeListener listener) {
		if (!listener.onWeChatAction(1, null)) {
			return;
		}
		final WechatBridge manager = this;
		final HttpCallback callback = new HttpCallback() {
			public final void onFail(final Exception exception) {
					if (DebugLog.isDebug()) {
						DebugLog.log("getCookie onFail = " + exception.getLocalizedMessage());
					}
					if (!manager.isRunning) {
						return;
					}

                    listener.onWeChatData(7,exception);
			}

			public final void onSuccess(Object data) {
				if (!manager.isRunning) {
					return;
				}
				String str = (String) data;
				if (DebugLog.isDebug()) {
					DebugLog.log("getCookie onSuccess = " + (TextUtils.isEmpty(str) ? "" : "[hidden]"));
				}
				// The session keys are pulled out of the XML reply and the whole reply is saved,
				// so initWechat2 can rebuild them later from preferences.
				ApiEndpoints.skey = MsgPatterns.extract(str, "<skey>(.*)</skey>");
				ApiEndpoints.sid = MsgPatterns.extract(str, "<wxsid>(.*)</wxsid>");
				ApiEndpoints.uin = MsgPatterns.extract(str, "<wxuin>(.*)</wxuin>");
				ApiEndpoints.passTicket = MsgPatterns.extract(str, "<pass_ticket>(.*)</pass_ticket>");
				SharedPreferences savedCookie =  manager.context.getSharedPreferences("WeLinkWeChatCookie", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = savedCookie.edit();
				edit.putString("WeChatCookie",str);
				edit.commit();
				listener.onWeChatData(3, null);
				manager.initWechat2(false, listener);
			}
		};
		 HttpClientManager.getInstance(manager.context).getCookies(callback);
	}

	private String getSavedCookie(){
		SharedPreferences savedCookie =  context.getSharedPreferences("WeLinkWeChatCookie", Context.MODE_PRIVATE);
		return  savedCookie.getString("WeChatCookie","");
	}

	/**
	 * With fromLocal true a failure falls back to a QR login instead of reporting an error;
	 * without a stored cookie or base URL it goes straight to login.
	 */
	public final void initWechat2(final boolean fromLocal, final OnWechatLifeListener listener) {
		if (!listener.onWeChatAction(1, null)) {
			return;
		}
		if (DebugLog.isDebug()) {
			DebugLog.log(tag, "initWechat() --> WeChatVerifyData.Skey = [" + (TextUtils.isEmpty(ApiEndpoints.skey) ? "" : "[hidden]") + "]");
		}
		if(TextUtils.isEmpty(ApiEndpoints.skey)){
			String result = getSavedCookie();
			if (DebugLog.isDebug()) {
				DebugLog.log(tag, "initWechat() --> result = [" + (TextUtils.isEmpty(result) ? "" : "[hidden]") + "]");
			}
			if(TextUtils.isEmpty(result)){
				login(false, listener);
				return;
			}
			if(TextUtils.isEmpty(ApiUrls.getInstance().getBaseUrl())){
				SharedPreferences savedCookie =  context.getSharedPreferences("WeLinkWeChatCookie", Context.MODE_PRIVATE);
				String wxUrl = savedCookie.getString("WeChatWXUrl","");
				DebugLog.log(tag,"initWechat() --> baseUrl = "+wxUrl);
				if(TextUtils.isEmpty(wxUrl)){
					login(false, listener);
					return;
				}
				ApiUrls.getInstance().setBaseUrl(wxUrl);
			}
			// Restores the session keys from the saved cookie reply only when no skey is in
			// memory.
			ApiEndpoints.skey = MsgPatterns.extract(result, "<skey>(.*)</skey>");
			ApiEndpoints.sid = MsgPatterns.extract(result, "<wxsid>(.*)</wxsid>");
			ApiEndpoints.uin = MsgPatterns.extract(result, "<wxuin>(.*)</wxuin>");
			ApiEndpoints.passTicket = MsgPatterns.extract(result, "<pass_ticket>(.*)</pass_ticket>");
		}
		final WechatBridge manager = this;
		HttpCallback callback = new HttpCallback() {
			public final void onFail(final Exception exception) {
					if (DebugLog.isDebug()) {
						DebugLog.log("initWechat onFail = " + exception.getLocalizedMessage());
					}
					if (!manager.isRunning) {
						return;
					}
					if (fromLocal) {
						manager.login(true, listener);
						return;
					}
					listener.onWeChatData(7, exception);
			}

			public final void onSuccess(Object data) {
				 if (!manager.isRunning) {
					 return;
				 }
				 JSONObject result = (JSONObject) data;
				 if (DebugLog.isDebug()) {
					 DebugLog.log( "initWechat onSuccess = " + result);
				 }
				 // handleSessionExpired is given a null listener here so this method chooses the
				 // reaction itself: error 7 for a fresh login, a new QR login for a cookie login.
				 ApiEndpoints.initBean = WeChatJson.parseInitResponse(result);
				 if (manager.handleSessionExpired(ApiEndpoints.initBean.getBaseResponse().getRet(), null)) {
					 manager.isLogin = false;
					 if (!fromLocal) {
						 listener.onWeChatData(7, null);
						 return;
					 }
					 manager.login(true, listener);
					 return;
				 }
				 // Reset so the first status notify after this init rebuilds the recent list
				 // again.
				 manager.isInitRecentContacts = false;
				 manager.isLogin = true;
				 if(DebugLog.isDebug()){
					 DebugLog.log(tag, "onSuccess() called with: WeChatVerifyData." +
							 "WebWxInitBean= " + ApiEndpoints.initBean);
				 }
				 ApiEndpoints.syncKey = ApiEndpoints.initBean.getSyncKey();
				 ApiEndpoints.skey = ApiEndpoints.initBean.getSkey();
				 ApiEndpoints.selfContact = ApiEndpoints.initBean.getUser();
				 ApiEndpoints.msgIdGenerator = ApiEndpoints.selfContact;
				 ApiEndpoints.chatRoomList = ApiEndpoints.initBean.getChatRoomNames();
				 // Event 24 marks a login restored from cookie, 23 a login after scanning.
				 listener.onWeChatData(
						 fromLocal ? 24 : 23,
						 ContactConverter.toContactInfo(ApiEndpoints.selfContact));
				 manager.handleContactList(ApiEndpoints.initBean.getContactList(),listener);
				 manager.addGroupUserNames(ApiEndpoints.initBean.getChatRoomNames());
				 // Starts the status notify, which on success begins the syncCheck loop; the full
				 // contact list is fetched in parallel.
				 manager.statusNotify2(listener);
				 if (manager.isLogin && listener.onWeChatAction(
						 1, null) && listener.onWeChatAction(
								 6, null)) {
					 ContactsCallback getContactsCallback = new ContactsCallback(manager, listener);
					HttpClientManager.getInstance(manager.context).getContacts(getContactsCallback);
				 }
			}
		};
		HttpClientManager.getInstance(manager.context).initWechat(callback);
	}

	 /**
	  * Takes a comma separated list and keeps only non-empty names starting with "@@".
	  */
	 private void addGroupUserNames(String chatRoomNames) {
		 if(!TextUtils.isEmpty(chatRoomNames)){
			 String[] split = chatRoomNames.split(",");
			 for(String userName : split){
				 if (!TextUtils.isEmpty(userName) && userName.startsWith("@@")) {
					 groupUserNames.add(userName);
				 }
			 }
		 }
	 }

	private void addRecentContact(String userName){
		if(!recentContacts.contains(userName)){
			recentContacts.add(userName);
		}
	}

	/**
	 * Replaces the contact cache with the valid entries of the init list, numbering them from 1 in
	 * list order; an empty or null list leaves the cache as it was and sends nothing.
	 */
	private void handleContactList(List<WeChatContact> contactList,OnWechatLifeListener listener) {
		if (contactList != null && !contactList.isEmpty()) {
			Map<String,ContactInfo> recentContactsList = new HashMap<String,ContactInfo>();
			contacts.clear();
			int i = 0;
			for (WeChatContact weChatContact : contactList) {
				if (ContactConverter.isValidContact(weChatContact.getFlag(),weChatContact.getUserName())) {
					i++;
					weChatContact.setIndex(i);
					contacts.put(weChatContact.getUserName(), weChatContact);
					if (weChatContact.getUserName().startsWith("@@")){
						groupUserNames.add(weChatContact.getUserName());
					}
					addRecentContact(weChatContact.getUserName());
					ContactInfo contactInfo = ContactConverter.toContactInfo(weChatContact);
					recentContactsList.put(weChatContact.getUserName(), contactInfo);
				}
			}
			if(!recentContactsList.isEmpty())
				listener.onWeChatData(20, recentContactsList);
		}
	}

	/**
	 * Returns false only when the name already was first, so callers can tell whether the order
	 * changed.
	 */
	boolean moveRecentToTop(String username){
		int index = recentContacts.indexOf(username);
		if(index < 0){
			recentContacts.add(0,username);
		}else if(index >0){
			recentContacts.remove(index);
			recentContacts.add(0,username);
		}
		return index != 0;
	}

	public final void updateSyncKey2( final OnWechatLifeListener listener) {
		if (!this.isLogin) {
			return;
		}
		if (!listener.onWeChatAction(1, null)) {
			return;
		}
		SyncKeyCallback callback = new SyncKeyCallback(this, listener);
		HttpClientManager.getInstance(context).updateSyncKey(callback);
	}

	/**
	 * Falls back to the own account so messages from self are still resolved; selfContact must be
	 * set or this throws.
	 */
	private WeChatContact findContact(String userName){
		WeChatContact contact = contacts.get(userName);
		if(contact ==null){
			if(userName.equals(ApiEndpoints.selfContact.getUserName())){
				contact = ApiEndpoints.selfContact;
			}
		}
		return contact;
	}

	/**
	 * Only does work when AddMsgCount is positive; types 51 status notify, 10000 system, 1 text or
	 * location and 34 voice are handled, all others are ignored.
	 */
	void handleSyncResponse(SyncResponse syncResponse, final OnWechatLifeListener listener){
		List<SyncMessage> syncMessages = syncResponse.getMessages();
		if (syncResponse.getAddMsgCount() > 0) {
			List<MsgInfo> tempList = new LinkedList<MsgInfo>();
			for (SyncMessage messageJson : syncMessages) {
				if(DebugLog.isDebug()){
					DebugLog.log(tag,  "handleSyncInfo() called with: " +
							"messageJson = [" + messageJson + "]");
				}
				switch (messageJson.getMsgType()) {
				case 51:
					handleStatusNotify(messageJson, listener);
					break;
				case 10000:
					// System messages are only acted on when addressed to the own account.
					if(messageJson.getToUserName().equals(ApiEndpoints.selfContact.getUserName()))
						if ((messageJson.getContent().contains(MsgPatterns.removeGroupMarker))
							|| (messageJson.getContent().contains(MsgPatterns.friendVerifyMarker))) {
							String userName = messageJson.getFromUserName();
							DebugLog.log(tag, "handleSysMsg----->移出群聊、好友验证 groupUsername[" + userName);
							if (contacts.containsKey(userName)) {
								listener.onWeChatData(33,ContactConverter.toContactInfo(contacts.get(userName)));
							}
						} else if (messageJson.getContent().contains(MsgPatterns.establishGroupMarker)) {
							String userName = messageJson.getFromUserName();
							DebugLog.log(tag, "handleSysMsg----->DATA_TYPE_ESTABLISH_GROUP_CONTENT 加入群聊 groupUsername[" + userName);
							GroupChatCallback httpCallback = new GroupChatCallback(this, listener, userName);
							HttpClientManager.getInstance(context).getBatchContactByUser(httpCallback, userName);
						}
					break;
				case 1:
					// Messages from "newsapp" or with AppId 2001 are skipped without updating the
					// recent order.
					if ("newsapp".equals(messageJson.getFromUserName()) || messageJson.getAppId() == 2001) {
						continue;
					}
					String userName = messageJson.getFromUserName();
					WeChatContact contact = findContact(userName);
					DebugLog.log(tag, "handleSyncInfo() called with: fromContacts = [" + (contact ==null? " null ": contact.toString()) + "]");
					// An unknown "@@" sender is fetched first; GroupContactCallback then reruns
					// this whole response, so the messages before and after it are reported again.
					// Unknown non-group senders are dropped.
					if(contact ==null){
						if (!TextUtils.isEmpty(userName) && userName.startsWith("@@")) {
							DebugLog.log(tag,"getContact() called with: username = [" + userName + "] & isLogin="+ this.isLogin);
							if( this.isLogin){
								GroupContactCallback httpCallback = new GroupContactCallback(this, listener, userName,syncResponse);
								HttpClientManager.getInstance(context).getBatchContact(httpCallback, 1, userName);
							}
						}
					}else{
						// 位置消息
						if (messageJson.getSubType() == 48) {
							if(DebugLog.isDebug()){
								DebugLog.log(tag,  "handleSyncInfo222() --> messageJson = [" + messageJson + "]");
							}
							MsgInfo msgInfo = MsgParser.parse(3, messageJson);
							if(DebugLog.isDebug()){
								DebugLog.log(tag,  "handleSyncInfo222() --> msgInfo111 = [" + msgInfo + "]");
							}
							String fromUserName = msgInfo.getFromUserName();
							boolean isGroup = fromUserName.contains("@@");
							String content = msgInfo.getContent().replace("<br/>", "");
							if(msgInfo.getUrl().contains(MsgPatterns.locationMarker)){
								String substring = msgInfo.getUrl().substring(msgInfo.getUrl().indexOf(MsgPatterns.locationMarker)+
								MsgPatterns.locationMarker.length(), msgInfo.getUrl().length());
								String[] split = substring.split(",");
								if (split.length > 1) {
									if(DebugLog.isDebug()){
										DebugLog.log("MsgUtils","dataFilterLocationMsg() called with: "+split[0] +"---"+split[1]);
									}
									// Coordinates are stored as integer microdegrees, e.g. 31.2304
									// gives 31230400; Point takes longitude as x and latitude as
									// y.
									Long lat = Math.round(Double.parseDouble(split[0]) * 1E6);
									Long lng = Math.round(Double.parseDouble(split[1]) * 1E6);

									msgInfo.setPoint(new Point(lng.intValue(), lat.intValue()));
								}
							}

							// For a one-to-one message the content is "title:url"; a relative url
							// is prefixed with the web base URL.
							if(!isGroup) {
								String[] split = content.split(":", 2);
								if (split.length > 0) {
									msgInfo.setContent(split[0]);
									if (split.length > 1) {
										if (!split[1].startsWith("https://") && !split[1].startsWith("http://")) {
											msgInfo.setUrl(ApiUrls.getInstance().getWebBaseUrl() + split[1]);
										} else {
											msgInfo.setUrl(split[1]);
										}
									}
								}
							}
							else{
							// For a group message the content is "sender:title:url", so every part
							// is shifted by one.
							String[] split = content.split(":", 3);
								if (split.length > 1) {
									String sayUserName = split[0];
									if (DebugLog.isDebug()) {
										DebugLog.log("MsgUtils", "dataFilterLocationMsg() --> sayUsername = [" + sayUserName + "]");
									}
									if (DebugLog.isDebug()) {
										DebugLog.log("MsgUtils", "dataFilterLocationMsg() --> sayUsername2 = [" + (contact.getMemberMap() != null) + "]");
									}
									if (DebugLog.isDebug() && contact.getMemberMap() != null) {
										DebugLog.log("MsgUtils", "dataFilterLocationMsg() --> sayUsername3 = [" + contact.getMemberMap().containsKey(sayUserName) + "]");
									}
									if (DebugLog.isDebug() && contact.getMemberMap() != null && contact.getMemberMap().get(sayUserName) != null) {
										DebugLog.log("MsgUtils", "dataFilterLocationMsg() --> sayUsername4 = [" + contact.getMemberMap().get(sayUserName).getNickName() + "]");
									}

									if (contact.getMemberMap() != null && contact.getMemberMap().containsKey(sayUserName)) {
										MemberBean memberBean = contact.getMemberMap().get(sayUserName);
										msgInfo.setSayUserName(memberBean.getUserName());
									}
									msgInfo.setContent(split[1]);
									if (split.length > 2) {
										if(!split[2].startsWith("https://") && !split[2].startsWith("http://"))
										{
											msgInfo.setUrl(ApiUrls.getInstance().getWebBaseUrl()+split[2]);
										}else{
											msgInfo.setUrl(split[2]);
										}
									}
								}
							}

							String msgInfoFromUserName=msgInfo.getFromUserName();
							String msgInfoToUserName=msgInfo.getToUserName();
							// 自己发到群里的消息改为以群为发送方
							if(TextUtils.equals(msgInfoFromUserName, ApiEndpoints.selfContact.getUserName()) &&
									!TextUtils.equals(msgInfoFromUserName, msgInfoToUserName)){
								if(!TextUtils.isEmpty(msgInfoToUserName)&&msgInfoToUserName.startsWith("@@")){
									msgInfo.setFromUserName(msgInfoToUserName);
									msgInfo.setSayUserName(msgInfoFromUserName);
								}else{
									continue;
								}
							}

							LocMsgBean locMsgBean = LocationParser.parse(messageJson.getLocationXml());
							msgInfo.setPoiname(locMsgBean.getPoiname());
							msgInfo.setAddress(locMsgBean.getLabel());
							if(DebugLog.isDebug()){
								DebugLog.log(tag,  "handleSyncInfo222() --> msgInfo = [" + msgInfo + "]");
							}
							tempList.add(msgInfo);
						} else {
						MsgInfo msgInfo = MsgParser.parse(1, messageJson);
						boolean isGroup = msgInfo.getFromUserName().contains("@@");
							String content = msgInfo.getContent();
							// Group text starts with "@sender:"; the prefix is stripped and the
							// sender is resolved through the group's member map when present.
							if(isGroup) {
								int index = content.indexOf(":");
								if (content.startsWith("@") && index > 0) {
									String sayUserName = content.substring(0, index);
									if (contact.getMemberMap() != null && contact.getMemberMap().containsKey(sayUserName)) {
										MemberBean memberBean = contact.getMemberMap().get(sayUserName);
										msgInfo.setSayUserName(memberBean.getUserName());
									}
									content = content.substring(index+1).replace("<br/>","");
									msgInfo.setContent(content);
								}
							}

						if(DebugLog.isDebug())
						DebugLog.log("MsgUtils","updateSyncKey() called with: msgInfo="+msgInfo.toString());

						tempList.add(msgInfo);
							}
						// The conversation partner is moved to the top: the recipient when self
						// sent the message, otherwise the sender.
						moveRecentToTop(messageJson.getFromUserName().equals(ApiEndpoints.selfContact.getUserName())? messageJson.getToUserName() : messageJson.getFromUserName());
					}
					break;
				case 34:
					WeChatContact voiceContact = findContact(messageJson.getFromUserName());
					if (voiceContact == null) {
						break;
					}
					// The voice URL is built from the message id and the current skey.
					messageJson.setVoiceUrl(ApiUrls.getInstance().getVoiceUrl()
							.replace("{msgid}", messageJson.getMsgId())
							.replace("{skey}", ApiEndpoints.skey.replace("@", "@")));
					if(DebugLog.isDebug()){
						DebugLog.log("voiceUrl="+messageJson.getVoiceUrl());
						}
					MsgInfo msgInfo = MsgParser.parse(2, messageJson);

					boolean isGroup = msgInfo.getFromUserName().contains("@@");
					String content = msgInfo.getContent();
					if(isGroup) {
						int index = content.indexOf(":");
						if (content.startsWith("@") && index > 0) {
							String sayUserName = content.substring(0, index);
							if (voiceContact.getMemberMap() != null && voiceContact.getMemberMap().containsKey(sayUserName)) {
								MemberBean memberBean = voiceContact.getMemberMap().get(sayUserName);
								msgInfo.setSayUserName(memberBean.getUserName());
							}
						}
					}
					// Voice content is cleared; the audio itself is fetched later through
					// loadVoice2.
					msgInfo.setContent("");
					tempList.add(msgInfo);

					moveRecentToTop(messageJson.getFromUserName().equals(ApiEndpoints.selfContact.getUserName())? messageJson.getToUserName() : messageJson.getFromUserName());
					break;
				}
			}
			DebugLog.log(tag, "handleSyncInfo() tempMsgJsonListSize" + tempList.size() + "]");
			if( !tempList.isEmpty())
				listener.onWeChatData(9, tempList);
		}
	}

	private void handleStatusNotify(final SyncMessage messageJson, final OnWechatLifeListener listener)  {
		// Only the first status notify of type 4 after an init is used to rebuild the recent
		// order; later ones are ignored until isInitRecentContacts is reset.
		if( !isInitRecentContacts && messageJson.getStatus() == 4){
			String mStatusNotifyUserName = messageJson.getNotifyUserNames(); //动态获取(statusNotifyUserName)
			if(DebugLog.isDebug()){DebugLog.log(tag, "onSuccess() 51 called with: mStatusNotifyUserName = [" + mStatusNotifyUserName + "]");
				DebugLog.log(tag, "onSuccess() 51 called with: isInitRecentContacts = [" + isInitRecentContacts + "]");}
			if(!TextUtils.isEmpty(mStatusNotifyUserName)){
				isInitRecentContacts = true;
				String[] userNames = mStatusNotifyUserName.split(",");

				int length = userNames.length;
				boolean hasDelta = false;
				for (int i = 0; i < length; i++) {
					String userName = userNames[i];
					if(pendingUserNames.contains(userName)){
						pendingUserNames.remove(userName);
					}else{
						hasDelta = true;
						if (userName.startsWith("@@")) {
							groupUserNames.add(userName);
						}
						addRecentContact(userName);
					}
				}
				// The list is resent only when a name was not already consumed from
				// pendingUserNames.
				if(hasDelta){
					notifyContactList(listener);
				}
			}

			// Group details are requested for every known group, even if nothing changed in the
			// notify.
			if(!groupUserNames.isEmpty()){
				StringBuilder chatRoomNames = new StringBuilder();
				for (String str : groupUserNames) {
					chatRoomNames.append(str);
					chatRoomNames.append(",");
				}
				chatRoomNames.deleteCharAt(chatRoomNames.length()-1);
				loadGroupContacts(listener, chatRoomNames.toString());
			}
		}
	}

	/**
	 * One iteration of the long poll; every outcome schedules the next call, so the loop only ends
	 * through isLogin, isRunning, a listener veto or session expiry.
	 */
	public final void syncCheck(final OnWechatLifeListener listener) {
		if (!this.isLogin) {
			return;
		}
		if (!listener.onWeChatAction(1, null)) {
			return;
		}
		final WechatBridge manager = this;
		HttpCallback callback = new HttpCallback() {

			@Override
			public final void onFail(final Exception exception) {
					if (DebugLog.isDebug()) {
						DebugLog.log("syncCheckWX onFail = " + exception.getLocalizedMessage());
					}
					if (!manager.isRunning) {
						return;
					}
					Message msg = new Message();
					msg.what = 1;
					msg.obj = listener;
					manager.handler.sendMessageDelayed(msg, 1000L);
			}

			@Override
			public final void onSuccess(Object data) {
					if (DebugLog.isDebug()) {
						DebugLog.log("syncCheckWX onSuccess = " + data );
					}
					SyncCheckResponse response = SyncCheckResponse.parse((String) data);
					assert response != null;
					// Session expiry is checked before isRunning so a stopped manager still clears
					// an expired cookie.
					int retcode = Integer.parseInt(response.getRetcode());
					// 1100 ，1101， 强制退出，不再重登
					if (manager.handleSessionExpired(retcode, listener)) {
						return;
					}
					if (!manager.isRunning) {
						return;
					}
					// Retcode 0 with any of these selectors means new data is waiting and a sync
					// is done; otherwise the poll is repeated at once.
					if ("0".equals(response.getRetcode())
							&& ("7".equals(response.getSelector())
							|| "3".equals(response.getSelector()) 
							|| "4".equals(response.getSelector()) 
							|| "2".equals(response.getSelector())
							|| "6".equals(response.getSelector())
							|| "1".equals(response.getSelector()))) {
						manager.updateSyncKey2(listener);
					} else {
						manager.syncCheck(listener);
					}
			}
		};
		HttpClientManager.getInstance(manager.context).syncCheckWX(callback);
	}

	public final void sendTextMsg(final OnWechatLifeListener listener, final String toUserName, final String content) {
		if (!this.isLogin) {
			return;
		}
		if (TextUtils.isEmpty(toUserName) || TextUtils.isEmpty(content)) {
			return;
		}
		if (!listener.onWeChatAction(1, null)) {
			return;
		}
		final WechatBridge manager = this;
		String clientMsgId;
		try {
			// The random term is multiplied by zero, so the id is just the current time in
			// milliseconds and two sends in the same millisecond share it.
			clientMsgId = "" + (System.currentTimeMillis() + (long) (Math.random() * 0.0D));
			String fromUserName = ApiEndpoints.selfContact != null ? 
					ApiEndpoints.selfContact.getUserName() : "";
			JSONObject jsonBody = new JSONObject();
			JSONObject baseRequest = new JSONObject();
			baseRequest.put("DeviceID", ApiEndpoints.deviceId);
			baseRequest.put("Sid", ApiEndpoints.sid);
			baseRequest.put("Skey", ApiEndpoints.skey);
			baseRequest.put("Uin", ApiEndpoints.uin);
			jsonBody.put("BaseRequest", baseRequest);
			JSONObject msg = new JSONObject();
			msg.put("ClientMsgId", clientMsgId);
			msg.put("Content", content );
			msg.put("FromUserName", fromUserName);
			msg.put("LocalID", clientMsgId);
			msg.put("ToUserName", toUserName);
			msg.put("Type", "1");
			jsonBody.put("Msg", msg);
			// JSONObject escapes "/" as "\/"; this undoes it before the body is sent.
			String requestData = jsonBody.toString().replace("\\/", "/");
			String url = ApiUrls.getInstance().getSendMsgUrl()
					.replace("{skey}", ApiEndpoints.skey.replace("@", "%40"));
			HttpCallback callback = new HttpCallback() {
				@Override
				public final void onFail(final Exception exception) {
						if (DebugLog.isDebug()) {
							DebugLog.log("sendWeChatMsg onFail = " + exception.getLocalizedMessage());
						}
						if (!manager.isRunning) {
							return;
						}
						listener.onWeChatData(16, exception);
				}

				@Override
				public final void onSuccess(Object data) {
						if (DebugLog.isDebug()) {
							DebugLog.log("sendWeChatMsg onSuccess = " + data);
						}
						if (!manager.isRunning) {
							return;
						}
						BaseResponse baseResponse = WeChatJson.parseBaseResponse((JSONObject) data);
						// An expired session is also reported as a send failure, event 16, after
						// the logout event 8.
						if (manager.handleSessionExpired(baseResponse.getRet(), listener)) {
							listener.onWeChatData(16,
									new Exception("发送消息失败,异地登录"));
							return;
						}
						listener.onWeChatData(17, null);
				}
			};

			 HttpClientManager.getInstance(context).sendMessage(url, requestData, callback);
			 } catch (Exception e) {
				 	e.printStackTrace();
				 	listener.onWeChatData(16, e);
			 }
		}

	public final void sendLocationMsg(final OnWechatLifeListener listener, final String toUserName, final LocMsgBean locMsgBean) {
		if (!this.isLogin) {
			return;
		}
		if (locMsgBean == null) {
			return;
		}
		if (!listener.onWeChatAction(1, null)) {
			return;
		}
		final WechatBridge manager = this;
		String clientMsgId;
        String poiName;
        String label;
        String emptyLabel = "";
		try {
			clientMsgId = "" + (System.currentTimeMillis() + (long) (Math.random() * 0.0D));
			String fromUserName = ApiEndpoints.selfContact != null ?
					ApiEndpoints.selfContact.getUserName() : "";
			JSONObject jsonBody = new JSONObject();
			JSONObject baseRequest = new JSONObject();
			baseRequest.put("DeviceID", ApiEndpoints.deviceId);
			baseRequest.put("Sid", ApiEndpoints.sid);
			baseRequest.put("Skey", ApiEndpoints.skey);
			baseRequest.put("Uin", ApiEndpoints.uin);
			jsonBody.put("BaseRequest", baseRequest);
			JSONObject msg = new JSONObject();
			msg.put("ClientMsgId", clientMsgId);
            poiName = locMsgBean.getPoiname();
            // An empty POI name is sent as a placeholder so the location XML is never empty; an
            // empty label becomes "".
            poiName = TextUtils.isEmpty(poiName) ? "[位置]" : poiName;
            label = locMsgBean.getLabel();
            label = !TextUtils.isEmpty(label) ? label : emptyLabel;
			// The values are inserted into the XML unescaped.
			msg.put("Content", "<?xml version=\"1.0\"?>\n" +
					"<msg>\n" +
					"\t<location x=\"" + locMsgBean.getX() + "\" y=\""+locMsgBean.getY()+"\" scale=\"16\" label=\"" + label + "\" " +
					"maptype=\"0\" poiname=\"" + poiName + "\"/>\n" +
					"</msg>\n");
			msg.put("FromUserName", fromUserName);
			msg.put("LocalID", clientMsgId);
			msg.put("ToUserName", toUserName);
			msg.put("Type", "48");
			new JSONObject();
			jsonBody.put("Msg", msg);
			jsonBody.put("Scene", 0);
			String requestData = jsonBody.toString().replace("\\/", "/");
			String url = ApiUrls.getInstance().getLocationUrl().replace("{pass_ticket}", ApiEndpoints.passTicket);
			HttpCallback callback = new HttpCallback() {
				@Override
				public final void onFail(final Exception exception) {
					if (DebugLog.isDebug()) {
						DebugLog.log("sendWeChatMsg onFail = " + exception.getLocalizedMessage());
					}
					if (!manager.isRunning) {
						return;
					}
					listener.onWeChatData(16, exception);
				}

				@Override
				public final void onSuccess(Object data) {
					if (DebugLog.isDebug()) {
						DebugLog.log("sendWeChatMsg onSuccess = " + data);
					}
					if (!manager.isRunning) {
						return;
					}
					BaseResponse baseResponse = WeChatJson.parseBaseResponse((JSONObject) data);
					if (manager.handleSessionExpired(baseResponse.getRet(), listener)) {
						listener.onWeChatData(16,
								new Exception("发送消息失败,异地登录"));
						return;
					}
					listener.onWeChatData(17, null);
				}
			};

			HttpClientManager.getInstance(context).sendMessage(url, requestData, callback);
		} catch (Exception e) {
			e.printStackTrace();
			listener.onWeChatData(16, e);
		}
	}

	public final void loadVoice2(final OnWechatLifeListener listener, final MsgInfo msgInfo) {
		if (!this.isLogin) {
			return;
		}
		if (!listener.onWeChatAction(1, null)) {
			return;
		}
		if (TextUtils.isEmpty(msgInfo.getMsgId())) {
			return;
		}
		final WechatBridge manager = this;
		// The "@" after "skey=" must be percent-encoded for the download request.
		String voiceUrl = msgInfo.getUrl().replace("skey=@", "skey=%40");
		if(DebugLog.isDebug()){
			DebugLog.log(tag, "loadVoice() called with: VoiceUrl =" + voiceUrl);
		}
		try {
			final HttpCallback callback = new HttpCallback() {
				@Override
				public final void onFail(final Exception exception) {
						if (DebugLog.isDebug()) {
							DebugLog.log("loadVoice onFail = " + exception.getLocalizedMessage());
						}
						if (!manager.isRunning) {
							return;
						}
						listener.onWeChatData(18, msgInfo);
				}

				@Override
				public final void onSuccess(Object data) {
						if (DebugLog.isDebug()) {
							DebugLog.log("loadVoice onSuccess = " + data );
						}
						if (!manager.isRunning) {
							return;
						}
						msgInfo.setByteData((byte[])data);
						listener.onWeChatData(19, msgInfo);
				}
			};
			HttpClientManager.getInstance(manager.context).loadVoice(
					callback,voiceUrl);
		} catch (Exception e) {
			listener.onWeChatData(18, msgInfo);
		}
	}

	/**通知联系人列表改变*/
	final void notifyContactList( OnWechatLifeListener listener){
		Map<String, ContactInfo> recentContactsList = new HashMap<String, ContactInfo>();
		int i = 0;
		if (!recentContacts.isEmpty()) {
			for (String userName : recentContacts) {
				WeChatContact weChatContact;
				// Recent names without a cached contact are left out, and they do not consume an
				// index.
				if (userName.startsWith("@") && (weChatContact = contacts.get(userName)) != null) {
					weChatContact.setIndex(++i);
					ContactInfo contactInfo = ContactConverter.toContactInfo(weChatContact);
					weChatContact.setUpdated(false);
					recentContactsList.put(userName, contactInfo);
				}
			}
		}
		List<String> remaining  = new ArrayList<String>(contacts.keySet());
		// removeAll on the synchronized list iterates without its lock, so concurrent changes to
		// recentContacts can race here.
		remaining.removeAll(recentContacts);
		if(!remaining.isEmpty()){
			for (String userName : remaining) {
				WeChatContact weChatContact = contacts.get(userName);
				weChatContact.setIndex(++i);
				ContactInfo contactInfo = ContactConverter.toContactInfo(weChatContact);
				weChatContact.setUpdated(false);
				recentContactsList.put(weChatContact.getUserName(), contactInfo);
				if(DebugLog.isDebug()) {
					DebugLog.log(tag, "run() --> mContacts=" + contactInfo);
				}
			}
		}
		if(DebugLog.isDebug()){DebugLog.log(tag, "run() --> mRecentContactsList-------=" + recentContactsList.size());}
		listener.onWeChatData(20,
				recentContactsList);
	      
	}

	/**
	 * When not logged in event 25 is sent at once; a veto or a failed request gives 32.
	 */
	public final void logout2(final OnWechatLifeListener listener) {
		 DebugLog.log(tag, "logout() called with: " + "listener = [" + listener + "]" + " & isLogin["+isLogin+"]");
		 if(!isLogin){
			 listener.onWeChatData(25, null);
			 return;
		 }
		 HttpClientManager.getInstance(context).cancelAll();
		 if(!listener.onWeChatAction(1, null)){
			 listener.onWeChatData(32, null);
			 return;
		 }
		 final WechatBridge manager = this;

			 HttpCallback callback = new HttpCallback() {

				 @Override
				 public final void onFail(final Exception exception) {
					 String result = exception ==null? "null": exception.toString();
					 DebugLog.log(tag, "logout() called with " + "onFail()" + "exception = [" + result + "]");
					 listener.onWeChatData(32, null);
				 }

				 @Override
				 public final void onSuccess(Object data) {
					 DebugLog.log(tag, "logout() called with " + "onSuccess()" + "data = [" + data + "]");
					 manager.isLogin = false;
					 HttpClientManager.getInstance(manager.context).clearCookie2();
					 listener.onWeChatData(25, null);
				 }
			 };
			HttpClientManager.getInstance(context).logOut(callback);
	}

	/**
	 * Drops the session locally without a server request and without any listener event.
	 */
	public final void forceLogout2() {
		 DebugLog.log(tag, "forceLogout() called" );
		 HttpClientManager.getInstance(context).cancelAll();
		 isLogin = false;
		 HttpClientManager.getInstance(context).clearCookie2();
	}

	public final void statusNotify2(final OnWechatLifeListener listener) {
		if (!this.isLogin) {
			return;
		}
		if(DebugLog.isDebug()){
			DebugLog.log( tag, "statusNotify() called with: " + "");
		}
		final WechatBridge manager = this;
		HttpCallback callback = new HttpCallback() {

			@Override
			public final void onFail(final Exception exception) {
					if (!manager.isRunning) {
						return;
					}
					Message msg = new Message();
					msg.what = 3;
					msg.obj = listener;
					manager.handler.sendMessageDelayed(msg, 500L);
			}

			@Override
			public final void onSuccess(Object data) {
					if (!manager.isRunning) {
						return;
					}
					manager.syncCheck(listener);
			}
		};
		HttpClientManager.getInstance(context).statusNotify(callback);
	}

	/**
	 * Sends one request per block of 50 members, page numbers 1, 2, ... e.g. 120 members give
	 * pages 1 to 3; results are only logged. Throws if the group is not cached.
	 */
	public final void loadGroupMembers(String groupName) {
		WeChatContact groupContact = contacts.get(groupName);
		String groupRoomID = groupContact.getChatroomId();
		int memberSize = groupContact.getMembers().size();
		HttpCallback callback = new HttpCallback() {
			public final void onFail(Exception exception) {
				if(DebugLog.isDebug()){
					DebugLog.log(WechatBridge.this.tag, " getGroupMember onFail() called with: paramVolleyError = [" + exception + "]");
				}
			}
			public final void onSuccess(Object data) {
				if(DebugLog.isDebug()){
						DebugLog.log(WechatBridge.this.tag, "getGroupMember onSuccess() called with: data = [" + data
										+ "]");
					}
			}
		};
		int offset = 0;
		for (; ; ) {
			if (offset < memberSize) {
				int nextOffset = offset + 50;
				HttpClientManager.getInstance(context).getBatchContactInRoom(callback, offset / 50 + 1,
						groupContact.getMembers(), groupRoomID);
				offset = nextOffset;
				continue;
			}
			return;
		}

	}

	public final WeChatContact getContactByName(String userName) {
		WeChatContact weChatContact = contacts.get(userName);
		return weChatContact;
	}

	public final ConcurrentHashMap<String, WeChatContact> getContacts() {
		return (this.contacts);
	}

	public static ContactInfo getSelfContactInfo(){
		return  ContactConverter.toContactInfo(ApiEndpoints.selfContact);
	}

	public final WechatGroupNavigator getNavigator() {
		return this.navigator;
	}

	public final void setNavigator(WechatGroupNavigator navigator) {
	    this.navigator = navigator;
	}

	public final void loadHeadImage(final String url, final OnWechatImageListener imageListener) {
		HttpCallback callback = new HttpCallback() {
		@Override
		public final void onFail(final Exception exception) {
			if (imageListener != null)
				 imageListener.onWeChatData(2, null);
		}
		 @Override
		public final void onSuccess(Object data) {
			 if (imageListener != null)
				 imageListener.onWeChatData(1, data);
		}
	};
	HttpClientManager.getInstance(context).getImageByUrl(url, callback);
	}

	/**
	 * Non "@@" names are filtered out, then one batch request is sent per 50 names, with page
	 * numbers starting at 1; the whole list is passed each time.
	 */
	public final void loadGroupContacts(final OnWechatLifeListener listener, final String userNames) {
		if (!this.isLogin) {
			return;
		}
		if (!listener.onWeChatAction(1, null)) {
			return;
		}
		try {
			AllContactCallback callback = new AllContactCallback(this, listener);
			String chatRoomNames = "";
			if (!TextUtils.isEmpty(userNames)) {
				String[] names = userNames.split(",");
				StringBuilder builder = new StringBuilder();
				for (String name : names) {
					if (!name.startsWith("@@"))
						continue;
					builder.append(name);
					builder.append(",");
				}
				if(builder.length()>0)
					builder.deleteCharAt(builder.length()-1);
				chatRoomNames = builder.toString();
			}
			if (!TextUtils.isEmpty(chatRoomNames)) {
				int length = chatRoomNames.split(",").length;
				for (int i = 0; i < length; i += 50) {
					HttpClientManager.getInstance(context).getBatchContact(callback, i / 50 + 1,chatRoomNames);
				}
				if (DebugLog.isDebug()) {
					DebugLog.log(tag, "getAllContact() --> arrayOfString--len = [" + length + "]");
				}
			}
			return;
		} catch (Exception exception) {
			listener.onWeChatData(21,exception);
		}
	}
}
