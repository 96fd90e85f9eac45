package com.ellaza.android.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;

/** The account records, one per app id and user id. */
public class UserInfoStorage {
    private final Context context;
    private final Gson gson = new Gson();

    public UserInfoStorage(Context context) {
        this.context = context;
    }

    public synchronized UserInfo getUserInfo(String appId, String userId) {
        Cursor c = StorageHelper.db(context).rawQuery(
                "SELECT id, data FROM user_info WHERE app_id = ? AND user_id = ?", new String[]{appId, userId});
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            UserInfo info = gson.fromJson(c.getString(1), UserInfo.class);
            info.id = c.getLong(0);
            return info;
        } finally {
            c.close();
        }
    }

    public synchronized void insertUserInfo(UserInfo info) {
        info.id = StorageHelper.db(context).insert("user_info", null, values(info));
    }

    public synchronized void updateUserInfo(UserInfo info) {
        StorageHelper.db(context).update("user_info", values(info), "id = ?", new String[]{String.valueOf(info.id)});
    }

    private ContentValues values(UserInfo info) {
        ContentValues values = new ContentValues();
        values.put("app_id", info.appId);
        values.put("user_id", info.userId);
        values.put("data", gson.toJson(info));
        return values;
    }
}
