package com.ellaza.meldeza.launcher.weather.models.api;

import com.ellaza.meldeza.launcher.weather.models.bean.WeatherBean;

/** Receiver of weather and driving-restriction updates; override what is needed. */
public class WeatherCallback {
    public void onWeatherRequesting() {
    }

    public void onWeatherNotify(WeatherBean.DataBean data) {
    }

    public void onWeatherError(String error) {
    }

    public void onDayLimitNotify(String limit) {
    }

    public void onDayLimitError(String error) {
    }
}
