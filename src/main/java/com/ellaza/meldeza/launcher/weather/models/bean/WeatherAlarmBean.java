package com.ellaza.meldeza.launcher.weather.models.bean;

import java.util.List;

/** Weather alarms of a place (Gson). */
public class WeatherAlarmBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
    }
}
