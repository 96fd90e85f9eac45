/*
 * Turns the numeric and string codes used by the weather data into Chinese display labels,
 * drawable resource ids and ARGB color ints, and fetches weather, weather-alarm and
 * plate-restriction data. The static lookups are pure switch or range tables that return an empty
 * string, null or a fallback value for unknown codes. Each request method creates its own
 * WeatherInfoProvider, registers a listener, then issues the call; the listener parses the reply,
 * stores the raw string in the WeatherManager singleton and reports through IOnResultListener. The
 * getWeatherInfo, getWeatherAlarmInfo and one-argument getDayLimitInfo methods answer
 * synchronously from those stored strings instead of the network.
 */
package com.ellaza.meldeza.launcher.weather.models.dao;

import android.content.Context;
import android.text.TextUtils;

import com.fvwcrs.android.launcher.R;
import com.google.gson.Gson;
import com.ellaza.android.model.OnProviderListener;
import com.ellaza.android.model.ProviderResult;
import com.ellaza.meldeza.launcher.common.constants.GlobalConfig;
import com.ellaza.meldeza.launcher.common.util.LogManager;
import com.ellaza.meldeza.launcher.presenters.manager.Security;
import com.ellaza.meldeza.launcher.weather.models.api.IOnResultListener;
import com.ellaza.meldeza.launcher.weather.models.bean.WeatherAlarmBean;
import com.ellaza.meldeza.launcher.weather.models.bean.WeatherBean;

import java.util.List;

/**
 * Holds no instance fields, so every instance behaves the same; the request methods keep their
 * state only in the provider and listener they create per call, and in WeatherManager.
 */
public class WeatherData {

    /**
     * Six drawables in the same order as WEATHER_INDEX_TYPE_TITLE, so a single index selects an
     * icon and its title together; both arrays must stay the same length and order.
     */
    public static final int[] WEATHER_INDEX_TYPE_ICON = {
            R.drawable.imv_weather_index_wear,
            R.drawable.imv_weather_index_wash,
            R.drawable.imv_weather_index_uv_rays,
            R.drawable.imv_weather_index_tourism,
            R.drawable.imv_weather_index_traffic,
            R.drawable.imv_weather_index_sport
    };
    /**
     * Titles index-matched to WEATHER_INDEX_TYPE_ICON: index 0 is the wear index, index 3 the
     * tourism index, index 5 the sport index.
     */
    public static final String[] WEATHER_INDEX_TYPE_TITLE = {"穿衣指数", "洗车指数", "紫外线指数", "旅游指数", "交通指数", "运动指数"};

    /**
     * 风力
     *
     * @param wi 风力指数
     * @return 风力描述
     */
    public static String windInfo(int wi) {
        // Wind force codes 0 to 12 each have a label and anything else yields an empty string, so
        // 5 gives "劲风" while 13 or -1 give "".
        switch (wi) {
            case 0:
                return "无风";
            case 1:
                return "软风";
            case 2:
                return "清风";
            case 3:
                return "微风";
            case 4:
                return "和风";
            case 5:
                return "劲风";
            case 6:
                return "强风";
            case 7:
                return "疾风";
            case 8:
                return "大风";
            case 9:
                return "烈风";
            case 10:
                return "狂风";
            case 11:
                return "暴风";
            case 12:
                return "飓风";
            default:
                return "";
        }
    }

    /**
     * 风向
     *
     * @param wd 风向指数
     * @return 风向描述
     */
    public static String windDirection(int wd) {
        // Accepts -1 for rotating wind, 0 for calm and 1 to 8 stepping clockwise from east through
        // south, west and north to northeast; any other code returns an empty string.
        switch (wd) {
            case -1:
                return "旋转风";
            case 0:
                return "静风";
            case 1:
                return "东风";
            case 2:
                return "东南风";
            case 3:
                return "南风";
            case 4:
                return "西南风";
            case 5:
                return "西风";
            case 6:
                return "西北风";
            case 7:
                return "北风";
            case 8:
                return "东北风";
            default:
                return "";
        }
    }


