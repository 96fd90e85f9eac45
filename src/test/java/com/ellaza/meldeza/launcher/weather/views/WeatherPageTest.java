package com.ellaza.meldeza.launcher.weather.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ellaza.android.net.ServerSettings;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.weather.models.api.WeatherCallback;
import com.ellaza.meldeza.launcher.weather.models.bean.WeatherBean;
import com.ellaza.meldeza.launcher.weather.models.dao.WeatherManager;
import com.fvwcrs.android.launcher.R;
import com.sun.net.httpserver.HttpServer;

import infostub.WeatherServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;

/** The weather page from the program's start: a location fix fetches the forecast, the page shows it and the restriction. */
@RunWith(RobolectricTestRunner.class)
public class WeatherPageTest {
    private final WeatherServer server = new WeatherServer();

    @After
    public void stop() {
        server.stop();
        ServerSettings.reset();
    }

    private static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            try {
                Thread.sleep(30); // the servers answer on other threads
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    public void locationFetchesTheForecastThatThePageShows() throws Exception {
        server.today.set(2026, Calendar.DECEMBER, 14, 9, 30, 0); // a Monday
        String base = server.start();
        ServerSettings.setBase("https://weather-api.example", base);
        ServerSettings.setBase("https://carlimit.example", base);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        app.getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE).edit().putBoolean("disclaimer_selected", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();

        activity.onLocationChanged(fix("北京市"));
        settle();

        activity.findViewById(R.id.imv_weather).performClick();
        settle();
        assertEquals(10019, activity.getCurrentPagePosition());
        assertEquals("北京，北京", ((TextView) activity.findViewById(R.id.tv_weather_city)).getText().toString());
        String temperature = ((TextView) activity.findViewById(R.id.tv_temperature)).getText().toString();
        assertTrue(temperature, temperature.endsWith("℃"));
        assertEquals("今日限行 1/6", ((TextView) activity.findViewById(R.id.tv_weather_traffic_num)).getText().toString());
        assertEquals("0分钟前更新", ((TextView) activity.findViewById(R.id.tv_update_time)).getText().toString());
        assertTrue(server.requests.get() >= 2);

        // back home, a move to another city gets a broken reply: the forecast cached before stays readable
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        assertEquals(1, activity.getCurrentPagePosition());
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", exchange -> {
            byte[] page = "<html>busy</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        broken.start();
        try {
            ServerSettings.setBase("https://weather-api.example", "http://127.0.0.1:" + broken.getAddress().getPort());
            activity.onLocationChanged(fix("上海市"));
            settle();
        } finally {
            broken.stop(0);
        }
        final WeatherBean.DataBean[] cached = new WeatherBean.DataBean[1];
        WeatherManager.getInstance().getInfoFromLocal(new WeatherCallback() {
            @Override
            public void onWeatherNotify(WeatherBean.DataBean data) {
                cached[0] = data;
            }
        });
        assertEquals(temperature, cached[0].getCurrentWeather().getTemperature() + "℃");
    }

    private static Location fix(String city) {
        Location fix = new Location("gps");
        fix.setLongitude(116.40);
        fix.setLatitude(39.90);
        Bundle extras = new Bundle();
        extras.putString("city", city);
        fix.setExtras(extras);
        return fix;
    }
}
