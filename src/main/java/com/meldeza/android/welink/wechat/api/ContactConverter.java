package com.meldeza.android.welink.wechat.api;

import android.text.TextUtils;

import com.meldeza.android.welink.wechat.model.ContactInfo;
import com.meldeza.android.welink.wechat.model.MemberBean;
import com.meldeza.android.welink.wechat.model.WeChatContact;

import java.util.ArrayList;
import java.util.HashMap;

/** Turns the service's contacts into the app's ContactInfo, and the rules that go with them. */
final class ContactConverter {
    /** VerifyFlag bit of public/service accounts, which are no chat partners. */
    static final int SERVICE_ACCOUNT_FLAG = 8;
    /** ContactFlag bit of a conversation whose notifications are switched off. */
    static final int MUTED_FLAG = 512;

    private ContactConverter() {
    }

    static ContactInfo toContactInfo(WeChatContact contact) {
        if (contact == null) {
            return null;
        }
        ContactInfo info = new ContactInfo();
        info.setUserName(contact.getUserName());
        info.setNickName(contact.getNickName());
        info.setRemarkName(contact.getRemarkName());
        info.setHeadImgUrl(contact.getHeadImgUrl());
        if (contact.getMemberList() != null) {
            info.setMemberList(new ArrayList<MemberBean>(contact.getMemberList()));
        }
        if (contact.getMemberMap() != null) {
            info.setMemberMaps(new HashMap<String, MemberBean>(contact.getMemberMap()));
        }
        info.setMemberCount(contact.getMemberCount());
        info.setSortNum(contact.getIndex());
        info.setMuted((contact.getContactFlag() & MUTED_FLAG) != 0);
        return info;
    }

    /** A chat partner: a name the service gave ("@...") and no service-account flag. */
    static boolean isValidContact(int flag, String userName) {
        if (TextUtils.isEmpty(userName) || !userName.startsWith("@")) {
            return false;
        }
        return flag <= 0 || (flag & SERVICE_ACCOUNT_FLAG) == 0;
    }

    /** The full address of an image path the service gave ("" stays ""). */
    static String buildImageUrl(String path) {
        if (TextUtils.isEmpty(path) || path.startsWith("http://") || path.startsWith("https://")) {
            return path == null ? "" : path;
        }
        return ApiUrls.getInstance().getBaseUrl() + path;
    }

    static String formatHeadUrl(String url) {
        return buildImageUrl(url);
    }
}