    /**
     * @param wn 风力等级
     * @return 风力等级描述
     */
    private static String formatWindAndIndex(int wn) {
        // The range check keeps wn inside the 13-entry array, so 13 or a negative value returns ""
        // instead of throwing ArrayIndexOutOfBoundsException.
        if (wn >= 0 && wn < 13) {
            // The table is built fresh on every call and is indexed directly by the wind level, so
            // entry 0 is level 0.
            String[] windInfo = new String[]{"无风", "软风", "轻风", "微风", "和风", "清风", "强风", "疾风", "大风 ", "烈风", "狂风", "暴风", "飓风"};
            return windInfo[wn];
        } else {
            return "";
        }
    }

    /**
     * 穿衣指数
     *
     * @param wearIndex 穿衣指数
     * @return 天气穿衣描述
     */
    public static String wearIndex(int wearIndex) {
        // Codes 1 to 8 run from hottest to coldest; 0 and every other value give an empty string.
        switch (wearIndex) {
            case 1:
                return "炎热";
            case 2:
                return "热";
            case 3:
                return "暖";
            case 4:
                return "舒适";
            case 5:
                return "较舒适";
            case 6:
                return "较冷";
            case 7:
                return "冷";
            case 8:
                return "寒冷";
            default:
                return "";
        }
    }

    /**
     * 洗车指数
     *
     * @param wi 洗车指数
     * @return 天气洗车描述
     */
    public static String washCarIndex(int wi) {
        // Codes 1 to 4 run from less suitable to suitable, with 2 the least suitable; other codes
        // return an empty string.
        switch (wi) {
            case 1:
                return "较不宜";
            case 2:
                return "不宜";
            case 3:
                return "较适宜";
            case 4:
                return "适宜";
            default:
                return "";
        }
    }

    /**
     * 旅游指数
     *
     * @param ti 旅游指数
     * @return 天气旅游描述
     */
    public static String travelIndex(int ti) {
        // This scale runs the opposite way to washCarIndex: 1 is the most suitable and 5 the
        // least, so a higher number here means worse travel conditions.
        switch (ti) {
            case 1:
                return "适宜";
            case 2:
                return "较适宜";
            case 3:
                return "一般";
            case 4:
                return "较不宜";
            case 5:
                return "不适宜";
            default:
                return "";
        }
    }


    /**
     * 空气质量指数描述
     *
     * @param ai 空气质量指数
     * @return 描述
     */
    public static String airIndex(int ai) {
        // Bands are inclusive at 50, 100, 150 and 200 but the last uses a strict bound, so 200 is
        // "中度污染", 299 is "重度污染" and 300 or more is "严重污染"; for example 120 passes the 50 and 100
        // tests and returns "轻度污染".
        if (ai < 0) {
            return "无";
        } else if (ai <= 50) {
            return "优";
        } else if (ai <= 100) {
            return "良";
        } else if (ai <= 150) {
            return "轻度污染";
        } else if (ai <= 200) {
            return "中度污染";
        } else if (ai < 300) {
            return "重度污染";
        } else {
            return "严重污染";
        }
    }

    /**
     * @param ai 空气质量指数
     * @return 颜色
     */
    public static int airIndexColor(int ai) {
        // Uses the same thresholds as airIndex so a label and its color always come from the same
        // band; a negative value gets the 0 to 50 color even though airIndex labels it "无".
        if (ai < 0) {
            return 0xff00de96;
        } else if (ai <= 50) {
            return 0xff00de96;
        } else if (ai <= 100) {
            return 0xffe1c556;
        } else if (ai <= 150) {
            return 0xffe6855c;
        } else if (ai <= 200) {
            return 0xffbe5156;
        } else if (ai < 300) {
            return 0xffa24975;
        } else {
            return 0xff823d47;
        }
    }

    /**
     * 舒适度描述
     *
     * @param cf 舒适度指数
     * @return 描述
     */
    public static String comfortableIndex(int cf) {
        // Codes 1 to 4 and 6 to 9 share the same four labels in order, so 2 and 7 both return
        // "较不舒适"; 0 is the only "舒适" code and 5 falls to the empty default.
        switch (cf) {
            case 0:
                return "舒适";
            case 1:
                return "较舒适";
            case 2:
                return "较不舒适";
            case 3:
                return "很不舒适";
            case 4:
                return "极不舒适";
            case 6:
                return "较舒适";
            case 7:
                return "较不舒适";
            case 8:
                return "很不舒适";
            case 9:
                return "极不舒适";
            default:
                return "";
        }
    }

