package com.ellaza.meldeza.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.autoai.wedata.kittx.uds.jni.StatisticsJNI;
import com.ellaza.android.net.ServerSettings;
import com.ellaza.android.statistics.DbPaths;
import com.ellaza.android.statistics.DebugLog;
import com.ellaza.android.statistics.StorageHelper;
import com.ellaza.android.statistics.UdsApi;
import com.ellaza.android.statistics.UdsLogger;
import com.ellaza.android.statistics.UdsManager;
import com.ellaza.android.statistics.api.MapbarMobStat;
import com.ellaza.android.statistics.api.MapbarStatistic;
import com.ellaza.meldeza.launcher.common.constants.StatisticsConstants;
import com.ellaza.meldeza.launcher.common.service.DownloadService;
import com.ellaza.meldeza.launcher.common.service.UpdateService;
import com.ellaza.meldeza.launcher.common.util.CommonUtil;
import com.ellaza.meldeza.launcher.models.dao.MyPreferenceManager;
import com.ellaza.meldeza.launcher.presenters.manager.InitManager;
import com.ellaza.meldeza.launcher.presenters.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.presenters.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.presenters.manager.UpdateManager;
import com.ellaza.meldeza.launcher.presenters.manager.UpdateProcessManager;
import com.ellaza.meldeza.launcher.presenters.manager.XPermissionManager;
import com.fvwcrs.android.launcher.R;
import com.meldeza.android.welink.control.input.InputController;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import infostub.MapDataServer;
import updatestub.UpdateServer;

