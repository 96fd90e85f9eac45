package com.ellaza.meldeza.launcher.views.view.qplaypage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.meldeza.android.welink.headunit.HeadUnit;
import com.meldeza.android.welink.muapi.WLMuManager;
import com.ellaza.meldeza.launcher.common.service.QPlayService;
import com.fvwcrs.android.launcher.R;
import com.meldeza.welink.music.MusicConfigs;
import com.tencent.qplayauto.device.QPlayAutoJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class QPlayPageTest {

    @Test
    public void musicTabListsSongsFromThePhoneAndPlaysOne() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.qqmusic";
        shadowOf(app.getPackageManager()).installPackage(qq);
        android.content.pm.ResolveInfo launcher = new android.content.pm.ResolveInfo();
        launcher.activityInfo = new android.content.pm.ActivityInfo();
        launcher.activityInfo.packageName = "com.tencent.qqmusic";
        launcher.activityInfo.name = "com.tencent.qqmusic.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.tencent.qqmusic"), launcher);
        QPlayService service = Robolectric.buildService(QPlayService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, QPlayService.class),
                new ComponentName(app, QPlayService.class), service.onBind(null));
        QPlayAutoJNI.reset();
        // in order: a song that ends is followed by the next, the last one stays (songs end at once here)
        MusicConfigs.signPlayMode = 3;
        QPlayAutoJNI.attachPhone(true);
        QPlayAutoJNI.addSong("LAST_PLAYLIST", "s1", "One", "Ann", 1);
        QPlayAutoJNI.addSong("LAST_PLAYLIST", "s2", "Two", "Bob", 1);

        // the car: its link on free ports, with the head-unit stand-in on the PCM channel
        int[] ports = new int[5];
        for (int i = 0; i < ports.length; i++) {
            java.net.ServerSocket free = new java.net.ServerSocket(0);
            ports[i] = free.getLocalPort();
            free.close();
        }
        WLMuManager.getInstance(app).destroy();
        WLMuManager.getInstance(app, "{\"messagePort\":" + ports[0] + ",\"imagePort\":" + ports[1] + ",\"dataPort\":"
                + ports[2] + ",\"carDataPort\":" + ports[3] + ",\"pcmDataPort\":" + ports[4] + ",\"socketProtocol\":2}");

        com.ellaza.meldeza.launcher.models.dao.MyPreferenceManager.getInstance(app).commitBoolean("disclaimer_selected", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.showPage(1, 10016, null, true, null, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View page = activity.getCurrentPageObj().getView();
        page.findViewById(R.id.btn_submit).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(MusicConfigs.isLink);
        // the phone asked for the head unit's description and got it
        assertEquals("Android", QPlayAutoJNI.deviceInfos.OS);
        assertEquals(1024 * 1024, QPlayAutoJNI.deviceInfos.PCMBufSize);
        // search finds a song and plays it
        page.findViewById(R.id.imv_qq_music_search).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(10022, activity.getCurrentPagePosition());
        View search = activity.getCurrentPageObj().getView();
        android.widget.EditText edit = (android.widget.EditText) search.findViewById(R.id.edt_search);
        edit.setText("two");
        edit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        android.widget.ListView results = (android.widget.ListView) search.findViewById(R.id.lv_album_list);
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(10016, activity.getCurrentPagePosition());
        assertEquals("Two", ((TextView) page.findViewById(R.id.tv_song_name)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.rlty_player_layout).getVisibility());
        HeadUnit.Link car = HeadUnit.Link.connect("127.0.0.1", ports[4], 5000);
        HeadUnit.Link carMessages = HeadUnit.Link.connect("127.0.0.1", ports[0], 5000);
        Configs.isConnectCar = true;
        MusicConfigs.isConnectCar = true;
        page.findViewById(R.id.lnlyt_recent_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, page.findViewById(R.id.rlty_player_layout).getVisibility());
        // the whole list came from the phone; its songs play one after the other
        assertEquals("One", MusicConfigs.playMusicList.get(0).Name);
        assertEquals(2, MusicConfigs.playMusicList.size());
        assertEquals(app.getString(R.string.recent_play), ((TextView) page.findViewById(R.id.tv_submit_back)).getText().toString());
        // the car got the first song's information: track 1 of the 2 in the list
        String id3 = null;
        for (long until = System.currentTimeMillis() + 5000; id3 == null && System.currentTimeMillis() < until; ) {
            shadowOf(Looper.getMainLooper()).idle();
            HeadUnit.Frame f = carMessages.await(9, 50);
            if (f != null && f.text().contains("onMusicID3")) {
                id3 = f.text();
            }
        }
        assertTrue(id3, id3.contains("\"name\":\"One\"") && id3.contains("\"trackNo\":\"1\"") && id3.contains("\"totalCount\":2"));
        // the song list dialog plays the row tapped
        page.findViewById(R.id.imv_song_list).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        android.widget.ListView rows = (android.widget.ListView) com.ellaza.meldeza.launcher.common.util.QPlayUtil.musicDialog
                .getView().findViewById(R.id.lv_music_listview);
        assertEquals(2, rows.getAdapter().getCount() - rows.getFooterViewsCount());
        rows.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("Two", ((TextView) page.findViewById(R.id.tv_song_name)).getText().toString());
        long end = System.currentTimeMillis() + 8000;
        while (QPlayAutoJNI.servedPackages < 11 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(QPlayAutoJNI.servedPackages >= 11);

        // the car got the first song: its PCM (the first 5 packages dropped), the first package marked as
        // the start, then an empty end package
        java.util.List<Integer> marks = new java.util.ArrayList<Integer>();
        int pcmBytes = 0;
        for (long until = System.currentTimeMillis() + 8000; marks.size() < 6 && System.currentTimeMillis() < until; ) {
            shadowOf(Looper.getMainLooper()).idle();
            HeadUnit.Frame f = car.await(18, 50);
            if (f == null) {
                continue;
            }
            java.nio.ByteBuffer frame = java.nio.ByteBuffer.wrap(f.data);
            assertEquals("music source", 1, frame.getInt());
            assertEquals(44100, frame.getInt());
            assertEquals(16, frame.getInt());
            assertEquals(2, frame.getInt());
            marks.add(frame.getInt());
            pcmBytes += frame.remaining();
        }
        assertEquals(java.util.Arrays.asList(1, 0, 0, 0, 0, 2), marks);
        assertEquals(5 * QPlayAutoJNI.PACKAGE_BYTES, pcmBytes);
        carMessages.close();
        car.close();
        Configs.isConnectCar = false;
        MusicConfigs.isConnectCar = false;
        WLMuManager.getInstance(app).destroy();
    }
}