    /**
     * @param wea 天气描述
     * @return 描述
     */
    public static String weather(int wea) {
        // Known codes are 0 to 33, 49 and 53 to 58; anything in the gaps, such as 40 or 52,
        // returns "无" rather than an empty string.
        switch (wea) {
            case 0:
                return "晴";
            case 1:
                return "多云";
            case 2:
                return "阴";
            case 3:
                return "阵雨";
            case 4:
                return "雷阵雨";
            case 5:
                return "雷阵雨伴有冰雹";
            case 6:
                return "雨夹雪";
            case 7:
                return "小雨";
            case 8:
                return "中雨";
            case 9:
                return "大雨";
            case 10:
                return "暴雨";
            case 11:
                return "大暴雨";
            case 12:
                return "特大暴雨";
            case 13:
                return "阵雪";
            case 14:
                return "小雪";
            case 15:
                return "中雪";
            case 16:
                return "大雪";
            case 17:
                return "暴雪";
            case 18:
                return "雾";
            case 19:
                return "冻雨";
            case 20:
                return "沙尘暴";
            case 21:
                return "小雨转中雨";
            case 22:
                return "大雨转中雨";
            case 23:
                return "大雨转暴雨";
            case 24:
                return "暴雨转大暴雨";
            case 25:
                return "大暴雨转特大暴雨";
            case 26:
                return "小到中雪";
            case 27:
                return "中到大雪";
            case 28:
                return "大到暴雪";
            case 29:
                return "浮尘";
            case 30:
                return "扬沙";
            case 31:
                return "强沙尘暴";
            case 32:
                return "浓雾";
            case 33:
                return "雪";
            case 49:
                return "强浓雾";
            case 53:
                return "霾";
            case 54:
                return "中度霾";
            case 55:
                return "重度霾";
            case 56:
                return "严重霾";
            case 57:
                return "大雾";
            case 58:
                return "特强浓雾";
            default:
                return "无";
        }
    }

    /**
     * 天气
     *
     * @param wea   天气
     * @param isDay 是否白天
     * @return 天气
     */
    public static Object[] weatherInfo(int wea, boolean isDay) {
        // Returns a two-element array of the label and an autoboxed Integer drawable id, so
        // callers must cast element 0 to String and element 1 to Integer. For every code it pairs
        // the same label as weather() with the same drawable as weatherIcon(); only codes 0, 1, 3
        // and 13 depend on isDay, and unknown codes give "无" with the default icon.
        switch (wea) {
            case 0:
                return new Object[]{"晴", isDay ? R.drawable.crs_weather_05 : R.drawable.crs_weather_18};
            case 1:
                return new Object[]{"多云", isDay ? R.drawable.crs_weather_20 : R.drawable.crs_weather_19};
            case 2:
                return new Object[]{"阴", R.drawable.crs_weather_21};
            case 3:
                return new Object[]{"阵雨", isDay ? R.drawable.crs_weather_15 : R.drawable.crs_weather_14};
            case 4:
                return new Object[]{"雷阵雨", R.drawable.crs_weather_16};
            case 5:
                return new Object[]{"雷阵雨伴有冰雹", R.drawable.crs_weather_03};
            case 6:
                return new Object[]{"雨夹雪", R.drawable.crs_weather_31};
            case 7:
                return new Object[]{"小雨", R.drawable.crs_weather_23};
            case 8:
                return new Object[]{"中雨", R.drawable.crs_weather_14};
            case 9:
                return new Object[]{"大雨", R.drawable.crs_weather_06};
            case 10:
                return new Object[]{"暴雨", R.drawable.crs_weather_06};
            case 11:
                return new Object[]{"大暴雨", R.drawable.crs_weather_06};
            case 12:
                return new Object[]{"特大暴雨", R.drawable.crs_weather_06};
            case 13:
                return new Object[]{"阵雪", isDay ? R.drawable.crs_weather_11 : R.drawable.crs_weather_12};
            case 14:
                return new Object[]{"小雪", R.drawable.crs_weather_11};
            case 15:
                return new Object[]{"中雪", R.drawable.crs_weather_37};
            case 16:
                return new Object[]{"大雪", R.drawable.crs_weather_34};
            case 17:
                return new Object[]{"暴雪", R.drawable.crs_weather_34};
            case 18:
                return new Object[]{"雾", R.drawable.crs_weather_13};
            case 19:
                return new Object[]{"冻雨", R.drawable.crs_weather_03};
            case 20:
                return new Object[]{"沙尘暴", R.drawable.crs_weather_36};
            case 21:
                return new Object[]{"小雨转中雨", R.drawable.crs_weather_14};
            case 22:
                return new Object[]{"大雨转中雨", R.drawable.crs_weather_06};
            case 23:
                return new Object[]{"大雨转暴雨", R.drawable.crs_weather_06};
            case 24:
                return new Object[]{"暴雨转大暴雨", R.drawable.crs_weather_06};
            case 25:
                return new Object[]{"大暴雨转特大暴雨", R.drawable.crs_weather_06};
            case 26:
                return new Object[]{"小到中雪", R.drawable.crs_weather_37};
            case 27:
                return new Object[]{"中到大雪", R.drawable.crs_weather_34};
            case 28:
                return new Object[]{"大到暴雪", R.drawable.crs_weather_34};
            case 29:
                return new Object[]{"浮尘", R.drawable.crs_weather_01};
            case 30:
                return new Object[]{"扬沙", R.drawable.crs_weather_02};
            case 31:
                return new Object[]{"强沙尘暴", R.drawable.crs_weather_36};
            case 32:
                return new Object[]{"浓雾", R.drawable.crs_weather_57};
            case 33:
                return new Object[]{"雪", R.drawable.crs_weather_11};
            case 49:
                return new Object[]{"强浓雾", R.drawable.crs_weather_58};
            case 53:
                return new Object[]{"霾", R.drawable.crs_weather_53};
            case 54:
                return new Object[]{"中度霾", R.drawable.crs_weather_55};
            case 55:
                return new Object[]{"重度霾", R.drawable.crs_weather_56};
            case 56:
                return new Object[]{"严重霾", R.drawable.crs_weather_56};
            case 57:
                return new Object[]{"大雾", R.drawable.crs_weather_57};
            case 58:
                return new Object[]{"特强浓雾", R.drawable.crs_weather_58};
            default:
                return new Object[]{"无", R.drawable.crs_weather_18};
        }
    }

