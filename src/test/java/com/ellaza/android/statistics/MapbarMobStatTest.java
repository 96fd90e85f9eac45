package com.ellaza.android.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.autoai.wedata.kittx.uds.jni.StatisticsJNI;
import com.autoai.wedata.kittx.uds.model.UDSInitInfo;
import com.ellaza.android.statistics.api.MapbarMobStat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MapbarMobStatTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The SDK's singletons keep the files of the test that made them: each test starts afresh. */
    @Before
    public void resetSingletons() throws Exception {
        Object[][] fields = {{UdsManager.class, "instance"}, {UdsApi.class, "instance"},
                {StorageHelper.class, "instance"}, {StatisticsJNI.class, "instance"},
                {DeviceInfo2.class, "instance"}, {MapbarMobStat.class, "appContext"},
                {MapbarMobStat.class, "currentPage"}};
        for (Object[] f : fields) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Records of the native-store stand-in of the given kind, after waiting for them to arrive. */
    private List<JSONObject> records(String kind, int atLeast) throws Exception {
        File file = new File(new File(DbPaths.getDbPath(context)).getParentFile(), StatisticsJNI.RECORD_FILE);
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (int i = 0; i < 1000 && found.size() < atLeast; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            found.clear();
            if (file.exists()) {
                for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                    JSONObject record = new JSONObject(line);
                    if (kind.equals(record.getString("kind"))) {
                        found.add(record.getJSONObject("data"));
                    }
                }
            }
        }
        return found;
    }

    @Test
    public void startThenEventPageAndCrashReachTheNativeStore() throws Exception {
        MapbarMobStat.readyToStatistic(context);
        UdsManager manager = UdsManager.getInstance(context);
        for (int i = 0; i < 1000 && !(manager.initSuccess && manager.jsonParsed); i++) {
            Thread.sleep(10);
        }
        assertTrue(manager.initSuccess);
        assertFalse(records("base", 1).isEmpty());

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Module_Time", "ModuleTime_Phone");
        MapbarMobStat.onEventKv(context, "A_Event_ModuleTime", map, 90000);
        JSONObject event = records("event", 1).get(0);
        assertEquals("E0002", event.getString("eventId"));
        assertEquals("EVENT", event.getString("eventType"));
        assertEquals(manager.getAppId(), event.getString("app_id"));
        JSONArray items = event.getJSONArray("udsEvtList");
        assertEquals("Module_Time", items.getJSONObject(0).getString("itemName"));
        assertEquals("ModuleTime_Phone", items.getJSONObject(0).getString("itemValue"));
        assertEquals("90000", items.getJSONObject(1).getString("itemValue"));

        MapbarMobStat.onPageStart(context, "Launcher_MessagePage");
        MapbarMobStat.onPageEnd(context, "Launcher_MessagePage");
        JSONObject page = records("event", 2).get(1);
        assertEquals("P0001", page.getString("eventId"));
        assertEquals("PAGE", page.getString("eventType"));

        MapbarMobStat.onError(context, "java.lang.IllegalStateException: boom");
        JSONObject error = records("error", 1).get(0);
        assertEquals("java.lang.IllegalStateException: boom", error.getString("error"));
        assertEquals(event.getString("session_id"), error.getString("session_id"));
    }

    /** Records what the SDK tells its listener. */
    private static class Results implements UdsListener {
        final List<String> results = new ArrayList<String>();
        final List<String> refusedEvents = new ArrayList<String>();

        @Override
        public synchronized void onEvent(UdsEvent event, String message) {
            refusedEvents.add(event.eventId + " " + message);
        }

        @Override
        public synchronized void onResult(boolean success, String message) {
            results.add(success + " " + message);
        }

        @Override
        public void onInfo(NoPermissionInfo info) {
        }

        @Override
        public void onError(boolean success, String message) {
        }
    }

    private void waitFor(List<String> list, int size) throws Exception {
        for (int i = 0; i < 1000 && list.size() < size; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(size, list.size());
    }

    @Test
    public void startChecksAndEventIdsAreEnforced() throws Exception {
        UdsApiBase api = new UdsApiBase(context);
        Results listener = new Results();
        api.setListener(listener);
        UDSInitInfo bad = new UDSInitInfo();
        bad.setAppId("app1");
        bad.setAppKey("short");
        bad.setCheType("0");
        bad.setKeep_alive("0");
        bad.setApp_type("1");
        bad.setDeviceType("1");
        api.start(bad);
        waitFor(listener.results, 1);
        assertEquals("false [CheName, AppKey]", listener.results.get(0));

        bad.setCheName("car");
        bad.setAppKey("0123456789abcdef0123456789abcdef");
        api.start(bad);
        waitFor(listener.results, 2);
        assertTrue(listener.results.get(1).startsWith("true"));

        UdsEvent event = new UdsEvent();
        event.type = UdsEventType.EVENT;
        event.eventId = "A_Event_OnClick";
        api.addEvent(event);
        waitFor(listener.refusedEvents, 1);
        assertTrue(listener.refusedEvents.get(0).startsWith("A_Event_OnClick [EventId should be E+"));
    }
}
