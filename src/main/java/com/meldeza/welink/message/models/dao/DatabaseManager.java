package com.meldeza.welink.message.models.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meldeza.welink.message.common.enums.PlatformEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * The message store: received messages not yet read out, and the conversations (contacts) with
 * the time of their last message.
 */
public class DatabaseManager extends SQLiteOpenHelper {
    private static final String NAME = "welink_message.db";
    private static final int VERSION = 1;
    private final ContactDatabase contactDatabase;
    private final MessageDatabase messageDatabase;

    public DatabaseManager(Context context) {
        super(context, NAME, null, VERSION);
        contactDatabase = new ContactDatabase(this);
        messageDatabase = new MessageDatabase(this);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + MessageDatabase.TABLE + " (id TEXT PRIMARY KEY, source TEXT, source_group TEXT,"
                + " source_id TEXT, source_id2 TEXT, destination TEXT, destination_id TEXT, content TEXT,"
                + " content_type INTEGER, platform INTEGER, created_time INTEGER, status TEXT,"
                + " location_address TEXT, location_name TEXT, extra TEXT, mute INTEGER)");
        db.execSQL("CREATE TABLE " + ContactDatabase.TABLE + " (username TEXT PRIMARY KEY, nickname TEXT,"
                + " remark_name TEXT, head_img_url TEXT, sort_num INTEGER, muted INTEGER, member_count INTEGER,"
                + " create_time INTEGER, show_status INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + MessageDatabase.TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + ContactDatabase.TABLE);
        onCreate(db);
    }

    public ContactDatabase getContactDatabase() {
        return contactDatabase;
    }

    public MessageDatabase getMessageDatabase() {
        return messageDatabase;
    }

    /** The conversations by the time of their last message, oldest first. */
    public String[] getSourceIdsByTimestamp() {
        List<String> ids = new ArrayList<String>();
        Cursor cursor = getReadableDatabase().query(ContactDatabase.TABLE, new String[]{"username"},
                null, null, null, null, "create_time ASC");
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return ids.toArray(new String[0]);
    }

    /** Drops every message of the platform; for the chat platform its conversations as well. */
    public void clearAll(PlatformEnum platform) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(MessageDatabase.TABLE, "platform = ?", new String[]{String.valueOf(platform.type)});
        if (platform == PlatformEnum.wechat) {
            db.delete(ContactDatabase.TABLE, null, null);
        }
    }
}
