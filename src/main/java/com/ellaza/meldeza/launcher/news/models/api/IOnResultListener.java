package com.ellaza.meldeza.launcher.news.models.api;

/** Result of a news request. */
public interface IOnResultListener<T> {
    void onSuccess(T result);

    void onError(String error);
}
