package com.meldeza.welink.message.models.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meldeza.android.welink.wechat.model.ContactInfo;

/** The conversations: a contact or group, the time of its last message and whether its dot shows. */
public class ContactDatabase {
    static final String TABLE = "contacts";
    private final DatabaseManager helper;

    ContactDatabase(DatabaseManager helper) {
        this.helper = helper;
    }

    public ContactInfo getByUsername(String username) {
        if (username == null) {
            return null;
        }
        Cursor cursor = helper.getReadableDatabase().query(TABLE,
                new String[]{"username", "nickname", "remark_name", "head_img_url", "sort_num", "muted", "member_count"},
                "username = ?", new String[]{username}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ContactInfo info = new ContactInfo();
            info.setUserName(cursor.getString(0));
            info.setNickName(cursor.getString(1));
            info.setRemarkName(cursor.getString(2));
            info.setHeadImgUrl(cursor.getString(3));
            info.setSortNum(cursor.getInt(4));
            info.setMuted(cursor.getInt(5) != 0);
            info.setMemberCount(cursor.getInt(6));
            return info;
        } finally {
            cursor.close();
        }
    }

    public boolean save(ContactInfo info, String createTime, boolean showStatus) {
        return helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values(info, createTime, showStatus),
                SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    public boolean update(ContactInfo info, String createTime, boolean showStatus) {
        return helper.getWritableDatabase().update(TABLE, values(info, createTime, showStatus), "username = ?",
                new String[]{info.getUserName()}) > 0;
    }

    public boolean getStatusShowByUsername(String username) {
        Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"show_status"}, "username = ?",
                new String[]{String.valueOf(username)}, null, null, null);
        try {
            return cursor.moveToFirst() && cursor.getInt(0) != 0;
        } finally {
            cursor.close();
        }
    }

    /** Time of the conversation's last message, 0 when it is not stored. */
    public long getTimestampByUsername(String username) {
        Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"create_time"}, "username = ?",
                new String[]{String.valueOf(username)}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public boolean delete(String username) {
        return helper.getWritableDatabase().delete(TABLE, "username = ?", new String[]{String.valueOf(username)}) > 0;
    }

    private static ContentValues values(ContactInfo info, String createTime, boolean showStatus) {
        ContentValues values = new ContentValues();
        values.put("username", info.getUserName());
        values.put("nickname", info.getNickName());
        values.put("remark_name", info.getRemarkName());
        values.put("head_img_url", info.getHeadImgUrl());
        values.put("sort_num", info.getSortNum());
        values.put("muted", info.isMuted() ? 1 : 0);
        values.put("member_count", info.getMemberCount());
        long time;
        try {
            time = Long.parseLong(createTime);
        } catch (NumberFormatException e) {
            time = System.currentTimeMillis();
        }
        values.put("create_time", time);
        values.put("show_status", showStatus ? 1 : 0);
        return values;
    }
}
