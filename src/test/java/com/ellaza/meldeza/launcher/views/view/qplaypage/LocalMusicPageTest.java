package com.ellaza.meldeza.launcher.views.view.qplaypage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.presenters.manager.LocalMusicPlayer;
import com.fvwcrs.android.launcher.R;
import com.meldeza.welink.music.local.AudioTrackBaseTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LocalMusicPageTest {

    @Test
    public void localMusicPlaysAFileFromTheMediaStore() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_AUDIO);
        File broken = File.createTempFile("broken", ".mp3");
        AudioTrackBaseTest.brokenPath = broken.getAbsolutePath();
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        Robolectric.buildContentProvider(AudioTrackBaseTest.Media.class).create(info);
        com.ellaza.meldeza.launcher.models.dao.MyPreferenceManager.getInstance(app).commitBoolean("disclaimer_selected", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.showPage(1, 10017, null, true, null, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View page = activity.getCurrentPageObj().getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.rlyt_local_music_control).getVisibility());
        // the first file is no MP3: it is skipped and the second one plays
        page.findViewById(R.id.imv_play).performClick();
        long end = System.currentTimeMillis() + 8000;
        while (!LocalMusicPlayer.getInstance(activity).isPlaying() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        System.out.println("song " + ((TextView) page.findViewById(R.id.tv_music_song)).getText());
        assertEquals("B tone", ((TextView) page.findViewById(R.id.tv_music_song)).getText().toString());
        // voice "play B tone" twice: the song named goes first each time (index from the media store)
        for (int i = 0; i < 2; i++) {
            com.meldeza.welink.music.qq.bean.MusicBean wanted = new com.meldeza.welink.music.qq.bean.MusicBean();
            wanted.setSong("B tone");
            wanted.setSinger("");
            wanted.setSongIndex(com.meldeza.welink.music.MusicConfigs.getSearchLocalMusicListPosition("B tone", "", activity));
            activity.sendToPage(10017, 43, wanted);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            assertEquals("B tone", LocalMusicPlayer.getInstance(activity).getList().get(0).getSong());
        }
        broken.delete();
    }
}