    /**
     * 天气图标
     *
     * @param wea   天气
     * @param isDay 是否白天
     * @return 天气图标
     */
    public static int weatherIcon(int wea, boolean isDay) {
        // Codes that share an icon are grouped by falling through, for example 9 to 12 and 22 to
        // 25 all return the same drawable, and only codes 0, 1, 3 and 13 consult isDay.
        switch (wea) {
            case 0:
                return isDay ? R.drawable.crs_weather_05 : R.drawable.crs_weather_18;
            case 1:
                return isDay ? R.drawable.crs_weather_20 : R.drawable.crs_weather_19;
            case 2:
                return R.drawable.crs_weather_21;
            case 3:
                return isDay ? R.drawable.crs_weather_15 : R.drawable.crs_weather_14;
            case 4:
                return R.drawable.crs_weather_16;
            case 5:
                return R.drawable.crs_weather_03;
            case 6:
                return R.drawable.crs_weather_31;
            case 7:
                return R.drawable.crs_weather_23;
            case 8:
                return R.drawable.crs_weather_14;
            case 9:
            case 10:
            case 11:
            case 12:
                return R.drawable.crs_weather_06;
            case 13:
                return isDay ? R.drawable.crs_weather_11 : R.drawable.crs_weather_12;
            case 14:
                return R.drawable.crs_weather_11;
            case 15:
                return R.drawable.crs_weather_37;
            case 16:
            case 17:
                return R.drawable.crs_weather_34;
            case 18:
                return R.drawable.crs_weather_13;
            case 19:
                return R.drawable.crs_weather_03;
            case 20:
                return R.drawable.crs_weather_36;
            case 21:
                return R.drawable.crs_weather_14;
            case 22:
            case 23:
            case 24:
            case 25:
                return R.drawable.crs_weather_06;
            case 26:
                return R.drawable.crs_weather_37;
            case 27:
            case 28:
                return R.drawable.crs_weather_34;
            case 29:
                return R.drawable.crs_weather_01;
            case 30:
                return R.drawable.crs_weather_02;
            case 31:
                return R.drawable.crs_weather_36;
            case 32:
                return R.drawable.crs_weather_57;
            case 33:
                return R.drawable.crs_weather_11;
            case 49:
                return R.drawable.crs_weather_58;
            case 53:
                return R.drawable.crs_weather_53;
            case 54:
                return R.drawable.crs_weather_55;
            case 55:
            case 56:
                return R.drawable.crs_weather_56;
            case 57:
                return R.drawable.crs_weather_57;
            case 58:
                return R.drawable.crs_weather_58;
            default:
                return R.drawable.crs_weather_18;
        }
    }

