/*
 * Stand-in for a planned route of the navigation engine (com.ellaza.navi.RouteBase). A route is a
 * polyline between the two points it was planned for, with one maneuver per leg plus the arrival;
 * its length, time, toll and lights are computed from the polyline and the route rule. Its table
 * gives each leg a road class (a leg of 3 km or more is a highway unless avoided), a camera a third
 * of the way along each leg, a lane set at each turn and a junction view at each highway exit;
 * traffic comes from the place and the current traffic update.
 */
package com.ellaza.navi;

import android.graphics.Point;
import android.graphics.Rect;

import com.ellaza.mapdal.NaviCoreUtil;
import com.ellaza.mapdal.WorldManager;

import java.util.ArrayList;
import java.util.List;

public class RouteBase {
    /** Turn codes this stand-in uses (all inside the app's turn-icon tables). */
    static final int TURN_START = 0, TURN_ARRIVE = 1, TURN_STRAIGHT = 21, TURN_SLIGHT_RIGHT = 22,
            TURN_RIGHT = 23, TURN_SHARP_RIGHT = 24, TURN_UTURN = 25, TURN_SHARP_LEFT = 26,
            TURN_LEFT = 27, TURN_SLIGHT_LEFT = 28;
    /** Lane directions (the app's lane icons are named by them). */
    static final int LANE_STRAIGHT = 1, LANE_LEFT = 2, LANE_RIGHT = 4;
    /** Shortest highway leg, metres; length of a traffic piece, metres; traffic cell, world units. */
    static final int HIGHWAY = 3000, PIECE = 500, CELL = 1000;
    /** Traffic update the states are computed for; the navi session advances it. */
    static int sTrafficUpdate;

    final Point[] shape;
    /** Distance from the start to each shape point, metres. */
    final int[] cumulative;
    final RouteDescriptionItem[] items;
    final String[] roadNames;
    final boolean[] highway;
    final int rule;
    final int avoidRoadType;
    /** Planned speed, metres per second. */
    final double speed;
    final Point end;
    final String endName;
    private int mItemStyle;
    private boolean mTmcColors;

    RouteBase(Point[] shape, int rule, int avoidRoadType, double speed, String endName) {
        this.shape = shape;
        this.rule = rule;
        this.avoidRoadType = avoidRoadType;
        this.speed = speed;
        this.end = shape[shape.length - 1];
        this.endName = endName == null ? "" : endName;
        cumulative = new int[shape.length];
        for (int i = 1; i < shape.length; i++) {
            cumulative[i] = cumulative[i - 1] + NaviCoreUtil.distance(shape[i - 1], shape[i]);
        }
        int legs = shape.length - 1;
        roadNames = new String[legs];
        highway = new boolean[legs];
        items = new RouteDescriptionItem[legs + 1];
        for (int i = 0; i < legs; i++) {
            String region = WorldManager.getInstance().getRegionNameByPosition(shape[i], 8);
            highway[i] = rule != 4 && (avoidRoadType & RoutePlan.AVOID_HIGHWAY) == 0
                    && cumulative[i + 1] - cumulative[i] >= HIGHWAY;
            roadNames[i] = (region == null ? "" : region) + (highway[i] ? "高速" : "道路") + (i + 1);
            RouteDescriptionItem item = new RouteDescriptionItem();
            item.name = roadNames[i];
            item.distance = cumulative[i + 1] - cumulative[i];
            item.position = new Point(shape[i]);
            if (i == 0) {
                item.iconId = TURN_START;
                item.title = "从起点出发";
            } else {
                item.iconId = turnCode(bearing(shape[i - 1], shape[i]), bearing(shape[i], shape[i + 1]));
                item.title = "进入" + roadNames[i];
            }
            items[i] = item;
        }
        RouteDescriptionItem arrive = new RouteDescriptionItem();
        arrive.iconId = TURN_ARRIVE;
        arrive.title = "到达目的地";
        arrive.name = this.endName;
        arrive.position = new Point(end);
        items[legs] = arrive;
    }

