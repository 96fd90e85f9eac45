package com.ellaza.meldeza.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.autoai.wedata.kittx.uds.jni.StatisticsJNI;
import com.ellaza.android.model.FilterObj;
import com.ellaza.android.net.ServerSettings;
import com.ellaza.android.statistics.DbPaths;
import com.ellaza.android.statistics.DebugLog;
import com.ellaza.android.statistics.StorageHelper;
import com.ellaza.android.statistics.UdsApi;
import com.ellaza.android.statistics.UdsLogger;
import com.ellaza.android.statistics.UdsManager;
import com.ellaza.android.statistics.api.MapbarMobStat;
import com.ellaza.android.statistics.api.MapbarStatistic;
import com.ellaza.license.LicenseServer;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.util.AppUtils;
import com.ellaza.meldeza.launcher.models.bean.NaviGuidInfo;
import com.ellaza.meldeza.launcher.models.dao.MyPreferenceManager;
import com.ellaza.meldeza.launcher.news.models.bean.NewsBean;
import com.ellaza.meldeza.launcher.presenters.interfaces.OnRecordListener;
import com.ellaza.meldeza.launcher.presenters.manager.PCMManager;
import com.ellaza.meldeza.launcher.presenters.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.presenters.manager.UpdateProcessManager;
import com.ellaza.meldeza.launcher.presenters.manager.XPermissionManager;
import com.fvwcrs.android.launcher.R;
import com.meldeza.android.welink.control.input.InputController;
import com.meldeza.android.welink.headunit.HeadUnit;
import com.meldeza.android.welink.muapi.WLMuManager;

