package com.ellaza.android.model;

import android.content.Context;
import android.location.Location;
import android.view.KeyEvent;
import android.view.View;

/**
 * One page of the activity's page stack. The activity calls the will/did appear and disappear
 * hooks when it switches pages, hands on filters, messages, commands and location fixes, and
 * calls onDestroy when a page leaves the stack for good (unless destoryFlag() is false).
 */
public abstract class BasePage {

    protected Context mContext;
    protected View mView;
    protected ActivityInterface mAif;
    protected FilterObj mFilterObj;

    public BasePage(Context context, View view, ActivityInterface aif) {
        mContext = context;
        mView = view;
        mAif = aif;
    }

    /** The page's id in the stack. */
    public abstract int getMyViewPosition();

    public void setFilterObj(int sourcePageId, FilterObj filterObj) {
        mFilterObj = filterObj;
    }

    public void viewWillAppear(int lastPageId) {
    }

    public void viewDidAppear(int lastPageId) {
    }

    public void viewWillDisappear(int nextPageId) {
    }

    public void viewDidDisappear(int nextPageId) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        return mView != null && mView.dispatchKeyEvent(event);
    }

    /** Back: the page below comes up again. */
    public void goBack() {
        mAif.showPrevious(null);
    }

    /** Every stacked page receives every message; each picks out its own page id or codes. */
    public void onReceiveData(int pageId, int what, Object data) {
    }

    public void onCommandReceive(CommandInfo info) {
    }

    public void onLocationChanged(Location location) {
    }

    public void onRestoreData(PageRestoreData data) {
    }

    /** False keeps the page (and its view) alive when it leaves the stack. */
    public boolean destoryFlag() {
        return true;
    }

    public boolean animationFlag() {
        return true;
    }

    public boolean isMainPage() {
        return false;
    }

    public String getString(int resId) {
        return mContext.getString(resId);
    }
}
