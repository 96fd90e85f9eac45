/*
 * Stand-in for the weather and driving-restriction servers (127.0.0.1 only). It computes its
 * answers from a small city table and the date:
 *   GET .../forecastByLocation?lng&lat...   the nearest city's weather now, yesterday and 7 days
 *        (temperatures from latitude and season, weather codes and AQI from the city and the day),
 *        JSON {"data":[{serverDate, location, currentWeather, weatherAir, index, forecast, hisforecast}]}
 *   GET .../carlimit/search?...&ct=CITY     text of 10 '|' fields; field 9 is today's restricted
 *        tail digits by weekday ("1和6" ... "5和0") in the cities that restrict, else "今日不限行"
 */
package infostub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

public class WeatherServer extends InfoServer {
    /** The restriction text of a day without restriction. */
    public static final String NO_LIMIT = "今日不限行";
    private static final String[] LIMITS = {"1和6", "2和7", "3和8", "4和9", "5和0"};
    /** name, province, lng, lat, restricts */
    private static final Object[][] CITIES = {
            {"北京", "北京", 116.40, 39.90, true},
            {"天津", "天津", 117.20, 39.08, true},
            {"上海", "上海", 121.47, 31.23, false},
            {"广州", "广东", 113.26, 23.13, false},
            {"成都", "四川", 104.07, 30.67, true},
    };
    private static final int[] CODES = {0, 1, 2, 3, 7, 8, 13, 18, 53};
    private static final String[] CODE_TEXTS = {"晴", "多云", "阴", "阵雨", "小雨", "中雨", "阵雪", "雾", "霾"};
    private static final String[] INDEX_WORDS = {"较冷", "舒适", "较热", "炎热"};

    /** The calendar the answers are computed for (now, unless a test sets it). */
    public Calendar today = Calendar.getInstance(Locale.CHINA);

