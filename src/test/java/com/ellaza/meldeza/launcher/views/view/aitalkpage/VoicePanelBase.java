package com.ellaza.meldeza.launcher.views.view.aitalkpage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.ellaza.android.net.ServerSettings;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.views.view.navipage.search.OnlineSearchControl;
import com.ellaza.meldeza.launcher.views.view.phonepage.PhonePageTest;
import com.fvwcrs.android.launcher.R;
import com.iflytek.aiui.HeardSpeech;
import com.iflytek.tts.TtsService.TTSPlayerImpl;

import navistub.PoiSearchServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The voice tests' start: MainActivity with consent given, the POI server and the phone book; hearing and answers. */
abstract class VoicePanelBase {
    protected MainActivity activity;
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

    protected void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Says the words while the panel listens and returns what the assistant answered. */
    protected List<String> hear(String words) {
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

    protected void openPanel() throws InterruptedException {
        Thread.sleep(1100); // the panel ignores a reopening within a second of the last recording
        activity.findViewById(R.id.imv_voice).performClick();
        idle(10);
        assertTrue(Configs.isShowAitalkView);
    }

}
