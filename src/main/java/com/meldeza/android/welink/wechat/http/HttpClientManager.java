/*
 * Sends each call of a web chat login and messaging protocol as a Volley request on one shared
 * queue, whose transport is an OkHttp client with a cookie jar, so cookies set by one response go
 * out with later requests. Each public method fills placeholders in a URL template from ApiUrls
 * with session values kept in static ApiEndpoints fields (uin, sid, skey, passTicket, deviceId,
 * uuid, syncKey). Most methods then build a JSON body carrying a BaseRequest object and enqueue
 * through addRequest. Responses and Volley errors reach the caller's HttpCallback, and exceptions
 * thrown while building a request also go to onFailure instead of propagating. fetchUuid assigns
 * deviceId; the calling code must fill the other session fields before the methods that read them
 * run.
 */
package com.meldeza.android.welink.wechat.http;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.meldeza.android.welink.wechat.api.ApiUrls;
import com.meldeza.android.welink.wechat.api.DebugLog;
import com.meldeza.android.welink.wechat.api.MsgPatterns;
import com.meldeza.android.welink.wechat.api.WeChatJson;
import com.meldeza.android.welink.wechat.model.BaseRequest;
import com.meldeza.android.welink.wechat.model.MemberBean;
import com.meldeza.android.welink.wechat.model.StatusNotifyRequest;
import com.meldeza.android.welink.wechat.model.SyncKey;
import com.meldeza.android.welink.wechat.model.SyncResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutionException;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that sends the WeChat web requests through a Volley queue backed by OkHttp.
 */
public class HttpClientManager {
    /**
     * Log tag passed to every DebugLog call made inside the request methods.
     */
    private String tag = HttpClientManager.class.getSimpleName();
    /**
     * The context from the first getInstance call. It is the Volley tag on every queued request,
     * so cancelAll and release can cancel them as a group, and the cookie jar uses its application
     * context.
     */
    private Context context;
    private RequestQueue requestQueue;
    /**
     * The same store object the cookie jar writes to, kept here so clearCookie2 and hasCookie2 act
     * on the cookies the client actually sends.
     */
    private CookieStore cookieStore;
    private PersistentCookieJar cookieJar;
    private OkHttpClient httpClient;

    /**
     * Lazily created singleton; release sets it back to null so the next getInstance builds a new
     * client, queue and cookie jar.
     */
    private static HttpClientManager instance;

