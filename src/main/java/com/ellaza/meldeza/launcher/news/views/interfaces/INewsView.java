package com.ellaza.meldeza.launcher.news.views.interfaces;

import com.ellaza.android.net.MyHttpHandler;
import com.ellaza.meldeza.launcher.news.models.bean.ChannelBean;
import com.ellaza.meldeza.launcher.news.models.bean.NewsBean;
import com.ellaza.meldeza.launcher.news.views.adapters.NewsListAdapter;

import java.util.List;

/** What the news presenter shows on the news list page. */
public interface INewsView {
    void showProgressDialog(MyHttpHandler handler, int strId);

    void hideProgressDialog();

    void showPageLayout();

    void updateTodayNews(List<NewsBean> newsBeans, int curPageIndex);

    void notifyNewsListAdapter();

    NewsListAdapter getNewsListAdapter();

    void updateCustomChannel(List<ChannelBean> channels);

    void notifyCustomChannelAdapter();

    void updateNextBtn(boolean state);

    void updatePreviousBtn(boolean state);

    void updatePageIndex(int pageIndex, int pageCount);

    void isShowEmptyText(boolean state);

    void updateChannelList(List<ChannelBean> channels, int selectItem);

    void channelSelect(int position);

    void notifyChannelListAdapter();

    void showAlert(String tips);

    void setMainHome(String access);
}
