package com.ellaza.meldeza.launcher.views.view.qplaypage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.net.ServerSettings;
import com.ellaza.meldeza.launcher.models.dao.MusicFavHelper;
import com.ellaza.meldeza.launcher.models.dao.MyPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import musicstub.XiMaServer;

@RunWith(RobolectricTestRunner.class)
public class XiMaAccountTest {

    @Test
    public void signInKeepsTheTokensAndSyncsAndChangesSubscriptions() throws Exception {
        XiMaServer server = new XiMaServer();
        server.addUser("reader", "pw", 7, "Reader", 11, 12);
        ServerSettings.setBase(XiMaConfig.HOST, server.base());
        final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<String>();
        ActivityInterface aif = (ActivityInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{ActivityInterface.class}, (proxy, method, args) ->
                        method.getName().equals("checkNetworkState") ? Boolean.TRUE : null);
        MusicFavHelper favourites = new MusicFavHelper(RuntimeEnvironment.getApplication());
        XiMaAccount account = XiMaAccount.getInStance();
        account.init(RuntimeEnvironment.getApplication(), aif, new XiMaAccount.CallBack() {
            public void onSuccess(int tag) {
                results.add("ok " + tag);
            }

            public void goH5aouth(int tag) {
                results.add("login " + tag);
            }

            public void onNetError(Object result) {
                results.add("net");
            }

            public void onFailureApi(int tag, Object object) {
                results.add("api " + tag);
            }

            public void onFailure(int tag, Object object) {
                results.add("fail " + tag);
            }
        }, favourites);
        try {
            account.getToken("wrong");
            assertEquals("fail 2001", results.poll(5, TimeUnit.SECONDS));
            String back = XiMaPageTest.signIn(server.base() + "/oauth2/authorize?redirect_uri=" + XiMaConfig.Url_H5_Redirect, "reader", "pw");
            account.getToken(android.net.Uri.parse(back).getQueryParameter("code"));
            assertEquals("ok 2001", results.poll(5, TimeUnit.SECONDS));
            assertEquals(7, MyPreferenceManager.getInstance(RuntimeEnvironment.getApplication()).getInt("uid", 0));
            assertTrue(account.checkToken());

            account.getAlbumUpdated();
            assertEquals("ok 2004", results.poll(5, TimeUnit.SECONDS));
            assertEquals(Arrays.asList(11, 12), favourites.getAllAlbum());

            final LinkedBlockingQueue<Integer> subscribed = new LinkedBlockingQueue<Integer>();
            account.updateAlbum(13, 1, subscribed::add);
            assertEquals("ok 13", results.poll(5, TimeUnit.SECONDS));
            assertEquals(Integer.valueOf(13), subscribed.poll(5, TimeUnit.SECONDS));
            assertTrue(server.albumsOf(7).contains(13));

            account.refreshToken();
            assertEquals("ok 2002", results.poll(5, TimeUnit.SECONDS));
            account.setRefresh_token("");
            account.setAccess_token("");
            // without tokens, the user is sent to the sign-in page for the step asked for
            account.getUserInfo();
            assertEquals("login 2003", results.poll(5, TimeUnit.SECONDS));
        } finally {
            ServerSettings.reset();
            server.stop();
        }
    }

    @Test
    public void anErrorPageOrAFailedRequestReportsANetworkError() throws Exception {
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", exchange -> {
            byte[] html = "<html><body>Not Found</body></html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(404, html.length);
            exchange.getResponseBody().write(html);
            exchange.close();
        });
        page.start();
        ServerSettings.setBase(XiMaConfig.HOST, "http://127.0.0.1:" + page.getAddress().getPort());
        final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<String>();
        XiMaAccount account = XiMaAccount.getInStance();
        account.init(RuntimeEnvironment.getApplication(), (ActivityInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{ActivityInterface.class}, (proxy, method, args) -> Boolean.TRUE),
                (XiMaAccount.CallBack) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{XiMaAccount.CallBack.class},
                        (proxy, method, args) -> {
                            results.add(method.getName());
                            return null;
                        }),
                new MusicFavHelper(RuntimeEnvironment.getApplication()));
        try {
            account.setAccess_token("a");
            account.getUserInfo();
            assertEquals("onNetError", results.poll(5, TimeUnit.SECONDS));
            page.stop(0);
            account.getUserInfo();
            assertEquals("onNetError", results.poll(5, TimeUnit.SECONDS));
        } finally {
            ServerSettings.reset();
        }
    }
}
