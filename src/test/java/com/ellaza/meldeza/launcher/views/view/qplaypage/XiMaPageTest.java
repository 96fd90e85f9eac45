package com.ellaza.meldeza.launcher.views.view.qplaypage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ellaza.android.model.FilterObj;
import com.ellaza.android.net.ServerSettings;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.models.dao.MyPreferenceManager;
import com.fvwcrs.android.launcher.R;
import com.meldeza.android.welink.headunit.HeadUnit;
import com.meldeza.android.welink.muapi.WLMuManager;
import com.meldeza.welink.music.MusicConfigs;
import com.meldeza.welink.music.xima.XMPlayer;
import com.meldeza.welink.music.xima.bean.XiMaMusicInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import musicstub.XiMaServer;

@RunWith(RobolectricTestRunner.class)
public class XiMaPageTest {

    @Test
    public void audioBookPagePlaysTheTracksItIsGivenAndSendsThemToTheCar() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        MyPreferenceManager.getInstance(app).commitBoolean("disclaimer_selected", true);
        XiMaServer server = new XiMaServer();
        server.addMedia("t.mp3", Files.readAllBytes(new File("src/test/data/tone440.mp3").toPath()));
        ServerSettings.setBase("http://media.audiobook.example", server.base());
        server.addUser("reader", "pw", 7, "Reader", 11, 12);
        ServerSettings.setBase(XiMaConfig.HOST, server.base());
        int[] ports = new int[5];
        for (int i = 0; i < ports.length; i++) {
            ServerSocket free = new ServerSocket(0);
            ports[i] = free.getLocalPort();
            free.close();
        }
        WLMuManager.getInstance(app).destroy();
        WLMuManager.getInstance(app, "{\"messagePort\":" + ports[0] + ",\"imagePort\":" + ports[1] + ",\"dataPort\":"
                + ports[2] + ",\"carDataPort\":" + ports[3] + ",\"pcmDataPort\":" + ports[4] + ",\"socketProtocol\":2}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        HeadUnit.Link car = HeadUnit.Link.connect("127.0.0.1", ports[4], 5000);
        Configs.isConnectCar = true;
        MusicConfigs.isConnectCar = true;

        List<XiMaMusicInfo> tracks = new ArrayList<XiMaMusicInfo>();
        for (String title : new String[]{"Chapter 1", "Chapter 2"}) {
            XiMaMusicInfo t = new XiMaMusicInfo();
            t.setTrackTitle(title);
            t.setNickname("Reader");
            t.setPlayUrl32("http://media.audiobook.example/media/t.mp3");
            tracks.add(t);
        }
        FilterObj filter = new FilterObj();
        filter.setTag(tracks);
        filter.setPosition(1);
        filter.setAction(209);
        MusicConfigs.xiMaSignPlayMode = 3;
        XMPlayer.getInstance(app).onDestroy();
        activity.showPage(1, 10018, filter, false, null, null);

        // the car gets the track: a start package, reshaped PCM packages, an empty end package
        List<Integer> marks = new ArrayList<Integer>();
        int pcmBytes = 0;
        for (long until = System.currentTimeMillis() + 10000; !marks.contains(2) && System.currentTimeMillis() < until; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            HeadUnit.Frame f = car.await(18, 50);
            if (f == null) {
                continue;
            }
            ByteBuffer frame = ByteBuffer.wrap(f.data);
            assertEquals("music source", 1, frame.getInt());
            assertEquals(22050, frame.getInt());
            assertEquals(16, frame.getInt());
            assertEquals(2, frame.getInt());
            marks.add(frame.getInt());
            pcmBytes += frame.remaining();
        }
        View page = activity.getCurrentPageObj().getView();
        assertEquals(10018, activity.getCurrentPagePosition());
        assertEquals("Chapter 2", ((TextView) page.findViewById(R.id.tv_song_name)).getText().toString());
        assertEquals(3, MusicConfigs.recordMusicPlay);
        assertEquals(Integer.valueOf(1), marks.get(0));
        assertEquals(Integer.valueOf(2), marks.get(marks.size() - 1));
        // one second of 22.05 kHz stereo, less what stays in the last unfilled 16 KiB package
        assertTrue("pcm " + pcmBytes, pcmBytes > 22050 * 4 - 16 * 1024 && pcmBytes <= 23500 * 4);

        // without a token the page signs in on the platform's page, then shows the user and the albums
        WebView signIn = (WebView) page.findViewById(R.id.wv_xima_sign_in);
        assertEquals(View.VISIBLE, signIn.getVisibility());
        String back = signIn(shadowOf(signIn).getLastLoadedUrl(), "reader", "pw");
        shadowOf(signIn).getWebViewClient().shouldOverrideUrlLoading(signIn, back);
        TextView albums = (TextView) page.findViewById(R.id.tv_xima_albums);
        for (long until = System.currentTimeMillis() + 5000; albums.length() == 0 && System.currentTimeMillis() < until; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertEquals(View.GONE, signIn.getVisibility());
        assertEquals("Reader", ((TextView) page.findViewById(R.id.tv_xima_user)).getText().toString());
        assertEquals(app.getString(R.string.xima_subscribed, "11、12"), albums.getText().toString());

        car.close();
        Configs.isConnectCar = false;
        MusicConfigs.isConnectCar = false;
        WLMuManager.getInstance(app).destroy();
        ServerSettings.reset();
        server.stop();
    }

    /** The user's part on the sign-in page: account and password sent; returns where the page sends on to. */
    static String signIn(String page, String account, String password) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        c.getOutputStream().write(("account=" + account + "&password=" + password).getBytes("UTF-8"));
        return c.getHeaderField("Location");
    }
}
