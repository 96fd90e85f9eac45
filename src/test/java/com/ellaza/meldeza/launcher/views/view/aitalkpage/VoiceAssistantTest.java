package com.ellaza.meldeza.launcher.views.view.aitalkpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.ellaza.android.net.ServerSettings;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.constants.AitalkConstants;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.views.view.navipage.search.OnlineSearchControl;
import com.ellaza.meldeza.launcher.views.view.phonepage.PhonePageTest;
import com.fvwcrs.android.launcher.R;
import com.iflytek.aiui.HeardSpeech;
import com.iflytek.tts.TtsService.TTSPlayerImpl;

import navistub.PoiSearchServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The voice assistant from the program's start: the voice button opens the panel, and each heard
 * utterance goes recogniser -> understanding -> AitalkParseData -> spoken reply -> scene action.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceAssistantTest {
    private MainActivity activity;
    private PoiSearchServer poiServer;

    @Before
    public void start() throws Exception {
        poiServer = new PoiSearchServer();
        ServerSettings.setBase(OnlineSearchControl.SEARCH_HOST, poiServer.start());
        Robolectric.setupContentProvider(PhonePageTest.ContactsProvider.class, "com.android.contacts");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE).edit().putBoolean("disclaimer_selected", true).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(2);
        TTSPlayerImpl.SPOKEN.clear();
    }

    @After
    public void stop() {
        poiServer.stop();
        ServerSettings.reset();
        HeardSpeech.clear();
    }

    private void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Says the words while the panel listens and returns what the assistant answered. */
    private List<String> hear(String words) {
        TTSPlayerImpl.SPOKEN.clear();
        HeardSpeech.say(words);
        // searches answer over HTTP on other threads: wait (real time) for the reply to be spoken
        for (int i = 0; i < 100 && TTSPlayerImpl.SPOKEN.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        idle(12);
        return new ArrayList<>(TTSPlayerImpl.SPOKEN);
    }

    private void openPanel() throws InterruptedException {
        Thread.sleep(1100); // the panel ignores a reopening within a second of the last recording
        activity.findViewById(R.id.imv_voice).performClick();
        idle(10);
        assertTrue(Configs.isShowAitalkView);
    }

    @Test
    public void panelTurnsUnknownWordsWeatherNavigationChatAndACall() throws Exception {
        openPanel();
        assertTrue(Arrays.asList(AitalkConstants.GUIDE_ANSWER_AITALK).contains(TTSPlayerImpl.SPOKEN.get(0)));

        List<String> reply = hear("你好啊");
        assertTrue(reply.toString(), Arrays.asList(AitalkConstants.COMMAND_GIDELANGUAGE_NOSUPPORT).contains(reply.get(0)));
        assertTrue(Configs.isShowAitalkView); // listens again

        reply = hear("今天天气怎么样");
        assertTrue(reply.toString(), reply.get(0).startsWith("北京今天"));

        reply = hear("导航去天安门");
        assertTrue(reply.toString(), reply.get(0).startsWith("找到3个结果"));
        reply = hear("第一个");
        assertEquals("[已选择第1个，即将为您导航]", reply.toString());
        assertEquals(20001, activity.getCurrentPagePosition());
        assertTrue(!Configs.isShowAitalkView);

        openPanel();
        reply = hear("查看消息"); // chat commands reach the chat part of the parser
        assertEquals("[微信未登录，请先连接车机登录后再尝试]", reply.toString());

        openPanel();
        reply = hear("打电话给张三"); // found in the phone book read at the start
        assertEquals("[好的]", reply.toString());
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800138000", call.getData().toString());
    }
}
