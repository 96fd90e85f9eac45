/*
 * Keeps one shared instance that fetches weather for a position, caches results in preferences and
 * reports them to every registered WeatherCallback. Positions enter through update(), which picks
 * a stored or live position and decides from the city code and the saved update time whether
 * getInfoFromServer must run. That method lets only one request run at a time, guarded by
 * isUpdating, and leans on a Handler for delayed work: ending a failed request, retrying after a
 * ten-second timeout, replacing the city name after a minute, and reporting a location timeout.
 * When the network is down the position is kept so updateWeather() can retry later.
 */
package com.ellaza.meldeza.launcher.weather.models.dao;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ellaza.meldeza.launcher.MainApplication;
import com.ellaza.meldeza.launcher.common.util.CommonUtil;
import com.ellaza.meldeza.launcher.common.util.LogManager;
import com.ellaza.meldeza.launcher.models.dao.MyPreferenceManager;
import com.ellaza.meldeza.launcher.weather.models.api.IOnResultListener;
import com.ellaza.meldeza.launcher.weather.models.api.WeatherCallback;
import com.ellaza.meldeza.launcher.weather.models.bean.WeatherBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 注释: 天气管理类
 */

public class WeatherManager {
    /**
     * Key read from the Location extras to get the city code; the next five keys name preference
     * entries.
     */
    private static final String KEY_CITY = "city";
    private static final String WEATHER_INFO = "weather_info_json";
    private static final String WEATHER_WARN_INFO = "weather_warn_info_json";
    private static final String WEATHER_LOCATION = "weather_location";
    private static final String SP_UPDATE_TIME = "weather_update_time";
    private static final String DAY_LIMIT_INFO = "day_limit_info";
    /**
     * Error codes passed to onWeatherError; a failed server request passes the plain string
     * "Error" instead.
     */
    public static final String INFO_NO_NET = "weather_no_net";
    public static final String INFO_NO_LOCATION = "weather_no_location";
    public static final String INFO_LOCATION_TIMEOUT = "weather_location_timeout";
    public static final String INFO_NET_TIMEOUT = "weather_net_timeout";
    /**
     * Set on every update() call, even when that call returns early.
     */
    private Location curLocation;
    private static WeatherManager mWeatherManager;
    /**
     * Position skipped because the network was down; cleared once update() finds a network, and
     * replayed by updateWeather().
     */
    private Location lastLocation;
    /**
     * Coordinates of a request that failed with no network; zero means nothing pending, and a
     * success resets both to zero.
     */
    private float lastLongitude;
    private float lastLatitude;
    /**
     * True while a fetch is owed because the network was missing; updateWeather() acts only then.
     */
    private boolean isNotNet;
    private List<WeatherCallback> callbacks = new ArrayList<>();
    /**
     * -1 until the first success that matches the current city; that success sets the interval
     * from the server date, later ones reset it to one hour.
     */
    private long lastUpdateWeather = -1;
    private boolean isUpdating = false;
    /**
     * Refresh interval in milliseconds, read by isNeedRefresh(); 3,600,000 is one hour.
     */
    private static long sUpdateWeatherTime = 3600000;
    private String cityName;
    /**
     * False until the first success; until then update() fetches on every call whatever the city
     * or time.
     */
    private boolean hasWeather = false;
    private boolean notLocate;
    /**
     * Timeouts in a row; reset by a success or on reaching three.
     */
    private int requestTimes = 0;

    /**
     * The handler field initializer runs before this body, and Handler(Callback) binds to the
     * Looper of the current thread, so delayed messages run on the thread that first calls
     * getInstance().
     */
    private WeatherManager() {
        application = MainApplication.getInstance();
    }

    public Location getCurLocation() {
        return curLocation;
    }

    public static WeatherManager getInstance() {
        if (mWeatherManager == null) {
            synchronized (WeatherManager.class) {
                if (mWeatherManager == null) {
                    mWeatherManager = new WeatherManager();
                }
            }
        }
        return mWeatherManager;
    }

    private MainApplication application;

    /**
     * 注释: 设置是否不使用定位（改用保存的位置）
     */
    public void setNotLocate(boolean flag) {
        notLocate = flag;
    }

    /**
     * 注释: 清除上次天气
     */
    public void clearLastInfo() {
        // Overwrites the three cached strings with null; the update time and saved location are
        // left as they are.
        saveWeatherInfo(null);
        saveWeatherAlarmInfo(null);
        saveDayLimitInfo(null);
    }

