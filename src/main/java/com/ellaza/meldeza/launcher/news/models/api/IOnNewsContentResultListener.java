package com.ellaza.meldeza.launcher.news.models.api;

/** Result of an article request; requestCode is the article's index in the list. */
public interface IOnNewsContentResultListener {
    void onSuccess(int requestCode, int responseCode, String json);

    void onError(String error);
}