    /**
     * Candidate routes from start to end for the rule and avoid flags, best first: the direct line
     * and the two paths along the axes (walking: the direct line only).
     */
    static RouteBase[] plan(Point start, Point end, int rule, int avoidRoadType, String endName) {
        double speed = speedOf(rule, avoidRoadType);
        List<RouteBase> routes = new ArrayList<RouteBase>();
        // Side streets of the direct way are slower than the main roads along the axes.
        routes.add(new RouteBase(new Point[] { new Point(start), new Point(end) }, rule, avoidRoadType,
                rule == 4 ? speed : speed * 0.75, endName));
        if (rule != 4) {
            Point[] corners = { new Point(end.x, start.y), new Point(start.x, end.y) };
            for (Point c : corners) {
                if (NaviCoreUtil.distance(start, c) > 50 && NaviCoreUtil.distance(c, end) > 50) {
                    routes.add(new RouteBase(new Point[] { new Point(start), c, new Point(end) }, rule,
                            avoidRoadType, speed, endName));
                }
            }
        }
        final boolean byLength = rule == 1;
        java.util.Collections.sort(routes, new java.util.Comparator<RouteBase>() {
            @Override
            public int compare(RouteBase a, RouteBase b) {
                return byLength ? a.getLength() - b.getLength() : a.getEstimatedTime() - b.getEstimatedTime();
            }
        });
        return routes.toArray(new RouteBase[0]);
    }

    static double speedOf(int rule, int avoidRoadType) {
        double kmh;
        switch (rule) {
        case 1: kmh = 40; break;
        case 2: kmh = 80; break;
        case 3: kmh = 45; break;
        case 4: kmh = 5; break;
        default: kmh = 50; break;
        }
        if ((avoidRoadType & RoutePlan.AVOID_HIGHWAY) != 0) {
            kmh = Math.min(kmh, 50);
        }
        return kmh / 3.6;
    }

    public static void releaseAll() {
    }

    public int getDescriptionNumber() {
        return items.length;
    }

    public RouteDescriptionItem getDescriptionItem(int index, int maxLength) {
        return items[index];
    }

    public void setRouteDescriptionItemStyle(int style) {
        mItemStyle = style;
    }

    /** Traffic along the road of a maneuver (the arrival has none). */
    public TmcSections getDescriptionItemTmcSection(int index) {
        if (index >= shape.length - 1) {
            return TmcSections.unknown(0);
        }
        return sections(cumulative[index], cumulative[index + 1], 0);
    }

    /** The roads the route passes, joined. */
    public String getDescription() {
        StringBuilder sb = new StringBuilder();
        for (String name : roadNames) {
            if (sb.length() > 0) {
                sb.append("、");
            }
            sb.append(name);
        }
        return sb.toString();
    }

    public int getTrafficLightNumber() {
        if (rule == 4) {
            return 0;
        }
        return getLength() / (rule == 2 ? 1000 : 500);
    }

    /** Toll in yuan: only highway-first routes that may use highways pay. */
    public int getToolCharge() {
        if (rule == 2 && (avoidRoadType & RoutePlan.AVOID_HIGHWAY) == 0) {
            return getLength() / 2000;
        }
        return 0;
    }

    public int getLength() {
        return cumulative[cumulative.length - 1];
    }

    /** Seconds. */
    public int getEstimatedTime() {
        return (int) Math.round(getLength() / speed);
    }

    public TmcSections getTmcBar(int pixels) {
        return sections(0, getLength(), pixels);
    }

    public Rect getBoundingBox() {
        Rect r = new Rect(shape[0].x, shape[0].y, shape[0].x, shape[0].y);
        for (Point p : shape) {
            r.union(p.x, p.y);
        }
        return r;
    }

    public Point getFirstShapePoint() {
        return new Point(shape[0]);
    }

    public void enableTmcColors(boolean enable) {
        mTmcColors = enable;
    }

    /** 1 = a long route (over 1000 km), 0 otherwise. */
    public int getType() {
        return getLength() > 1000000 ? 1 : 0;
    }

