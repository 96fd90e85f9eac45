/*
 * Builds GET request URLs for a 7-day weather forecast, weather alarms and vehicle
 * driving-restriction data, and hands each one to the inherited getDataFromNet. Only the forecast
 * call checks GlobalConfig. When that flag is set, it switches to the alternate host and first
 * sets time, ckey and sign headers through setHeaders. Responses are turned into ProviderResult
 * objects by the WeatherParser returned from createResultParser, which wraps the raw response
 * string without parsing it.
 */
package com.ellaza.meldeza.launcher.weather.models.dao;

import android.content.Context;

import com.ellaza.android.model.ProviderResult;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.provider.Provider;
import com.ellaza.android.provider.ResultParser;
import com.ellaza.meldeza.launcher.common.constants.GlobalConfig;
import com.ellaza.meldeza.launcher.common.util.AppUtils;
import com.ellaza.meldeza.launcher.common.util.LogManager;
import com.ellaza.meldeza.launcher.presenters.manager.Security;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class WeatherInfoProvider extends Provider {

    /**
     * Already carries a query string, so getDayLimitData appends the city with "&".
     */
    public static final String LIMIT_URL = "https://carlimit.example/opentsp/cms/api/carlimit/search?tp=46_1&ch=utf-8&ak=YOUR_LIMIT_AK";
    public static final String WEATHER_FORECAST = "forecastByLocation";
    public static final String WEATHER_ALARM = "alarmByLocation";
    public static final String LANGUAGE_ZH_CN = "zh_CN";
    public static final String LANGUAGE_EN_US = "en_US";
    private static final String BASE_URL = "https://weather-api.example/weather/p1/";
    private static final String BASE_URL_EBO = "https://weather-ebo.example/weather/p1/";
    /**
     * getWeatherData declares a local variable of the same name, so that method builds its own
     * query instead of sending this fixed one.
     */
    private static final String url = "forecastByLocation?language=zh_CN&lng=117.39507&lat=38.893238&hisday=1&forecasttype=7&cata=json&apiKey=YOUR_WEATHER_API_KEY";

    public WeatherInfoProvider(Context context) {
        super(context);
        isDebug = true;
    }

    @Override
    public ResultParser createResultParser() {
        return new WeatherParser();
    }

    /**
     * 获取7天天气预报数据
     *
     * @param lng          经度
     * @param lat          维度
     * @param language     支持7种语言zh_CN(简体中文)；en_US(美式英语)；zh_TW(繁体中文)；fr_FR(法语)；de_DE(德语)；it_IT(意大利语)；es_ES(西班牙语)；ar_AE(阿拉伯语)
     * @param level        行政区级别。值域：1：省，州；2：城市（分级显示的默认值）；3：区；4：街道 Range[1,4]
     * @param has24hour    是否需要显示逐三小时预报
     * @param forecastType 预报天数 7日 -> 7 Range[1,7]
     * @param hisDay       显示历史天数 1天
     */
    public void getWeatherData(float lng, float lat, String language, int level, boolean has24hour, int forecastType, int hisDay) {
        // Starts empty so the chosen base host becomes the URL prefix.
        String url = "";
        if (GlobalConfig.isIsEBO()) {
            url = url + BASE_URL_EBO;
            String time = AppUtils.getSignTime();
            // The signature covers the literal "[]" and the sign time, and the headers are set
            // before the request is issued below.
            String sign = Security.getInstance().signStr("[]", time);
            LogManager.d("security", "time:" + time + ",sign:" + sign);
            HashMap<String, String> header_params = new HashMap<String, String>();
            header_params.put("time", time);
            header_params.put("ckey", "YOUR_CKEY");
            header_params.put("sign", sign);
            setHeaders(header_params);
        } else {
            url = url + BASE_URL;
        }
        LogManager.d("weather", url);
        // Values are concatenated without encoding: floats use Float.toString (117.39507f gives
        // "117.39507") and booleans become "true" or "false", so language must already be
        // URL-safe.
        url = url + WEATHER_FORECAST + "?" +
                "lng=" + lng + "&lat=" + lat +
                "&language=" + language +
                "&level=" + level +
                "&has24hour=" + has24hour +
                "&forecasttype=" + forecastType +
                "&hisday=" + hisDay + "&cata=json&apiKey=YOUR_WEATHER_API_KEY";
        getDataFromNet(HttpHandler.HttpRequestType.GET, 0, -1, url);
    }

    /**
     * 获取7天天气预报数据
     *
     * @param lng       经度
     * @param lat       维度
     */
    public void getWeatherData(float lng, float lat) {
        // Defaults: Simplified Chinese, city level 2, no three-hourly forecast, 7 forecast days, 1
        // history day.
        this.getWeatherData(lng, lat, LANGUAGE_ZH_CN, 2, false, 7, 1);
    }

    /**
     * 获取天气灾害预警数据
     *
     * @param lng      经度
     * @param lat      维度
     * @param language 支持7种语言zh_CN(简体中文)；en_US(美式英语)；zh_TW(繁体中文)；fr_FR(法语)；de_DE(德语)；it_IT(意大利语)；es_ES(西班牙语)；ar_AE(阿拉伯语)
     */
    public void getWeatherAlarmData(float lng, float lat, String language) {
        // Always uses BASE_URL without signing headers, whatever the GlobalConfig flag says.
        String url = BASE_URL + WEATHER_ALARM + "?" +
                "lng=" + lng + "&lat=" + lat +
                "&language=" + language + "&cata=json&apiKey=YOUR_WEATHER_API_KEY";
        getDataFromNet(HttpHandler.HttpRequestType.GET, 0, -1, url);
    }

    /**
     * 获取天气灾害预警数据
     *
     * @param lng 经度
     * @param lat 维度
     */
    public void getWeatherAlarmData(float lng, float lat) {
        this.getWeatherAlarmData(lng, lat, LANGUAGE_ZH_CN);
    }

    /**
     * 获取限号数据 | 车辆限行信息返回
     *
     * @param city 城市的名字 | 按行政区获取车辆限行信息
     */
    public void getDayLimitData(String city) {
        String url = null;
        try {
            // Form-encodes the city name, so a space becomes "+". UTF-8 is a required Java
            // charset, and an empty city is used only if encoding fails.
            city = URLEncoder.encode(city, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            city = "";
        }
        url = LIMIT_URL + "&ct=" + city;
        getDataFromNet(HttpHandler.HttpRequestType.GET, 0, -1, url);
    }

    private class WeatherParser extends ResultParser {

        public WeatherParser() {
            super();
        }

        @Override
        public ProviderResult parseResult(int action, int responseCode,
                                          String responseStr) {
            // Any non-null response gets code 1 and is stored as both reason and response string;
            // the action and HTTP responseCode arguments are not read, and a null response gets
            // code 0.
            ProviderResult pr = new ProviderResult();
            if (responseStr != null) {
                try {
                    pr.setReason(responseStr);
                    pr.setResponseStr(responseStr);
                    pr.setResponseCode(1);
                    return pr;
                } catch (Exception e) {
                }
            }

            pr.setResponseCode(0);
            return pr;
        }

    }


}