/** The app's self-update and its usage statistics, run from MainActivity (never destroyed). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityUpdateStatisticsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private UpdateServer server;

    @Before
    @After
    public void forgetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{MyPreferenceManager.class, PopDialogManager.class,
                XPermissionManager.class, UpdateProcessManager.class, InputController.class, UpdateManager.class,
                DownloadService.class, InitManager.class, StatisticsManager.class,
                UdsManager.class, UdsApi.class, StorageHelper.class, StatisticsJNI.class,
                MapbarMobStat.class, MapbarStatistic.class, UdsLogger.class, DebugLog.class}) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && (f.getType() == c || f.getType() == Context.class
                        || c == DownloadService.class)) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        if (server != null) {
            server.stop();
            ServerSettings.reset();
        }
    }

    private MainActivity start() throws Exception {
        return start(ConnectivityManager.TYPE_WIFI);
    }

    /** Starts the app (consent given) on the network type, with the update service bound as the system would. */
    private MainActivity start(int network) throws Exception {
        server = new UpdateServer();
        ServerSettings.setBase(UpdateServer.HOST, server.start());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                network, 0, true, NetworkInfo.State.CONNECTED));
        UpdateService service = Robolectric.setupService(UpdateService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpdateService.class),
                service.onBind(null));
        MyPreferenceManager.getInstance(app).commitBoolean("disclaimer_selected", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
        service.onStartCommand(started, 0, 1);
        return activity;
    }

    /** Opens the help page's About entry and presses "check for updates". */
    private static void checkByHand(MainActivity a) {
        a.showPage(1, 10023, null, true, null, null);
        a.sendToPage(10023, 304, 2);
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.help_about_phone_check_update).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    private static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void manualCheckAgainstAnOlderReleaseSaysLatestAndTheAboutPageShowsTheVersionAndMapNumber() throws Exception {
        MapDataServer maps = new MapDataServer();
        ServerSettings.setBase("https://map-api.example", maps.start());
        MainActivity a = start();
        // the first release is older than the manifest's version (100, 1.0.0)
        server.addRelease(a.getPackageName(), 90, "0.9.0", "first release");
        checkByHand(a);
        assertEquals("1.0.0", text(a, R.id.help_about_phone_version));
        // the newest map data's approval number, without its 号, shown and kept
        String mapNo = a.getString(R.string.help_about_mapNo, "GS（2024）4417");
        assertTrue(await(() -> mapNo.equals(text(a, R.id.mapNo))));
        assertEquals("GS（2024）4417", MyPreferenceManager.getInstance(a).getString("censirshipNo", null));
        maps.stop();
        final String latest = a.getString(R.string.toast_latest);
        assertTrue(await(() -> latest.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(UpdateManager.getPhoneHasNewVersion(a));
    }

    @Test
    public void newerVersionOnWifiDownloadsWithProgressAndOffersTheInstall() throws Exception {
        MainActivity a = start();
        // the start's own check ran a moment ago; the next one is the user's
        await(() -> a.getSharedPreferences("update_info", 0).getString("currentTime", null) != null);
        server.addRelease(a.getPackageName(), CommonUtil.getVersionCode(a) + 1, "2.0", "faster maps");
        checkByHand(a);
        final File apk = new File(Environment.getExternalStorageDirectory(), "mapbar/download/"
                + a.getPackageName() + "-" + (CommonUtil.getVersionCode(a) + 1) + ".apk");
        final ProgressBar progress = a.findViewById(R.id.help_about_phone_progress);
        assertTrue(await(() -> progress.getProgress() == 100));
        assertEquals(200 * 1024, apk.length());
        TextView hint = a.findViewById(R.id.help_about_phone_hint);
        assertTrue(hint.getText().toString(), hint.getText().toString().endsWith("100%"));
        // the "downloading" dialog comes first, then the install offer with the release's notes
        assertEquals(a.getString(R.string.title_phone_downloading), text(a, R.id.dialog_update_title));
        a.findViewById(R.id.dialog_car_update_know).performClick();
        assertTrue(await(() -> a.getString(R.string.title_update_phone_apk).equals(text(a, R.id.dialog_update_title))));
        assertEquals("faster maps", text(a, R.id.dialog_update_content));
        assertTrue(UpdateManager.getPhoneHasNewVersion(a));
    }

    @Test
    public void onMobileDataTheDownloadWaitsForTheUsersYes() throws Exception {
        MainActivity a = start(ConnectivityManager.TYPE_MOBILE);
        await(() -> a.getSharedPreferences("update_info", 0).getString("currentTime", null) != null);
        server.addRelease(a.getPackageName(), CommonUtil.getVersionCode(a) + 1, "2.0", "faster maps");
        checkByHand(a);
        assertTrue(await(() -> a.getString(R.string.title_phone_update).equals(text(a, R.id.dialog_update_title))));
        final ProgressBar progress = a.findViewById(R.id.help_about_phone_progress);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("nothing is downloaded before the user agrees", 0, progress.getProgress());
        a.findViewById(R.id.dialog_update_positive).performClick();
        assertTrue(await(() -> progress.getProgress() == 100));
        assertTrue(await(() -> a.getString(R.string.title_update_phone_apk).equals(text(a, R.id.dialog_update_title))));
    }

    private static String text(MainActivity a, int id) {
        TextView view = a.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** The statistics store's records of a kind whose data mention the word. */
    private static List<JSONObject> records(Context context, String kind, String word) throws Exception {
        File store = new File(new File(DbPaths.getDbPath(context)).getParentFile(), StatisticsJNI.RECORD_FILE);
        List<JSONObject> found = new ArrayList<JSONObject>();
        if (store.exists()) {
            for (String line : Files.readAllLines(store.toPath(), StandardCharsets.UTF_8)) {
                JSONObject record = new JSONObject(line);
                if (kind.equals(record.getString("kind")) && record.getJSONObject("data").toString().contains(word)) {
                    found.add(record.getJSONObject("data"));
                }
            }
        }
        return found;
    }

    @Test
    public void moduleTimeOfThePhonePageReachesTheStatisticsStore() throws Exception {
        MainActivity a = start();
        // the start's statistics session is up
        assertTrue(await(() -> !records(a, "base", "").isEmpty()));
        a.showPageByMuChannel(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, a.getCurrentPagePosition());
        Thread.sleep(50);
        // an end while the phone page still shows keeps the timing
        StatisticsManager.getInstance().onShowPageModuleTime(a, false, 1000);
        a.showPageByMuChannel(1);
        shadowOf(Looper.getMainLooper()).idle();
        StatisticsManager.getInstance().onShowPageModuleTime(a, false, 1000);

        assertTrue(await(() -> !records(a, "event", "ModuleTime_Phone").isEmpty()));
        List<JSONObject> times = records(a, "event", "ModuleTime_Phone");
        assertEquals(1, times.size());
        long duration = Long.parseLong(times.get(0).getJSONArray("udsEvtList").getJSONObject(1).getString("itemValue"));
        assertTrue(String.valueOf(duration), duration >= 50 && duration < 10000);
    }

    @Test
    public void closingTheAppOnThePhonePageSendsThePhoneModuleTime() throws Exception {
        MainActivity a = start();
        assertTrue(await(() -> !records(a, "base", "").isEmpty()));
        a.showPageByMuChannel(3);
        shadowOf(Looper.getMainLooper()).idle();
        StatisticsManager.getInstance().killMobstat(a);

        assertTrue(await(() -> !records(a, "event", "ModuleTime_Phone").isEmpty()));
        assertEquals(0, StatisticsConstants.Time_Phone_ModuleTime);
    }
}
