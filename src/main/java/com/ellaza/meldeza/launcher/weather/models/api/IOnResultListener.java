package com.ellaza.meldeza.launcher.weather.models.api;

/** Result of a weather request. */
public interface IOnResultListener<T> {
    void onSuccess(T result);

    void onError(String error);
}
