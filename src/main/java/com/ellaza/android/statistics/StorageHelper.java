package com.ellaza.android.statistics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The statistics database at DbPaths.getDbPath: one table each for the app, user and device records,
 * every record kept as JSON.
 */
public class StorageHelper extends SQLiteOpenHelper {
    private static StorageHelper instance;

    public StorageHelper(Context context) {
        super(context, DbPaths.getDbPath(context), null, 1);
        synchronized (StorageHelper.class) {
            if (instance == null) {
                instance = this;
            }
        }
    }

    static synchronized SQLiteDatabase db(Context context) {
        if (instance == null) {
            new StorageHelper(context);
        }
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE app_info (app_id TEXT PRIMARY KEY, data TEXT, ts INTEGER)");
        db.execSQL("CREATE TABLE user_info (id INTEGER PRIMARY KEY AUTOINCREMENT, app_id TEXT, user_id TEXT, data TEXT)");
        db.execSQL("CREATE TABLE device_info (id INTEGER PRIMARY KEY, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