    /**
     * 注释: 检查定位及网络
     */
    public void checkLocationAndNet(Context context) {
        // Reports a missing network or disabled location to all callbacks at once; otherwise arms
        // message 3 for fifteen seconds, which update() cancels when a position arrives with the
        // network up and no request running.
        if (CommonUtil.isNetworkAvailable(context)) {
            if (!CommonUtil.isLocationOpen(context)) {
                for (WeatherCallback callback : callbacks) {
                    callback.onWeatherError(INFO_NO_LOCATION);
                }
            } else {
                handler.sendEmptyMessageDelayed(3, 15000);
            }
        } else {
            for (WeatherCallback callback : callbacks) {
                callback.onWeatherError(INFO_NO_NET);
            }
        }
    }

    /**
     * 注释: 根据位置更新天气
     */
    public void update(Location location) {
        this.curLocation = location;
        // A position arriving during a request is dropped, though curLocation above still records
        // it.
        if (isUpdating) {
            LogManager.d("weather", "return,-----> isUpdating:" + isUpdating);
            return;
        }
        // Without a network the position is parked in lastLocation so updateWeather() can replay
        // it.
        if (!CommonUtil.isNetworkAvailable(application.getApplicationContext())) {
            LogManager.d("weather", "return,-----> isNetworkAvailable:" + false);
            isNotNet = true;
            lastLocation = location;
            return;
        }
        isNotNet = false;
        lastLocation = null;
        // A position arrived in time, so the pending location-timeout report is cancelled.
        handler.removeMessages(3);
        if (notLocate) {
            // The stored string is split as "longitude,latitude" and the live location is ignored.
            String string = getWeatherLocation();
            String[] split = string.split(",");
            getInfoFromServer(Float.parseFloat(split[0]), Float.parseFloat(split[1]));
        } else {
            String cityCode = location.getExtras().getString(KEY_CITY);
            // Once weather has been shown, a fetch happens only when the city code changes or the
            // interval has passed; an empty code means no fetch.
            if (hasWeather) {
                if (!TextUtils.isEmpty(cityCode)) {
                    if (!cityCode.equals(cityName)) {
                        double latitude = location.getLatitude();
                        getInfoFromServer((float) location.getLongitude(), (float) latitude);
                        cityName = cityCode;
                    } else {
                        // For example, with the interval at 3,600,000 and the saved time 1,800,000
                        // ms ago, 1,800,000 > 3,600,000 is false and nothing is fetched.
                        if (isNeedRefresh()) {
                            double latitude = location.getLatitude();
                            getInfoFromServer((float) location.getLongitude(), (float) latitude);
                            cityName = cityCode;
                        }
                    }
                }
            } else {
                double latitude = location.getLatitude();
                getInfoFromServer((float) location.getLongitude(), (float) latitude);
                cityName = cityCode;
            }
        }
    }

    /**
     * 注释: 是否需要更新天气
     */
    private boolean isNeedRefresh() {
        // When no time has been saved getUpdateTime() returns -1, so the difference is huge and a
        // refresh is due.
        long currentTime = getCurrentTime();
        long updateTime = getUpdateTime();
        return (currentTime - updateTime) > sUpdateWeatherTime;
    }

    /**
     * 注释: 保存更新时间
     */
    public void saveUpdateTime(long time) {
        MyPreferenceManager.getInstance(application.getApplicationContext())
                .commitLong(SP_UPDATE_TIME, time);
    }

    /**
     * 注释: 获取更新时间
     */
    public long getUpdateTime() {
        return MyPreferenceManager.getInstance(application.getApplicationContext())
                .getLong(SP_UPDATE_TIME, -1);
    }

    /**
     * 注释: 获取当前时间
     */
    public long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * 注释: 保存定位位置
     */
    public void saveWeatherLocation(String location) {
        MyPreferenceManager.getInstance(application.getApplicationContext())
                .commitString(WEATHER_LOCATION, location);
    }

    /**
     * 注释: 获取定位位置
     */
    public String getWeatherLocation() {
        return MyPreferenceManager.getInstance(application.getApplicationContext())
                .getString(WEATHER_LOCATION, null);
    }

    /**
     * 注释: 保存天气信息
     */
    public void saveWeatherInfo(String weather) {
        MyPreferenceManager.getInstance(application.getApplicationContext())
                .commitString(WEATHER_INFO, weather);
    }

    /**
     * 注释: 获取天气信息
     */
    public String getWeatherInfo() {
        return MyPreferenceManager.getInstance(application.getApplicationContext())
                .getString(WEATHER_INFO, null);
    }

