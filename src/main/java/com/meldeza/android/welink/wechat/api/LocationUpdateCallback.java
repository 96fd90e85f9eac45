package com.meldeza.android.welink.wechat.api;

import com.meldeza.android.welink.wechat.http.HttpCallback2;
import com.meldeza.android.welink.wechat.model.LocationResponse;

/**
 * Result of one position report: the other members' positions go to the listener as event 1; when
 * the server marks the group as changed (gs 1) the group info is fetched again.
 */
class LocationUpdateCallback implements HttpCallback2 {
    /** Value of "gs" that tells the group's members changed since the last report. */
    static final int GROUP_CHANGED = 1;
    final WechatGroupNavigator navigator;

    LocationUpdateCallback(WechatGroupNavigator navigator) {
        this.navigator = navigator;
    }

    @Override
    public void onSuccess(Object data) {
        LocationResponse response = (LocationResponse) data;
        if (navigator.listener != null) {
            navigator.listener.onGroupResponse(1, response.getLocations(), navigator.groupId);
        }
        if (response.getGs() == GROUP_CHANGED) {
            navigator.handler.post(new GroupInfoRefreshTask(this));
        }
    }

    @Override
    public void onFailure(int status, String info) {
        DebugLog.log("GroupNavi", "[群组导航]----->updateLocation onFailure status[" + status + "] info[" + info);
    }
}
