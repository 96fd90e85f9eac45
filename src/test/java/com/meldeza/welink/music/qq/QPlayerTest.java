package com.meldeza.welink.music.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meldeza.welink.music.MusicConfigs;
import com.meldeza.welink.music.MusicHelper;
import com.tencent.qplayauto.device.QPlayAutoArguments;
import com.tencent.qplayauto.device.QPlayAutoJNI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QPlayerTest {

    private final List<Message> messages = new ArrayList<Message>();
    private Handler page;
    private QPlayer player;

    @Before
    public void setUp() {
        QPlayAutoJNI.reset();
        QPlayer.songQueue.clear();
        MusicConfigs.playMusicList = null;
        MusicConfigs.isConnectCar = false;
        MusicConfigs.isRequestSuccess = false;
        MusicConfigs.signPlayMode = 0;
        page = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Message copy = new Message();
                copy.copyFrom(msg);
                messages.add(copy);
            }
        };
        QPlayAutoJNI.SetHandler(page);
        Application app = RuntimeEnvironment.getApplication();
        player = QPlayer.getInstance(app);
        player.setHandler(page);
        QPlayAutoJNI.attachPhone(true);
        QPlayAutoJNI.addSong("LAST_PLAYLIST", "s1", "One", "Ann", 1);
        QPlayAutoJNI.addSong("LAST_PLAYLIST", "s2", "Two", "Bob", 1);
        QPlayAutoJNI.addSong("LAST_PLAYLIST", "s3", "Three", "Cy", 1);
    }

    private Message find(int what, int arg1) {
        for (Message m : messages) {
            if (m.what == what && m.arg1 == arg1) {
                return m;
            }
        }
        return null;
    }

    private void loadList() {
        QPlayAutoJNI.Start(1, 1, "uuid", "car", "");
        QPlayAutoJNI.RequestPlayList("LAST_PLAYLIST", 0, 30);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(find(4, 0) != null);
        QPlayAutoArguments.ResponsePlayList list = (QPlayAutoArguments.ResponsePlayList) find(1, 2).obj;
        MusicConfigs.playMusicList = new ArrayList<>(Arrays.asList(list.PlayList));
        MusicConfigs.isLink = true;
    }

    @Test
    public void songListAndItsPcmComeThroughQPlayerToTheCar() throws Exception {
        loadList();
        assertEquals(3, MusicConfigs.playMusicList.size());
        final List<byte[]> sent = new ArrayList<byte[]>();
        final List<Boolean> firsts = new ArrayList<Boolean>();
        MusicConfigs.isConnectCar = true;
        player.setPCMTransportListener(new MusicHelper.PCMTransportListener() {
            @Override
            public void onTransport(byte[] data, boolean isFirst, String... info) {
                synchronized (sent) {
                    sent.add(data);
                    firsts.add(isFirst);
                }
            }
        });

        player.play(0);
        player.setPlayExitFlagState(false);
        player.startPlay();
        long end = System.currentTimeMillis() + 15000;
        while (find(11, 1) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Message media = find(101, 0);
        QPlayAutoArguments.ResponseMediaInfos infos = (QPlayAutoArguments.ResponseMediaInfos) media.obj;
        assertEquals("s1", infos.SongID);
        assertEquals(44100, infos.Frequency);
        assertEquals(android.media.AudioFormat.CHANNEL_OUT_STEREO, infos.Channel);
        assertEquals("song ended", 0, find(11, 1).arg2);

        // 10 packages of 100 ms; the first 5 of a song are dropped, then the empty end package
        synchronized (sent) {
            assertEquals(6, sent.size());
            assertTrue(firsts.get(0));
            assertFalse(firsts.get(1));
            for (int i = 0; i < 5; i++) {
                assertEquals(QPlayAutoJNI.PACKAGE_BYTES, sent.get(i).length);
            }
            assertEquals(0, sent.get(5).length);
        }

        player.pause();
        assertEquals(AudioTrack.PLAYSTATE_PAUSED, player.getPlayState());
        player.play();
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, player.getPlayState());
        player.exitPlay();
    }

    @Test
    public void aOneChannelSongGetsATrackThatPlays() {
        QPlayAutoArguments.ResponseMediaInfos mono = new QPlayAutoArguments.ResponseMediaInfos();
        mono.Frequency = 44100;
        mono.Bit = 16;
        mono.Channel = 1;
        mono.SongID = "s1";
        player.musicInfoHandler.obtainMessage(0, mono).sendToTarget(); // as the bridge hands it on
        shadowOf(Looper.getMainLooper()).idle();
        QPlayer.createAudioTrack(player, player.mediaInfos); // as the PCM feeder does
        assertEquals(android.media.AudioFormat.CHANNEL_OUT_MONO, player.getAudioTrack().getChannelConfiguration());
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, player.getPlayState());
        player.exitPlay();
    }

    @Test
    public void nextAndPreviousFollowThePlayMode() {
        loadList();
        assertFalse("no skip before the song request succeeded", player.playNext());

        final List<Integer> notes = new ArrayList<Integer>();
        player.setOnInformationListener(new MusicHelper.OnInformationListener() {
            @Override
            public void onNotify(int what) {
                notes.add(what);
            }
        });
        MusicConfigs.isRequestSuccess = true;
        MusicConfigs.playIndex = 2;
        MusicConfigs.signPlayMode = 3;
        assertFalse(player.playNext());
        assertEquals(2, MusicConfigs.playIndex);
        assertEquals(Arrays.asList(0), notes);

        MusicConfigs.isRequestSuccess = true;
        MusicConfigs.signPlayMode = 0;
        assertTrue(player.playNext());
        assertEquals(0, MusicConfigs.playIndex);
        assertFalse(MusicConfigs.isRequestSuccess);

        MusicConfigs.isRequestSuccess = true;
        assertTrue(player.playPre());
        assertEquals(2, MusicConfigs.playIndex);

        MusicConfigs.isRequestSuccess = true;
        MusicConfigs.playIndex = 0;
        MusicConfigs.signPlayMode = 3;
        assertFalse(player.playPre());
        assertEquals(Arrays.asList(0, 1), notes);
        player.exitPlay();
    }
}
