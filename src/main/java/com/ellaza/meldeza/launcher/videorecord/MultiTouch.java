package com.ellaza.meldeza.launcher.videorecord;

import java.util.Map;
import java.util.TreeMap;

/**
 * The fingers currently on the car's touch screen, by pointer index, already scaled to phone
 * pixels, plus the phone and car screen sizes used for that scaling.
 */
public class MultiTouch {
    public int wPhone, hPhone, wDevice, hDevice;
    /** Pointer index to its last known point. */
    public final Map<Integer, Point> tp = new TreeMap<>();

    public static class Point {
        public int action, x, y;
    }

    /** Coordinates of all tracked pointers, ordered by pointer index. */
    public static class TouchPoint {
        public int[] x;
        public int[] y;
    }

    public void setPhoneWH(int w, int h) {
        wPhone = w;
        hPhone = h;
    }

    public void setDeviceWH(int w, int h) {
        wDevice = w;
        hDevice = h;
    }

    public void addPoint(int index, int action, int x, int y) {
        Point p = tp.get(index);
        if (p == null) {
            p = new Point();
            tp.put(index, p);
        }
        p.action = action;
        p.x = x;
        p.y = y;
    }

    public TouchPoint getAll() {
        TouchPoint all = new TouchPoint();
        all.x = new int[tp.size()];
        all.y = new int[tp.size()];
        int i = 0;
        for (Point p : tp.values()) {
            all.x[i] = p.x;
            all.y[i] = p.y;
            i++;
        }
        return all;
    }

    /** Drops the pointers whose last action was UP (action 1). */
    public void removeUp() {
        tp.values().removeIf(p -> p.action == 1);
    }
}
