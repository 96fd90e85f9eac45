package com.meldeza.android.welink.wechat.api;

import com.meldeza.android.welink.wechat.model.SyncKey;
import com.meldeza.android.welink.wechat.model.SyncKeyItem;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Text rules of the chat protocol: extraction, the device id, the sync key form and markers. */
public final class MsgPatterns {
    /** In a system message: the own account was removed from the group. */
    public static final String removeGroupMarker = "移出群聊";
    /** In a system message: the contact asks for friend verification (no longer a friend). */
    public static final String friendVerifyMarker = "朋友验证";
    /** In a system message: the own account joined a group. */
    public static final String establishGroupMarker = "加入了群聊";
    /** In a location message's Url, followed by "lat,lng". */
    public static final String locationMarker = "coord=";

    private static final Random RANDOM = new Random();

    private MsgPatterns() {
    }

    /** Group 1 of the first match of regex in text, or "" when there is none. */
    public static String extract(String text, String regex) {
        if (text == null) {
            return "";
        }
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : "";
    }

    /** A fresh device id: "e" and 15 digits. */
    public static String generateDeviceId() {
        StringBuilder builder = new StringBuilder("e");
        for (int i = 0; i < 15; i++) {
            builder.append(RANDOM.nextInt(10));
        }
        return builder.toString();
    }

    /** The sync key as the sync check expects it: "Key_Val|Key_Val". */
    public static String formatSyncKey(SyncKey syncKey) {
        StringBuilder builder = new StringBuilder();
        if (syncKey != null) {
            for (SyncKeyItem item : syncKey.getList()) {
                if (builder.length() > 0) {
                    builder.append('|');
                }
                builder.append(item.getKey()).append('_').append(item.getVal());
            }
        }
        return builder.toString();
    }
}
