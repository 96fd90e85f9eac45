package com.ellaza.meldeza.launcher.news.views.adapters;

import com.ellaza.meldeza.launcher.news.models.bean.ChannelBean;

import java.util.List;

/** A tap on a channel of the left column. */
public interface IOnChannelListClickListener {
    void onClick(List<ChannelBean> channels, int position);
}