    @Override
    protected Reply answer(String path, Map<String, String> q) throws IOException {
        try {
            if (path.endsWith("/forecastByLocation")) {
                return Reply.text(200, "application/json", forecast(Double.parseDouble(q.get("lng")), Double.parseDouble(q.get("lat"))).toString());
            }
            if (path.endsWith("/carlimit/search")) {
                return Reply.text(200, "text/plain", limit(q.get("ct")));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    static Object[] nearest(double lng, double lat) {
        return CITIES[cityIndex(lng, lat)];
    }

    static int cityIndex(double lng, double lat) {
        int best = 0;
        double bestD = Double.MAX_VALUE;
        for (int i = 0; i < CITIES.length; i++) {
            double d = Math.pow((double) CITIES[i][2] - lng, 2) + Math.pow((double) CITIES[i][3] - lat, 2);
            if (d < bestD) {
                bestD = d;
                best = i;
            }
        }
        return best;
    }

    static String cityName(int index) {
        return (String) CITIES[index][0];
    }

    /** Day temperature of a city on a day: warmer in the south and in summer. */
    static int dayTemperature(Object[] city, Calendar day) {
        double season = -Math.cos(2 * Math.PI * (day.get(Calendar.DAY_OF_YEAR) - 15) / 365.0);
        return (int) Math.round(38 - 0.6 * (double) city[3] + 14 * season) + hash(city, day) % 4;
    }

    static int hash(Object[] city, Calendar day) {
        return Math.abs((city[0] + "/" + day.get(Calendar.YEAR) + "/" + day.get(Calendar.DAY_OF_YEAR)).hashCode());
    }

    JSONObject forecast(double lng, double lat) throws JSONException {
        Object[] city = nearest(lng, lat);
        Calendar now = (Calendar) today.clone();
        JSONObject d = new JSONObject();
        d.put("serverDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(now.getTime()));
        d.put("location", new JSONObject().put("cityname", city[0]).put("adminname", city[1]));
        int h = hash(city, now);
        int temp = dayTemperature(city, now) - 3;
        d.put("currentWeather", new JSONObject().put("temperature", String.valueOf(temp)).put("weather", CODES[h % CODES.length])
                .put("windDirection", h % 9 - 1).put("windPower", String.valueOf(1 + h % 5)).put("visibility", String.valueOf(5 + h % 20)));
        int aqi = 20 + h % 180;
        d.put("weatherAir", new JSONObject().put("aqi", aqi).put("desc", aqi <= 50 ? "优" : aqi <= 100 ? "良" : aqi <= 150 ? "轻度污染" : "中度污染"));
        JSONArray indices = new JSONArray();
        String feel = INDEX_WORDS[Math.max(0, Math.min(3, (temp + 5) / 10))];
        int[] types = {19, 9, 33, 3, 31, 32};
        String[] texts = {"天气" + feel + "，请适当增减衣物", CODES[h % CODES.length] >= 3 ? "不宜洗车" : "适宜洗车",
                aqi <= 100 ? "紫外线中等" : "紫外线弱", "适宜出游", "路面干燥，交通" + (h % 2 == 0 ? "良好" : "一般"), "适宜户外运动"};
        for (int i = 0; i < types.length; i++) {
            indices.put(new JSONObject().put("type", types[i]).put("desc", texts[i]));
        }
        d.put("index", new JSONObject().put("indices", indices));
        JSONArray days = new JSONArray();
        for (int i = 0; i < 7; i++) {
            Calendar day = (Calendar) now.clone();
            day.add(Calendar.DAY_OF_YEAR, i);
            days.put(day(city, day));
        }
        d.put("forecast", days);
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        d.put("hisforecast", new JSONArray().put(day(city, yesterday)));
        return new JSONObject().put("data", new JSONArray().put(d));
    }

    private static JSONObject day(Object[] city, Calendar day) throws JSONException {
        int h = hash(city, day);
        int high = dayTemperature(city, day);
        return new JSONObject()
                .put("time", new SimpleDateFormat("yyyy-MM-dd'T'00:00:00", Locale.CHINA).format(day.getTime()))
                .put("dayWeather", CODES[h % CODES.length]).put("nightWeather", CODES[(h / 7) % CODES.length])
                .put("dayTemperature", String.valueOf(high)).put("nightTemperature", String.valueOf(high - 6 - h % 5))
                .put("nightWindDirection", h % 9 - 1).put("nightWindPower", String.valueOf(1 + h % 4));
    }

    /**
     * A spoken forecast for the city named in the words (default the first city of the table),
     * for today or, when the words say so, tomorrow: "北京明天小雨，12到18度". Used by the
     * speech-understanding stand-in.
     */
    public static String describe(String words, Calendar now) {
        Object[] city = CITIES[0];
        for (Object[] c : CITIES) {
            if (words.contains((String) c[0])) {
                city = c;
            }
        }
        Calendar day = (Calendar) now.clone();
        boolean tomorrow = words.contains("明天");
        if (tomorrow) {
            day.add(Calendar.DAY_OF_YEAR, 1);
        }
        int h = hash(city, day);
        int high = dayTemperature(city, day);
        return city[0] + (tomorrow ? "明天" : "今天") + CODE_TEXTS[h % CODES.length] + "，" + (high - 6 - h % 5) + "到" + high + "度";
    }

    String limit(String cityName) {
        boolean restricts = false;
        for (Object[] c : CITIES) {
            if (cityName != null && cityName.startsWith((String) c[0])) {
                restricts = (boolean) c[4];
            }
        }
        int dow = today.get(Calendar.DAY_OF_WEEK);
        String value = restricts && dow >= Calendar.MONDAY && dow <= Calendar.FRIDAY ? LIMITS[dow - Calendar.MONDAY] : NO_LIMIT;
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(today.getTime());
        return "0|" + cityName + "|" + date + "|||||||" + value;
    }
}