    /**
     * 注释: 保存天气预警信息
     */
    public void saveWeatherAlarmInfo(String alarmInfo) {
        MyPreferenceManager.getInstance(application.getApplicationContext())
                .commitString(WEATHER_WARN_INFO, alarmInfo);
    }

    /**
     * 注释: 获取天气预警信息
     */
    public String getWeatherAlarmInfo() {
        return MyPreferenceManager.getInstance(application.getApplicationContext())
                .getString(WEATHER_WARN_INFO, null);
    }

    /**
     * 注释: 保存限行信息
     */
    public void saveDayLimitInfo(String weather) {
        MyPreferenceManager.getInstance(application.getApplicationContext())
                .commitString(DAY_LIMIT_INFO, weather);
    }

    /**
     * 注释: 获取限行信息
     */
    public String getDayLimitInfo() {
        return MyPreferenceManager.getInstance(application.getApplicationContext())
                .getString(DAY_LIMIT_INFO, null);
    }

    /**
     * 注释: 更新天气
     */
    public void updateWeather() {
        if (isNotNet) {
            // Coordinates from a request that failed offline take priority over a position
            // update() skipped.
            if (lastLongitude != 0d && lastLatitude != 0d) {
                getInfoFromServer(lastLongitude, lastLatitude);
                return;
            }
            if (lastLocation != null) {
                // update() repeats its checks, so with the network still down the position is
                // simply parked again.
                update(lastLocation);
            }
        }
    }

    /**
     * 注释: 从服务器获取天气
     */
    public void getInfoFromServer(float longitude, float latitude) {
        LogManager.ds("weather", "isUpdating = " + isUpdating + ",lng:" + longitude
                + ",lat:" + latitude);
        if (isUpdating) {
            return;
        }
        // Only one request runs at a time. The flag is cleared by a success, by the timeout
        // message 1, or one second after an error through message 0.
        isUpdating = true;
        // Cancels the timeout of an earlier request so only this request's timeout can count.
        handler.removeMessages(1);
        for (WeatherCallback callback : callbacks) {
            callback.onWeatherRequesting();
        }
        new WeatherData().requestWeatherInfo(application.getApplicationContext(), longitude,
                latitude, new IOnResultListener<WeatherBean.DataBean>() {
                    @Override
                    public void onSuccess(WeatherBean.DataBean result) {
                        // A success ends the retry run and cancels this request's timeout.
                        requestTimes = 0;
                        handler.removeMessages(1);
                        WeatherBean.LocationBean location = result.getLocation();
                        if (location != null) {
                            // When the server reports a different city, the stored city name is
                            // replaced only after one minute, through message 2. The update time
                            // is saved all the same, since the page shows it for this weather.
                            if (!location.getCityname().equals(cityName)) {
                                Message message = handler.obtainMessage(2, location.getCityname());
                                handler.sendMessageDelayed(message, 1 * 60 * 1000);
                                saveUpdateTime(System.currentTimeMillis());
                            } else {
                                // The first matching success derives the interval from the server
                                // date through CommonUtil.correctTime, in minutes. For example, 20
                                // gives 1,200,000 ms; -15 gives 60 - 15 = 45 minutes, or 2,700,000
                                // ms; 0 takes the else branch and gives one hour.
                                if (lastUpdateWeather == -1) {
                                    String date = result.getServerDate();
                                    int correctTime = CommonUtil.correctTime(date);
                                    if (correctTime > 0) {
                                        sUpdateWeatherTime = correctTime * 60 * 1000;
                                    } else {
                                        correctTime = 60 + correctTime;
                                        sUpdateWeatherTime = correctTime * 60 * 1000;
                                    }
                                } else {
                                    sUpdateWeatherTime = 3600000;
                                }
                                lastUpdateWeather = System.currentTimeMillis();
                                saveUpdateTime(lastUpdateWeather);
                            }
                        }
                        for (WeatherCallback callback : callbacks) {
                            callback.onWeatherNotify(result);
                        }
                        // A success clears any offline retry still owed.
                        isNotNet = false;
                        lastLongitude = 0;
                        lastLatitude = 0;
                        hasWeather = true;
                        // Cleared only after the callbacks run, so a getInfoFromServer call made
                        // from inside onWeatherNotify is ignored.
                        isUpdating = false;
                    }

                    @Override
                    public void onError(String error) {
                        for (WeatherCallback callback : callbacks) {
                            callback.onWeatherError("Error");
                        }
                        // If the network is gone, the coordinates are kept so updateWeather() can
                        // send the same request again.
                        if (!CommonUtil.isNetworkAvailable(application
                                .getApplicationContext())) {
                            isNotNet = true;
                            lastLongitude = longitude;
                            lastLatitude = latitude;
                        }
                        // isUpdating stays true for one more second through message 0, so calls in
                        // that second are dropped.
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }
                });
        // The timeout carries the coordinates as "longitude,latitude" so message 1 can resend the
        // same request.
        Message message = handler.obtainMessage(1, longitude + "," + latitude);
        handler.sendMessageDelayed(message, 10000);
    }

