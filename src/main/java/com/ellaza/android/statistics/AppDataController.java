package com.ellaza.android.statistics;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The user id each app started with in this run, so records that come without one can be given it.
 */
public class AppDataController {
    private final Context context;
    private final StatisticsListener owner;
    public final Map<String, String> userIdMap = Collections.synchronizedMap(new HashMap<String, String>());

    public AppDataController(Context context, StatisticsListener owner) {
        this.context = context;
        this.owner = owner;
    }

    public String getUserIdByAppId(String appId) {
        return userIdMap.get(appId);
    }

    public void stop() {
        userIdMap.clear();
    }
}
