package com.meldeza.welink.message.views.interfaces;

import com.meldeza.android.welink.wechat.model.ContactInfo;
import com.meldeza.android.welink.wechat.model.LocInfo;
import com.meldeza.android.welink.wechat.model.MemberBean;

import java.util.List;

/** Events of a group navigation (sharing the own position with a group). */
public interface IGroupShareListener {
    void onStarted(ContactInfo group);

    void onUpdate(ContactInfo group);

    void onStatusGroupLocTrack(List<LocInfo> locations);

    void onFailed();

    void onEnded();

    void onLoginUserUpdate(ContactInfo user);

    void onBroadcast(ContactInfo group, MemberBean member, int broadcastType);
}
