package com.ellaza.android.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

/** The device record (one row). */
public class DeviceInfoStorage {
    private final Context context;
    private final Gson gson = new Gson();

    public DeviceInfoStorage(Context context) {
        this.context = context;
    }

    /** The stored record, or null (the flag selects nothing else here). */
    public synchronized DeviceInfo3 getDeviceInfo(boolean any) {
        Cursor c = StorageHelper.db(context).rawQuery("SELECT data FROM device_info WHERE id = 1", null);
        try {
            return c.moveToFirst() ? gson.fromJson(c.getString(0), DeviceInfo3.class) : null;
        } finally {
            c.close();
        }
    }

    public synchronized boolean saveDeviceInfo(DeviceInfo3 info) {
        ContentValues values = new ContentValues();
        values.put("id", 1);
        values.put("data", gson.toJson(info));
        return StorageHelper.db(context).insertWithOnConflict("device_info", null, values,
                SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }
}
