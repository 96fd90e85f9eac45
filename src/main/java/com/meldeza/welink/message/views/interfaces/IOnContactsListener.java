package com.meldeza.welink.message.views.interfaces;

import com.meldeza.android.welink.wechat.model.ContactInfo;

import java.util.List;

/** The contact list changed. */
public interface IOnContactsListener {
    void onContactsData(List<ContactInfo> contacts, Object extra);
}
