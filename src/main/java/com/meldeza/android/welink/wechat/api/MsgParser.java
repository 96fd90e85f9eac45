package com.meldeza.android.welink.wechat.api;

import com.meldeza.android.welink.wechat.model.MsgInfo;
import com.meldeza.android.welink.wechat.model.SyncMessage;

/** Builds the app's message (type 1 text, 2 voice, 3 location) from a synced one. */
final class MsgParser {
    private MsgParser() {
    }

    static MsgInfo parse(int type, SyncMessage message) {
        MsgInfo info = new MsgInfo();
        info.setMsgId(message.getMsgId());
        info.setMsgType(type);
        info.setFromUserName(message.getFromUserName());
        info.setToUserName(message.getToUserName());
        info.setContent(message.getContent() == null ? "" : message.getContent());
        String url = type == 2 ? message.getVoiceUrl() : message.getUrl();
        info.setUrl(url == null ? "" : url);
        return info;
    }
}
