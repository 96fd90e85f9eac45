package com.ellaza.meldeza.launcher.views.view.messagepage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.net.ServerSettings;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.util.MessageRecord;
import com.ellaza.meldeza.launcher.models.dao.MyPreferenceManager;
import com.ellaza.meldeza.launcher.presenters.control.VoiceBroadcast;
import com.ellaza.meldeza.launcher.presenters.manager.AitalkManager;
import com.ellaza.meldeza.launcher.presenters.manager.PCMManager;
import com.ellaza.meldeza.launcher.presenters.manager.PlatformManager;
import com.ellaza.meldeza.launcher.presenters.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.presenters.manager.XPermissionManager;
import com.ellaza.meldeza.launcher.presenters.manager.navi.NaviManager;
import com.ellaza.meldeza.launcher.views.widget.SenderDialog;
import com.fvwcrs.android.launcher.R;
import com.iflytek.tts.TtsService.TTSPlayerImpl;
import com.meldeza.android.welink.control.input.InputController;
import com.meldeza.android.welink.wechat.api.ApiUrls;
import com.meldeza.android.welink.wechat.api.WechatManager;
import com.meldeza.android.welink.wechat.http.ApiEndpoints;
import com.meldeza.welink.message.models.bean.WeChatMessageBean;

import msgstub.ChatServer;
import msgstub.GroupServer;
import msgstub.VoiceServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/** The message screens run from MainActivity against the chat-service stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MessagePageTest {
    private final ChatServer chat = new ChatServer();
    private final GroupServer group = new GroupServer();
    private final VoiceServer voices = new VoiceServer();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        ServerSettings.setBase(ApiUrls.LOGIN_ROOT, chat.start());
        ServerSettings.setBase("https://group.chat.example", group.start());
        String voiceBase = voices.start();
        ServerSettings.setBase("https://voice.example", voiceBase);
        ServerSettings.setBase("https://api.example", voiceBase);
        chat.holdMillis = 300;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
        app.getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("disclaimer_selected", true).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.showPageByMuChannel(5);
        shadowOf(Looper.getMainLooper()).idle();
        TTSPlayerImpl.SPOKEN.clear();
    }

    @After
    public void tearDown() throws Exception {
        PlatformManager.getInstance(activity).destroy();
        // the managers keep the first activity they were given: forget them for the next test
        for (Class<?> c : new Class<?>[]{PlatformManager.class, VoiceBroadcast.class, SenderDialog.class,
                WechatManager.class, PopDialogManager.class, MyPreferenceManager.class, AitalkManager.class,
                PCMManager.class, XPermissionManager.class, InputController.class}) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && (f.getType() == c || f.getType() == Context.class)) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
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

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Signs in by QR code through the page's sign-in button; returns the QR dialog's image. */
    private ImageView signIn() throws InterruptedException {
        click(R.id.action_sign);
        until("QR code", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.qr_view) != null);
        Dialog qr = ShadowDialog.getLatestDialog();
        ImageView qrView = qr.findViewById(R.id.qr_view);
        chat.scan();
        until("QR dialog closed on scan", () -> !qr.isShowing());
        chat.confirm();
        until("signed in", () -> "Me".equals(text(R.id.message_page_username)));
        return qrView;
    }

    private JSONObject sentToGroupServer(String path) {
        for (JSONObject r : group.requests()) {
            if (path.equals(r.optString("path"))) {
                return r;
            }
        }
        return null;
    }

    /** The list row of a conversation, by the name it shows; null when there is none. */
    private View row(String name) {
        ListView list = activity.findViewById(R.id.list_message_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.title_item_message)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private static String unread(View row) {
        return ((TextView) row.findViewById(R.id.content_item_message)).getText().toString();
    }

    @Test
    public void qrSignInMessagesReadAloudDoNotDisturbAndDelete() throws Exception {
        assertEquals(4, activity.getCurrentPagePosition());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.action_sign).getVisibility());
        ImageView qr = signIn();
        assertTrue(((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() > 0);
        assertEquals(activity.getString(R.string.login_logout), text(R.id.action_sign));

        // two messages in one sync: the list card comes to the front, each is read once
        chat.sendText("@a", null, "hello");
        chat.sendText("@b", null, "hi");
        until("read aloud", () -> TTSPlayerImpl.SPOKEN.contains("Bob说：hi"));
        assertEquals(1, Collections.frequency(TTSPlayerImpl.SPOKEN, "Alice说：hello"));
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.view_child_content)).getCurrentItem());
        until("read message leaves the row", () -> row("Alice") != null && unread(row("Alice")).startsWith("0"));
        chat.sendVoice("@b", new byte[]{1, 2, 3});
        until("voice message announced", () -> TTSPlayerImpl.SPOKEN.contains("Bob发来语音"));
        chat.sendText("@b", null, "did you hear");
        until("next message read after the voice", () -> TTSPlayerImpl.SPOKEN.contains("Bob说：did you hear"));

        click(R.id.action_message_disturb);
        assertTrue(MyPreferenceManager.getInstance(activity).getHintVoiceMode());
        chat.sendText("@a", null, "quiet");
        until("quiet message listed", () -> unread(row("Alice")).startsWith("1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(TTSPlayerImpl.SPOKEN.toString().contains("quiet"));

        row("Alice").findViewById(R.id.action_message_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.flyt_dialog).findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(row("Alice"));
        for (WeChatMessageBean left : PlatformManager.getInstance(activity).getDatabaseManager().getMessageDatabase().getAll()) {
            assertFalse(left.getContent(), "@a".equals(left.getSourceId()));
        }

        click(R.id.action_sign);
        until("signed out", () -> activity.getString(R.string.message_welcome).equals(text(R.id.message_page_username)));
        assertFalse(chat.signedIn());
    }

    @Test
    public void expiredQrCodeReplacesItsDialog() throws Exception {
        click(R.id.action_sign);
        until("QR code", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.qr_view) != null);
        Dialog first = ShadowDialog.getLatestDialog();
        chat.expireQr();
        until("new QR code", () -> ShadowDialog.getLatestDialog() != first);
        assertFalse(first.isShowing());
    }

    @Test
    public void voiceReplyLocationNavigationAndGroupNavigation() throws Exception {
        signIn();
        chat.sendText("@a", null, "where are you");
        until("Alice listed", () -> row("Alice") != null);

        row("Alice").findViewById(R.id.action_message_reply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(R.id.sender_content).contains("Alice"));
        // what the microphone recorded
        byte[] audio = "#!AMR\n\u0001\u0002".getBytes("ISO-8859-1");
        FileOutputStream out = new FileOutputStream(MessageRecord.getInstance().getAMRFilePath());
        out.write(audio);
        out.close();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        click(R.id.action_message_send);
        until("voice reply sent", () -> !chat.sent().isEmpty());
        JSONObject sent = chat.sent().get(0);
        assertEquals("@a", sent.getString("ToUserName"));
        String content = sent.getString("Content");
        assertTrue(content, content.startsWith("{welink}-" + VoiceServer.LINK));
        String link = content.substring("{welink}-".length());
        assertArrayEquals(audio, voices.voice(link));
        assertEquals("3", voices.fields(link).get("timeLong"));
        assertNull(activity.findViewById(R.id.sender_content));

        chat.sendLocation("@a", null, "Coffee", "Main St 1", 31.23, 121.47);
        until("location offered", () -> activity.findViewById(R.id.flyt_dialog)
                .findViewById(R.id.action_location_positive) != null);
        View offer = activity.findViewById(R.id.flyt_dialog);
        assertEquals("Alice", ((TextView) offer.findViewById(R.id.location_source_username)).getText().toString());
        assertEquals("Coffee", ((TextView) offer.findViewById(R.id.location_detail)).getText().toString());
        until("navigation asked aloud", () -> TTSPlayerImpl.SPOKEN.toString().contains("Alice发来一条位置分享消息,Coffee"));
        offer.findViewById(R.id.action_location_positive).performClick();
        until("route to the location", () -> activity.getCurrentPagePosition() == 20001
                && NaviManager.getNaviManager().isRouteExist());

        activity.showPageByMuChannel(5);
        chat.sendText("@@g", "@b", "meet at the gate");
        until("group listed", () -> row("Trip") != null);
        View groupLocation = row("Trip").findViewById(R.id.action_group_location);
        assertEquals(View.VISIBLE, groupLocation.getVisibility());
        groupLocation.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.flyt_dialog).findViewById(R.id.group_navi_negative).performClick();
        until("group navigation started", () -> sentToGroupServer("/group/login") != null);
        assertEquals(20001, activity.getCurrentPagePosition());
        // the phone's own position (a GPS fix each second) is then shared with the group
        until("own position shared", () -> {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(31.2);
            fix.setLongitude(121.4);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            fix.setExtras(new Bundle());
            activity.onLocationChanged(fix);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return sentToGroupServer("/group/location") != null;
        });
        assertEquals(31.2, sentToGroupServer("/group/location").getDouble("lat"), 1e-9);

        // a voice reply that cannot be uploaded is reported as not sent
        voices.stop();
        activity.showPageByMuChannel(5);
        shadowOf(Looper.getMainLooper()).idle();
        row("Alice").findViewById(R.id.action_message_reply).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        click(R.id.action_message_send);
        until("send failure shown", () -> {
            View note = activity.findViewById(R.id.flyt_dialog).findViewById(R.id.one_tv_desc);
            return note != null && activity.getString(R.string.msg_send_faiulre).equals(((TextView) note).getText().toString());
        });
        assertEquals(1, chat.sent().size());
    }

    /** Restarts the chat client as the app does after a stop; the saved cookie and keys remain. */
    private void restartChat() {
        WechatManager.getInstance(activity).stop();
        ApiEndpoints.reset();
        ApiUrls.getInstance().setBaseUrl(null);
        PlatformManager.getInstance(activity).login();
    }

    private int messageCard() {
        return ((ViewPager) activity.findViewById(R.id.view_child_content)).getCurrentItem();
    }

    /** Once the chat server has a live session, a text from a contact brings the list card (3) up with its row. */
    private void receiveFrom(String userName, String name) throws Exception {
        until("signed in", chat::signedIn);
        chat.sendText(userName, null, "here");
        until(name + " listed", () -> messageCard() == 3 && row(name) != null);
    }

    private TextView expiryDialogText() {
        return activity.findViewById(R.id.flyt_dialog).findViewById(R.id.tv_desc);
    }

    @Test
    public void expiredSessionAfterRestoredSignInAsksToSignInAgain() throws Exception {
        signIn();
        // the saved keys expire while the app is stopped: its restore asks for a new QR code
        String oldQr = chat.currentUuid();
        chat.expireSession();
        restartChat();
        until("new QR code", () -> !oldQr.equals(chat.currentUuid()) && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.qr_view) != null);
        chat.scan();
        chat.confirm();
        receiveFrom("@a", "Alice");

        // a restored sign-in whose session then expires: 重新登录 with the car linked sends a new QR code to it
        restartChat();
        receiveFrom("@b", "Bob");
        chat.expireSession();
        until("expiry dialog", () -> expiryDialogText() != null);
        assertEquals(activity.getString(R.string.login_timeout_content), expiryDialogText().getText().toString());
        String expiredQr = chat.currentUuid();
        Configs.isConnectCar = true;
        try {
            activity.findViewById(R.id.flyt_dialog).findViewById(R.id.btn_ok).performClick();
            until("new QR code for the car", () -> !expiredQr.equals(chat.currentUuid()));
            chat.scan();
            chat.confirm();
            receiveFrom("@a", "Alice");
        } finally {
            Configs.isConnectCar = false;
        }

        // 取消 leaves the page signed out
        assertNull(expiryDialogText());
        chat.expireSession();
        until("expiry dialog", () -> expiryDialogText() != null);
        activity.findViewById(R.id.flyt_dialog).findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.message_welcome), text(R.id.message_page_username));
        assertEquals(activity.getString(R.string.login_login), text(R.id.action_sign));
        assertEquals("the signed-out card, no list", 1, messageCard());
    }
}
