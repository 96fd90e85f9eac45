package com.ellaza.meldeza.launcher.views.view.qplaysearch.views.interfaces;

import com.tencent.qplayauto.device.QPlayAutoSongListItem;

import java.util.List;

/**
 * The song search page as its presenter drives it.
 */
public interface IQPlaySearchView {
    void setkeyWord(String keyWord);

    void showHistory(List<String> history);

    void showErrorView();

    void showSearching(boolean isSearching);

    void showSearchResult(QPlayAutoSongListItem[] resultList);

    void showSearchResult(boolean clear, QPlayAutoSongListItem[] resultList);

    /** 0 no result, 1 network error, 2 no history. */
    void showEmptyView(int type);

    String getSearchWord();
}