    /**
     * @param index 类型
     * @return 描叙
     */
    public static String weatherIndexStr(int index) {
        // Only type codes 3, 9, 19 and 22 have a title; this numbering is unrelated to the
        // positions in WEATHER_INDEX_TYPE_TITLE.
        switch (index) {
            case 3:
                return "旅游指数";
            case 9:
                return "洗车指数";
            case 19:
                return "穿衣指数";
            case 22:
                return "舒适度指数";
            default:
                return "";
        }
    }

    /**
     * @param level 预警等级
     * @return 颜色
     */
    public static int alarmLevel(String level) {
        /*天气预警等级分级，蓝色为一般、黄色为较重、橙色为重、红色为严重*/
        switch (level) {
            // Levels are compared as exact zero-padded strings, so "1" does not match "01" and
            // falls to the default; passing null throws NullPointerException because a Java switch
            // on a String dereferences it. "06" and the default return the same value.
            case "01":
                return 0xff3366ff;
            case "02":
                return 0xffffff01;
            case "03":
                return 0xfffe9900;
            case "04":
                return 0xffd72e29;
            case "05":
                return 0xffffffff;
            case "06":
                return 0xff000000;
            default:
                return 0xff000000;
        }
    }

    /**
     * 灾害类型
     *
     * @param type 类型
     * @return 描叙
     */
    public static String alarmType(String type) {
        /*
        预警类型1台风、2暴雨、3暴雪、4寒潮、5大风、6沙尘暴、7高温、8干旱、9雷电、10冰雹、11霜冻、
        12大雾、13霾、14道路结冰、15灰霾、16寒冷、17森林火险、18雷雨大风
         */
        switch (type) {
            // Codes "01" to "18" must be two-digit strings; unlike the other lookups an unknown
            // code returns null, so callers must check before displaying, and a null type throws
            // NullPointerException.
            case "01":
                return "台风";
            case "02":
                return "暴雨";
            case "03":
                return "暴雪";
            case "04":
                return "寒潮";
            case "05":
                return "大风";
            case "06":
                return "沙尘暴";
            case "07":
                return "高温";
            case "08":
                return "干旱";
            case "09":
                return "雷电";
            case "10":
                return "冰雹";
            case "11":
                return "霜冻";
            case "12":
                return "大雾";
            case "13":
                return "霾";
            case "14":
                return "道路结冰";
            case "15":
                return "灰霾";
            case "16":
                return "寒冷";
            case "17":
                return "森林火险";
            case "18":
                return "雷雨大风";
            default:
                return null;
        }
    }

