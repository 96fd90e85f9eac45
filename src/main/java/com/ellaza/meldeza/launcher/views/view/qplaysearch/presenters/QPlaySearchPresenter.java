package com.ellaza.meldeza.launcher.views.view.qplaysearch.presenters;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ellaza.meldeza.launcher.models.dao.MyPreferenceManager;
import com.ellaza.meldeza.launcher.views.view.qplaysearch.views.interfaces.IQPlaySearchView;
import com.meldeza.welink.music.MusicConfigs;
import com.tencent.qplayauto.device.QPlayAutoArguments;
import com.tencent.qplayauto.device.QPlayAutoJNI;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches songs in the phone's music app (through the bridge; the answer comes back to the page
 * as command 0) and keeps the last searched words (newest first, at most 10) in the preferences.
 */
public class QPlaySearchPresenter {
    private static final String KEY_HISTORY = "qplay_search_history";
    private static final int MAX_HISTORY = 10;
    private final Context context;
    private final IQPlaySearchView view;
    private final List<String> history = new ArrayList<String>();
    private String keyword = "";
    private int page = 0;

    public QPlaySearchPresenter(Context context, IQPlaySearchView view) {
        this.context = context;
        this.view = view;
        try {
            JSONArray saved = new JSONArray(MyPreferenceManager.getInstance(context).getString(KEY_HISTORY, "[]"));
            for (int i = 0; i < saved.length(); i++) {
                history.add(saved.getString(i));
            }
        } catch (JSONException e) {
            // nothing saved yet
        }
    }

    public void start() {
        showHistory();
    }

    /** Searches the words typed in the page. */
    public void search() {
        String word = view.getSearchWord() == null ? "" : view.getSearchWord().trim();
        if (!word.isEmpty()) {
            search(word);
        }
    }

    public void search(String word) {
        keyword = word;
        page = 0;
        view.setkeyWord(word);
        history.remove(word);
        history.add(0, word);
        while (history.size() > MAX_HISTORY) {
            history.remove(history.size() - 1);
        }
        saveHistory();
        request();
    }

    public void reSearch() {
        if (!keyword.isEmpty()) {
            page = 0;
            request();
        } else {
            search();
        }
    }

    public void requestNextPage() {
        page++;
        request();
    }

    private void request() {
        if (!MusicConfigs.isLink || !isNetworkConnected()) {
            view.showErrorView();
            return;
        }
        view.showSearching(true);
        QPlayAutoJNI.RequestSearch(keyword, page);
    }

    /** The bridge's search answer. */
    public void onGetData(Object data) {
        if (!(data instanceof QPlayAutoArguments.ResponseSearch)) {
            return;
        }
        QPlayAutoArguments.ResponseSearch result = (QPlayAutoArguments.ResponseSearch) data;
        view.showSearching(false);
        if (result.searchList == null || result.searchList.length == 0) {
            if (page == 0) {
                view.showEmptyView(0);
            }
            return;
        }
        if (page == 0) {
            view.showSearchResult(result.searchList);
        } else {
            view.showSearchResult(false, result.searchList);
        }
    }

    public void showHistory() {
        view.showHistory(history);
    }

    public void clearHistory() {
        history.clear();
        saveHistory();
        view.showHistory(history);
    }

    /** The adapter removed an entry from the shown list (this presenter's list): keep it. */
    public void clearHistoryItem() {
        saveHistory();
    }

    public void showEmptyHistory() {
        view.showEmptyView(2);
    }

    private void saveHistory() {
        MyPreferenceManager.getInstance(context).commitString(KEY_HISTORY, new JSONArray(history).toString());
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
