/*
 * Converts between org.json objects and the app's model classes in both directions, using static
 * methods only and no shared state. The WeChat web parsers (init, contact list, sync) each build a
 * BaseResponse, contacts, a sync key and messages, and they reuse parseContact for the user, for
 * each list entry and for group members. Builders turn a BaseRequest and a SyncKey into
 * JSONObjects for requests. For a separate group service they also produce JSON strings for
 * members, group info, locations and avatars. The three string parsers for that service read a
 * status and stop early unless it is 200.
 */
package com.meldeza.android.welink.wechat.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.meldeza.android.welink.wechat.model.BaseRequest;
import com.meldeza.android.welink.wechat.model.BaseResponse;
import com.meldeza.android.welink.wechat.model.ContactListResponse;
import com.meldeza.android.welink.wechat.model.GroupBindingResponse;
import com.meldeza.android.welink.wechat.model.GroupInfoResponse;
import com.meldeza.android.welink.wechat.model.InitResponse;
import com.meldeza.android.welink.wechat.model.LocInfo;
import com.meldeza.android.welink.wechat.model.LocationResponse;
import com.meldeza.android.welink.wechat.model.MemberBean;
import com.meldeza.android.welink.wechat.model.SyncKey;
import com.meldeza.android.welink.wechat.model.SyncKeyItem;
import com.meldeza.android.welink.wechat.model.SyncMessage;
import com.meldeza.android.welink.wechat.model.SyncResponse;
import com.meldeza.android.welink.wechat.model.WeChatContact;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WeChatJson {

	/**
	 * Unlike the other response parsers, this one returns null for null input instead of an empty
	 * object. Missing scalars take org.json defaults: Count becomes 0, and SKey and ChatSet become
	 * empty strings.
	 */
	public static InitResponse parseInitResponse(JSONObject jsonObj) {
		if (jsonObj == null) {
			return null;
		}
		InitResponse tmpResponse = new InitResponse();
		tmpResponse.setBaseResponse(parseBaseResponse(jsonObj.optJSONObject("BaseResponse")));
		tmpResponse.setCount(jsonObj.optInt("Count"));
		tmpResponse.setContactList(parseContactList(jsonObj.optJSONArray("ContactList")));
		tmpResponse.setSyncKey(parseSyncKey(jsonObj.optJSONObject("SyncKey")));
		tmpResponse.setUser(parseContact(jsonObj.optJSONObject("User")));
		tmpResponse.setSKey(jsonObj.optString("SKey"));
		tmpResponse.setChatSet(jsonObj.optString("ChatSet"));

		return tmpResponse;
	}

	/**
	 * Never returns null. If the BaseResponse object is present but has no Ret, Ret becomes -1 so
	 * that it cannot pass for 0. If the object is absent, the new BaseResponse keeps its own field
	 * defaults.
	 */
	public static BaseResponse parseBaseResponse(JSONObject jsonObj) {
		BaseResponse tmpResponse = new BaseResponse();
		if (jsonObj != null) {
			tmpResponse.setRet(jsonObj.optInt("Ret", -1));
			tmpResponse.setErrMsg(jsonObj.optString("ErrMsg", ""));
		}
		return tmpResponse;
	}

	/**
	 * Always returns a non-null list, which is empty for a null or empty array. JSON null entries
	 * are skipped, so for [{...}, null, {...}] the list holds two contacts while the array length
	 * is three.
	 */
	public static ArrayList<WeChatContact> parseContactList(JSONArray jsonArray) {
		ArrayList<WeChatContact> contactList = new ArrayList<WeChatContact>();
		if (jsonArray != null && jsonArray.length() > 0) {
			int len = jsonArray.length();
			for (int i = 0; i < len; i++) {
				if (!jsonArray.isNull(i)) {
					WeChatContact tmp = parseContact(jsonArray
							.optJSONObject(i));
					contactList.add(tmp);
				}
			}
		}
		return contactList;
	}

	/**
	 * Missing string fields become empty strings and missing int fields become 0. VerifyFlag is
	 * the exception: it defaults to -1 so that an absent flag differs from an explicit 0.
	 */
	private static WeChatContact parseContact(JSONObject jsonObj) {
		/*
		 * 将json转换为WechatContact对象
		 */
		Log.d("JsonUtils", "parseWeChatContacts: " + jsonObj.toString());
		WeChatContact tmpContact = new WeChatContact();
		tmpContact.setUserName(jsonObj.optString("UserName"));
		tmpContact.setStatues(jsonObj.optInt("Statues"));
		tmpContact.setContactFlag(jsonObj.optInt("ContactFlag"));
		tmpContact.setNickName(jsonObj.optString("NickName"));
		tmpContact.setHeadImgUrl(ContactConverter.buildImageUrl(jsonObj
				.optString("HeadImgUrl")));
		tmpContact.setVerifyFlag(jsonObj.optInt("VerifyFlag", -1));
		tmpContact.setRemarkName(jsonObj.optString("RemarkName"));
		tmpContact.setEncryChatRoomId(jsonObj.optString("EncryChatRoomId"));

		// The value is read and discarded; it does not affect the contact.
		jsonObj.optInt("HeadImgUpdateFlag");

		tmpContact.setUin(jsonObj.optLong("Uin"));

		// Members are parsed only when the MemberList key exists, so a contact without it keeps
		// its default member fields.
		if (jsonObj.has("MemberList")) {
			// Keyed by UserName. If two members share a name, the map keeps the last one while the
			// list keeps both, and the member count comes from the list.
			HashMap<String, MemberBean> members = new HashMap<String, MemberBean>();

			List<MemberBean> memberList = new ArrayList<MemberBean>();
			JSONArray memberJa = jsonObj.optJSONArray("MemberList");
			int size = memberJa.length();
			for (int i = 0; i < size; i++) {
				JSONObject object = memberJa.optJSONObject(i);
				MemberBean bean = new MemberBean();
				bean.setUserName(object.optString("UserName"));
				bean.setNickName(object.optString("NickName"));
				bean.setDisplayName(object.optString("DisplayName"));

				// Each member's icon URL combines the member's own user name with the group's
				// EncryChatRoomId, which was already stored on tmpContact above.
				String headImgUrl = buildHeadImgUrl(bean.getUserName(),
						tmpContact.getEncryChatRoomId());
				bean.setHeadUrl(headImgUrl);
				bean.setChatroomId(jsonObj.optString("EncryChatRoomId"));
				members.put(bean.getUserName(), bean);
				memberList.add(bean);
			}
			tmpContact.setMemberMap(members);
			tmpContact.setMemberList(memberList);
			tmpContact.setMemberCount(memberList.size());
		}

		return tmpContact;

	}

	public static String buildHeadImgUrl(String username, String roomId) {
		StringBuilder builder = new StringBuilder();
		builder.append(ApiUrls.getInstance().getBaseUrl());
		builder.append("/cgi-bin/mmwebwx-bin/webwxgeticon?");
		builder.append("seq=0&");
		builder.append("username=").append(username).append("&");
		builder.append("chatroomid=").append(roomId).append("&");
		builder.append("skey=");
		return builder.toString();
	}

	/**
	 * 用于将Http请求的json中的SyncKey转化为SyncKey 对象
	 * 
	 * @param jsonObj
	 *            Http请求的json中的SyncKey
	 * @return SyncKey
	 */
	private static SyncKey parseSyncKey(JSONObject jsonObj) {
		// A missing SyncKey yields an empty SyncKey rather than null, so callers can always pass
		// the result to buildSyncKeyJson.
		if (jsonObj == null)
			return new SyncKey();

		SyncKey key = new SyncKey();
		// Count is copied from the JSON rather than computed. It can therefore differ from the
		// list size when null entries are skipped below.
		key.setCount(jsonObj.optInt("Count"));
		JSONArray listItems = jsonObj.optJSONArray("List");

		LinkedList<SyncKeyItem> syncList = new LinkedList<SyncKeyItem>();

		if (listItems != null && listItems.length() > 0) {
			int len = listItems.length();
			for (int i = 0; i < len; i++) {
				if (!listItems.isNull(i)) {
					JSONObject jsonItem = listItems.optJSONObject(i);
					SyncKeyItem item = new SyncKeyItem();
					item.setKey(jsonItem.optInt("Key"));
					item.setVal(jsonItem.optLong("Val"));
					syncList.add(item);
				}
			}
			// The list is set only when the array has entries; otherwise the SyncKey keeps
			// whatever list it was created with.
			key.setList(syncList);
		}

		return key;
	}

	/**
	 * 解析联系人列表响应
	 */
	public static ContactListResponse parseContactListResponse(JSONObject jsonObj) {
		// Null input gives an empty response, not null. Through parseContactList, a missing
		// ContactList becomes an empty list.
		if (jsonObj == null)
			return new ContactListResponse();

		ContactListResponse resp = new ContactListResponse();
		resp.setBaseResponse(parseBaseResponse(jsonObj.optJSONObject("BaseResponse")));
		resp.setCount(jsonObj.optInt("Count"));
		resp.setContactList(parseContactList(jsonObj.optJSONArray("ContactList")));
		return resp;
	}

	public static SyncResponse parseSyncResponse(JSONObject jsonObj) {
		// Null input gives an empty SyncResponse, so callers never receive null from this method.
		if (jsonObj == null)
			return new SyncResponse();

		SyncResponse response = new SyncResponse();
		response.setBaseResponse(parseBaseResponse(jsonObj.optJSONObject("BaseResponse")));
		response.setSyncKey(parseSyncKey(jsonObj.optJSONObject("SyncKey")));
		response.setAddMsgCount(jsonObj.optInt("AddMsgCount"));

		response.setModContactCount(jsonObj.optInt("ModContactCount"));
		response.setDelContactCount(jsonObj.optInt("DelContactCount"));
		// These three fields are read and discarded; none of them reaches the response.
		jsonObj.optInt("ModChatRoomMemberCount");
		jsonObj.optInt("ContinueFlag");
		jsonObj.optString("SKey");

		// Both lists go through parseContactList, so absent keys give empty lists rather than
		// null.
		response.setModContactList(parseContactList(jsonObj.optJSONArray("ModContactList")));
		response.setDelContactList(parseContactList(jsonObj.optJSONArray("DelContactList")));

		// 解析messages
		JSONArray jArray = jsonObj.optJSONArray("AddMsgList");
		// Every message field is copied with opt accessors, so a missing field becomes 0 or an
		// empty string, never an exception.
		ArrayList<SyncMessage> messages = new ArrayList<SyncMessage>();
		if (jArray != null && jArray.length() > 0) {
			int len = jArray.length();

			for (int i = 0; i < len; i++) {
				JSONObject jObject = jArray.optJSONObject(i);
				SyncMessage message = new SyncMessage();
				message.setAppMsgType(jObject.optInt("AppMsgType"));
				message.setContent(jObject.optString("Content"));
				message.setCreateTime(jObject.optLong("CreateTime"));
				message.setFromUserName(jObject.optString("FromUserName"));
				message.setFromGroupUserName(jObject.optString("FromGroupUserName"));
				message.setMsgId(jObject.optString("MsgId"));
				message.setMsgType(jObject.optInt("MsgType"));
				message.setSubMsgType(jObject.optInt("SubMsgType"));
				message.setStatusNotifyCode(jObject.optInt("StatusNotifyCode"));
				message.setStatusNotifyUserName(jObject.optString("StatusNotifyUserName"));
				message.setToUserName(jObject.optString("ToUserName"));
				message.setUrl(jObject.optString("Url"));
				message.setOriContent(jObject.optString("OriContent"));
				messages.add(message);
			}

		}
		// Always set, even when empty, so callers can iterate it without a null check.
		response.setAddMsgList(messages);

		JSONObject profileObject = jsonObj.optJSONObject("Profile");
		// Stays null when the sync has no Profile object.
		response.setProfile(parseProfile(profileObject));
		return response;
	}

	/**
	 * In Profile, UserName and NickName are nested objects whose text sits under "Buff". The head
	 * image URL is set only when HeadImgUpdateFlag is exactly 1; an absent flag reads as -1 and
	 * leaves the URL unset.
	 */
	private static WeChatContact parseProfile(JSONObject jsonObject) {
		WeChatContact profile = null;
		if (jsonObject != null) {
			profile = new WeChatContact();
			profile.setUserName(optBuffString(jsonObject.optJSONObject("UserName")));
			profile.setNickName(optBuffString(jsonObject.optJSONObject("NickName")));
			int headImgUpdateFlag = jsonObject.optInt("HeadImgUpdateFlag", -1);
			if (headImgUpdateFlag == 1) {
				profile.setHeadImgUrl(ContactConverter.buildImageUrl(jsonObject.optString("HeadImgUrl")));
			}
		}
		return profile;
	}

	/**
	 * Returns an empty string for a missing wrapper object. optString also gives an empty string
	 * when Buff itself is absent.
	 */
	private static String optBuffString(JSONObject jsonObject) {
		if (jsonObject == null) {
			return "";
		}
		return jsonObject.optString("Buff");

	}

	/**
	 * The key spelling "Skey" differs from "SKey" in the init response, so the two must be kept
	 * distinct when editing.
	 */
	public static JSONObject buildBaseRequestJson(BaseRequest request)
			throws JSONException {
		JSONObject jsonItem = new JSONObject();
		jsonItem.put("Uin", request.getUin());
		jsonItem.put("Sid", request.getSid());
		jsonItem.put("Skey", request.getSkey());
		jsonItem.put("DeviceID", request.getDeviceId());
		return jsonItem;
	}

	/**
	 * 构造SyncKey 类型的json对象
	 */
	public static JSONObject buildSyncKeyJson(SyncKey syncKey)
			throws JSONException {
		// SyncKey 项
		JSONObject jSyncKey = new JSONObject();
		// Writes the stored count rather than the list size, so the request echoes whatever count
		// was parsed.
		jSyncKey.put("Count", syncKey.getCount());

		JSONArray jsonArray = new JSONArray();

		List<SyncKeyItem> keyListItems = syncKey.getList();
		// Needs a non-null list, so the SyncKey must have been given one before this call.
		for (SyncKeyItem item : keyListItems) {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("Key", item.getKey());
			jsonObject.put("Val", item.getVal());
			jsonArray.put(jsonObject);
		}

		jSyncKey.put("List", jsonArray);
		return jSyncKey;
	}

	// 群组内成员
	public static String buildChatroomMembersJson(String groupId,
			String userId, List<MemberBean> results) {
		// Returns an empty string, not a JSON object, when either id is empty or there are no
		// members.
		if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(userId)
				|| results == null || results.isEmpty()) {
			return "";
		}

		HashMap<String, MemberBean> memberById = new HashMap<String, MemberBean>();

		JSONObject groupJSON = new JSONObject();

		try {
			JSONArray jsonArray = new JSONArray();
			// Produces {"group":{"members":[{"userId":...},...]},"groupId":...,"userId":...}, with
			// one entry per member in list order.
			for (MemberBean bean : results) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("userId", bean.getUserid());
				jsonArray.put(jsonObject);
				memberById.put(bean.getUserid(), bean);
			}

			JSONObject innerJSON = new JSONObject();
			innerJSON.put("members", jsonArray);
			groupJSON.put("group", innerJSON);
			groupJSON.put("groupId", groupId);
			groupJSON.put("userId", userId);

		} catch (JSONException e) {
			// On a JSONException the partly built object is still serialized and returned.
			e.printStackTrace();
		}

		return groupJSON.toString();
	}

	/*
	 * 群组及成员信息的json
	 */
	public static String buildGroupInfoJson(WeChatContact self,
			WeChatContact group, ConcurrentHashMap<String, WeChatContact> selectedMembers,
			String hid, String imei, String instanceId, String memberId) {
		JSONObject json = new JSONObject();

		// Returns "{}" when self, group or hid is missing, unlike the other builders, which return
		// an empty string.
		if (self == null || group == null || TextUtils.isEmpty(hid)) {
			return json.toString();
		}

		try {
			JSONObject self_part = new JSONObject();
			self_part.put("username", self.getUserName());
			self_part.put("useruin", self.getUin());
			self_part.put("nickname", self.getNickName());
			self_part.put("imei", imei);
			JSONObject group_part = new JSONObject();
			group_part.put("username", group.getUserName());
			group_part.put("hid", hid);
			group_part.put("nickname", group.getNickName());

			// The members key is written only when the group has a non-empty member list.
			if (group.getMemberList() != null && !group.getMemberList().isEmpty()) {
				JSONArray obj_members = new JSONArray();
				// 把其他成员加上
				List<MemberBean> members = group.getMemberList();
				for (MemberBean bean : members) {
					// Members without a guin are left out entirely. When the member is the current
					// user, its guin is also copied into the user part.
					if (!TextUtils.isEmpty(bean.getGuin())) {
						if (bean.getUserName().equals(self.getUserName())) {
							self_part.put("guin", bean.getGuin());
						}
						JSONObject member = new JSONObject();
						member.put("username", bean.getUserName());
						// A nickname from selectedMembers, matched by user name, replaces the
						// group member's own nickname.
						if (selectedMembers.containsKey(bean.getUserName())) {
							WeChatContact contact = selectedMembers
									.get(bean.getUserName());
							member.put("nickname", contact.getNickName());
						} else {
							member.put("nickname", bean.getNickName());
						}
						member.put("guin", bean.getGuin());

						obj_members.put(member);
					}
				}
				group_part.put("members", obj_members);
			}

			json.put("group", group_part);
			json.put("user", self_part);
			// groupId and userId are added only when non-empty, so the receiver must handle their
			// absence.
			if (!TextUtils.isEmpty(instanceId))
				json.put("groupId", instanceId);
			if (!TextUtils.isEmpty(memberId))
				json.put("userId", memberId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/* 定位上报的json */
	public static String buildLocationJson(String groupid, String userid,
			double lat, double lng) {
		// Rejects empty ids and the exact point where both coordinates are 0. For example, lat 0
		// with lng 10 is accepted, but lat 0 with lng 0 returns an empty string.
		if (TextUtils.isEmpty(groupid) || TextUtils.isEmpty(userid)
				|| (lat == 0 && lng == 0)) {
			return "";
		}

		JSONObject json = new JSONObject();
		try {
			json.put("groupid", groupid);
			json.put("userid", userid);
			json.put("lat", lat);
			json.put("lng", lng);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/* 群组用户的json */
	public static String buildGroupUserJson(String groupid, String userid) {
		// Returns an empty string unless both ids are non-empty.
		if (TextUtils.isEmpty(groupid) || TextUtils.isEmpty(userid)) {
			return "";
		}

		JSONObject json = new JSONObject();
		try {
			json.put("groupid", groupid);
			json.put("userid", userid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Collects cached avatar images for the given members and embeds them as Base64 data.
	 */
	public static String buildGroupJsonWithAvatars(Context context,
			WeChatContact self, List<MemberBean> members, String hid) {
		if (self == null || members == null) {
			return "";
		}

		JSONObject json = new JSONObject();
		try {
			JSONObject innerJson = new JSONObject();
			innerJson.put("username", self.getUserName());
			innerJson.put("nickname", self.getNickName());
			innerJson.put("hid", hid);

			// Each member's head URL is hashed by HashUtils.hash to a file name under
			// cacheDir/wechat_image. Members whose file yields null or no bytes are skipped, so
			// the array can be shorter than the members list.
			int size = members.size();
			JSONArray membersArray = new JSONArray();
			for (int i = 0; i < size; i++) {
				MemberBean member = members.get(i);
				String imgUrl = member.getHeadUrl();
				
				String imgHash = "";
				if (context != null && !TextUtils.isEmpty(imgUrl)) {
					File cacheDir = new File(context.getCacheDir(), "wechat_image");
					imgHash = HashUtils.hash(imgUrl);
					imgHash = new File(cacheDir, imgHash).getAbsolutePath();
				}
				
				byte[] imgBytes =  FileUtils2.readFile(imgHash);
				if (imgBytes == null || imgBytes.length == 0)
					continue;
				
				JSONObject jsonInner = new JSONObject();
				jsonInner.put("guin", member.getGuin());
				jsonInner.put("userid", member.getUserid());
				// Base64.DEFAULT inserts line breaks into long output, so the data string contains
				// newlines.
				String data = Base64.encodeToString(imgBytes, Base64.DEFAULT);
				jsonInner.put("data", data);

				membersArray.put(jsonInner);
			}
			innerJson.put("members", membersArray);

			json.put("group", innerJson);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/* 绑定群组人员 */
	public static GroupBindingResponse parseBindingResponse(String body) {
		// A missing status reads as 0 and returns early, like any status other than 200. A
		// malformed body is caught, and the response is returned with only the fields set so far.
		GroupBindingResponse response = new GroupBindingResponse();
		try {
			JSONObject jsonObject = new JSONObject(body);
			int status = jsonObject.optInt("status");
			response.setStatus(status);
			if (response.getStatus() != 200) {
				return response;
			}
			response.setGroupId(jsonObject.optString("groupId"));
			JSONArray membersArray = jsonObject.optJSONArray("members");
			if (membersArray != null) {
				int length = membersArray.length();
				// Maps each userid to its bindid. A repeated userid keeps the last bindid.
				HashMap<String, String> results = new HashMap<String, String>();
				for (int i = 0; i < length; i++) {
					JSONObject object = membersArray.optJSONObject(i);
					results.put(object.optString("userid"),
							object.optString("bindid"));
				}
				response.setBindIds(results);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	/* 解析群组成员响应 */
	public static GroupInfoResponse parseGroupMembersResponse(String body) {
		// Unlike the opt calls, getJSONObject("group") and getString("nickname") throw when the
		// key is missing. The exception is caught, leaving groupId and userId set but members
		// unset.
		GroupInfoResponse response = new GroupInfoResponse();
		try {
			JSONObject jsonObject = new JSONObject(body);
			int status = jsonObject.optInt("status");
			response.setStatus(status);
			if (response.getStatus() != 200) {
				return response;
			}
			response.setGroupId(jsonObject.optString("groupId"));
			response.setUserId(jsonObject.optString("userId"));
			response.setNickName(jsonObject.getJSONObject("group").getString("nickname"));
			JSONArray membersArray = jsonObject.getJSONObject("group")
					.optJSONArray("members");
			if (membersArray != null) {
				int length = membersArray.length();
				// Keyed by guin, so members with the same or an empty guin overwrite one another.
				// Missing status defaults to -1 and imgStatus to 0.
				HashMap<String, MemberBean> results = new HashMap<String, MemberBean>();
				for (int i = 0; i < length; i++) {
					JSONObject object = membersArray.optJSONObject(i);
					String guin = object.optString("guin");
					MemberBean bean = new MemberBean();
					bean.setStatus(object.optInt("status", -1));
					bean.setImgStatus(object.optInt("imgStatus", 0));
					bean.setUserid(object.optString("userid"));
					bean.setNickName(object.optString("nickname"));
					bean.setUserName(object.optString("username"));
					bean.setGuin(guin);
					results.put(guin, bean);
				}
				response.setMembers(results);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	public static LocationResponse parseLocationResponse(String body,
			String userid) {
		// Catches every Exception, not only JSONException, and then returns whatever was filled
		// in.
		LocationResponse response = new LocationResponse();
		try {
			JSONObject jsonObject = new JSONObject(body);
			int status = jsonObject.optInt("status");
			response.setStatus(status);
			if (response.getStatus() != 200) {
				return response;
			}
			response.setGs(jsonObject.optInt("gs"));
			JSONArray jsonArray = jsonObject.optJSONArray("list");
			if (jsonArray != null) {
				int length = jsonArray.length();
				ArrayList<LocInfo> results = new ArrayList<LocInfo>();
				for (int i = 0; i < length; i++) {
					JSONObject object = jsonArray.optJSONObject(i);
					String id = object.optString("id");
					// Leaves out the entry whose id equals userid. For example, with entries u1
					// and u2 and userid "u1", only u2 is returned. A missing lat or lng reads as
					// NaN.
					if (!id.equals(userid)) {
						double lat = object.optDouble("lat");
						double lng = object.optDouble("lng");
						LocInfo info = new LocInfo();
						info.setLat(lat);
						info.setLng(lng);
						info.setUserid(id);
						results.add(info);
					}
				}
				response.setLocations(results);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
}