    /**
     * 获取指定位置的天气信息
     *
     * @param context       上下文环境
     * @param longitude     经度
     * @param latitude      纬度
     * @param onResultListener 回调函数
     */
    public void requestWeatherInfo(Context context, float longitude, float latitude, final IOnResultListener<WeatherBean.DataBean> onResultListener) {
        // Joins the two floats with a comma in longitude-then-latitude order, for example 116.4f
        // and 39.9f give "116.4,39.9".
        final String lngLat = "" + longitude + "," + latitude;
        // The location is stored before the request is sent, so it is updated even when the
        // request later fails.
        WeatherManager.getInstance().saveWeatherLocation(lngLat);
        LogManager.d("weather", "lng,lat:" + lngLat);
        // A new provider per call means each request has its own listener and concurrent calls do
        // not share callbacks.
        WeatherInfoProvider weatherInfoProvider = new WeatherInfoProvider(context);
        weatherInfoProvider.setOnProviderListener(new OnProviderListener() {
            @Override
            public void onProviderResponse(int requestId, int statusCode, ProviderResult result) {
                LogManager.d("weather", "responseCode:" + statusCode + ",result" + result.getReason());
                // Only status code 0 with a non-null result is treated as success; any other
                // status goes straight to onError("Error") without touching the cache.
                if (statusCode == 0 && result != null) {
                    try {
                        // When GlobalConfig.isIsEBO() is true, the value from result.getReason()
                        // must pass Security.checkSign before anything is parsed or stored; a
                        // failed check reports "Error" and returns.
                        if (GlobalConfig.isIsEBO() && !Security.getInstance().checkSign(result.getReason())) {
                            LogManager.e("security", "sign error");
                            if (onResultListener != null) {
                                onResultListener.onError("Error");
                            }
                            return;
                        }
                        // The raw response is cached once it has parsed. A body that fails to
                        // parse leaves the stored weather that getWeatherInfo reads.
                        WeatherBean mWeatherBean = new Gson().fromJson(result.getResponseStr(), WeatherBean.class);
                        // The raw response string is stored even when onResultListener is null, so
                        // a fire-and-forget call still refreshes the data getWeatherInfo reads.
                        WeatherManager.getInstance().saveWeatherInfo(result.getResponseStr());
                        if (onResultListener != null) {
                            if (mWeatherBean != null) {
                                // Only the first element of the data list is delivered, which is
                                // the same element getWeatherInfo later extracts from the stored
                                // copy.
                                List<WeatherBean.DataBean> listData = mWeatherBean.getData();
                                if (listData != null && listData.size() != 0) {
                                    WeatherBean.DataBean data = listData.get(0);
                                    if (data != null) {
                                        onResultListener.onSuccess(data);
                                        return;
                                    }
                                }
                            }
                            // Reached when the bean, its list or its first element is null or the
                            // list is empty.
                            onResultListener.onError("Data is null");
                        }

                    } catch (Exception e) {
                        // Any exception from parsing, storing or the listener itself is reported
                        // as "Data is null", so a throwing onSuccess can lead to onError being
                        // called after it.
                        if (onResultListener != null) {
                            onResultListener.onError("Data is null");
                        }
                    }
                } else {
                    if (onResultListener != null) {
                        onResultListener.onError("Error");
                    }
                }
            }

            @Override
            public void onReadResponse(int requestId, int downloadedSize) {

            }
        });

        // The listener is attached before the request is issued so the reply has somewhere to go.
        weatherInfoProvider.getWeatherData(longitude, latitude);
    }


    /**
     * 获取指定位置的天气预警信息
     *
     * @param context           上下文环境
     * @param longitude         经度
     * @param latitude          纬度
     * @param onResultListener     回调函数
     */
    public void requestWeatherAlarmInfo(Context context, float longitude, float latitude, final IOnResultListener<WeatherAlarmBean> onResultListener) {
        // Unlike requestWeatherInfo this neither stores the location nor checks a signature; the
        // whole parsed bean is delivered rather than one element of a list.
        WeatherInfoProvider weatherInfoProvider = new WeatherInfoProvider(context);
        weatherInfoProvider.setOnProviderListener(new OnProviderListener() {
            @Override
            public void onProviderResponse(int requestId, int statusCode, ProviderResult result) {
                if (statusCode == 0 && result != null) {
                    try {
                        // The alarm response is cached as-is once it has parsed, in the same order
                        // as the weather request, so a malformed body leaves the stored alarm data.
                        WeatherAlarmBean mWeatherAlarmBean = new Gson().fromJson(result.getResponseStr(), WeatherAlarmBean.class);
                        // Stored only after Gson has parsed it, so a body that throws during
                        // parsing never reaches the alarm cache.
                        WeatherManager.getInstance().saveWeatherAlarmInfo(result.getResponseStr());
                        if (onResultListener != null) {
                            // Gson returns null for an empty body, which is reported as "data is
                            // null" even though the empty string was still stored.
                            if (mWeatherAlarmBean != null)
                                onResultListener.onSuccess(mWeatherAlarmBean);
                            else
                                onResultListener.onError("data is null");
                        }
                    } catch (Exception e) {
                        if (onResultListener != null) {
                            onResultListener.onError("data is null");
                        }
                    }
                } else {
                    if (onResultListener != null) {
                        onResultListener.onError("Error");
                    }
                }
            }

            @Override
            public void onReadResponse(int requestId, int downloadedSize) {

            }
        });

        // Issued after the listener is registered, matching the order in requestWeatherInfo.
        weatherInfoProvider.getWeatherAlarmData(longitude, latitude);
    }

