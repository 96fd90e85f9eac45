package com.ellaza.android.model;

import android.view.View;

/** One entry of the page stack: the page's id, its view and the page itself. */
public class PageObject {

    private final int position;
    private final View view;
    private final BasePage page;

    public PageObject(int position, View view, BasePage page) {
        this.position = position;
        this.view = view;
        this.page = page;
    }

    public int getPosition() {
        return position;
    }

    public View getView() {
        return view;
    }

    public BasePage getPage() {
        return page;
    }
}
