package com.ellaza.meldeza.launcher.weather.views.interfaces;

import com.ellaza.meldeza.launcher.weather.models.bean.WeatherAlarmBean;
import com.ellaza.meldeza.launcher.weather.models.bean.WeatherBean;

import java.util.List;

/** What the weather presenter shows on the weather page. */
public interface IWeatherView {
    void showEmptyView(boolean show);

    void showWeatherInfo(WeatherBean.DataBean dataBean);

    void showIndex(List<WeatherBean.IndicesBean> indicesBeans);

    void showForecast(List<String> day, List<String> weather, List<Float> highTemp, List<Float> lowTemp,
                      List<Integer> highIcons, List<Integer> lowIcons);

    void showAlarmInfo(List<WeatherAlarmBean.DataBean> data);

    void clearAlarmInfo();

    void updateRefreshTime(String upTime);

    void showDialog();

    void stopDialog();

    void onBack();
}
