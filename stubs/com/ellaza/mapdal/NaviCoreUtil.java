/* Stand-in for the map engine's geometry helpers (com.ellaza.mapdal.NaviCoreUtil). Points are lon/lat * 1e5. */
package com.ellaza.mapdal;

import android.graphics.Point;

public class NaviCoreUtil {
    private static final double EARTH_RADIUS = 6371000.0;

    /** Great-circle distance in metres. */
    public static int distance(Point a, Point b) {
        double lat1 = Math.toRadians(a.y / 1e5), lat2 = Math.toRadians(b.y / 1e5);
        double dLat = lat2 - lat1, dLon = Math.toRadians((b.x - a.x) / 1e5);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return (int) Math.round(2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h))));
    }

    /** Sunrise ([0]) and sunset ([1]) in UTC for the day of {@code day} at {@code p} (standard solar formula). */
    public static DateTime[] getSunriseSunsetTimeOfDay(DateTime day, Point p) {
        int n = dayOfYear(day.year, day.month, day.day);
        double lon = p.x / 1e5, lat = Math.toRadians(p.y / 1e5);
        double gamma = 2 * Math.PI / 365 * (n - 1);
        double eqTime = 229.18 * (0.000075 + 0.001868 * Math.cos(gamma) - 0.032077 * Math.sin(gamma)
                - 0.014615 * Math.cos(2 * gamma) - 0.040849 * Math.sin(2 * gamma));
        double decl = 0.006918 - 0.399912 * Math.cos(gamma) + 0.070257 * Math.sin(gamma)
                - 0.006758 * Math.cos(2 * gamma) + 0.000907 * Math.sin(2 * gamma)
                - 0.002697 * Math.cos(3 * gamma) + 0.00148 * Math.sin(3 * gamma);
        double cosHa = Math.cos(Math.toRadians(90.833)) / (Math.cos(lat) * Math.cos(decl)) - Math.tan(lat) * Math.tan(decl);
        double ha = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosHa))));
        double noon = 720 - 4 * lon - eqTime;
        return new DateTime[] { at(day, noon - 4 * ha), at(day, noon + 4 * ha) };
    }

    /** The engine's display offset of a point; this stand-in's map has none. */
    public static Point encryptPoint(Point p) {
        return p == null ? null : new Point(p);
    }

    private static DateTime at(DateTime day, double minutesUtc) {
        int m = (int) Math.round(minutesUtc);
        m = ((m % 1440) + 1440) % 1440;
        DateTime t = new DateTime();
        t.year = day.year;
        t.month = day.month;
        t.day = day.day;
        t.hours = m / 60;
        t.minutes = m % 60;
        t.seconds = 0;
        return t;
    }

    private static int dayOfYear(int y, int m, int d) {
        int[] days = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
        boolean leap = (y % 4 == 0 && y % 100 != 0) || y % 400 == 0;
        int n = d;
        for (int i = 0; i < m - 1; i++) {
            n += days[i] + (i == 1 && leap ? 1 : 0);
        }
        return n;
    }
}
