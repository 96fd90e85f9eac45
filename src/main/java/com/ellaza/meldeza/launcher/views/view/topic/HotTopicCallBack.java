package com.ellaza.meldeza.launcher.views.view.topic;

import java.util.List;

/** Result of the hot-topic configuration request: the entries, or the failure state (-1). */
public interface HotTopicCallBack {
    void onConfig(List<HotTopicBean.DataBean.ConfigBean> configBeans);

    void onState(int state);
}
