package com.meldeza.welink.message.views.interfaces;

import com.meldeza.android.welink.wechat.model.ContactInfo;
import com.meldeza.welink.message.common.enums.SignEnum;
import com.meldeza.welink.message.models.bean.WeChatMessageBean;

import java.util.List;

/** What the chat presenter tells the app: sign-in state, removed contacts, messages, contacts. */
public interface IOnWeChatListener {
    void onUserLoginStatus(SignEnum status, Object data);

    void onFriendDel(ContactInfo contactInfo, Object extra);

    void onVoiceMsg(WeChatMessageBean message, Object extra);

    void onContactsData(List<ContactInfo> contacts, Object extra);
}
