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
public class XiMaPageTest {

    @Test
    public void audioBookPagePlaysTheTracksItIsGiven() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        com.ellaza.meldeza.launcher.models.dao.MyPreferenceManager.getInstance(app).commitBoolean("disclaimer_selected", true);
        musicstub.XiMaServer server = new musicstub.XiMaServer();
        server.addMedia("t.mp3", java.nio.file.Files.readAllBytes(new java.io.File("src/test/data/tone440.mp3").toPath()));
        com.ellaza.android.net.ServerSettings.setBase("http://media.audiobook.example", server.base());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        java.util.List<com.meldeza.welink.music.xima.bean.XiMaMusicInfo> tracks = new java.util.ArrayList<>();
        for (String title : new String[]{"Chapter 1", "Chapter 2"}) {
            com.meldeza.welink.music.xima.bean.XiMaMusicInfo t = new com.meldeza.welink.music.xima.bean.XiMaMusicInfo();
            t.setTrackTitle(title);
            t.setNickname("Reader");
            t.setPlayUrl32("http://media.audiobook.example/media/t.mp3");
            tracks.add(t);
        }
        com.ellaza.android.model.FilterObj filter = new com.ellaza.android.model.FilterObj();
        filter.setTag(tracks);
        filter.setPosition(1);
        filter.setAction(209);
        MusicConfigs.xiMaSignPlayMode = 0;
        com.meldeza.welink.music.xima.XMPlayer.getInstance(app).onDestroy();
        activity.showPage(1, 10018, filter, false, null, null);
        long end = System.currentTimeMillis() + 8000;
        while (com.meldeza.welink.music.xima.XMPlayer.getInstance(activity).getSampleRateInHz() != 22050 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        View page = activity.getCurrentPageObj().getView();
        assertEquals(10018, activity.getCurrentPagePosition());
        assertEquals("decoded", 22050, com.meldeza.welink.music.xima.XMPlayer.getInstance(activity).getSampleRateInHz());
        assertEquals("Chapter 2", ((TextView) page.findViewById(R.id.tv_song_name)).getText().toString());
        assertEquals(3, MusicConfigs.recordMusicPlay);
        server.stop();
    }
}