    /** Traffic at a point for the current update: 1 free, 2 slow, 3 jammed (one in six cells jams, one slows). */
    static int trafficAt(Point p) {
        int h = (int) Math.floor(p.x / (double) CELL) * 73856093 ^ (int) Math.floor(p.y / (double) CELL) * 19349663
                ^ sTrafficUpdate * 83492791;
        int v = (h % 6 + 6) % 6;
        return v == 0 ? 3 : v == 1 ? 2 : 1;
    }

    /** The stretches between two distances from the start, each within one leg and piece: {from, to, state}. */
    private List<double[]> pieces(double from, double to) {
        List<double[]> out = new ArrayList<double[]>();
        double a = from;
        while (a < to) {
            int leg = legAt(a);
            double b = Math.min(to, Math.min(cumulative[leg + 1], (Math.floor(a / PIECE) + 1) * PIECE));
            if (b <= a) {
                break;
            }
            out.add(new double[] { a, b, trafficAt(pointAt((a + b) / 2)) });
            a = b;
        }
        return out;
    }

    /** Traffic sections between two distances; pieces of one state are joined. */
    TmcSections sections(double from, double to, int pixels) {
        List<double[]> joined = new ArrayList<double[]>();
        for (double[] p : pieces(from, to)) {
            double[] last = joined.isEmpty() ? null : joined.get(joined.size() - 1);
            if (last != null && last[2] == p[2]) {
                last[1] = p[1];
            } else {
                joined.add(p);
            }
        }
        if (joined.isEmpty()) {
            return TmcSections.unknown(pixels);
        }
        TmcSections t = new TmcSections();
        t.length = joined.size();
        t.states = new int[t.length];
        t.pixels = new int[t.length];
        t.ends = new float[t.length];
        for (int i = 0; i < t.length; i++) {
            double[] p = joined.get(i);
            t.states[i] = (int) p[2];
            t.ends[i] = (float) ((p[1] - from) / (to - from));
            t.pixels[i] = Math.round(t.ends[i] * pixels) - (i == 0 ? 0 : Math.round(t.ends[i - 1] * pixels));
        }
        return t;
    }

    /** Seconds from a distance to the end in the current traffic (slow halves the speed, a jam fifths it). */
    double trafficTime(double from) {
        double t = 0;
        for (double[] p : pieces(from, getLength())) {
            t += (p[1] - p[0]) / (speed * (p[2] == 3 ? 0.2 : p[2] == 2 ? 0.5 : 1));
        }
        return t;
    }

    /** The lanes before the turn of a maneuver: a left lane, one straight lane (two on a highway), a right lane. */
    NaviLaneCollection lanesAt(int index) {
        int turn = items[index].iconId;
        boolean left = turn == TURN_LEFT || turn == TURN_SLIGHT_LEFT || turn == TURN_SHARP_LEFT || turn == TURN_UTURN;
        boolean right = turn == TURN_RIGHT || turn == TURN_SLIGHT_RIGHT || turn == TURN_SHARP_RIGHT;
        int straight = highway[index - 1] ? 2 : 1;
        NaviLaneCollection c = new NaviLaneCollection();
        c.lanes = new NaviLaneCollection.Lane[straight + 2];
        for (int i = 0; i < c.lanes.length; i++) {
            NaviLaneCollection.Lane lane = new NaviLaneCollection.Lane();
            lane.direction = i == 0 ? LANE_LEFT : i == c.lanes.length - 1 ? LANE_RIGHT : LANE_STRAIGHT;
            lane.shouldEnter = lane.direction == LANE_LEFT ? left : lane.direction == LANE_RIGHT ? right : !left && !right;
            c.lanes[i] = lane;
        }
        return c;
    }

    /** Cameras ahead within a distance: one a third of the way along each leg, limit 100 km/h on a highway, 60 else. */
    CameraData[] camerasAhead(double travelled, int within) {
        List<CameraData> out = new ArrayList<CameraData>();
        for (int i = 0; i < shape.length - 1; i++) {
            int at = cumulative[i] + (cumulative[i + 1] - cumulative[i]) / 3;
            if (at >= travelled && at - travelled <= within) {
                CameraData c = new CameraData();
                c.type = 1;
                c.distance = (int) (at - travelled);
                c.speedLimit = highway[i] ? 100 : 60;
                out.add(c);
            }
        }
        return out.toArray(new CameraData[0]);
    }

