/*
 * Refreshes a group's info from the server in a Runnable, reading the navigator through the
 * location callback that owns it. On success it merges the response into the navigator's group
 * state and reports code 2 to the listener; failures are only logged.
 */
package com.meldeza.android.welink.wechat.api;

import com.meldeza.android.welink.wechat.http.HttpCallback2;
import com.meldeza.android.welink.wechat.model.GroupInfoResponse;

class GroupInfoRefreshTask
        implements Runnable
{
    private LocationUpdateCallback owner;

    /**
     * The owner gives access to the navigator whose groupId, userId, groupService and listener are
     * read on each run.
     */
    GroupInfoRefreshTask(LocationUpdateCallback owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        WechatGroupNavigator navigator = this.owner.navigator;
        // With no listener set, the refresh is skipped and no request is made.
        if (navigator.listener == null) {
            return;
        }
        DebugLog.log("GroupNavi", "[群组导航]----->getGroupInfo groupId[" + navigator.groupId + "] userid[" + navigator.userId + "]");
        navigator.groupService.getGroupInfo(navigator.groupId, navigator.userId, new HttpCallback2() {
            @Override
            public final void onSuccess(Object result) {
                GroupInfoResponse response = (GroupInfoResponse)result;
                DebugLog.log("GroupNavi", "[群组导航]----->getGroupInfo  onSuccess");
                // The response is merged first so that listener code 2 receives the updated
                // groupInfo and groupId.
                navigator.applyGroupInfo(response);
                navigator.listener.onGroupResponse(2, navigator.groupInfo, navigator.groupId);
            }

            @Override
            public final void onFailure(int status, String info) {
                DebugLog.log("GroupNavi", "[群组导航]----->getGroupInfo  onFailure status[" + status + "] info[" + info);
            }
        });
    }
}