import infostub.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The car's commands, audio, microphone and introduction as MainActivity takes them. The licence stays in force
 * (its server refuses), so the link's "connected" state is given to the activity directly.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityCarLinkTest {

    private int msgPort;
    private int pcmPort;

    @Before
    public void setUp() throws Exception {
        forgetSingletons();
        msgPort = freePort();
        pcmPort = freePort();
        WLMuManager.getInstance(RuntimeEnvironment.getApplication(), "{\"messagePort\":" + msgPort
                + ",\"imagePort\":" + freePort() + ",\"dataPort\":" + freePort() + ",\"carDataPort\":" + freePort()
                + ",\"pcmDataPort\":" + pcmPort + ",\"socketProtocol\":2}");
    }

    @After
    public void tearDown() throws Exception {
        WLMuManager.getInstance(RuntimeEnvironment.getApplication()).destroy();
        ServerSettings.reset();
        forgetSingletons();
    }

    private static void forgetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{MyPreferenceManager.class, PopDialogManager.class,
                XPermissionManager.class, UpdateProcessManager.class, InputController.class, PCMManager.class,
                UdsManager.class, UdsApi.class, StorageHelper.class, StatisticsJNI.class,
                MapbarMobStat.class, MapbarStatistic.class, UdsLogger.class, DebugLog.class}) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && (f.getType() == c || f.getType() == Context.class)) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    private static MainActivity start() {
        MyPreferenceManager.getInstance(RuntimeEnvironment.getApplication()).commitBoolean("disclaimer_selected", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static int freePort() throws Exception {
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    /** Runs the main looper until the condition holds (5 s at most). */
    private static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Whether the statistics store holds a record of the kind whose text has the part. */
    private static boolean statistics(Context context, String kind, String part) throws Exception {
        File store = new File(new File(DbPaths.getDbPath(context)).getParentFile(), StatisticsJNI.RECORD_FILE);
        if (store.exists()) {
            for (String line : Files.readAllLines(store.toPath(), StandardCharsets.UTF_8)) {
                if (line.contains("\"kind\":\"" + kind + "\"") && line.contains(part)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void whileReversingTheCarsVoiceKeyOnlyGivesAHint() {
        MainActivity a = start();
        a.onDataReceive(HeadUnit.command("onHuRVCState", "{\"rvcState\":1}"));
        a.onDataReceive(HeadUnit.command("onHuHardwareKey", "{\"keyState\":2}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(a.getWindow().getDecorView(), a.getString(R.string.welink_mix_rvc_str)));
        assertFalse(Configs.isShowAitalkView);
        a.onDataReceive(HeadUnit.command("onHuRVCState", "{\"rvcState\":0}"));
        assertFalse(Configs.isRVCState);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void guidancePcmReachesTheCarAndItsEndCallbackClearsThePlayingFlag() throws Exception {
        MainActivity a = start();
        HeadUnit.Link message = HeadUnit.Link.connect("127.0.0.1", msgPort, 5000);
        HeadUnit.Link pcm = HeadUnit.Link.connect("127.0.0.1", pcmPort, 5000);
        a.onStateChanged(2, "30");
        shadowOf(Looper.getMainLooper()).idle();

        byte[] speech = {1, 2, 3, 4};
        PCMManager.getInstance(a).sendTTSPackageToCar(speech, 16000, 16, 1, 0, 1);
        assertTrue(Configs.isNaviPlayingPCM);
        HeadUnit.Frame frame = pcm.await(18, 5000);
        assertNotNull(frame);
        ByteBuffer head = ByteBuffer.wrap(frame.data);
        assertEquals("source navigation", 0, head.getInt());
        assertEquals(16000, head.getInt());
        head.position(16);
        assertEquals("start mark", 1, head.getInt());

        // the car says: source 0 (navigation), state 40020 (played to the end)
        message.send(12, ByteBuffer.allocate(8).putInt(0).putInt(40020).array());
        assertTrue(await(() -> !Configs.isNaviPlayingPCM));
        message.close();
        pcm.close();
    }

    @Test
    public void carIntroductionIsRecordedAndItsMicrophoneFeedsTheRecorder() throws Exception {
        LicenseServer licence = new LicenseServer();
        ServerSettings.setBase("http://203.0.113.10:8082", licence.start());
        try {
            MyPreferenceManager.getInstance(RuntimeEnvironment.getApplication())
                    .commitInt("recordingtype", AppUtils.RecordType.carRecording.ordinal());
            MainActivity a = start();
            HeadUnit.Link message = HeadUnit.Link.connect("127.0.0.1", msgPort, 5000);
            HeadUnit.Link pcm = HeadUnit.Link.connect("127.0.0.1", pcmPort, 5000);
            assertTrue("the statistics session is up", await(() -> statistics(a, "base", "")));
            message.sendText(9, HeadUnit.hello("SN7", 30, 800, 480, true, false));
            // the car's introduction is taken: the licence is asked for (and refused), its name recorded
            assertTrue(await(() -> licence.getRequestCount() == 1));
            assertTrue(await(() -> statistics(a, "track", "\"che_name\":\"SN7\"")));

            a.onStateChanged(2, "30");
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(Configs.isUSBRecordState);
            HeadUnit.Frame ask = message.await(9, 5000);
            while (ask != null && !ask.text().contains("reqRecord")) {
                ask = message.await(9, 5000);
            }
            assertNotNull(ask);
            assertTrue(ask.text(), ask.text().contains("\"recordState\":1"));

            final List<byte[]> heard = new ArrayList<byte[]>();
            a.setRecordListener(new OnRecordListener() {
                @Override
                public void onReceiveRecordChange(byte[] data) {
                    heard.add(data);
                }
            });
            // stereo 16-bit frames: left 1,2 / right 9,9, then left 3,4 / right 8,8
            pcm.send(18, new byte[]{1, 2, 9, 9, 3, 4, 8, 8});
            assertTrue(await(() -> !heard.isEmpty()));
            assertArrayEquals(new byte[]{1, 2, 3, 4}, heard.get(0));
            message.close();
            pcm.close();
        } finally {
            licence.stop();
        }
    }

    @Test
    public void leavingAnArticleWhileItStreamsEndsTheCarsNewsStream() throws Exception {
        NewsServer news = new NewsServer();
        ServerSettings.setBase("http://news.example", news.start());
        MainActivity a = start();
        HeadUnit.Link message = HeadUnit.Link.connect("127.0.0.1", msgPort, 5000);
        HeadUnit.Link pcm = HeadUnit.Link.connect("127.0.0.1", pcmPort, 5000);
        a.onStateChanged(2, "30");
        shadowOf(Looper.getMainLooper()).idle();
        NewsBean article = new NewsBean();
        article.setNewsId("201-1-0");
        ArrayList<NewsBean> articles = new ArrayList<NewsBean>();
        articles.add(article);
        ArrayList<Object> objs = new ArrayList<Object>();
        objs.add(articles);
        FilterObj open = new FilterObj();
        open.setObjs(objs);
        a.showPage(7, 8, open);
        assertEquals("start mark", 1, newsMark(pcm));
        message.send(12, ByteBuffer.allocate(8).putInt(5).putInt(40010).array()); // the car plays the news
        assertTrue(await(() -> Configs.isNewsPlayingPCM));
        a.showPrevious();
        assertEquals("end mark", 2, newsMark(pcm));
        message.close();
        pcm.close();
        news.stop();
    }

    @Test
    public void projectionTakingOverEndsTheCarsOwnTurnDisplay() throws Exception {
        MainActivity a = start();
        HeadUnit.Link message = HeadUnit.Link.connect("127.0.0.1", msgPort, 5000);
        a.onStateChanged(2, "30");
        shadowOf(Looper.getMainLooper()).idle();
        NaviGuidInfo tick = new NaviGuidInfo();
        tick.setNextName("长安街");
        tick.setRemainDistance("1200");
        tick.setDistanceToCurrPoint("300");
        tick.setRemainTime("240");
        Configs.whitelockState = false;
        a.sendToPage(1, 19, tick); // a guidance tick, as navigation sends it
        assertNotNull("the car's turn display gets the guidance", carCommand(message, "onNaviGuide"));
        Configs.whitelockState = true; // the projection becomes available
        a.sendToPage(1, 19, tick);
        assertNotNull("the car's turn display is stopped", carCommand(message, "onStopNavi"));
        message.close();
    }

    /** The next command with the method that the phone sends the car, or null after 5 s. */
    private static HeadUnit.Frame carCommand(HeadUnit.Link message, String method) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            HeadUnit.Frame frame = message.await(9, 20);
            if (frame != null && frame.text().contains("\"method\":\"" + method + "\"")) {
                return frame;
            }
        }
        return null;
    }

    /** The mark (1 start, 2 end) of the next news frame that is not data, or -1 after 5 s. */
    private static int newsMark(HeadUnit.Link pcm) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            HeadUnit.Frame frame = pcm.await(18, 20);
            ByteBuffer head = frame == null ? null : ByteBuffer.wrap(frame.data);
            if (head != null && head.getInt(0) == 5 && head.getInt(16) != 0) {
                return head.getInt(16);
            }
        }
        return -1;
    }
}
