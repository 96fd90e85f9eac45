package com.ellaza.android.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

/** The app records, one per app id. */
public class AppInfoStorage {
    private final Context context;
    private final Gson gson = new Gson();

    public AppInfoStorage(Context context) {
        this.context = context;
    }

    public synchronized AppInfo getAppInfo(String appId) {
        return read("SELECT data FROM app_info WHERE app_id = ?", new String[]{appId == null ? "" : appId});
    }

    /** The record saved last (the flag selects nothing else here). */
    public synchronized AppInfo getAppInfo(boolean any) {
        return read("SELECT data FROM app_info ORDER BY ts DESC LIMIT 1", null);
    }

    private AppInfo read(String sql, String[] args) {
        Cursor c = StorageHelper.db(context).rawQuery(sql, args);
        try {
            return c.moveToFirst() ? gson.fromJson(c.getString(0), AppInfo.class) : null;
        } finally {
            c.close();
        }
    }

    public synchronized void saveAppInfo(AppInfo info) {
        if (info == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("app_id", info.appId == null ? "" : info.appId);
        values.put("data", gson.toJson(info));
        values.put("ts", System.currentTimeMillis());
        StorageHelper.db(context).insertWithOnConflict("app_info", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
