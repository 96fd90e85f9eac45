package com.meldeza.android.welink.wechat.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * Client of the device (public-account binding) server: QR ticket, binding status, messages and
 * user info of a device, and images. Requests go through the chat client's queue.
 */
public class HttpRequester {
    static final String DEVICE_URL = "https://device.chat.example/device";
    private final Context context;

    public HttpRequester(Context context) {
        this.context = context;
    }

    public void requestQrcode(String mlinkId, HttpCallback2<JSONObject> callback) {
        getJson(DEVICE_URL + "/qrcode?mlink_id=" + mlinkId, callback);
    }

    public void requestDeviceStatus(String mlinkId, HttpCallback2<JSONObject> callback) {
        getJson(DEVICE_URL + "/status?mlink_id=" + mlinkId, callback);
    }

    public void requestMessages(String mlinkId, HttpCallback2<JSONObject> callback) {
        getJson(DEVICE_URL + "/messages?mlink_id=" + mlinkId, callback);
    }

    public void requestUserInfo(String deviceId, HttpCallback2<JSONObject> callback) {
        getJson(DEVICE_URL + "/userinfo?device_id=" + deviceId, callback);
    }

    public void requestImage(String url, final HttpCallback2<byte[]> callback) {
        HttpClientManager.getInstance(context).getRequestQueue().add(new ByteArrayRequest(url,
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        callback.onSuccess(response);
                    }
                }, errorListener(callback)));
    }

    private void getJson(String url, final HttpCallback2<JSONObject> callback) {
        HttpClientManager.getInstance(context).getRequestQueue().add(new JsonObjectRequest(Request.Method.GET, url,
                (String) null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        callback.onSuccess(response);
                    }
                }, errorListener(callback)));
    }

    private static Response.ErrorListener errorListener(final HttpCallback2<?> callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                int status = error.networkResponse == null ? -1 : error.networkResponse.statusCode;
                callback.onFailure(status, String.valueOf(error.getMessage()));
            }
        };
    }
}
