package com.ellaza.meldeza.launcher.news.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.net.ServerSettings;
import com.ellaza.android.model.FilterObj;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.news.models.bean.NewsBean;
import com.fvwcrs.android.launcher.R;
import com.iflytek.tts.TtsService.TTSPlayerImpl;

import infostub.NewsServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;

/** News from the program's start: today's list from the news server, an article read aloud, a missing one. */
@RunWith(RobolectricTestRunner.class)
public class NewsPageTest {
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

    /** Starts the app past the consent screen and opens the news page from home. */
    private MainActivity openNewsPage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        app.getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE).edit().putBoolean("disclaimer_selected", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        activity.findViewById(R.id.lnlyt_news).performClick();
        settle();
        return activity;
    }

    @Test
    public void todaysListAnArticleReadAloudAndAMissingArticle() throws Exception {
        ServerSettings.setBase("http://news.example", server.start());
        MainActivity activity = openNewsPage();
        assertEquals(7, activity.getCurrentPagePosition());
        ListView list = (ListView) activity.findViewById(R.id.lv_news_list);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("1/1", ((TextView) activity.findViewById(R.id.tv_page_index)).getText().toString());

        TTSPlayerImpl.SPOKEN.clear();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        settle();
        assertEquals(8, activity.getCurrentPagePosition());
        assertEquals("全国今日要闻：经济动态第1期", ((TextView) activity.findViewById(R.id.tv_news_title)).getText().toString());
        assertTrue(TTSPlayerImpl.SPOKEN.toString(), TTSPlayerImpl.SPOKEN.toString().contains("全国今日经济方面有新进展"));

        // an article the server does not have: the failure is told and the page goes back
        NewsBean gone = new NewsBean();
        gone.setNewsId("299-1--1");
        gone.setTitle("已删除");
        ArrayList<NewsBean> beans = new ArrayList<>();
        beans.add(gone);
        ArrayList<Object> objs = new ArrayList<>();
        objs.add(beans);
        FilterObj open = new FilterObj();
        open.setFlag(0);
        open.setObjs(objs);
        activity.showPage(7, 8, open);
        settle();
        assertEquals(7, activity.getCurrentPagePosition());
    }

    @Test
    public void aChannelListArrivingAfterTheNewsLeavesTheNewsPagesAlone() throws Exception {
        String base = server.start();
        ServerSettings.setBase("http://news.example/news/list", base + "/news/list");
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ServerSettings.setBase("http://news.example/news/channel", "http://127.0.0.1:" + slow.getLocalPort() + "/news/channel");
            MainActivity activity = openNewsPage();
            TextView index = (TextView) activity.findViewById(R.id.tv_page_index);
            assertEquals("1/1", index.getText().toString());

            // the channel list (10 channels, 3 pages of 4) answers only now
            byte[] body;
            try (InputStream in = new URL(base + "/news/channel").openStream()) {
                body = in.readAllBytes();
            }
            try (Socket s = slow.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                while (!request.readLine().isEmpty()) {
                    // the request's head
                }
                OutputStream out = s.getOutputStream();
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: " + body.length
                        + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                out.write(body);
                out.flush();
                settle();
            }
            assertEquals("1/1", index.getText().toString());
        }
    }
}
