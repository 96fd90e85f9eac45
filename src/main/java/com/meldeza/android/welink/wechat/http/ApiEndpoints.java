package com.meldeza.android.welink.wechat.http;

import com.meldeza.android.welink.wechat.model.InitResponse;
import com.meldeza.android.welink.wechat.model.SyncKey;
import com.meldeza.android.welink.wechat.model.WeChatContact;

/**
 * The chat session's state: the QR uuid, the sign-in redirect, the session keys, the sync key and
 * the own account; plus the group-location server's root.
 */
public final class ApiEndpoints {
    /** Root of the group-location server (reached through ServerSettings like every address). */
    public static final String GROUP_URL = "https://group.chat.example/group";

    public static String uuid;
    public static String loginUrl;
    public static String baseUrl;
    public static String skey;
    public static String sid;
    public static String uin;
    public static String passTicket;
    public static String deviceId;
    public static SyncKey syncKey;
    public static WeChatContact selfContact;
    public static WeChatContact msgIdGenerator;
    public static InitResponse initBean;
    /** The conversations the init reply named ("ChatSet"); group lookups are made once it is set. */
    public static String chatRoomList;

    private ApiEndpoints() {
    }

    /** Forgets the session, before a new sign-in. */
    public static void reset() {
        uuid = null;
        loginUrl = null;
        baseUrl = null;
        skey = null;
        sid = null;
        uin = null;
        passTicket = null;
        syncKey = null;
        selfContact = null;
        msgIdGenerator = null;
        initBean = null;
        chatRoomList = null;
    }
}