    /**
     * The context must be assigned before the jar is built, because PersistentCookieJar reads the
     * outer context in its field initializer.
     */
    private HttpClientManager(Context mContext) {
        this.context = mContext;
        // On a new instance this field is still null, so the jar and its store are created here
        // every time the constructor runs.
        if (cookieJar == null) {
            cookieJar = new PersistentCookieJar();
            cookieStore = cookieJar.cookieStore;
        }

        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .cookieJar(cookieJar);
            httpClient = builder
                    .build();
            // OkHttpStack sends Volley's requests through httpClient, so the cookie jar applies to
            // every request on this queue.
            requestQueue = Volley.newRequestQueue(mContext, new OkHttpStack(httpClient));
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                DebugLog.log("HttpUtils() called with: localException = [" + e + "]");
            }
            // Any failure while building the client or the queue becomes an unchecked Error, so
            // getInstance throws and instance stays null.
            throw new AssertionError();
        }
    }

    /**
     * After the first call the context argument is ignored, and the existing instance is returned
     * until release clears it.
     */
    public static HttpClientManager getInstance(Context context) {
        if (null == instance) {
            instance = new HttpClientManager(context);
        }
        return instance;
    }

    public final RequestQueue getRequestQueue() {
        return requestQueue;
    }

    private <T> void addRequest(Request<T> request) {
        // 30000 ms timeout, one retry, multiplier 1.0. Volley adds timeout times multiplier on a
        // retry, so the second attempt waits 30000 + 30000 = 60000 ms, and a request can take
        // about 90 s before the error listener fires.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
        // Tagging with the stored context is what lets cancelAll, fetchUuid with the same context,
        // and release cancel these requests.
        request.setTag(this.context);
        requestQueue.add(request);
    }

    public final void cancelAll() {
        requestQueue.cancelAll(this.context);
    }

    /**
     * Produces {"BaseRequest":{"Uin":…,"Sid":…,"Skey":…,"DeviceID":…}} from the current
     * ApiEndpoints values, for initWechat's POST body. It returns null if a JSONException is
     * thrown.
     */
    private static String buildBaseRequest() {
        JSONObject requestJson = new JSONObject();
        JSONObject baseRequestJson = new JSONObject();
        try {
            baseRequestJson.put("Uin", ApiEndpoints.uin);
            baseRequestJson.put("Sid", ApiEndpoints.sid);
            baseRequestJson.put("Skey", ApiEndpoints.skey);
            baseRequestJson.put("DeviceID", ApiEndpoints.deviceId);
            requestJson.put("BaseRequest", baseRequestJson);
            // org.json writes '/' as "\/"; undoing that makes a value such as a/b go out as a/b
            // rather than a\/b. The same replace is applied to every JSON body built in this
            // class.
            return requestJson.toString().replace("\\/", "/");
        } catch (JSONException e) {
        }
        return null;
    }

    /**
     * Reads skey and passTicket, so both must be set, normally after login; a null value throws
     * inside the try and is reported through onFailure.
     */
    public final void getContacts(final HttpCallback callback) {
        try {
            String url = ApiUrls.getInstance()
                    .getContactUrl()
                    .replace("{time}", String.valueOf(System.currentTimeMillis()))
                    .replace("{skey}", ApiEndpoints.skey.replace("@", "%40"))
                    .replace("{pass_ticket}", urlEncode(ApiEndpoints.passTicket));
            if (DebugLog.isEnabled()) {
                DebugLog.log(tag, "getContacts url =  " + url);
            }

            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject data) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log(tag, "getContacts result = " + data);
                    }
                    callback.onSuccess(data);
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log(tag, "getContacts result = " + volleyError.getMessage());
                    }
                    callback.onFailure(volleyError);
                }
            };
            // The response body is parsed as a JSONObject before onSuccess runs; a body that is
            // not a JSON object reaches onErrorResponse as a Volley parse error.
            addRequest(new JsonObjectRequest(url, listener, errorListener));
            return;
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                DebugLog.log(tag, "getContacts exception = " + e.getMessage());
            }
            // Exceptions raised while building the URL land here, and the callback runs at once on
            // the calling thread rather than on Volley's delivery thread.
            callback.onFailure(e);
        }
    }

    /**
     * This fetches the sign-in redirect URL (loginUrl) for the session keys in its body; the response cookies are stored by the
     * cookie jar. The body is passed on as a string.
     */
    public final void getCookies(final HttpCallback callback) {
        try {


            if (DebugLog.isEnabled()) {
                DebugLog.log(tag, "getCookies url =" + ApiEndpoints.loginUrl);
            }

            Response.Listener<String> listener = new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log(tag, "getCookies result = " + result);
                    }
                    callback.onSuccess(result);
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log(tag, "getCookies result = " + volleyError.getMessage());
                    }
                    callback.onFailure(volleyError);
                }
            };

            // Reads only ApiEndpoints.loginUrl, which must be set beforehand. The anonymous
            // subclass overrides nothing, so it behaves as a plain StringRequest sent with GET.
            addRequest(new StringRequest(ApiEndpoints.loginUrl,listener, errorListener) {

            });
            return;
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                DebugLog.log(tag, "getCookies exception = " + e.getMessage());
            }
            callback.onFailure(e);
        }
    }

    /**
     * Starts a login attempt: it drops the pending requests tagged with the given context,
     * optionally restarts the queue, gives the session a new deviceId, and requests a uuid whose
     * text goes unparsed to onSuccess.
     */
    public final void fetchUuid(Context context, boolean isRelease, final HttpCallback callback) {
        try {
            // Volley cancels only requests whose tag equals this object, and addRequest tags with
            // the stored context, so passing a different Context cancels none of them.
            requestQueue.cancelAll(context);
            if (isRelease) {
                // stop ends the queue's dispatcher threads and start creates new ones; requests
                // cancelled just above are not delivered after the restart.
                requestQueue.stop();
                requestQueue.start();
            }
            // A new deviceId is set on every uuid fetch, before any BaseRequest body is built, so
            // later requests in this login carry the new value.
            ApiEndpoints.deviceId = MsgPatterns.generateDeviceId();
            ApiUrls.getInstance();
            // getUuidUrl is a static call; only {time} is filled in, with the current time in
            // milliseconds.
            String url = ApiUrls.getUuidUrl().replace("{time}", String.valueOf(System.currentTimeMillis()));
            if (DebugLog.isEnabled()) {
                DebugLog.log(tag, "getUUID url = " + url);
            }
            Response.Listener<String> listener = new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log(tag, "getUUID result = " + result);
                    }
                    callback.onSuccess(result);
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log(tag, "getUUID result = " + volleyError.getMessage());
                    }
                    callback.onFailure(volleyError);
                }
            };

            addRequest(new StringRequest(url, listener, errorListener));
            return;
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                DebugLog.log(tag, "getUUID exception = " + e.getMessage());
            }
            callback.onFailure(e);
        }

    }

    /**
     * Uses URLEncoder form encoding: a space becomes '+', '@' becomes %40 and '/' becomes %2F, so
     * "a b@c" turns into "a+b%40c". A null input throws, and the calling method then reports
     * onFailure.
     */
    private String urlEncode(String originalStr) throws UnsupportedEncodingException {
        String encodeStr = URLEncoder.encode(originalStr, "utf-8");
        if (DebugLog.isEnabled()) {
            DebugLog.log(tag, "原始字符串 = " + originalStr + " ,编码后字符串为 = " + encodeStr);
        }
        return encodeStr;
    }

    /**
     * POSTs the buildBaseRequest body to the init URL with {time} and the encoded passTicket
     * filled in; the JSON reply goes to onSuccess.
     */
    public final void initWechat(final HttpCallback callback) {
        try {
            String url = ApiUrls.getInstance()
                    .getInitUrl()
                    .replace("{time}", String.valueOf(System.currentTimeMillis()))
                    .replace("{pass_ticket}", urlEncode(ApiEndpoints.passTicket));
            // If buildBaseRequest returned null, the request is still sent, with no body.
            final String json = buildBaseRequest();
            if (DebugLog.isEnabled()) {
                DebugLog.log(tag, "initWechat url = " + url + "---json = " + json);
            }

            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject result) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log(tag, "initWechat result = " + result);
                    }
                    callback.onSuccess(result);
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log(tag, "initWechat result = " + error.getMessage());
                    }
                    callback.onFailure(error);
                }
            };
            addRequest(new JsonObjectRequest(Request.Method.POST, url, json, listener, errorListener));
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                DebugLog.log(tag, "initWechat exception = " + e.getMessage());
            }
            callback.onFailure(e);
        }
    }

    /**
     * Downloads url as raw bytes and hands the array to onSuccess unchanged; no session
     * placeholders are filled in, so the caller supplies a complete URL.
     */
    public final void getImage(final HttpCallback callback, String url) {
        try {
            Response.Listener<byte[]> listener = new Response.Listener<byte[]>() {
                @Override
                public void onResponse(byte[] bytes) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log(tag, "getImage result = 字节数组");
                    }
                    callback.onSuccess(bytes);
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log(tag, "getImage result = " + error.getMessage());
                    }
                    callback.onFailure(error);
                }
            };
            addRequest(new ByteArrayRequest(Request.Method.GET, url, listener, errorListener, null));
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                DebugLog.log(tag, "getImage exception = " + e.getMessage());
            }
            callback.onFailure(e);
        }
    }

    /**
     * Polls login status for the current ApiEndpoints.uuid, which must already hold the value
     * fetchUuid obtained. The raw text reply is passed to onSuccess for the caller to interpret.
     */
    public final void loadUriToken(final HttpCallback callback, boolean status) {
        try {
            int tip = 0;
            // tip is 0 when status is true and 1 when it is false.
            if (!status) {
                tip = 1;
            }
            String url = ApiUrls.getInstance()
                    .getLoginStatusUrl()
                    .replace("{uuid}", ApiEndpoints.uuid)
                    .replace("{time}", String.valueOf(System.currentTimeMillis()));
            StringBuilder stringBuilder = new StringBuilder();
            Random random = new Random();
            // Builds ten random decimal digits for {r}, for example "0482913375". Because it is a
            // string, leading zeros are kept and the value cannot overflow.
            for (int i = 0; i < 10; ++i) {
                stringBuilder.append(random.nextInt(10));
            }
            url = url.replace("{r}", stringBuilder.toString()).replace("{tip}", String.valueOf(tip));
            if (DebugLog.isEnabled()) {
                DebugLog.log(tag, "loadUriToken url = " + url);
            }

            Response.Listener<String> listener = new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log(tag, "loadUriToken result = " + result);
                    }
                    callback.onSuccess(result);
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log(tag, "loadUriToken result = " + error.getMessage());
                    }
                    callback.onFailure(error);
                }
            };
            addRequest(new StringRequest(url, listener, errorListener));
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                DebugLog.log(tag, "loadUriToken exception = " + e.getMessage());
            }
            callback.onFailure(e);
        }
    }

    /**
     * Sends a POST with no form parameters. The logout URL template must end where the skey value
     * belongs, because skey is appended directly.
     */
    public final void logOut(final HttpCallback callback) {
        try {
            // Only '@' in skey is escaped here, as in the other skey uses in this class.
            String url = ApiUrls.getInstance().getLogoutUrl() + ApiEndpoints.skey.replace("@", "%40");
            if (DebugLog.isEnabled()) {
                DebugLog.log(tag, "logOut url = " + url);
            }
            Response.Listener<String> listener = new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log(tag, "logout result = " + result);
                    }
                    callback.onSuccess(result);
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log(tag, "logout result = " + error.getMessage());
                    }
                    callback.onFailure(error);
                }
            };
            addRequest(new StringRequest(Request.Method.POST, url, listener, errorListener));
            return;
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                DebugLog.log(tag, "logout exception = " + e.getMessage());
            }
            callback.onFailure(e);
        }

    }

    /**
     * The caller provides the full URL and the finished JSON body; nothing is filled in or
     * re-encoded here, and the reply is parsed as a JSONObject.
     */
    public final void sendMessage(String url, String postData, final HttpCallback callback) {
        try {
            if (DebugLog.isEnabled()) {
                // Unlike the other methods, this writes through android.util.Log at error level,
                // but only when DebugLog is enabled.
                Log.e(tag, "sendMessage url = " + url);
                Log.e(tag, "sendMessage postData = " + postData);
            }

            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject result) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log(tag, "sendMsg result = " + result);
                    }
                    callback.onSuccess(result);
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log(tag, "sendMsg result = " + error.getMessage());
                    }
                    callback.onFailure(error);
                }
            };
            addRequest(new JsonObjectRequest(Request.Method.POST, url, postData, listener, errorListener));
            return;
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                DebugLog.log(tag, "sendMsg exception = " + e.getMessage());
            }
            callback.onFailure(e);
        }
    }

    /**
     * POSTs a status notification for the logged-in user, with passTicket encoded into the URL and
     * the session keys placed in the BaseRequest part of the body.
     */
    public final void statusNotify(final HttpCallback callback) {
        try {
            String url = ApiUrls.getInstance()
                    .getStatusNotifyUrl()
                    .replace("{pass_ticket}", urlEncode(ApiEndpoints.passTicket));
            if (DebugLog.isEnabled()) {
                DebugLog.log(tag, "statusNotify url : " + url);
            }
            // The request object carries the four session values into its BaseRequest; Code is not
            // set here, so its value comes from StatusNotifyRequest.
            StatusNotifyRequest statusNotifyRequest = new StatusNotifyRequest(ApiEndpoints.uin, ApiEndpoints.sid, ApiEndpoints.skey, ApiEndpoints.deviceId);
            statusNotifyRequest.setClientMsgId(String.valueOf(System.currentTimeMillis()));
            // From and To are both the user name taken from ApiEndpoints.msgIdGenerator, so that
            // object must be set before this call or the NPE goes to onFailure.
            statusNotifyRequest.setFromUserName(ApiEndpoints.msgIdGenerator.getUserName());
            statusNotifyRequest.setToUserName(ApiEndpoints.msgIdGenerator.getUserName());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Code", statusNotifyRequest.getCode());
            jsonObject.put("FromUserName", statusNotifyRequest.getFromUserName());
            jsonObject.put("ToUserName", statusNotifyRequest.getToUserName());
            jsonObject.put("ClientMsgId", statusNotifyRequest.getClientMsgId());
            jsonObject.put("BaseRequest", WeChatJson.buildBaseRequestJson(statusNotifyRequest.getBaseRequest()));
            // Same "\/" to "/" replacement as in buildBaseRequest, so slashes in user names or
            // keys go out unescaped.
            final String postData = jsonObject.toString().replace("\\/", "/");
            if (DebugLog.isEnabled()) {
                DebugLog.log(tag, "statusNotify postData = " + callback);
            }

            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject result) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log(tag, "statusNotify result = " + result);
                    }
                    callback.onSuccess(result);
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log(tag, "statusNotify result = " + volleyError.getMessage());
                    }
                    callback.onFailure(volleyError);
                }
            };

            addRequest(new JsonObjectRequest(Request.Method.POST, url, postData, listener, errorListener));
            return;
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                DebugLog.log(tag, "statusNotify exception = " + e.getMessage());
            }
            callback.onFailure(e);
        }
    }

    /**
     * Builds the sync-check query by concatenation, so the template from getSyncCheckUrl must
     * already end where "r=" can follow. The text reply is passed on unparsed.
     */
    public final void syncCheckWX(final HttpCallback callback) {
        try {
            // sid, uin, deviceid and the formatted sync key are fully percent-encoded, while skey
            // only has '@' replaced. The two timestamps, r and _, are read separately and can
            // differ by a millisecond.
            String url = ApiUrls.getInstance().getSyncCheckUrl()
                    + "r=" + System.currentTimeMillis()
                    + "&skey=" + ApiEndpoints.skey.replace("@", "%40")
                    + "&sid=" + urlEncode(ApiEndpoints.sid)
                    + "&uin=" + urlEncode(ApiEndpoints.uin)
                    + "&deviceid=" + urlEncode(ApiEndpoints.deviceId)
                    + "&synckey=" + urlEncode(MsgPatterns.formatSyncKey(ApiEndpoints.syncKey))
                    + "&_=" + System.currentTimeMillis();
            if (DebugLog.isEnabled()) {
                DebugLog.log(tag, "syncCheckWX url = " + url);
            }

            Response.Listener<String> listener = new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log(tag, "syncCheckWX result = " + result);
                    }
                    callback.onSuccess(result);
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log(tag, "syncCheckWX result = " + volleyError.getMessage());
                    }
                    callback.onFailure(volleyError);
                }
            };

            addRequest(new StringRequest(url, listener, errorListener));
            return;
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                DebugLog.log(tag, "syncCheckWX exception = " + e.getMessage());
            }
            callback.onFailure(e);
        }
    }

    /**
     * POSTs the current sync key with the session BaseRequest and an rr timestamp; the JSON reply,
     * which the caller receives, is not stored by this method.
     */
    public final void updateSyncKey(final HttpCallback callback) {
        try {
            // SyncResponse is used only as a carrier for the values copied into the JSON body
            // below.
            SyncResponse syncResponse = new SyncResponse(ApiEndpoints.uin, ApiEndpoints.sid, ApiEndpoints.skey, ApiEndpoints.deviceId);
            syncResponse.setSyncKey(ApiEndpoints.syncKey);
            // rr is the current time in milliseconds, so two calls in the same millisecond send
            // the same value.
            syncResponse.setRr(System.currentTimeMillis());
            String url = ApiUrls.getInstance()
                    .getSyncKeyUrl()
                    .replace("{skey}", ApiEndpoints.skey.replace("@", "%40"))
                    .replace("{pass_ticket}", urlEncode(ApiEndpoints.passTicket))
                    .replace("{sid}", urlEncode(ApiEndpoints.sid));
            if (DebugLog.isEnabled()) {
                DebugLog.log(tag, "updateSyncKey url = " + url);
            }

            BaseRequest baseRequest = syncResponse.getBaseRequest();
            SyncKey syncKey = syncResponse.getSyncKey();
            long rr = syncResponse.getRr();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("BaseRequest", WeChatJson.buildBaseRequestJson(baseRequest));
            jsonObject.put("rr", rr);
            jsonObject.put("SyncKey", WeChatJson.buildSyncKeyJson(syncKey));
            // The body has three keys: BaseRequest, rr and SyncKey. The SyncKey JSON layout is
            // produced by WeChatJson.buildSyncKeyJson.
            final String postData = jsonObject.toString().replace("\\/", "/");
            if (DebugLog.isEnabled()) {
                DebugLog.log(tag, "updateSyncKey postData = " + postData);
            }
            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject result) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log(tag, "updateSyncKey result = " + result);
                    }
                    callback.onSuccess(result);
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log(tag, "updateSyncKey result = " + volleyError.getMessage());
                    }
                    callback.onFailure(volleyError);
                }
            };
            addRequest(new JsonObjectRequest(Request.Method.POST, url, postData, listener, errorListener));
            return;
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                DebugLog.log(tag, "updateSyncKey exception = " + e.getMessage());
            }
            callback.onFailure(e);
        }
    }

    /**
     * Fetches the caller's complete URL as raw bytes, relying on the cookie jar for the session
     * cookies, and passes the array to onSuccess.
     */
    public final void loadVoice(final HttpCallback callback, String url) {
        try {
            if (DebugLog.isEnabled()) {
                DebugLog.log(tag, "loadVoice url = " + url);
            }
            Response.Listener<byte[]> listener = new Response.Listener<byte[]>() {
                @Override
                public void onResponse(byte[] bytes) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log(tag, "loadVoice result = " + "二进制数据");
                    }
                    callback.onSuccess(bytes);
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log(tag, "loadVoice result = " + volleyError.getMessage());
                    }
                    callback.onFailure(volleyError);
                }
            };
            addRequest(new ByteArrayRequest(Request.Method.GET, url, listener, errorListener, null));
            return;
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                DebugLog.log(tag, "loadVoice exception = " + e.getMessage());
            }
            callback.onFailure(e);
        }
    }


    /**
     * Sends one page of up to 50 user names from the comma-separated userNames, with type as the
     * 1-based page number. For 120 names, type 3 covers indexes 100 up to min(150, 120) = 120,
     * which is 20 entries.
     */
    public final void getBatchContact(final HttpCallback callback, final int type, String userNames) {
        try {
            new ArrayList<>();

            // When ApiEndpoints.chatRoomList is null, nothing is sent and neither callback method
            // is called.
            if (ApiEndpoints.chatRoomList != null) {
                // A null userNames throws an NPE, which goes to onFailure. An empty string splits
                // into one empty name, so one entry with an empty UserName is sent.
                String[] names = userNames.split(",");
                int indexFrom = (type - 1) * 50;
                int indexRoomTo = type * 50;
                int length = names.length;
                // The upper bound is clamped to the array length; the lower bound is not. A type
                // past the last page therefore gives from >= to and an empty List with Count 0,
                // and type 0 gives index -50, which throws into onFailure.
                if (indexRoomTo > length) {
                    indexRoomTo = length;
                }
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                for (int i = indexFrom; i < indexRoomTo; i++) {
                    String s = names[i];
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("UserName", s);
                    // Each entry carries an empty ChatRoomId, unlike getBatchContactInRoom, which
                    // sets EncryChatRoomId.
                    jsonObject1.put("ChatRoomId", "");
                    jsonArray.put(jsonObject1);

                }
                jsonObject.put("List", jsonArray);
                // Count is taken from the array actually built, so it always matches the number of
                // List entries.
                jsonObject.put("Count", jsonArray.length());
                jsonObject.put("BaseRequest", WeChatJson.buildBaseRequestJson(new BaseRequest(ApiEndpoints.uin, ApiEndpoints.sid, ApiEndpoints.skey, ApiEndpoints.deviceId)));
                final String postData = jsonObject.toString().replace("\\/", "/");
                String url = ApiUrls.getInstance()
                        .getBatchContactUrl()
                        .replace("{time}", String.valueOf(System.currentTimeMillis()))
                        .replace("{pass_ticket}", urlEncode(ApiEndpoints.passTicket));
                if (DebugLog.isEnabled()) {
                    DebugLog.log(tag, "getBatchContact url=" + url);
                    DebugLog.log(tag, "getBatchContact postData=" + postData);
                }


                Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        if (DebugLog.isEnabled()) {
                            DebugLog.log(tag, "getBatchContact result = " + result);
                        }
                        callback.onSuccess(result);
                    }
                };

                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (DebugLog.isEnabled()) {
                            DebugLog.log(tag, "getBatchContact result = " + volleyError.getMessage());
                        }
                        callback.onFailure(volleyError);
                    }
                };
                addRequest(new JsonObjectRequest(Request.Method.POST, url, postData, listener, errorListener));
            }

        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                DebugLog.log(tag, "getBatchContact exception = " + e.getMessage());
            }
            callback.onFailure(e);
        }
    }

    /**
     * Looks up a single user through the same batch endpoint: the List has one entry with an empty
     * ChatRoomId and Count 1. Like the other batch methods, it sends nothing while chatRoomList is
     * null.
     */
    public final void getBatchContactByUser(final HttpCallback callback, String full_name) {
        try {
            if (ApiEndpoints.chatRoomList != null) {
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("UserName", full_name);
                jsonObject1.put("ChatRoomId", "");
                jsonArray.put(jsonObject1);
                jsonObject.put("List", jsonArray);
                jsonObject.put("Count", jsonArray.length());
                jsonObject.put("BaseRequest", WeChatJson.buildBaseRequestJson(new BaseRequest(ApiEndpoints.uin, ApiEndpoints.sid, ApiEndpoints.skey, ApiEndpoints.deviceId)));
                final String postData = jsonObject.toString().replace("\\/", "/");
                String url = ApiUrls.getInstance()
                        .getBatchContactUrl()
                        .replace("{time}", String.valueOf(System.currentTimeMillis()))
                        .replace("{pass_ticket}", urlEncode(ApiEndpoints.passTicket));
                if (DebugLog.isEnabled()) {
                    DebugLog.log(tag, "getBatchContact url=" + url);
                    DebugLog.log(tag, "getBatchContact postData=" + postData);
                }


                Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        DebugLog.isEnabled();
                        callback.onSuccess(result);
                    }
                };

                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (DebugLog.isEnabled()) {
                            DebugLog.log(tag, "getBatchContact result = " + volleyError.getMessage());
                        }
                        callback.onFailure(volleyError);
                    }
                };
                addRequest(new JsonObjectRequest(Request.Method.POST, url, postData, listener, errorListener));
            }

        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                DebugLog.log(tag, "getBatchContact exception = " + e.getMessage());
            }
            callback.onFailure(e);
        }
    }


    /**
     * Pages through memberBeans 50 at a time, with the same 1-based type arithmetic and clamping
     * as getBatchContact. Each entry pairs the member's user name with roomId as EncryChatRoomId.
     */
    public final void getBatchContactInRoom(final HttpCallback callback, final int type, List<MemberBean> memberBeans, String roomId) {
        try {
            if (ApiEndpoints.chatRoomList != null) {
                int indexFrom = (type - 1) * 50;
                int indexRoomTo = type * 50;
                // Clamping against size() keeps get(i) inside the list for the last page; for 75
                // members and type 2, the range is 50 to 75.
                int length = memberBeans.size();
                if (indexRoomTo > length) {
                    indexRoomTo = length;
                }
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                for (int i = indexFrom; i < indexRoomTo; i++) {
                    MemberBean memberBean = memberBeans.get(i);
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("UserName", memberBean.getUserName());
                    jsonObject1.put("EncryChatRoomId", roomId);
                    jsonArray.put(jsonObject1);

                }
                jsonObject.put("List", jsonArray);
                jsonObject.put("Count", jsonArray.length());
                jsonObject.put("BaseRequest", WeChatJson.buildBaseRequestJson(new BaseRequest(ApiEndpoints.uin, ApiEndpoints.sid, ApiEndpoints.skey, ApiEndpoints.deviceId)));
                final String postData = jsonObject.toString().replace("\\/", "/");
                String url = ApiUrls.getInstance()
                        .getBatchContactUrl()
                        .replace("{time}", String.valueOf(System.currentTimeMillis()))
                        .replace("{pass_ticket}", urlEncode(ApiEndpoints.passTicket));
                if (DebugLog.isEnabled()) {
                    DebugLog.log(tag, "getBatchContact url=" + url);
                    DebugLog.log(tag, "getBatchContact postData=" + postData);
                }


                Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        if (DebugLog.isEnabled()) {
                            DebugLog.log(tag, "getBatchContact result = " + result);
                        }
                        callback.onSuccess(result);
                    }
                };

                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (DebugLog.isEnabled()) {
                            DebugLog.log(tag, "getBatchContact result = " + volleyError.getMessage());
                        }
                        callback.onFailure(volleyError);
                    }
                };
                addRequest(new JsonObjectRequest(Request.Method.POST, url, postData, listener, errorListener));
            }

        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                DebugLog.log(tag, "getBatchContact exception = " + e.getMessage());
            }
            callback.onFailure(e);
        }
    }

    /**
     * 清除cookie
     */
    public final void clearCookie2() {
        if (DebugLog.isEnabled()) {
            DebugLog.log("clearCookie() called");
        }
        // Empties the store the cookie jar reads from, so requests sent after this carry no
        // cookies until a response sets new ones.
        cookieStore.clear();
    }

    public final boolean hasCookie2() {
        if (DebugLog.isEnabled()) {
            DebugLog.log("hasCookie() called");
        }
        // Reports on the store the jar uses, so the result reflects cookies received by any
        // request on this queue.
        return this.cookieStore.hasCookie();
    }

    /**
     * Blocking fetch: RequestFuture serves as both listener and error listener, and get() waits
     * without a timeout until the retry policy finishes. It returns null if the wait is
     * interrupted or the request fails.
     */
    public final byte[] getImageSync(String url){
        RequestFuture<byte[]> future = RequestFuture.newFuture();
        addRequest(new ByteArrayRequest(url, future, future));
        try {
          // Volley delivers responses on the main thread by default, so this must be called from
          // another thread; otherwise the delivery that completes the future cannot run.
          return future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Same byte download as getImage, with the URL logged first when debug logging is on.
     */
    public final void getImageByUrl(String url, final HttpCallback callback) {
        try {
            if (DebugLog.isEnabled()) {
                DebugLog.log(tag, "getImageByUrl url = " + url);
            }
            Response.Listener<byte[]> listener = new Response.Listener<byte[]>() {
                @Override
                public void onResponse(byte[] bytes) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log(tag, "getImageByUrl result = " + "字节数组");
                    }
                    callback.onSuccess(bytes);
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log(tag, "getImageByUrl result = " + error.getMessage());
                    }
                    callback.onFailure(error);
                }
            };
            addRequest(new ByteArrayRequest(Request.Method.GET, url, listener, errorListener, null));
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                DebugLog.log(tag, "getImageByUrl exception = " + e.getMessage());
            }
            callback.onFailure(e);
        }
    }

    /**
     * Cancels the requests tagged with the stored context and drops the singleton, so the next
     * getInstance builds a new client, queue and cookie jar.
     */
    public static void release() {
        if (null != instance) {
            // Both checks guard against calling cancelAll with a null queue or a null tag.
            if (null != instance.requestQueue && null != instance.context) {
                instance.requestQueue.cancelAll(instance.context);
            }
            instance = null;
        }
    }

    /**
     * 内部类  持久化cookie
     */
    private class PersistentCookieJar implements CookieJar {
        /**
         * Created from the application context when the jar is constructed, which is why the outer
         * context field must be set before the jar is built.
         */
        private CookieStore cookieStore = new CookieStore(context.getApplicationContext());

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            // Each cookie from a response is handed to the store; a null or empty list stores
            // nothing.
            if (cookies != null && cookies.size() > 0) {
                for (Cookie item : cookies) {
                    cookieStore.add(item);
                }
            }
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            // Builds a new list for each request from the cookies the store returns. OkHttp's
            // Cookie.matches keeps only those whose domain and path fit the URL, and drops
            // secure-only cookies for plain http.
            List<Cookie> cookies = new ArrayList<>();
            for (Cookie cookie : cookieStore.getAll()) {
                if (cookie.matches(url)) {
                    cookies.add(cookie);
                }
            }
            return cookies;
        }
    }
}
