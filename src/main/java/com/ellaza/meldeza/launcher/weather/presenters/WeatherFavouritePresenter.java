package com.ellaza.meldeza.launcher.weather.presenters;

import com.ellaza.meldeza.launcher.weather.models.dao.WeatherManager;

/** Presenter of the weather favourites lists: choosing a destination or a viewed city fetches its weather. */
public class WeatherFavouritePresenter {

    public void toSelectCity(float lng, float lat) {
        WeatherManager.getInstance().setNotLocate(true);
        WeatherManager.getInstance().getInfoFromServer(lng, lat);
    }
}
