package com.meldeza.welink.music.xima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ellaza.android.net.ServerSettings;
import com.meldeza.welink.music.MusicConfigs;
import com.meldeza.welink.music.MusicHelper;
import com.meldeza.welink.music.xima.bean.XiMaMusicInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XMPlayerTest {

    @Test
    public void playPauseResumeAndTheEndOfAnInOrderList() throws Exception {
        final XMPlayer player = XMPlayer.getInstance(RuntimeEnvironment.getApplication());
        XiMaMusicInfo track = new XiMaMusicInfo();
        track.setTrackTitle("tone");
        track.setPlayUrl32(new File("src/test/data/tone440.mp3").getAbsolutePath());
        player.setMusicList(Collections.singletonList(track));
        MusicConfigs.xiMaSignPlayMode = 3;
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        final List<Integer> notes = new ArrayList<Integer>();
        player.setOnInformationListener(new MusicHelper.OnInformationListener() {
            @Override
            public void onNotify(int what) {
                notes.add(what);
            }
        });
        // pauses itself on the first buffer, from the decoding thread
        player.setPCMTransportListener(new MusicHelper.PCMTransportListener() {
            @Override
            public void onTransport(byte[] data, boolean isFirst, String... info) {
                if (isFirst) {
                    player.pause();
                    events.add("paused");
                }
            }
        });
        player.setOnStateListener(new MusicHelper.OnStateListener() {
            public void onPrepared(String source) {
            }

            public void onPrepardError() {
            }

            public void onPlayError() {
                events.add("error");
            }

            public void onStartPlay() {
            }

            public void onPaused() {
            }

            public void onPlayComplete() {
                events.add("complete");
            }

            public void onStop() {
            }
        });

        player.play(0);
        assertEquals(3, MusicConfigs.recordMusicPlay);
        waitFor(events, "paused");
        assertFalse(player.isPlaying());
        assertEquals(22050, player.getSampleRateInHz());

        player.play();
        assertTrue(player.isPlaying());
        waitFor(events, "complete");
        assertFalse(player.isPlaying());
        assertEquals("last of an in-order list: no next", Arrays.asList(0), notes);
        assertEquals(0, MusicConfigs.xiMaPlayIndex);
    }

    @Test
    public void highQualityTrackStreamsOverHttp() throws Exception {
        musicstub.XiMaServer server = new musicstub.XiMaServer();
        try {
            server.addMedia("t64.mp3", Files.readAllBytes(new File("src/test/data/tone440.mp3").toPath()));
            ServerSettings.setBase("http://media.audiobook.example", server.base());
            XMPlayer player = XMPlayer.getInstance(RuntimeEnvironment.getApplication());
            XiMaMusicInfo track = new XiMaMusicInfo();
            track.setPlayUrl32("http://media.audiobook.example/media/t32.mp3");
            track.setPlayUrl64("http://media.audiobook.example/media/t64.mp3");
            player.setMusicList(Collections.singletonList(track));
            player.switchQuality(true);
            MusicConfigs.xiMaSignPlayMode = 3;
            final List<String> events = Collections.synchronizedList(new ArrayList<String>());
            final int[] bytes = new int[1];
            player.setPCMTransportListener(new MusicHelper.PCMTransportListener() {
                @Override
                public void onTransport(byte[] data, boolean isFirst, String... info) {
                    bytes[0] += data.length;
                    if (data.length == 0) {
                        events.add("complete");
                    }
                }
            });
            player.play(0);
            waitFor(events, "complete");
            assertEquals(22050, player.getSampleRateInHz());
            assertTrue("pcm bytes " + bytes[0], bytes[0] >= 22050 * 4);
        } finally {
            ServerSettings.reset();
            server.stop();
        }
    }

    private static void waitFor(List<String> events, String event) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!events.contains(event) && System.currentTimeMillis() < end) {
            // the engine posts the end of a track 150 ms late
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events + " lacks " + event, events.contains(event));
    }
}
