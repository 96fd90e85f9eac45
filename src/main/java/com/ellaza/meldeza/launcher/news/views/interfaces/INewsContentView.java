package com.ellaza.meldeza.launcher.news.views.interfaces;

import android.view.View;
import android.view.ViewGroup;

/** What the article presenter shows on the article page. */
public interface INewsContentView {
    void closeProgressDialog();

    int getNewsContentChildCount();

    int getNewsContentChildHeight(int index);

    int getNewsContentChildViewPosition(View view);

    int getNewsContentHeight();

    int getNewsContentTitleHeight();

    void goBack();

    boolean isShowView();

    void newsContentAddView(View view, ViewGroup.LayoutParams layoutParams);

    void scrollTo(int x, int y);

    void setBtnNextEnable(boolean enabled);

    void setBtnPreviousEnable(boolean enabled);

    void setCurrentTime(String time);

    void setNewsTitle(String title);

    void setProgress(int progress);

    void setTime(String currentTime, String totalTime);

    void setTotalTime(String time);

    void showAlert(String content);

    void showProgressDialog();

    void switchPlayButton(boolean isPlay);
}
