/*
 * Shows weather data on an IWeatherView. A callback registered with the WeatherManager singleton
 * receives either data or an error. Data is turned into index-aligned per-day forecast lists and a
 * six-slot index list, then pushed to the view. A Handler tick re-reads the manager's update time
 * to refresh the "updated ago" text, and it keeps rescheduling itself until cancelled.
 * viewWillDisappear and onDestroy stop the tick, and only onDestroy unregisters the callback, so
 * it must run before the view goes away.
 */
package com.ellaza.meldeza.launcher.weather.presenters;

import android.os.Handler;
import android.os.Message;

import com.ellaza.android.model.ActivityInterface;
import com.ellaza.meldeza.launcher.common.util.CommonUtil;
import com.ellaza.meldeza.launcher.common.util.LogManager;
import com.ellaza.meldeza.launcher.weather.models.api.WeatherCallback;
import com.ellaza.meldeza.launcher.weather.models.bean.WeatherBean;
import com.ellaza.meldeza.launcher.weather.models.dao.WeatherData;
import com.ellaza.meldeza.launcher.weather.models.dao.WeatherManager;
import com.ellaza.meldeza.launcher.weather.views.interfaces.IWeatherView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WeatherPresenter {

    private IWeatherView weatherView;

    /**
     * Every message is handled the same way, and only what=0 is ever sent. Each delivery reposts
     * itself 60 s later, so the tick runs until cancelTik removes the pending message.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String text =  CommonUtil.getUpdateTime(WeatherManager.getInstance().getUpdateTime());
            weatherView.updateRefreshTime(text);
            handler.sendEmptyMessageDelayed(0, 60000);  // 每分钟更新一次时间
            return true;
        }
    });


    public WeatherPresenter(IWeatherView weatherView, ActivityInterface activityInterface) {
        this.weatherView = weatherView;
        // The same callback instance is removed in onDestroy, so this reference must stay
        // unchanged for the presenter's lifetime.
        WeatherManager.getInstance().addWeatherCallback(weatherCallback);
    }

    public void showPage() {
        getWeatherInfo();
    }

    /**
     * Posts the first tick. Because each tick reposts itself, posting again without cancelTik
     * first leaves two independent chains running.
     */
    private void onTik(int delay) {
        handler.sendEmptyMessageDelayed(0, delay);
    }

    private void cancelTik() {
        handler.removeMessages(0);
    }

    /**
     * Any exception from formatForecast discards the whole forecast, including lists that were
     * already partly filled, and the view is then not updated at all. Examples are an empty
     * history list or a time without "T", where substring(0, -1) throws.
     */
    public void showForecastView(WeatherBean.DataBean dataBean) {
        boolean ok = true;  // 标识数据是否解析成功
        List<String> label = new ArrayList<>();
        List<String> value = new ArrayList<>();
        List<Float> low = new ArrayList<>();
        List<Float> high = new ArrayList<>();
        List<Integer> resource = new ArrayList<>();
        List<Integer> night = new ArrayList<>();
        try {
            formatForecast(dataBean, label, value, low, high, resource, night);
        } catch (Exception e) {
            ok = false;
        }
        if (ok) {
            weatherView.showForecast(label, value, low, high, resource, night);
        }
    }


    public void showTodayWeather(WeatherBean.DataBean dataBean) {
        // dataBean is dereferenced at once, so it must be non-null.
        WeatherBean.IndexBean indexBean = dataBean.getIndex();
        if (indexBean != null) {
            List<WeatherBean.IndicesBean> indices = indexBean.getIndices();
            // Each index type has a fixed slot: 19→0, 9→1, 33→2, 3→3, 31→4, 32→5. Other types are
            // ignored, and a repeated type keeps the last entry seen.
            WeatherBean.IndicesBean[] value = new WeatherBean.IndicesBean[6];
            // indices 类型集 [33,9,3,31,32,19]
            if (indices != null && indices.size() > 0) {
                for (WeatherBean.IndicesBean indicesBean : indices) {
                    switch (indicesBean.getType()) {
                        case 9:
                            value[1] = indicesBean;
                            break;
                        case 3:
                            value[3] = indicesBean;
                            break;
                        case 19:
                            value[0] = indicesBean;
                            break;
                        case 31:
                            value[4] = indicesBean;
                            break;
                        case 32:
                            value[5] = indicesBean;
                            break;
                        case 33:
                            value[2] = indicesBean;
                            break;

                    }
                }
            }
            // 检查是否有空，空位补默认对象
            for (int i = 0; i < value.length; i++) {
                // Empty defaults make the view always receive exactly six entries, even when
                // indices is null or empty.
                if (value[i] == null) {
                    value[i] = new WeatherBean.IndicesBean();
                }
            }
            weatherView.showIndex(Arrays.asList(value));
        }
        weatherView.showWeatherInfo(dataBean);
        // 更新时间
        String text =  CommonUtil.getUpdateTime(WeatherManager.getInstance().getUpdateTime());
        weatherView.updateRefreshTime(text);
        // 更新时间根据更新的时间设置多长时间后进行更新
        cancelTik();
        onTik(600000);  // 十分钟后再更新时间显示
    }

    /**
     * 说明：整理forecast数据
     */
    private void formatForecast(WeatherBean.DataBean hbean, List<String> label, List<String> value, List<Float> low, List<Float> high, List<Integer> resource, List<Integer> night) {
        // A null argument returns silently with the lists empty. showForecastView then still calls
        // showForecast, with empty lists.
        if (label == null || value == null) {
            return;
        }
        if (low == null || high == null) {
            return;
        }
        if (resource == null || night == null) {
            return;
        }
        if (hbean == null) {
            return;
        }
        CommonUtil.setToday(hbean.getServerDate());
        // 历史数据
        WeatherBean.HisforecastBean hisforecast = hbean.getHisforecast().get(0);
        if (hisforecast != null) {
            String todayDate1 = hisforecast.getTime();
            // Keeps only the part before the first "T", e.g. "abcTxyz" becomes "abc".
            String todayDate = todayDate1.substring(0, todayDate1.indexOf("T"));
            Object[] objs = WeatherData.weatherInfo(hisforecast.getDayWeather(), false);  // 白天天气
            //白天情况
            String s1 = CommonUtil.formatDate(hbean.getForecast().get(0).getTime(), todayDate) + "\n" + objs[0];
            LogManager.isLoggable();
            label.add(s1);
            //白天温度
            low.add(Float.valueOf(hisforecast.getDayTemperature()));
            //白天情况图标
            resource.add((Integer) objs[1]);
            // 历史数据是昨天，所以是昨天的夜间情况
            objs = WeatherData.weatherInfo(hisforecast.getNightWeather(), true);   // 夜间天气模块
            //夜间风向
            value.add(objs[0] + "\n" + WeatherData.windDirection(hisforecast.getNightWindDirection()) + "\n" + hisforecast.getNightWindPower() + "级");   // 值中添加风力大小
            //夜间温度
            high.add(Float.valueOf(hisforecast.getNightTemperature()));
            //夜间情况图标
            night.add((Integer) objs[1]);
        }
        // 预测数据
        for (WeatherBean.ForecastBean forecastBean : hbean.getForecast()) {
            // Same layout as the history entry: day weather text and icon, day temperature into
            // low, night text with wind into value, night temperature into high.
            Object[] objs = WeatherData.weatherInfo(forecastBean.getDayWeather(), false);  // 白天天气
            String todayDate1 = forecastBean.getTime();
            String todayDate = todayDate1.substring(0, todayDate1.indexOf("T"));
            //白天情况
            String s1 = CommonUtil.formatDate(hbean.getForecast().get(0).getTime(), todayDate) + "\n" + objs[0];
            LogManager.isLoggable();
            label.add(s1);
            //白天温度
            low.add(Float.valueOf(forecastBean.getDayTemperature()));
            //白天情况图标
            resource.add((Integer) objs[1]);
            // 夜间情况
            objs = WeatherData.weatherInfo(forecastBean.getNightWeather(), true);   // 夜间天气模块
            //夜间风向
            value.add(objs[0] + "\n" + WeatherData.windDirection(forecastBean.getNightWindDirection()) + "\n" + forecastBean.getNightWindPower() + "级");   // 值中添加风力大小
            //夜间温度
            high.add(Float.valueOf(forecastBean.getNightTemperature()));
            //夜间情况图标
            night.add((Integer) objs[1]);
        }
    }


    public void getWeatherInfo() {
        // Results arrive asynchronously through weatherCallback, not as a return value.
        WeatherManager.getInstance().getInfoFromLocal(weatherCallback);
    }


    public void getWeatherInfo(float lat, float lon, boolean notLocate) {
        if (notLocate) {
            // Only sets the flag; nothing here ever resets it to false.
            WeatherManager.getInstance().setNotLocate(true);
        }
        WeatherManager.getInstance().getInfoFromServer(lat, lon);
    }

    private WeatherCallback weatherCallback = new WeatherCallback() {
        @Override
        public void onWeatherNotify(WeatherBean.DataBean dataBean) {
            // Forecast is shown before today's weather, and the latter resets the refresh tick.
            super.onWeatherNotify(dataBean);
            weatherView.showEmptyView(false);
            // 显示预测天气
            showForecastView(dataBean);
            // 展示今日天气
            showTodayWeather(dataBean);
        }

        @Override
        public void onWeatherError(String message) {
            super.onWeatherError(message);
            // Stops the tick so a stale update time is not shown over the empty view.
            cancelTik();
            weatherView.showEmptyView(true);
            // 清空上次的天气数据
            WeatherManager.getInstance().clearLastInfo();
        }
    };

    public void viewDidAppear() {
        // 更新时间，根据更新的时间设置多长时间后进行更新
        String text =  CommonUtil.getUpdateTime(WeatherManager.getInstance().getUpdateTime());
        weatherView.updateRefreshTime(text);
        // Starts the tick only when the text is expressed in minutes, and does not cancel an
        // already pending tick first.
        if (text.contains("分钟")) {
            onTik(60 * 1000);  // 每60秒进行定时钟
        }
    }

    public void viewWillDisappear() {
        cancelTik();
    }

    public void onDestroy() {
        cancelTik();
        WeatherManager.getInstance().removeWeatherCallback(weatherCallback);
    }
}
