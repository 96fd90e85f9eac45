package com.meldeza.welink.message.presenters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ellaza.android.net.ServerSettings;
import com.meldeza.android.welink.wechat.api.ApiUrls;
import com.meldeza.android.welink.wechat.http.ApiEndpoints;
import com.meldeza.android.welink.wechat.model.ContactInfo;
import com.meldeza.android.welink.wechat.model.LocInfo;
import com.meldeza.android.welink.wechat.model.MemberBean;
import com.meldeza.welink.message.common.enums.MsgEnum;
import com.meldeza.welink.message.common.enums.SignEnum;
import com.meldeza.welink.message.models.bean.WeChatMessageBean;
import com.meldeza.welink.message.views.interfaces.IGroupShareListener;
import com.meldeza.welink.message.views.interfaces.IMessageStatusListener;
import com.meldeza.welink.message.views.interfaces.IOnWeChatListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import msgstub.ChatServer;
import msgstub.GroupServer;
import msgstub.VoiceServer;

/** The chat client through WeChatPresenter, as the app drives it, against the chat-service stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WeChatPresenterTest {
    private final ChatServer chat = new ChatServer();
    private final GroupServer group = new GroupServer();
    private final VoiceServer voices = new VoiceServer();
    private final List<SignEnum> states = new CopyOnWriteArrayList<SignEnum>();
    private final List<WeChatMessageBean> messages = new CopyOnWriteArrayList<WeChatMessageBean>();
    private volatile List<ContactInfo> contacts;
    private WeChatPresenter presenter;

    private final IOnWeChatListener listener = new IOnWeChatListener() {
        @Override
        public void onUserLoginStatus(SignEnum status, Object data) {
            states.add(status);
        }

        @Override
        public void onFriendDel(ContactInfo contactInfo, Object extra) {
        }

        @Override
        public void onVoiceMsg(WeChatMessageBean message, Object extra) {
            messages.add(message);
        }

        @Override
        public void onContactsData(List<ContactInfo> list, Object extra) {
            contacts = list;
        }
    };

    @Before
    public void setUp() throws Exception {
        ServerSettings.setBase(ApiUrls.LOGIN_ROOT, chat.start());
        ServerSettings.setBase("https://group.chat.example", group.start());
        String voiceBase = voices.start();
        ServerSettings.setBase("https://voice.example", voiceBase);
        ServerSettings.setBase("https://api.example", voiceBase);
        chat.holdMillis = 300;
        Context context = RuntimeEnvironment.getApplication();
        presenter = new WeChatPresenter(context);
        presenter.setmIOnWeChatListener(listener);
    }

    @After
    public void tearDown() {
        presenter.destroy();
        chat.stop();
        group.stop();
        voices.stop();
        ServerSettings.reset();
        ApiEndpoints.reset();
        ApiUrls.getInstance().setBaseUrl(null);
    }

    private void until(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private void signIn() throws InterruptedException {
        presenter.qrLogin();
        until("QR code", () -> states.contains(SignEnum.show_qr_code));
        chat.scan();
        until("scan", () -> states.contains(SignEnum.wait_confirm));
        chat.confirm();
        until("sign-in", () -> states.contains(SignEnum.success));
        until("contacts", () -> contacts != null && contacts.size() >= 4);
    }

    private WeChatMessageBean next(String what) throws InterruptedException {
        int seen = messages.size();
        until(what, () -> messages.size() > seen);
        return messages.get(seen);
    }

    /** Sends a text to userName; the result is {succeeded, failed}. */
    private boolean[] send(String userName, String text) {
        final boolean[] result = new boolean[2];
        WeChatMessageBean message = new WeChatMessageBean();
        message.setDestination(userName);
        message.setDestinationId(userName);
        message.setContent(text);
        presenter.sendMessage(message, new IMessageStatusListener() {
            @Override
            public void onSuccess() {
                result[0] = true;
            }

            @Override
            public void onFailure() {
                result[1] = true;
            }
        });
        return result;
    }

    @Test
    public void qrSignInReceivesAndSends() throws Exception {
        // a send before sign-in fails at once and leaves no callback for a later result
        assertTrue(send("@a", "too early")[1]);
        signIn();
        assertEquals("Me", presenter.getUserInfo().getNickName());
        for (ContactInfo c : contacts) {
            assertFalse("service account filtered", "@svc".equals(c.getUserName()));
        }

        chat.sendText("@a", null, "hello");
        WeChatMessageBean text = next("text");
        assertEquals("Alice", text.getSource());
        assertEquals("@a", text.getSourceId());
        assertEquals("hello", text.getContent());
        assertEquals(MsgEnum.text.type, text.getContentType());

        chat.sendText("@@g", "@b", "hi all");
        WeChatMessageBean groupText = next("group text");
        assertEquals("Bob", groupText.getSource());
        assertEquals("Trip", groupText.getSourceGroup());
        assertEquals("hi all", groupText.getContent());

        byte[] voice = {1, 2, 3, 4};
        chat.sendVoice("@a", voice);
        WeChatMessageBean audio = next("voice");
        assertEquals(MsgEnum.audio.type, audio.getContentType());
        assertArrayEquals(voice, CacheManager.get(audio.getExtra()));

        chat.sendLocation("@a", null, "Coffee", "Main St 1", 31.23, 121.47);
        WeChatMessageBean location = next("location");
        assertEquals(MsgEnum.location.type, location.getContentType());
        assertEquals("121.47:31.23", location.getDestination());
        assertEquals("Alice:Coffee", location.getLocationName());
        assertEquals("Alice:Main St 1", location.getLocationAddress());
        assertTrue(location.getExtra(), location.getExtra().startsWith("http://127.0.0.1:"));

        // a voice link sent by this app arrives as stream audio
        String link = voices.put(new byte[]{9, 8, 7});
        chat.sendText("@a", null, "{welink}-" + link);
        WeChatMessageBean stream = next("stream voice");
        assertEquals(MsgEnum.audio.type, stream.getContentType());
        assertArrayEquals(new byte[]{9, 8, 7}, CacheManager.get(stream.getExtra()));

        final boolean[] result = send("@a", "on my way");
        until("send result", () -> result[0] || result[1]);
        assertTrue(result[0]);
        JSONObject sent = chat.sent().get(0);
        assertEquals("@a", sent.getString("ToUserName"));
        assertEquals(ChatServer.SELF, sent.getString("FromUserName"));
        assertEquals("on my way", sent.getString("Content"));
        assertEquals("1", sent.getString("Type"));
    }

    @Test
    public void sessionRestoreSignOutAndExpiry() throws Exception {
        signIn();
        // a restart: the in-memory session is gone, the saved cookie and keys remain
        com.meldeza.android.welink.wechat.api.WechatManager.getInstance(RuntimeEnvironment.getApplication()).stop();
        ApiEndpoints.reset();
        ApiUrls.getInstance().setBaseUrl(null);
        states.clear();
        presenter.qrLogin();
        until("restored sign-in", () -> states.contains(SignEnum.success));
        assertFalse(states.contains(SignEnum.show_qr_code));
        chat.sendText("@a", null, "still here");
        assertEquals("still here", next("text after restore").getContent());

        chat.expireSession();
        until("expiry", () -> states.contains(SignEnum.exception));
        assertFalse(presenter.isLogin());

        states.clear();
        signIn();
        presenter.logout();
        until("sign-out", () -> states.contains(SignEnum.logout));
        assertFalse(chat.signedIn());
    }

    @Test
    public void sendAfterSigningInAgainGetsItsOwnResult() throws Exception {
        signIn();
        // the session ends (signed in elsewhere) while a text is on its way: its result never comes
        chat.holdMillis = 60000;
        long held = System.currentTimeMillis() + 1000;
        until("a sync check held", () -> System.currentTimeMillis() > held);
        chat.expireSession();
        Thread.sleep(300);
        boolean[] lost = send("@a", "lost");
        until("expiry", () -> states.contains(SignEnum.exception));

        chat.holdMillis = 300;
        states.clear();
        signIn();
        boolean[] result = send("@a", "again");
        until("send result", () -> result[0] || result[1] || lost[0] || lost[1]);
        assertTrue(result[0]);
    }

    @Test
    public void textFromAGroupNoLongerJoinedIsSkipped() throws Exception {
        signIn();
        // the service finds no such group when asked
        chat.sendText("@@left", "@a", "bye");
        long asked = System.currentTimeMillis() + 2000;
        until("the group looked up", () -> System.currentTimeMillis() > asked);
        chat.sendText("@a", null, "still here");
        assertEquals("still here", next("text after it").getContent());
    }

    @Test
    public void expiredQrCodeIsReplaced() throws Exception {
        presenter.qrLogin();
        until("QR code", () -> states.contains(SignEnum.show_qr_code));
        String first = chat.currentUuid();
        chat.expireQr();
        until("new QR code", () -> states.contains(SignEnum.expired_qr_code)
                && states.lastIndexOf(SignEnum.show_qr_code) > states.indexOf(SignEnum.expired_qr_code));
        assertFalse(first.equals(chat.currentUuid()));
        chat.scan();
        chat.confirm();
        until("sign-in", () -> states.contains(SignEnum.success));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(states.toString(), 1, java.util.Collections.frequency(states, SignEnum.success));
        assertTrue(states.toString(), states.lastIndexOf(SignEnum.show_qr_code) < states.indexOf(SignEnum.success));
    }

    @Test
    public void groupLocationsArrive() throws Exception {
        signIn();
        final List<ContactInfo> started = new CopyOnWriteArrayList<ContactInfo>();
        final List<List<LocInfo>> tracks = new CopyOnWriteArrayList<List<LocInfo>>();
        presenter.setmIGroupShareListener(new IGroupShareListener() {
            @Override
            public void onStarted(ContactInfo g) {
                started.add(g);
            }

            @Override
            public void onUpdate(ContactInfo g) {
            }

            @Override
            public void onStatusGroupLocTrack(List<LocInfo> locations) {
                tracks.add(locations);
            }

            @Override
            public void onFailed() {
                throw new AssertionError("group navigation failed");
            }

            @Override
            public void onEnded() {
            }

            @Override
            public void onLoginUserUpdate(ContactInfo user) {
            }

            @Override
            public void onBroadcast(ContactInfo g, MemberBean member, int broadcastType) {
            }
        });
        ContactInfo trip = presenter.getUserInfoByUserName("@@g");
        presenter.showGroupWith(trip);
        until("group navigation started", () -> !started.isEmpty());
        assertEquals(3, started.get(0).getMemberCount());
        String aliceId = null;
        for (MemberBean m : started.get(0).getMemberList()) {
            if ("@a".equals(m.getUserName())) {
                aliceId = m.getUserid();
            }
        }
        group.moveMember("@a", 31.3, 121.5);
        presenter.updateLocWith(31.2, 121.4);
        final String alice = aliceId;
        until("Alice's position", () -> {
            for (List<LocInfo> list : tracks) {
                for (LocInfo loc : list) {
                    if (loc.getUserid().equals(alice) && loc.getLat() == 31.3) {
                        return true;
                    }
                }
            }
            return false;
        });
        JSONObject report = null;
        for (JSONObject r : group.requests()) {
            if ("/group/location".equals(r.getString("path"))) {
                report = r;
            }
        }
        assertEquals(31.2, report.getDouble("lat"), 1e-9);
    }
}