    /**
     * 获取本地天气信息
     *
     * @param onResultListener 回调函数
     */
    public void getWeatherInfo(IOnResultListener<WeatherBean.DataBean> onResultListener) {
        // With a null listener the method does nothing at all, not even read the cache; the
        // callback otherwise runs on the caller's thread before this method returns.
        if (onResultListener != null) {
            // Reads the string stored by requestWeatherInfo, which is written only after it has
            // parsed, so that path never leaves an unparsable body here.
            String weatherJson = WeatherManager.getInstance().getWeatherInfo();
            if (!TextUtils.isEmpty(weatherJson)) {
                WeatherBean weatherBean = new Gson().fromJson(weatherJson, WeatherBean.class);
                if (weatherBean != null) {
                    List<WeatherBean.DataBean> listData = weatherBean.getData();
                    if (listData != null && listData.size() != 0) {
                        WeatherBean.DataBean weatherInfoBean = listData.get(0);
                        if (weatherInfoBean != null) {
                            onResultListener.onSuccess(weatherInfoBean);
                            return;
                        }
                    }
                }
                // Covers a stored string that parses to null, has no data list, has an empty list
                // or a null first element.
                onResultListener.onError("data is null");
            } else {
                onResultListener.onError("data is null");
            }
        }
    }

    /**
     * 获取本地天气预警信息
     *
     * @param onResultListener 回调函数
     */
    public void getWeatherAlarmInfo(IOnResultListener<WeatherAlarmBean> onResultListener) {
        if (onResultListener != null) {
            // Reads the raw alarm string stored by requestWeatherAlarmInfo and parses the whole
            // object again on every call.
            String weatherJson = WeatherManager.getInstance().getWeatherAlarmInfo();
            if (!TextUtils.isEmpty(weatherJson)) {
                WeatherAlarmBean weatherAlarmBean = new Gson().fromJson(weatherJson, WeatherAlarmBean.class);
                if (weatherAlarmBean != null) {
                    onResultListener.onSuccess(weatherAlarmBean);
                } else {
                    // These error messages differ in text from the other methods, so callers
                    // cannot rely on a single error string.
                    onResultListener.onError("数据为空");
                }
            } else {
                onResultListener.onError("数据为空");
            }
        }
    }

    /**
     * 获取限行信息
     *
     * @param context           上下文环境
     * @param plateNumber       查询参数
     * @param onResultListener  回调函数
     */
    public void getDayLimitInfo(Context context, String plateNumber, final IOnResultListener<String> onResultListener) {
        // Fetches restriction data for the given plate number; the response is treated as an
        // opaque string and never parsed.
        WeatherInfoProvider weatherInfoProvider = new WeatherInfoProvider(context);
        weatherInfoProvider.setOnProviderListener(new OnProviderListener() {
            @Override
            public void onProviderResponse(int requestId, int statusCode, ProviderResult result) {
                if (statusCode == 0 && result != null) {
                    // The response is stored before the emptiness check, so an empty reply
                    // overwrites any earlier saved restriction data and later reads of the cache
                    // report "data is null".
                    String Str = result.getResponseStr();
                    WeatherManager.getInstance().saveDayLimitInfo(Str);
                    if (onResultListener != null) {
                        if (!TextUtils.isEmpty(Str)) {
                            onResultListener.onSuccess(result.getResponseStr());
                        } else {
                            onResultListener.onError("data is null");
                        }
                    }
                } else if (onResultListener != null) {
                    onResultListener.onError("Error");
                }
            }

            @Override
            public void onReadResponse(int requestId, int downloadedSize) {

            }
        });
        // Called after the listener is set so the reply is routed back through it.
        weatherInfoProvider.getDayLimitData(plateNumber);
    }

    /**
     * 获取机器已保存的限行信息
     *
     * @param onResultListener 回调函数
     */
    public void getDayLimitInfo(IOnResultListener<String> onResultListener) {
        // Synchronous counterpart of the request overload: it returns whatever string was last
        // stored, including data for a previously queried plate number, and does nothing when the
        // listener is null.
        if (onResultListener != null) {
            String dayLimitJson = WeatherManager.getInstance().getDayLimitInfo();
            if (!TextUtils.isEmpty(dayLimitJson)) {
                onResultListener.onSuccess(dayLimitJson);
            } else {
                onResultListener.onError("data is null");
            }
        }
    }

}
