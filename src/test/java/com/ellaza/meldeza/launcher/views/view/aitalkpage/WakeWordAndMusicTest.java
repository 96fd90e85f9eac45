package com.ellaza.meldeza.launcher.views.view.aitalkpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.widget.TextView;

import com.ellaza.android.net.ServerSettings;
import com.ellaza.meldeza.launcher.common.provider.SearchProvider;
import com.ellaza.meldeza.launcher.views.view.qplaypage.XiMaPlayer;
import com.fvwcrs.android.launcher.R;
import com.meldeza.welink.music.local.AudioTrackBaseTest;

import infostub.ProgrammeServer;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Wake words on the home page, and a song asked for in the voice panel, from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class WakeWordAndMusicTest extends VoicePanelBase {
    @Test
    public void wakeWordOpensMusicAndThePanelPlaysASong() throws Exception {
        List<String> reply = hear("打开音乐");
        assertEquals("[已切换至音乐界面]", reply.toString());
        int page = activity.getCurrentPagePosition();
        assertTrue("page " + page, page == 10016 || page == 10017); // online or local music

        // a local song whose name holds a space
        ProviderInfo media = new ProviderInfo();
        media.authority = "media";
        Robolectric.buildContentProvider(AudioTrackBaseTest.Media.class).create(media);
        activity.showPageByMuChannel(1);
        openPanel();
        assertEquals("[好的请稍等]", hear("播放B tone").toString());
        assertEquals(10017, activity.getCurrentPagePosition());

        // an audio programme chosen from the ones found plays on the audio-book page
        ProgrammeServer programmes = new ProgrammeServer();
        ServerSettings.setBase(SearchProvider.XIMA_HOST, programmes.start());
        openPanel();
        hear("我要听评书");
        hear("第二个");
        assertEquals(10018, activity.getCurrentPagePosition());
        assertEquals("评书：三国演义 第一回", ((TextView) activity.findViewById(R.id.tv_song_name)).getText().toString());
        for (long until = System.currentTimeMillis() + 5000; !XiMaPlayer.getInstance(activity).isPlaying() && System.currentTimeMillis() < until; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(XiMaPlayer.getInstance(activity).isPlaying());
        programmes.stop();

        activity.showPageByMuChannel(1);
        PackageInfo music = new PackageInfo();
        music.packageName = "com.tencent.qqmusic";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(music);
        openPanel();
        reply = hear("播放七里香");
        assertEquals("[好的请稍等]", reply.toString());
        assertEquals(10016, activity.getCurrentPagePosition());
    }
}
