package com.ellaza.meldeza.launcher.common.provider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ellaza.android.model.OnProviderListener;
import com.ellaza.android.model.ProviderResult;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.MyHttpHandler;
import com.ellaza.android.provider.Provider;
import com.ellaza.android.provider.ResultParser;
import com.ellaza.meldeza.launcher.views.view.aitalkpage.contact.AitalkPhoneUtils;
import com.google.gson.Gson;
import com.meldeza.android.welink.wechat.model.ContactInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The assistant's searches: the phone book (contacts handed over by AitalkPhoneUtils), the chat
 * friends uploaded with upLoadWeChatContact, and the audio-programme server. Every answer comes
 * through the OnProviderListener with status 0; the programme reply's JSON is in getReason().
 */
public class SearchProvider extends Provider {
    /** The audio-programme server; ServerSettings points it elsewhere. */
    public static final String XIMA_HOST = "https://xima-api.example";

    /** Chat friends by owner user name, then by friend user name. */
    private static final Map<String, Map<String, ContactInfo>> wechatContacts = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnProviderListener listener;
    private MyHttpHandler xiMaHandler;

    public SearchProvider(Context context) {
        super(context);
    }

    @Override
    protected ResultParser createResultParser() {
        return new ResultParser() {
            @Override
            public ProviderResult parseResult(int requestCode, int dataRequestCode, String result) {
                ProviderResult r = new ProviderResult();
                r.setReason(result);
                r.setResponseStr(result);
                return r;
            }
        };
    }

    @Override
    public void setOnProviderListener(OnProviderListener listener) {
        super.setOnProviderListener(listener);
        this.listener = listener;
    }

    /** Contacts whose name is the spoken name (else contains it): {"data":[{"name","phone"}]}. */
    public void phoneBookSearchTTSText(String name) {
        answer(AitalkPhoneUtils.searchContacts(name));
    }

    /** The owner's chat friends whose remark or nick name is, or else contains, the spoken name: {"data":[{"userName"}]}. */
    public void wechatSearchTTSText(String userName, String contact) {
        List<Map<String, String>> exact = new ArrayList<>();
        List<Map<String, String>> part = new ArrayList<>();
        synchronized (wechatContacts) {
            Map<String, ContactInfo> friends = wechatContacts.get(userName);
            if (friends != null && contact != null) {
                for (ContactInfo c : friends.values()) {
                    Map<String, String> row = new HashMap<>();
                    row.put("userName", c.getUserName());
                    if (contact.equals(c.getRemarkName()) || contact.equals(c.getNickName())) {
                        exact.add(row);
                    } else if ((c.getRemarkName() != null && c.getRemarkName().contains(contact))
                            || (c.getNickName() != null && c.getNickName().contains(contact))) {
                        part.add(row);
                    }
                }
            }
        }
        Map<String, Object> reply = new HashMap<>();
        reply.put("data", exact.isEmpty() ? part : exact);
        answer(new Gson().toJson(reply));
    }

    /** Replaces the owner's friends with the list (when given) and drops a deleted friend (when given). */
    public void upLoadWeChatContact(String userName, List<ContactInfo> contacts, ContactInfo deleted) {
        synchronized (wechatContacts) {
            Map<String, ContactInfo> friends = wechatContacts.get(userName);
            if (friends == null || contacts != null) {
                friends = new LinkedHashMap<>();
                wechatContacts.put(userName, friends);
            }
            if (contacts != null) {
                for (ContactInfo c : contacts) {
                    friends.put(c.getUserName(), c);
                }
            }
            if (deleted != null) {
                friends.remove(deleted.getUserName());
            }
        }
    }

    /** GET on the programme server; path and query as given, non-ASCII characters percent-encoded. */
    public void xiMaRequest(int requestCode, String path) {
        xiMaCancle();
        xiMaHandler = getDataFromNet(HttpHandler.HttpRequestType.GET, requestCode, -1, XIMA_HOST + encode(path));
    }

    /** The map data's versions with their approval number: {"versions":[{"censirshipNo":..}]} (About page). */
    public static final String MAP_NO_URL = "https://map-api.example/mapdata/versions";

    public void getMapNo() {
        getDataFromNet(HttpHandler.HttpRequestType.GET, 0, -1, MAP_NO_URL);
    }

    /** The update server; ServerSettings points it elsewhere. */
    public static final String UPDATE_URL = "https://update-api.example/app/checkUpdate";

    /**
     * Asks the update server about this app's version: {"status":200 (a new version, in "data") or
     * 206 (the latest), "msg", "data"}, answered in getReason().
     */
    public void checkUpdate(String packageName, String versionCode, String type, String osVersion) {
        getDataFromNet(HttpHandler.HttpRequestType.GET, 0, -1, UPDATE_URL + "?package_name=" + encode(packageName)
                + "&version_no=" + encode(versionCode) + "&type=" + encode(type) + "&version_os=" + encode(osVersion));
    }

    public void xiMaCancle() {
        if (xiMaHandler != null) {
            xiMaHandler.cancel();
            xiMaHandler = null;
        }
    }

    private static String encode(String path) {
        StringBuilder b = new StringBuilder();
        for (char ch : path.toCharArray()) {
            if (ch < 128 && ch != ' ') {
                b.append(ch);
            } else {
                for (byte x : String.valueOf(ch).getBytes(StandardCharsets.UTF_8)) {
                    b.append('%').append(String.format("%02X", x & 0xff));
                }
            }
        }
        return b.toString();
    }

    private void answer(final String json) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    ProviderResult r = new ProviderResult();
                    r.setResponseCode(200);
                    r.setResponseStr(json);
                    r.setReason(json);
                    listener.onProviderResponse(0, 0, r);
                }
            }
        });
    }
}
