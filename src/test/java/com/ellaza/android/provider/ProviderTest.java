package com.ellaza.android.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ellaza.android.model.OnProviderListener;
import com.ellaza.android.model.ProviderResult;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.ServerSettings;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Provider over HttpHandler: the request goes to the address set in ServerSettings and the answer comes back on the main thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProviderTest {

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            boolean ok = exchange.getRequestURI().getPath().equals("/news/list");
            byte[] body = (ok ? "{\"q\":\"" + query + "\"}" : "gone").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(ok ? 200 : 500, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        ServerSettings.setBase("http://news.example", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
        ServerSettings.reset();
    }

    /** Records the last answer and the thread it came on. */
    static class Answer implements OnProviderListener {
        int requestCode = -99;
        int errorNo = -99;
        ProviderResult result;
        Thread thread;

        @Override
        public void onReadResponse(int requestCode, int len) {
        }

        @Override
        public void onProviderResponse(int requestCode, int errorNo, ProviderResult result) {
            this.requestCode = requestCode;
            this.errorNo = errorNo;
            this.result = result;
            this.thread = Thread.currentThread();
        }
    }

    private Answer fetch(String url) throws InterruptedException {
        Provider provider = new Provider(RuntimeEnvironment.getApplication()) {
            @Override
            protected ResultParser createResultParser() {
                return new ResultParser() {
                    @Override
                    public ProviderResult parseResult(int requestCode, int dataRequestCode, String body) {
                        ProviderResult r = new ProviderResult();
                        r.setResponseStr(body);
                        r.setResponseCode(1);
                        return r;
                    }
                };
            }
        };
        Answer answer = new Answer();
        provider.setOnProviderListener(answer);
        provider.getDataFromNet(HttpHandler.HttpRequestType.GET, 7, -1, url);
        long end = System.currentTimeMillis() + 10000;
        while (answer.result == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer;
    }

    @Test
    public void answerOfTheServerIsParsedOnTheMainThreadWithItsRequestCode() throws Exception {
        Answer answer = fetch("http://news.example/news/list?channelId=202");

        assertNotNull(answer.result);
        assertSame(Looper.getMainLooper().getThread(), answer.thread);
        assertEquals(7, answer.requestCode);
        assertEquals(0, answer.errorNo);
        assertEquals("{\"q\":\"channelId=202\"}", answer.result.getResponseStr());
    }

    @Test
    public void serverErrorIsAnsweredWithItsStatusAndAResult() throws Exception {
        Answer answer = fetch("http://news.example/other");

        assertEquals(7, answer.requestCode);
        assertEquals(500, answer.errorNo);
        assertEquals(500, answer.result.getResponseCode());
    }

    @Test
    public void okStatusWithAnUnreadableGzipBodyIsAnErrorNotAnEmptyAnswer() throws Exception {
        server.createContext("/news/gzip", exchange -> {
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            exchange.sendResponseHeaders(200, 2);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("{}".getBytes(StandardCharsets.UTF_8));
            }
        });
        Answer answer = fetch("http://news.example/news/gzip");

        assertEquals(-1, answer.errorNo);
    }
}
