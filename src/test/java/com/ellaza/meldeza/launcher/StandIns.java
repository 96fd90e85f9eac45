package com.ellaza.meldeza.launcher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellaza.android.net.ServerSettings;
import com.ellaza.license.LicenseServer;
import com.meldeza.android.welink.control.ActivationConfig;
import com.meldeza.android.welink.headunit.HeadUnit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import infostub.MapDataServer;
import infostub.NewsServer;
import infostub.ProgrammeServer;
import infostub.TopicServer;
import infostub.WeatherServer;
import msgstub.ChatServer;
import msgstub.GroupServer;
import msgstub.VoiceServer;
import musicstub.XiMaServer;
import navistub.DatastoreServer;
import navistub.PoiSearchServer;
import updatestub.UpdateServer;

/**
 * What the start and the tests through MainActivity run beside the app: the stand-in servers on
 * 127.0.0.1, ServerSettings pointing every host the code names at them (the fixed 203.0.113.10
 * addresses too, so they are never called), and the car link's channels on free ports where the
 * head-unit stand-in connects.
 */
public final class StandIns {
    final LicenseServer licence = new LicenseServer();
    final int messagePort, imagePort, dataPort, carDataPort, pcmPort;
    private final List<Runnable> stops = new ArrayList<Runnable>();

    StandIns(Context app) throws IOException {
        ServerSettings.setBase("http://203.0.113.10:8082", licence.start());
        stops.add(licence::stop);
        // hosts that no stand-in answers: pointed at a closed local port
        String closed = "http://127.0.0.1:" + freePort();
        for (String host : new String[]{"http://203.0.113.10:9090",
                "https://device.chat.example", "http://cpdemo.example"}) {
            ServerSettings.setBase(host, closed);
        }
        WeatherServer weather = new WeatherServer();
        String base = weather.start();
        ServerSettings.setBase("https://weather-api.example", base);
        ServerSettings.setBase("https://weather-ebo.example", base);
        ServerSettings.setBase("https://carlimit.example", base);
        stops.add(weather::stop);
        NewsServer news = new NewsServer();
        ServerSettings.setBase("http://news.example", news.start());
        stops.add(news::stop);
        TopicServer topic = new TopicServer();
        ServerSettings.setBase("https://hottopic.example", topic.start());
        stops.add(topic::stop);
        MapDataServer mapData = new MapDataServer();
        ServerSettings.setBase("https://map-api.example", mapData.start());
        stops.add(mapData::stop);
        ProgrammeServer programmes = new ProgrammeServer();
        ServerSettings.setBase("https://xima-api.example", programmes.start());
        stops.add(programmes::stop);
        XiMaServer books = new XiMaServer();
        ServerSettings.setBase("https://openapi.audiobook.example", books.base());
        ServerSettings.setBase("http://media.audiobook.example", books.base());
        stops.add(books::stop);
        UpdateServer update = new UpdateServer();
        ServerSettings.setBase(UpdateServer.HOST, update.start());
        stops.add(update::stop);
        PoiSearchServer search = new PoiSearchServer();
        ServerSettings.setBase("http://search.navi.invalid", search.start());
        stops.add(search::stop);
        DatastoreServer datastore = new DatastoreServer();
        ServerSettings.setBase("http://datastore.navi.invalid", datastore.start());
        stops.add(datastore::stop);
        ChatServer chat = new ChatServer();
        ServerSettings.setBase("https://login.chat.example", chat.start());
        stops.add(chat::stop);
        GroupServer group = new GroupServer();
        ServerSettings.setBase("https://group.chat.example", group.start());
        stops.add(group::stop);
        VoiceServer voice = new VoiceServer();
        base = voice.start();
        ServerSettings.setBase("https://voice.example", base);
        ServerSettings.setBase("https://api.example", base);
        stops.add(voice::stop);
        messagePort = freePort();
        imagePort = freePort();
        dataPort = freePort();
        carDataPort = freePort();
        pcmPort = freePort();
        ActivationConfig.getInstance(app).load("{\"messagePort\":" + messagePort + ",\"imagePort\":" + imagePort
                + ",\"dataPort\":" + dataPort + ",\"carDataPort\":" + carDataPort + ",\"pcmDataPort\":" + pcmPort + "}");
    }

    void stop() {
        for (Runnable r : stops) {
            r.run();
        }
        ServerSettings.reset();
    }

    /** The head unit's end of the channel on the given port. */
    static HeadUnit.Link car(int port) throws IOException {
        return HeadUnit.Link.connect("127.0.0.1", port, 5000);
    }

    /** The phone's location switched on, with a GPS fix in Beijing. */
    public static void locate(Context app) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps,network");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.91);
        fix.setLongitude(116.40);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
    }

    /** A person's tap: the view is shown, sized and within the screen, and a touch at its centre acts. */
    public static void tap(View v) {
        View screen = v.getRootView();
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        assertTrue(v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && x < screen.getWidth() && y < screen.getHeight());
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's threads and the main looper (its clock moving on) work for about ms. */
    static void settle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The texts that the screen shows, in view order; what a full-size opaque view covers is left out. */
    static List<String> visibleTexts(View v) {
        List<String> texts = new ArrayList<String>();
        collect(v, texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) {
            texts.add(((TextView) v).getText().toString().trim());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            int first = 0;
            for (int i = g.getChildCount() - 1; i > 0 && first == 0; i--) {
                if (covers(g.getChildAt(i), g)) {
                    first = i;
                }
            }
            for (int i = first; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), texts);
            }
        }
    }

    /** Whether v is shown over the whole of the area and paints it. */
    private static boolean covers(View v, View area) {
        if (!v.isShown() || v.getWidth() < area.getWidth() || v.getHeight() < area.getHeight()) {
            return false;
        }
        if (v.getBackground() != null) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (covers(((ViewGroup) v).getChildAt(i), area)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Draws the view as it stands into a PNG file. */
    static void screenshot(View v, File png) throws IOException {
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private static int freePort() throws IOException {
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }
}
