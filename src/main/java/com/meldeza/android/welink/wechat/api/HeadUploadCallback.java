package com.meldeza.android.welink.wechat.api;

import com.meldeza.android.welink.wechat.http.HttpCallback2;
import com.meldeza.android.welink.wechat.model.MemberBean;

import java.util.List;

/** Result of one avatar upload: the uploaded images are remembered so they are not sent again. */
class HeadUploadCallback implements HttpCallback2 {
    private final WechatGroupNavigator navigator;
    private final int uploadIndex;
    private final List<MemberBean> batch;

    HeadUploadCallback(WechatGroupNavigator navigator, int uploadIndex, List<MemberBean> batch) {
        this.navigator = navigator;
        this.uploadIndex = uploadIndex;
        this.batch = batch;
    }

    @Override
    public void onSuccess(Object data) {
        for (MemberBean member : batch) {
            navigator.uploadedImageSet.add(HashUtils.hash(member.getHeadUrl()));
        }
    }

    @Override
    public void onFailure(int status, String info) {
        DebugLog.log("GroupNavi", "[群组导航]----->上传头像失败 index[" + uploadIndex + "] status[" + status + "] info[" + info);
    }
}
