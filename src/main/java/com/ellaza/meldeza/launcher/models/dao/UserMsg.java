package com.ellaza.meldeza.launcher.models.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;

import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.meldeza.launcher.MainApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's navigation settings and places: settings as plain values; home, company and
 * favourites as PoiFavorite JSON ({"name","address","regionName","poiId","x","y","dx","dy"}, points
 * in 1e-5 degrees); destination and keyword histories as JSON arrays, newest last. Each getter reads
 * the key its setter writes.
 */
public final class UserMsg {

    private static final String PREFS_NAME = "user_msg";

    private static final String SIM_SPEED = "sim_speed";
    private static final String ENABLE_TMC = "enable_tmc";
    private static final String SEARCH_ROUTE_OFFLINE = "search_route_offline";
    private static final String MAP_ZOOM_LEVEL = "map_zoom_level";
    private static final String CAR_X = "car_x";
    private static final String CAR_Y = "car_y";
    private static final String EYE_SPEKER = "eye_speker_enable";
    private static final String TMC_SPEKER = "tmc_speker_enable";
    private static final String MAP_NIGHT_MODE = "map_night_mode";
    private static final String SPEKER_MODE = "speker_mode";
    private static final String MAP_NAVI_TYPE = "map_navi_type";
    private static final String HAND_MAP_ZOOM = "hand_map_zoom_enable";
    private static final String LOCATION_MSG_DISTURB = "location_msg_disturb_enable";
    private static final String CONGESTION = "route_avoid_congestion";
    private static final String ROUTE_RULE = "route_rule";
    private static final String HIGH_SPEED = "route_avoid_high_speed";
    private static final String FERRY = "route_avoid_ferry";
    private static final String EXIT_NAVI_ROUTE = "exit_navi_route";
    private static final String HIS_DEST = "his_dest";
    private static final String SUGGEST_WORDS = "suggest_words";
    private static final String FAV = "fav";
    private static final String HOME = "home_address";
    private static final String COMPANY = "com_address";

    /** Map centre before the first fix (a point in Beijing), 1e-5 degrees. */
    private static final int DEFAULT_CAR_X = 11639750;
    private static final int DEFAULT_CAR_Y = 3990850;

    private static SharedPreferences sPrefs;

    private UserMsg() {
    }

