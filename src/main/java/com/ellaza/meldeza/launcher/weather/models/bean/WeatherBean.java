package com.ellaza.meldeza.launcher.weather.models.bean;

import java.util.List;

/** Forecast of a place (Gson; the JSON keys are the field names). */
public class WeatherBean {
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }

    public static class DataBean {
        private String serverDate;
        private LocationBean location;
        private CurrentWeatherBean currentWeather;
        private WeatherAirBean weatherAir;
        private IndexBean index;
        private List<ForecastBean> forecast;
        private List<HisforecastBean> hisforecast;

        public String getServerDate() { return serverDate; }
        public LocationBean getLocation() { return location; }
        public CurrentWeatherBean getCurrentWeather() { return currentWeather; }
        public WeatherAirBean getWeatherAir() { return weatherAir; }
        public IndexBean getIndex() { return index; }
        public List<ForecastBean> getForecast() { return forecast; }
        public List<HisforecastBean> getHisforecast() { return hisforecast; }

        @Override
        public String toString() {
            return "DataBean{serverDate=" + serverDate + ", city=" + (location == null ? null : location.cityname)
                    + ", temperature=" + (currentWeather == null ? null : currentWeather.temperature)
                    + ", forecastDays=" + (forecast == null ? 0 : forecast.size()) + "}";
        }
    }

    public static class LocationBean {
        private String cityname;
        private String adminname;

        public String getCityname() { return cityname; }
        public String getAdminname() { return adminname; }
    }

    public static class CurrentWeatherBean {
        private String temperature;
        private int weather;
        private int windDirection;
        private String windPower;
        private String visibility;

        public String getTemperature() { return temperature; }
        public int getWeather() { return weather; }
        public int getWindDirection() { return windDirection; }
        public String getWindPower() { return windPower; }
        public String getVisibility() { return visibility; }
    }

    public static class WeatherAirBean {
        private int aqi;
        private String desc;

        public int getAqi() { return aqi; }
        public String getDesc() { return desc; }
    }

    public static class IndexBean {
        private List<IndicesBean> indices;

        public List<IndicesBean> getIndices() { return indices; }
    }

    public static class IndicesBean {
        private int type;
        private String desc;

        public IndicesBean() {
        }

        public int getType() { return type; }
        public String getDesc() { return desc; }
    }

    public static class ForecastBean {
        private String time;
        private int dayWeather;
        private int nightWeather;
        private String dayTemperature;
        private String nightTemperature;
        private int nightWindDirection;
        private String nightWindPower;

        public String getTime() { return time; }
        public int getDayWeather() { return dayWeather; }
        public int getNightWeather() { return nightWeather; }
        public String getDayTemperature() { return dayTemperature; }
        public String getNightTemperature() { return nightTemperature; }
        public int getNightWindDirection() { return nightWindDirection; }
        public String getNightWindPower() { return nightWindPower; }
    }

    /** Yesterday's forecast, same fields. */
    public static class HisforecastBean extends ForecastBean {
    }
}
