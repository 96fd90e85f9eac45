package com.meldeza.welink.music.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.meldeza.welink.music.MusicConfigs;
import com.meldeza.welink.music.MusicHelper;
import com.meldeza.welink.music.local.bean.MusicInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AudioTrackBaseTest {

    public static String brokenPath;

    /** The phone's media store with two audio rows: a file that is no MP3 and a real MP3. */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{1L, "A broken", "Ann", 3000, brokenPath});
            c.addRow(new Object[]{2L, "B tone", "<unknown>", 1000, new File("src/test/data/tone440.mp3").getAbsolutePath()});
            return c;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void aFileThatFailsIsSkippedAndAnInOrderListStopsAtItsEnd() throws Exception {
        File broken = File.createTempFile("broken", ".mp3");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("no audio here".getBytes());
        }
        brokenPath = broken.getAbsolutePath();
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        Robolectric.buildContentProvider(Media.class).create(info);

        List<MusicInfo> files = MusicLoader.instance(RuntimeEnvironment.getApplication()).getMusicList();
        assertEquals(2, files.size());
        assertEquals(1, MusicConfigs.getSearchLocalMusicListPosition("b TONE", null, RuntimeEnvironment.getApplication()));
        assertEquals(-1, MusicConfigs.getSearchLocalMusicListPosition("tone", "Ann", RuntimeEnvironment.getApplication()));

        AudioTrackBase player = AudioTrackBase.instance(RuntimeEnvironment.getApplication());
        player.setList(files);
        player.setPlayMode(AudioTrackBase.MODE_ORDER);
        final List<Integer> notes = new ArrayList<Integer>();
        player.setOnInformationListener(new MusicHelper.OnInformationListener() {
            @Override
            public void onNotify(int what) {
                notes.add(what);
            }
        });
        final List<Boolean> firsts = Collections.synchronizedList(new ArrayList<Boolean>());
        player.setTransportListener(new MusicHelper.TransportListener() {
            @Override
            public void onTransport(byte[] data, boolean isFirst) {
                if (isFirst) {
                    firsts.add(true);
                }
            }
        });

        player.start(0);
        assertEquals(2, MusicConfigs.recordMusicPlay);
        long end = System.currentTimeMillis() + 10000;
        while (!notes.contains(0) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(10);
        }
        assertEquals("the broken file is remembered", Integer.valueOf(0), MusicConfigs.getHasMap().get(0));
        assertEquals("the tone played", Arrays.asList(true), firsts);
        assertEquals(1, player.getCurrentIndex());
        assertEquals("8: failed, trying the next; 0: last of the list", Arrays.asList(8, 0), notes);
        assertTrue(MusicConfigs.isLastLocalMusic);
        broken.delete();
    }
}
