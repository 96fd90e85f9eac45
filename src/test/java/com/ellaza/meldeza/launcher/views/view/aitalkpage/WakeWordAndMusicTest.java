package com.ellaza.meldeza.launcher.views.view.aitalkpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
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
