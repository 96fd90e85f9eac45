package com.ellaza.meldeza.launcher.news.views;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.net.ServerSettings;
import com.ellaza.meldeza.launcher.MainActivity;
import com.fvwcrs.android.launcher.R;
import com.iflytek.aiui.HeardSpeech;
import com.iflytek.tts.TtsService.TTSPlayerImpl;

import infostub.NewsServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** A news channel asked for by voice while the news page shows another channel that was tapped. */
@RunWith(RobolectricTestRunner.class)
public class NewsVoiceChannelTest {
    private final NewsServer server = new NewsServer();

    @After
    public void stop() {
        server.stop();
        ServerSettings.reset();
    }

    private static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            try {
                Thread.sleep(30); // the server answers on other threads
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    public void voiceOpensTheSportsChannelAfterATappedChannel() throws Exception {
        ServerSettings.setBase("http://news.example", server.start());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
        app.getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE).edit().putBoolean("disclaimer_selected", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        activity.findViewById(R.id.lnlyt_news).performClick();
        settle();
        ListView channels = (ListView) activity.findViewById(R.id.lv_left_navigation);
        channels.getAdapter().getView(0, null, channels).findViewById(R.id.tv_channel_name).performClick(); // 今日要闻
        settle();

        Thread.sleep(1100);
        activity.findViewById(R.id.imv_voice).performClick();
        settle();
        TTSPlayerImpl.SPOKEN.clear();
        HeardSpeech.say("体育新闻");
        settle();
        ListView list = (ListView) activity.findViewById(R.id.lv_news_list);
        View first = list.getAdapter().getView(0, null, list);
        String title = ((TextView) first.findViewById(R.id.tv_news_title)).getText().toString();
        assertTrue(title, title.startsWith("全国体育"));
        assertTrue(TTSPlayerImpl.SPOKEN.toString(), TTSPlayerImpl.SPOKEN.toString().contains("体育新闻主要有"));
    }
}