    /** On a highway leg: its service area halfway along (while ahead) and its exit at the leg's end. */
    HighwayGuideItem[] highwayAhead(double travelled) {
        int leg = legAt(travelled);
        if (!highway[leg]) {
            return new HighwayGuideItem[0];
        }
        List<HighwayGuideItem> out = new ArrayList<HighwayGuideItem>();
        int half = (cumulative[leg] + cumulative[leg + 1]) / 2;
        if (half > travelled) {
            HighwayGuideItem area = new HighwayGuideItem();
            area.type = 3;
            area.name = roadNames[leg] + "服务区";
            area.distance = (int) (half - travelled);
            out.add(area);
        }
        HighwayGuideItem exit = new HighwayGuideItem();
        exit.type = 0;
        exit.name = items[leg + 1].name + "出口";
        exit.distance = (int) (cumulative[leg + 1] - travelled);
        out.add(exit);
        return out.toArray(new HighwayGuideItem[0]);
    }

    /** Whether a maneuver leaves a highway (its junction view is shown). */
    boolean junctionAt(int index) {
        return index > 0 && index < shape.length - 1 && highway[index - 1];
    }

    /** Index of the leg that contains the distance from the start. */
    int legAt(double travelled) {
        for (int i = 0; i < shape.length - 2; i++) {
            if (travelled < cumulative[i + 1]) {
                return i;
            }
        }
        return shape.length - 2;
    }

    Point pointAt(double travelled) {
        int leg = legAt(travelled);
        int len = cumulative[leg + 1] - cumulative[leg];
        double f = len == 0 ? 1 : Math.max(0, Math.min(1, (travelled - cumulative[leg]) / len));
        Point a = shape[leg], b = shape[leg + 1];
        return new Point((int) Math.round(a.x + (b.x - a.x) * f), (int) Math.round(a.y + (b.y - a.y) * f));
    }

    /** Distance along the route of the point on it nearest to p ([0]) and p's distance from it ([1]). */
    double[] project(Point p) {
        double bestAlong = 0, bestOff = Double.MAX_VALUE;
        for (int i = 0; i < shape.length - 1; i++) {
            Point a = shape[i], b = shape[i + 1];
            double dx = b.x - a.x, dy = b.y - a.y;
            double l2 = dx * dx + dy * dy;
            double f = l2 == 0 ? 0 : Math.max(0, Math.min(1, ((p.x - a.x) * dx + (p.y - a.y) * dy) / l2));
            Point q = new Point((int) Math.round(a.x + dx * f), (int) Math.round(a.y + dy * f));
            double off = NaviCoreUtil.distance(p, q);
            if (off < bestOff) {
                bestOff = off;
                bestAlong = cumulative[i] + (cumulative[i + 1] - cumulative[i]) * f;
            }
        }
        return new double[] { bestAlong, bestOff };
    }

    /** Bearing in degrees (0 north, clockwise) from a to b. */
    static int bearing(Point a, Point b) {
        double lat1 = Math.toRadians(a.y / 1e5), lat2 = Math.toRadians(b.y / 1e5);
        double dLon = Math.toRadians((b.x - a.x) / 1e5);
        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
        return (int) Math.round((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }

    static int turnCode(int from, int to) {
        int d = ((to - from) % 360 + 540) % 360 - 180;
        int a = Math.abs(d);
        if (a < 20) {
            return TURN_STRAIGHT;
        }
        if (a > 170) {
            return TURN_UTURN;
        }
        if (a < 60) {
            return d > 0 ? TURN_SLIGHT_RIGHT : TURN_SLIGHT_LEFT;
        }
        if (a < 135) {
            return d > 0 ? TURN_RIGHT : TURN_LEFT;
        }
        return d > 0 ? TURN_SHARP_RIGHT : TURN_SHARP_LEFT;
    }
}
