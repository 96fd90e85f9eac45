package com.meldeza.android.welink.wechat.http;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chat session's cookies, kept in SharedPreferences so that a later start can sign in again
 * without a QR code.
 */
public class CookieStore {
    private static final String PREFS = "WeLinkWeChatCookieStore";
    private final SharedPreferences prefs;
    private final Map<String, Cookie> cookies = new LinkedHashMap<String, Cookie>();

    public CookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            Cookie cookie = decode(String.valueOf(e.getValue()));
            if (cookie != null) {
                cookies.put(e.getKey(), cookie);
            }
        }
    }

    private static String key(Cookie cookie) {
        return cookie.name() + "@" + cookie.domain() + cookie.path();
    }

    public synchronized void add(Cookie cookie) {
        String key = key(cookie);
        if (cookie.expiresAt() < System.currentTimeMillis()) {
            cookies.remove(key);
            prefs.edit().remove(key).apply();
            return;
        }
        cookies.put(key, cookie);
        prefs.edit().putString(key, encode(cookie)).apply();
    }

    public synchronized List<Cookie> getAll() {
        removeExpired();
        return new ArrayList<Cookie>(cookies.values());
    }

    public synchronized void clear() {
        cookies.clear();
        prefs.edit().clear().apply();
    }

    public synchronized boolean hasCookie() {
        removeExpired();
        return !cookies.isEmpty();
    }

    private void removeExpired() {
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<String, Cookie>> it = cookies.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Cookie> e = it.next();
            if (e.getValue().expiresAt() < now) {
                it.remove();
                prefs.edit().remove(e.getKey()).apply();
            }
        }
    }

    private static String encode(Cookie cookie) {
        JSONObject json = new JSONObject();
        try {
            json.put("name", cookie.name());
            json.put("value", cookie.value());
            json.put("expiresAt", cookie.expiresAt());
            json.put("domain", cookie.domain());
            json.put("path", cookie.path());
            json.put("secure", cookie.secure());
            json.put("httpOnly", cookie.httpOnly());
            json.put("hostOnly", cookie.hostOnly());
        } catch (JSONException e) {
            return "";
        }
        return json.toString();
    }

    private static Cookie decode(String text) {
        try {
            JSONObject json = new JSONObject(text);
            Cookie.Builder builder = new Cookie.Builder()
                    .name(json.getString("name"))
                    .value(json.getString("value"))
                    .expiresAt(json.getLong("expiresAt"))
                    .path(json.getString("path"));
            if (json.getBoolean("hostOnly")) {
                builder.hostOnlyDomain(json.getString("domain"));
            } else {
                builder.domain(json.getString("domain"));
            }
            if (json.getBoolean("secure")) {
                builder.secure();
            }
            if (json.getBoolean("httpOnly")) {
                builder.httpOnly();
            }
            return builder.build();
        } catch (JSONException e) {
            return null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
