package com.ellaza.meldeza.launcher.models.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The audio-book albums the user subscribed to (their ids), kept in a small SQLite table.
 */
public class MusicFavHelper extends SQLiteOpenHelper {
    private static final String TABLE = "fav_album";

    public MusicFavHelper(Context context) {
        super(context, "music_fav.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (album_id INTEGER PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void deleteAll() {
        getWritableDatabase().delete(TABLE, null, null);
    }

    public synchronized void insertAllAlbum(List<Integer> ids) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Integer id : ids) {
                ContentValues values = new ContentValues();
                values.put("album_id", id);
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized List<Integer> getAllAlbum() {
        List<Integer> ids = new ArrayList<Integer>();
        Cursor c = getReadableDatabase().query(TABLE, new String[]{"album_id"}, null, null, null, null, "album_id");
        try {
            while (c.moveToNext()) {
                ids.add(c.getInt(0));
            }
        } finally {
            c.close();
        }
        return ids;
    }
}