    /**
     * 注释: 获取本地保存的天气
     */
    public void getInfoFromLocal(final WeatherCallback callback) {
        // Reads the cached weather; a null result is dropped without telling the callback.
        new WeatherData().getWeatherInfo(new IOnResultListener<WeatherBean.DataBean>() {

            @Override
            public void onSuccess(WeatherBean.DataBean result) {
                if (result != null) {
                    callback.onWeatherNotify(result);
                }
            }

            @Override
            public void onError(String error) {
                callback.onWeatherError(error);
            }
        });
    }

    /**
     * 注释: 当前的是否限行
     */
    public void getDayLimitInfo(String cityCode, final WeatherCallback callback) {
        new WeatherData().getDayLimitInfo(application.getApplicationContext(), cityCode,
                new IOnResultListener<String>() {

                    @Override
                    public void onSuccess(String result) {
                        // Fields are separated by '|' and the eleventh one, index 9, is passed on;
                        // with fewer fields the callback hears nothing. String.split drops
                        // trailing empty strings, so "a|b|c|d|e|f|g|h|i|" gives nine fields and no
                        // notification.
                        String[] split = result.split("\\|");
                        if (split.length > 9) {
                            String currentdayinfo = split[9];
                            if (callback != null) {
                                callback.onDayLimitNotify(currentdayinfo);
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {
                        if (callback != null) {
                            callback.onDayLimitError(error);
                        }
                    }
                });
    }

    /**
     * 注释: 当前的是否限行
     */
    public void getDayLimitInfo(final WeatherCallback callback) {
        // Same parsing as the overload above, but the request takes no city code.
        new WeatherData().getDayLimitInfo(new IOnResultListener<String>() {

            @Override
            public void onSuccess(String result) {
                String[] split = result.split("\\|");
                if (split.length > 9) {
                    String currentdayinfo = split[9];
                    if (callback != null) {
                        callback.onDayLimitNotify(currentdayinfo);
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (callback != null) {
                    callback.onDayLimitError(error);
                }
            }
        });
    }

    /**
     * 注释: 添加回调
     */
    public void addWeatherCallback(WeatherCallback callback) {
        // There is no duplicate check, so a callback added twice is notified twice.
        callbacks.add(callback);
    }

    /**
     * 注释: 删除回调
     */
    public void removeWeatherCallback(WeatherCallback callback) {
        // List.remove(Object) removes only the first matching entry.
        callbacks.remove(callback);
    }

    public void clearWeatherCallbacks() {
        callbacks.clear();
    }

    // 0: 请求结束, 1: 请求超时重试, 2: 更新城市名, 3: 定位超时
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Ends the one-second hold that follows a failed request.
                    isUpdating = false;
                    break;
                case 1:
                    isUpdating = false;
                    // Each timeout counts once: the first and second resend the request, the third
                    // reports INFO_NET_TIMEOUT and stops, so a run makes at most three attempts.
                    requestTimes = requestTimes + 1;
                    if (requestTimes == 3) {
                        requestTimes = 0;
                        for (WeatherCallback callback : callbacks) {
                            callback.onWeatherError(INFO_NET_TIMEOUT);
                        }
                        return true;
                    }
                    String split = (String) msg.obj;
                    String[] longLat = split.split(",");
                    // isUpdating was cleared above, so this resend is not dropped by the guard in
                    // getInfoFromServer.
                    getInfoFromServer(Float.parseFloat(longLat[0]), Float.parseFloat(longLat[1]));
                    break;
                case 2:
                    // City name from a success whose server city differed from cityName, applied
                    // one minute later.
                    cityName = (String) msg.obj;
                    break;
                case 3:
                    // Sent fifteen seconds after checkLocationAndNet() if update() did not cancel
                    // it first.
                    for (WeatherCallback callback : callbacks) {
                        callback.onWeatherError(INFO_LOCATION_TIMEOUT);
                    }
                    break;
            }
            return true;
        }
    });

}
