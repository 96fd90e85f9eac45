package com.meldeza.android.welink.wechat.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.meldeza.android.welink.wechat.http.ApiEndpoints;
import com.meldeza.android.welink.wechat.http.HttpCallback2;
import com.meldeza.android.welink.wechat.http.HttpClientManager;
import com.meldeza.android.welink.wechat.model.GroupBindingResponse;
import com.meldeza.android.welink.wechat.model.GroupInfoResponse;
import com.meldeza.android.welink.wechat.model.LocationResponse;
import com.meldeza.android.welink.wechat.model.MemberBean;
import com.meldeza.android.welink.wechat.model.WeChatContact;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the group-location server (root ApiEndpoints.GROUP_URL): group login and update,
 * position reports, avatars and member binding. Bodies are JSON; a reply whose status is not 200
 * is reported through onFailure.
 */
class GroupService {
    private final Context context;

    GroupService(Context context) {
        this.context = context;
    }

    void login(String url, WeChatContact group, ConcurrentHashMap<String, WeChatContact> contacts, String hid,
               HttpCallback2 callback) {
        String body = WeChatJson.buildGroupInfoJson(ApiEndpoints.selfContact, group, contacts, hid,
                ApiEndpoints.deviceId, null, null);
        post(url + "/login", body, callback, GROUP_INFO);
    }

    void updateGroupInfo(String url, WeChatContact group, ConcurrentHashMap<String, WeChatContact> contacts,
                         String hid, String groupId, String userId, HttpCallback2 callback) {
        String body = WeChatJson.buildGroupInfoJson(ApiEndpoints.selfContact, group, contacts, hid,
                ApiEndpoints.deviceId, groupId, userId);
        post(url + "/update", body, callback, GROUP_INFO);
    }

    void updateLocation(String groupId, final String userId, double lat, double lng, HttpCallback2 callback) {
        String body = WeChatJson.buildLocationJson(groupId, userId, lat, lng);
        if (TextUtils.isEmpty(body)) {
            return;
        }
        post(ApiEndpoints.GROUP_URL + "/location", body, callback, new Parser() {
            @Override
            public Object parse(String text) {
                LocationResponse response = WeChatJson.parseLocationResponse(text, userId);
                return response.getStatus() == 200 ? response : null;
            }
        });
    }

    String getHeadUrl(String groupId, String userid) {
        return ApiEndpoints.GROUP_URL + "/head?groupid=" + groupId + "&userid=" + userid;
    }

    void uploadHeadImages(WeChatContact group, List<MemberBean> members, String hid, HttpCallback2 callback) {
        String body = WeChatJson.buildGroupJsonWithAvatars(context, group, members, hid);
        post(ApiEndpoints.GROUP_URL + "/avatar", body, callback, STATUS);
    }

    void bindMembers(String groupId, String userId, List<MemberBean> members, HttpCallback2 callback) {
        String body = WeChatJson.buildChatroomMembersJson(groupId, userId, members);
        post(ApiEndpoints.GROUP_URL + "/bind", body, callback, new Parser() {
            @Override
            public Object parse(String text) {
                GroupBindingResponse response = WeChatJson.parseBindingResponse(text);
                return response.getStatus() == 200 ? response : null;
            }
        });
    }

    void getGroupInfo(String groupId, String userId, HttpCallback2 callback) {
        post(ApiEndpoints.GROUP_URL + "/info", WeChatJson.buildGroupUserJson(groupId, userId), callback, GROUP_INFO);
    }

    void loginGroup(String key, HttpCallback2 callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("key", key);
        } catch (JSONException e) {
            callback.onFailure(-1, e.getMessage());
            return;
        }
        post(ApiEndpoints.GROUP_URL + "/join", json.toString(), callback, GROUP_INFO);
    }

    private interface Parser {
        /** The parsed reply, or null when its status is not 200. */
        Object parse(String text);
    }

    private static final Parser GROUP_INFO = new Parser() {
        @Override
        public Object parse(String text) {
            GroupInfoResponse response = WeChatJson.parseGroupMembersResponse(text);
            return response.getStatus() == 200 ? response : null;
        }
    };

    private static final Parser STATUS = new Parser() {
        @Override
        public Object parse(String text) {
            try {
                return new JSONObject(text).optInt("status") == 200 ? text : null;
            } catch (JSONException e) {
                return null;
            }
        }
    };

    private void post(String url, final String body, final HttpCallback2 callback, final Parser parser) {
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String text) {
                Object result = parser.parse(text);
                if (result == null) {
                    callback.onFailure(statusOf(text), text);
                } else {
                    callback.onSuccess(result);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure(error.networkResponse == null ? -1 : error.networkResponse.statusCode,
                        String.valueOf(error.getMessage()));
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
            }
        };
        HttpClientManager.getInstance(context).getRequestQueue().add(request);
    }

    private static int statusOf(String text) {
        try {
            return new JSONObject(text).optInt("status", -1);
        } catch (JSONException e) {
            return -1;
        }
    }
}
