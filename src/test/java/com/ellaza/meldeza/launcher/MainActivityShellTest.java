package com.ellaza.meldeza.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.autoai.wedata.kittx.uds.jni.StatisticsJNI;
import com.ellaza.android.net.ServerSettings;
import com.ellaza.android.statistics.DebugLog;
import com.ellaza.android.statistics.StorageHelper;
import com.ellaza.android.statistics.UdsApi;
import com.ellaza.android.statistics.UdsLogger;
import com.ellaza.android.statistics.UdsManager;
import com.ellaza.android.statistics.api.MapbarMobStat;
import com.ellaza.android.statistics.api.MapbarStatistic;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.models.dao.MyPreferenceManager;
import com.ellaza.meldeza.launcher.presenters.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.presenters.manager.UpdateProcessManager;
import com.ellaza.meldeza.launcher.presenters.manager.XPermissionManager;
import com.ellaza.meldeza.launcher.videorecord.VideoRecord;
import com.fvwcrs.android.launcher.R;
import com.meldeza.android.welink.control.input.InputController;

import infostub.NewsServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/** The launcher's own screens, run from MainActivity (never destroyed: its onDestroy exits the JVM). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityShellTest {

    /**
     * The managers keep the first activity (or application) they were given, and the start path
     * initialises the statistics pipeline; both are forgotten around each test.
     */
    @Before
    @After
    public void forgetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{MyPreferenceManager.class, PopDialogManager.class,
                XPermissionManager.class, UpdateProcessManager.class, InputController.class,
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

    private MainActivity start(boolean consented) {
        MyPreferenceManager.getInstance(RuntimeEnvironment.getApplication()).commitBoolean("disclaimer_selected", consented);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void click(MainActivity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void consentScreenTermsAndAgree() {
        MainActivity a = start(false);
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_disclaimer).getVisibility());
        assertNull(a.getCurrentPageObj());

        click(a, R.id.tv_clause);
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_disclaimerClause).getVisibility());
        click(a, R.id.btn_clause_back);
        assertEquals(View.GONE, a.findViewById(R.id.lay_disclaimerClause).getVisibility());

        click(a, R.id.btn_agree);
        assertEquals(View.GONE, a.findViewById(R.id.lay_disclaimer).getVisibility());
        assertEquals(1, a.getCurrentPagePosition());
        assertTrue(MyPreferenceManager.getInstance(a).getBoolean("disclaimer_selected", false));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void userSettingsHelpPagesAndBack() {
        MainActivity a = start(true);
        StandIns.tap(a.findViewById(R.id.imv_head_icon));
        assertEquals(2, a.getCurrentPagePosition());
        click(a, R.id.img_setting);
        assertEquals(10014, a.getCurrentPagePosition());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(2, a.getCurrentPagePosition());
        click(a, R.id.img_help);
        assertEquals(10023, a.getCurrentPagePosition());
        click(a, R.id.imv_phone);
        assertEquals(3, a.getCurrentPagePosition());
        click(a, R.id.imv_home);
        assertEquals(1, a.getCurrentPagePosition());
    }

    @Test
    public void volumeKeyLeavesThePhonePageShown() {
        MainActivity a = start(true);
        click(a, R.id.imv_phone);
        a.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, a.getCurrentPagePosition());
    }

    @Test
    public void homePageShowsTheClockAndTodaysLimit() {
        MainActivity a = start(true);
        String time = ((TextView) a.findViewById(R.id.tv_time)).getText().toString();
        assertTrue(time, time.matches("\\d\\d:\\d\\d"));
        a.sendToPage(1, 2, "4,9");
        shadowOf(Looper.getMainLooper()).idle();
        TextView limit = a.findViewById(R.id.tv_limit_num);
        assertEquals(a.getString(R.string.today_limit) + " 4/9", limit.getText().toString());
    }

    @Test
    public void commandBroadcastIsAnsweredWithTheLinkState() throws Exception {
        MainActivity a = start(true);
        Intent ask = new Intent("com.meldeza.action.COMMAND_SEND");
        ask.putExtra("com.meldeza.extra.COMMAND_DATA", "{\"command\":{\"method\":\"getWeLinkState\"}}");
        a.sendBroadcast(ask);
        shadowOf(Looper.getMainLooper()).idle();
        String answer = null;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.meldeza.action.COMMAND_RESULT".equals(sent.getAction())) {
                answer = sent.getStringExtra("com.meldeza.extra.COMMAND_DATA");
            }
        }
        JSONObject command = new JSONObject(answer).getJSONObject("command");
        assertEquals("onWeLinkState", command.getString("method"));
        assertEquals(Configs.isConnectCar, command.getJSONObject("extData").getBoolean("state"));
    }

    @Test
    public void carTouchReachesTheScreen() {
        MainActivity a = start(true);
        final List<MotionEvent> touches = new ArrayList<MotionEvent>();
        a.findViewById(R.id.flyt_dialog).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touches.add(MotionEvent.obtain(event));
                return true;
            }
        });
        new VideoRecord(a).doTouchEvent("motionevent 100 300 down");
        assertEquals(1, touches.size());
        assertEquals(MotionEvent.ACTION_DOWN, touches.get(0).getAction());
    }

    @Test
    public void carMultiTouchKeepsFingersInIndexOrderAndDropsLiftedOnes() {
        MainActivity a = start(true);
        final List<MotionEvent> touches = new ArrayList<MotionEvent>();
        a.findViewById(R.id.flyt_dialog).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touches.add(MotionEvent.obtain(event));
                return true;
            }
        });
        VideoRecord record = new VideoRecord(a);
        int[] wh = record.setWH(800, 480);
        record.doOnHUReady("{\"mWidth\":" + wh[0] + ",\"mHeight\":" + wh[1] + "}");
        record.doTouchEvent("motionevent3 200 220 1 down");
        record.doTouchEvent("motionevent3 100 120 0 down");
        record.doTouchEvent("motionevent3 comm");
        MotionEvent both = touches.get(touches.size() - 1);
        assertEquals(2, both.getPointerCount());
        assertEquals(100, (int) both.getX(0));
        assertEquals(200, (int) both.getX(1));

        record.doTouchEvent("motionevent3 100 120 0 up");
        record.doTouchEvent("motionevent3 comm");
        record.doTouchEvent("motionevent3 210 230 1 move");
        record.doTouchEvent("motionevent3 comm");
        MotionEvent one = touches.get(touches.size() - 1);
        assertEquals(1, one.getPointerCount());
        assertEquals(210, (int) one.getX());
    }

    @Test
    public void settingsWakeWordSwitchIsStored() {
        MainActivity a = start(true);
        a.showPage(1, 10014, null, true, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        CheckBox wakeWord = a.findViewById(R.id.btn_open_arouse);
        assertTrue(Configs.isOpenArouse); // on from the start, and the first tab shows it
        assertTrue(wakeWord.isChecked());
        wakeWord.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, Configs.isOpenArouse);
        assertEquals(false, MyPreferenceManager.getInstance(a).getBoolean("isOpenArouse", true));
    }

    @Test
    public void helpContactCopiesTheWebAddressAndSaysSo() {
        MainActivity a = start(true);
        a.showPage(1, 10023, null, true, null, null);
        a.sendToPage(10023, 304, 1);
        shadowOf(Looper.getMainLooper()).idle();
        click(a, R.id.about_net_adress_relativelay);
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(((TextView) a.findViewById(R.id.about_net_adress)).getText().toString(),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        TextView note = a.findViewById(R.id.one_tv_desc);
        assertEquals(a.getString(R.string.help_copy_website), note.getText().toString());
    }

    @Test
    public void newsLaunchWhileRunningAsksForTheArticle() throws Exception {
        NewsServer news = new NewsServer();
        ServerSettings.setBase("http://news.example", news.start());
        try {
            MyPreferenceManager.getInstance(RuntimeEnvironment.getApplication()).commitBoolean("disclaimer_selected", true);
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
            Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
            launch.putExtra("appMessageId", "201-0-0");
            controller.newIntent(launch);
            for (int i = 0; i < 100 && news.requests.get() == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // the article page was opened over the home page and asked the news server for it
            assertEquals(1, news.requests.get());
        } finally {
            news.stop();
            ServerSettings.reset();
        }
    }

    @Test
    public void moreChannelFromTheCarOpensTheNewsPage() throws Exception {
        NewsServer news = new NewsServer();
        ServerSettings.setBase("http://news.example", news.start());
        try {
            MainActivity a = start(true);
            a.showPageByMuChannel(6);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(7, a.getCurrentPagePosition());
        } finally {
            news.stop();
            ServerSettings.reset();
        }
    }

    @Test
    public void refusedLocationForTheWeatherTileOffersTheSettings() {
        MainActivity a = start(true);
        click(a, R.id.weather_icon);
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertEquals(android.Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        a.onRequestPermissionsResult(105, asked, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        TextView reason = a.findViewById(R.id.tv_desc_two);
        assertEquals(a.getString(R.string.str_pop_permission_location_content), reason.getText().toString());
    }

    @Test
    public void carGpsFixBecomesTheActivitysLocation() {
        MainActivity a = start(true);
        a.onCommandReceive("{\"command\":{\"method\":\"notifyGpsInfo\",\"extData\":{\"longitude\":116.4,"
                + "\"latitude\":39.9,\"time\":1,\"speed\":0,\"bearing\":0}}}", false);
        assertEquals(116.4, a.getMyLocation().getLongitude(), 1e-6);
    }

    @Test
    public void queuedActionDialogLetsTheNextDialogShow() {
        MainActivity a = start(true);
        PopDialogManager dialogs = PopDialogManager.getInstance(a);
        dialogs.addDialogID(49);
        dialogs.addDialogID(47);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogs.isShowing());
    }

    @Test
    public void aPermissionDialogOverAQueuedDialogGivesItBackWhenClosed() {
        MainActivity a = start(true);
        PopDialogManager dialogs = PopDialogManager.getInstance(a);
        dialogs.addDialogID(2); // no network
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogs.isShowing());
        dialogs.showPermissionDialog(106, a.getString(R.string.crs_no_phone_state_tips), null); // a denied permission
        a.findViewById(R.id.flyt_dialog).findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the network dialog is shown again", dialogs.isShowing());
        assertEquals(a.getString(R.string.dialog_set_neirong),
                ((TextView) a.findViewById(R.id.flyt_dialog).findViewById(R.id.tv_desc)).getText().toString());
    }
}