    public static void initUserMsg(Context context) {
        sPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs() {
        if (sPrefs == null) {
            initUserMsg(MainApplication.getInstance());
        }
        return sPrefs;
    }

    private static void put(String key, boolean v) {
        prefs().edit().putBoolean(key, v).commit();
    }

    private static void put(String key, int v) {
        prefs().edit().putInt(key, v).commit();
    }

    private static void put(String key, String v) {
        prefs().edit().putString(key, v).commit();
    }

    // ------------------------------------------------------------------ settings

    public static int getSimSpeed() {
        return prefs().getInt(SIM_SPEED, 3);
    }

    public static void setSimSpeed(int speed) {
        put(SIM_SPEED, speed);
    }

    public static boolean getEnableTmc() {
        return prefs().getBoolean(ENABLE_TMC, false);
    }

    /** Written by the map when its traffic layer is switched. */
    public static void saveEnableTmc(boolean enable) {
        put(ENABLE_TMC, enable);
    }

    public static boolean getSearchRouteOffline() {
        return prefs().getBoolean(SEARCH_ROUTE_OFFLINE, false);
    }

    public static void saveSearchRouteOffline(boolean offline) {
        put(SEARCH_ROUTE_OFFLINE, offline);
    }

    /** The saved zoom level, 0 when none was saved. */
    public static int getMapZoomLevel() {
        return prefs().getInt(MAP_ZOOM_LEVEL, 0);
    }

    public static void saveMapZoomLevel(int level) {
        put(MAP_ZOOM_LEVEL, level);
    }

    /** The last saved car position, never null. */
    public static Point getMyCarPosition() {
        return new Point(prefs().getInt(CAR_X, DEFAULT_CAR_X), prefs().getInt(CAR_Y, DEFAULT_CAR_Y));
    }

    public static void saveMyCarPosition(Point point) {
        if (point != null) {
            prefs().edit().putInt(CAR_X, point.x).putInt(CAR_Y, point.y).commit();
        }
    }

    public static boolean getEyeSpekerEnable() {
        return prefs().getBoolean(EYE_SPEKER, true);
    }

    public static void saveEyeSpekerEnable(boolean enable) {
        put(EYE_SPEKER, enable);
    }

    public static boolean getTmcSpekerEnable() {
        return prefs().getBoolean(TMC_SPEKER, true);
    }

    public static void saveTmcSpekerEnable(boolean enable) {
        put(TMC_SPEKER, enable);
    }

    /** 1 day, 2 night, 3 automatic. */
    public static int getMapNightMode() {
        return prefs().getInt(MAP_NIGHT_MODE, 3);
    }

    public static void saveMapNightMode(int mode) {
        put(MAP_NIGHT_MODE, mode);
    }

    public static int getSpekerMode() {
        return prefs().getInt(SPEKER_MODE, 1);
    }

    public static void saveSpekerMode(int mode) {
        put(SPEKER_MODE, mode);
    }

    public static int getMapNaviType() {
        return prefs().getInt(MAP_NAVI_TYPE, 0);
    }

    public static void saveMapNaviType(int type) {
        put(MAP_NAVI_TYPE, type);
    }

    public static boolean getHandMapZoomEnable() {
        return prefs().getBoolean(HAND_MAP_ZOOM, true);
    }

    public static void saveHandMapZoomEnable(boolean enable) {
        put(HAND_MAP_ZOOM, enable);
    }

    public static boolean getLocationMsgDisturbEnable() {
        return prefs().getBoolean(LOCATION_MSG_DISTURB, false);
    }

    public static void saveLocationMsgDisturbEnable(boolean enable) {
        put(LOCATION_MSG_DISTURB, enable);
    }

    public static boolean getCongestion() {
        return prefs().getBoolean(CONGESTION, false);
    }

    public static void setCongestion(boolean avoid) {
        put(CONGESTION, avoid);
    }

    public static int getRule() {
        return prefs().getInt(ROUTE_RULE, 0);
    }

    public static void setRouteRule(int rule) {
        put(ROUTE_RULE, rule);
    }

    public static boolean getHighSpeed() {
        return prefs().getBoolean(HIGH_SPEED, false);
    }

    public static void setHighSpeed(boolean avoid) {
        put(HIGH_SPEED, avoid);
    }

    public static boolean getFerry() {
        return prefs().getBoolean(FERRY, false);
    }

    public static void setFerry(boolean avoid) {
        put(FERRY, avoid);
    }

    public static boolean isExitNaviRoute() {
        return prefs().getBoolean(EXIT_NAVI_ROUTE, false);
    }

    public static void saveExitNaviRoute(boolean exit) {
        put(EXIT_NAVI_ROUTE, exit);
    }

    // ------------------------------------------------------------------ places

    public static JSONObject poiFavoriteToJson(PoiFavorite poi) throws JSONException {
        JSONObject js = new JSONObject();
        js.put("name", poi.name == null ? "" : poi.name);
        js.put("address", poi.address == null ? "" : poi.address);
        js.put("regionName", poi.regionName == null ? "" : poi.regionName);
        js.put("poiId", poi.poiId);
        Point pos = poi.pos != null ? poi.pos : poi.displayPos;
        Point display = poi.displayPos != null ? poi.displayPos : poi.pos;
        if (pos != null) {
            js.put("x", pos.x);
            js.put("y", pos.y);
        }
        if (display != null) {
            js.put("dx", display.x);
            js.put("dy", display.y);
        }
        return js;
    }

    public static PoiFavorite jsonToPoiFavorite(String json) {
        try {
            JSONObject js = new JSONObject(json);
            PoiFavorite poi = new PoiFavorite();
            poi.name = js.optString("name");
            poi.address = js.optString("address");
            poi.regionName = js.optString("regionName");
            poi.poiId = js.optLong("poiId");
            if (js.has("x") && js.has("y")) {
                poi.pos = new Point(js.getInt("x"), js.getInt("y"));
                poi.displayPos = new Point(js.optInt("dx", poi.pos.x), js.optInt("dy", poi.pos.y));
            }
            return poi;
        } catch (JSONException e) {
            return null;
        }
    }

    private static PoiFavorite getPlace(String key) {
        String json = prefs().getString(key, null);
        return json == null ? null : jsonToPoiFavorite(json);
    }

    private static void savePlace(String key, PoiFavorite poi) {
        if (poi == null) {
            prefs().edit().remove(key).commit();
            return;
        }
        try {
            put(key, poiFavoriteToJson(poi).toString());
        } catch (JSONException e) {
            // not stored
        }
    }

    public static PoiFavorite getHomeAddress() {
        return getPlace(HOME);
    }

    public static void saveHomeAddress(PoiFavorite poi) {
        savePlace(HOME, poi);
    }

    public static PoiFavorite getComAddress() {
        return getPlace(COMPANY);
    }

    public static void saveComAddress(PoiFavorite poi) {
        savePlace(COMPANY, poi);
    }

    // ------------------------------------------------------------------ lists of places and words

    private static JSONArray array(String key) {
        try {
            return new JSONArray(prefs().getString(key, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /** Two places are the same when they stand on the same point (or, without points, share a name). */
    private static boolean samePlace(JSONObject js, PoiFavorite poi) {
        Point p = poi.pos != null ? poi.pos : poi.displayPos;
        if (p != null && js.has("x")) {
            return js.optInt("x") == p.x && js.optInt("y") == p.y;
        }
        return poi.name != null && poi.name.equals(js.optString("name"));
    }

    private static int indexOf(JSONArray array, PoiFavorite poi) {
        for (int i = 0; poi != null && i < array.length(); i++) {
            JSONObject js = array.optJSONObject(i);
            if (js != null && samePlace(js, poi)) {
                return i;
            }
        }
        return -1;
    }

    private static void addPlace(String key, PoiFavorite poi) {
        if (poi == null) {
            return;
        }
        JSONArray array = array(key);
        try {
            array.put(poiFavoriteToJson(poi));
        } catch (JSONException e) {
            return;
        }
        put(key, array.toString());
    }

    private static void removeAt(String key, JSONArray array, int index) {
        array.remove(index);
        put(key, array.toString());
    }

    /** The destination history as a JSON array string, newest last. */
    public static String getHisDest() {
        return array(HIS_DEST).toString();
    }

    public static void addHisDest(PoiFavorite poi) {
        addPlace(HIS_DEST, poi);
    }

    public static boolean hasHisDestByPoi(PoiFavorite poi) {
        return indexOf(array(HIS_DEST), poi) >= 0;
    }

    /** Moves a destination that is already in the history to its end (newest). */
    public static void updateDestPoi(PoiFavorite poi) {
        JSONArray array = array(HIS_DEST);
        int i = indexOf(array, poi);
        if (i >= 0) {
            removeAt(HIS_DEST, array, i);
        }
        addHisDest(poi);
    }

    public static void deleteAllHisDest() {
        prefs().edit().remove(HIS_DEST).commit();
    }

    /** The favourites as a JSON array string. */
    public static String getFav() {
        return array(FAV).toString();
    }

    public static void addFav(PoiFavorite poi) {
        if (!hasFavByPoi(poi)) {
            addPlace(FAV, poi);
        }
    }

    public static boolean hasFavByPoi(PoiFavorite poi) {
        return indexOf(array(FAV), poi) >= 0;
    }

    public static void deleteFavByPoi(PoiFavorite poi) {
        JSONArray array = array(FAV);
        int i = indexOf(array, poi);
        if (i >= 0) {
            removeAt(FAV, array, i);
        }
    }

    /** The searched words as a JSON array string of {"word"}, newest last. */
    public static String getSuggestWords() {
        return array(SUGGEST_WORDS).toString();
    }

    private static int indexOfWord(JSONArray array, String word) {
        for (int i = 0; word != null && i < array.length(); i++) {
            JSONObject js = array.optJSONObject(i);
            if (js != null && word.equals(js.optString("word"))) {
                return i;
            }
        }
        return -1;
    }

    public static boolean hasSuggestByWord(String word) {
        return indexOfWord(array(SUGGEST_WORDS), word) >= 0;
    }

    public static void addSuggestWord(String word) {
        if (word == null) {
            return;
        }
        JSONArray array = array(SUGGEST_WORDS);
        try {
            array.put(new JSONObject().put("word", word));
        } catch (JSONException e) {
            return;
        }
        put(SUGGEST_WORDS, array.toString());
    }

    /** Moves a word that is already in the history to its end (newest). */
    public static void updateSuggestWord(String word) {
        JSONArray array = array(SUGGEST_WORDS);
        int i = indexOfWord(array, word);
        if (i >= 0) {
            removeAt(SUGGEST_WORDS, array, i);
        }
        addSuggestWord(word);
    }

    public static void deleteAllSuggestWord() {
        prefs().edit().remove(SUGGEST_WORDS).commit();
    }
}
