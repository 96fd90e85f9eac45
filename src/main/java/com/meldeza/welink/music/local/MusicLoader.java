package com.meldeza.welink.music.local;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.meldeza.welink.music.local.bean.MusicInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the phone's music files through MediaStore (artist "&lt;unknown&gt;" is MediaStore's mark
 * for a file without one).
 */
public class MusicLoader {
    private static final String[] COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA};
    private static MusicLoader instance;
    private final Context context;

    private MusicLoader(Context context) {
        this.context = context;
    }

    public static synchronized MusicLoader instance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new MusicLoader(app != null ? app : context);
        }
        return instance;
    }

    /** The music files now on the phone, sorted by title. */
    public List<MusicInfo> getMusicList() {
        List<MusicInfo> list = new ArrayList<MusicInfo>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, COLUMNS,
                    MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
            while (cursor != null && cursor.moveToNext()) {
                list.add(new MusicInfo(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getInt(3), cursor.getString(4)));
            }
        } catch (RuntimeException e) {
            // no storage permission or no media provider: no files
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /** Whether there are music files. */
    public boolean getFlagMusic() {
        return !getMusicList().isEmpty();
    }
}
