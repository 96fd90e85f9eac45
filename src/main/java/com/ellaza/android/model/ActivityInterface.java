package com.ellaza.android.model;

import android.view.animation.Animation;

import com.ellaza.android.net.MyHttpHandler;

/** What the pages ask of the activity that holds the page stack. */
public interface ActivityInterface {

    void showPage(int target);

    void showPage(int target, FilterObj filterObj);

    void showPage(int source, int target, FilterObj filterObj);

    void showPage(int source, int target, FilterObj filterObj, boolean backToMain, Animation in, Animation out);

    void showPrevious();

    void showPrevious(FilterObj filterObj);

    void showPrevious(int fallbackId, FilterObj filterObj, Animation in, Animation out);

    void showJumpPrevious(int source, int target, FilterObj filterObj);

    void showJumpFirstPage(int source, int target, FilterObj filterObj);

    void showJumpFirstPage(int source, int target, FilterObj filterObj, Animation in, Animation out);

    void pushPage(PageObject pageObject, int source, FilterObj filterObj);

    void popCurrentPage();

    void sendToPage(int pageId, int what, Object data);

    PageObject getCurrentPageObj();

    int getCurrentPagePosition();

    int getCurrentPageIndex();

    boolean checkNetworkState();

    void showAlert(int resId);

    void showAlert(String msg);

    void showProgressDialog(MyHttpHandler handler, int strRes, boolean cancelable);

    void finish();
}
