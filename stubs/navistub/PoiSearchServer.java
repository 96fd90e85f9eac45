/*
 * Stand-in for the online POI search server (127.0.0.1 only). It answers from PoiTable and the
 * WorldManager stand-in's region table:
 *   GET /poi/suggest?kw&city&x&y&size        names holding kw in the city, prefix hits first, then by distance
 *   GET /poi/search?kw&city&x&y&page&size&type&range&nearby
 *        nearby: hits (by type code, else keyword) within range of x,y, nearest first, paged;
 *        (a kw "附近的X" or "周边X" searches for X)
 *        else: kw naming a city -> region + city suggestion; a district -> district; hits in the city
 *        by distance, paged; none there -> per-city counts; none anywhere -> corrections (edit distance 1)
 *   GET /poi/epidemic?x&y&range              flagged POIs within range, else code -4
 *   GET /poi/reverse?x&y                     the nearest POI within 1 km (none: empty) and the city
 * Replies are JSON.
 */
package navistub;

import android.graphics.Point;

import com.ellaza.mapdal.NaviCoreUtil;
import com.ellaza.mapdal.WorldManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PoiSearchServer {
    private HttpServer mServer;

    /** Starts on a free port of 127.0.0.1; returns the base URL ("http://127.0.0.1:port"). */
    public String start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/poi/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                byte[] body;
                int code = 200;
                try {
                    body = answer(ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()))
                            .toString().getBytes("UTF-8");
                } catch (RuntimeException | JSONException e) {
                    code = 400;
                    body = String.valueOf(e.getMessage()).getBytes("UTF-8");
                }
                if (body == null) {
                    code = 404;
                    body = new byte[0];
                }
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                ex.sendResponseHeaders(code, body.length);
                OutputStream os = ex.getResponseBody();
                os.write(body);
                os.close();
            }
        });
        mServer.start();
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        if (mServer != null) {
            mServer.stop(0);
        }
    }

    static JSONObject answer(String path, Map<String, String> q) throws JSONException {
        Point at = new Point(num(q, "x", 0), num(q, "y", 0));
        // "附近的加油站": the words after 附近/周边 are searched for, nearest to x,y first
        String kw = str(q, "kw").replaceFirst("^(附近|周边)的?(?=.)", "");
        if (path.endsWith("/suggest")) {
            final String fkw = kw;
            List<PoiTable.Poi> hits = new ArrayList<PoiTable.Poi>();
            int city = cityId(str(q, "city"));
            for (PoiTable.Poi p : PoiTable.POIS) {
                if (p.cityId == city && kw.length() > 0 && p.name.contains(kw)) {
                    hits.add(p);
                }
            }
            sortByDistance(hits, at);
            Collections.sort(hits, new Comparator<PoiTable.Poi>() {
                @Override
                public int compare(PoiTable.Poi a, PoiTable.Poi b) {
                    return (a.name.startsWith(fkw) ? 0 : 1) - (b.name.startsWith(fkw) ? 0 : 1);
                }
            });
            return pois(page(hits, 1, num(q, "size", 15)), at);
        }
        if (path.endsWith("/epidemic")) {
            int range = num(q, "range", 50000);
            List<PoiTable.Poi> hits = new ArrayList<PoiTable.Poi>();
            for (PoiTable.Poi p : PoiTable.POIS) {
                if (p.flagged && NaviCoreUtil.distance(at, new Point(p.x, p.y)) <= range) {
                    hits.add(p);
                }
            }
            sortByDistance(hits, at);
            JSONObject o = pois(hits, at);
            o.put("code", hits.isEmpty() ? -4 : 0);
            return o;
        }
        if (path.endsWith("/reverse")) {
            List<PoiTable.Poi> near = new ArrayList<PoiTable.Poi>();
            for (PoiTable.Poi p : PoiTable.POIS) {
                if (NaviCoreUtil.distance(at, new Point(p.x, p.y)) <= 1000) {
                    near.add(p);
                }
            }
            sortByDistance(near, at);
            JSONObject o = pois(near.isEmpty() ? near : near.subList(0, 1), at);
            String city = WorldManager.getInstance().getRegionNameByPosition(at, 8);
            return o.put("city", city == null ? "" : city);
        }
        if (!path.endsWith("/search")) {
            return null;
        }
        int type = num(q, "type", 0);
        int size = num(q, "size", 15), pageNum = num(q, "page", 1);
        if ("1".equals(q.get("nearby")) || "true".equals(q.get("nearby"))) {
            int range = num(q, "range", 3000);
            List<PoiTable.Poi> hits = new ArrayList<PoiTable.Poi>();
            for (PoiTable.Poi p : PoiTable.POIS) {
                boolean match = type != 0 ? PoiTable.isOfType(p.type, type) : PoiTable.matches(p, kw);
                if (match && NaviCoreUtil.distance(at, new Point(p.x, p.y)) <= range) {
                    hits.add(p);
                }
            }
            sortByDistance(hits, at);
            JSONObject o = pois(page(hits, pageNum, size), at);
            o.put("total", hits.size());
            return o;
        }
        for (WorldManager.Region r : WorldManager.getInstance().getRegions()) {
            if (r.name.equals(kw) || simpleName(r.name).equals(kw)) {
                JSONObject o = new JSONObject();
                if (r.level == 3) {
                    o.put("district", new JSONObject().put("name", r.name)
                            .put("center", r.center.x / 1e5 + "," + r.center.y / 1e5));
                } else {
                    o.put("region", r.name);
                    o.put("suggest", new JSONObject().put("name", r.name).put("simpleName", simpleName(r.name)));
                }
                return o;
            }
        }
        int city = cityId(str(q, "city"));
        List<PoiTable.Poi> inCity = new ArrayList<PoiTable.Poi>();
        Map<Integer, Integer> perCity = new LinkedHashMap<Integer, Integer>();
        for (PoiTable.Poi p : PoiTable.POIS) {
            if (type != 0 ? PoiTable.isOfType(p.type, type) : PoiTable.matches(p, kw)) {
                if (p.cityId == city) {
                    inCity.add(p);
                } else {
                    Integer n = perCity.get(p.cityId);
                    perCity.put(p.cityId, n == null ? 1 : n + 1);
                }
            }
        }
        if (!inCity.isEmpty()) {
            sortByDistance(inCity, at);
            JSONObject o = pois(page(inCity, pageNum, size), at);
            o.put("total", inCity.size());
            return o;
        }
        JSONObject o = pois(new ArrayList<PoiTable.Poi>(), at);
        if (!perCity.isEmpty()) {
            JSONArray cities = new JSONArray();
            for (Map.Entry<Integer, Integer> e : perCity.entrySet()) {
                cities.put(new JSONObject().put("name", WorldManager.getInstance().getRegion(e.getKey()).name)
                        .put("num", e.getValue()));
            }
            o.put("cities", cities);
            return o;
        }
        JSONArray corrections = new JSONArray();
        for (String w : PoiTable.words()) {
            if (kw.length() > 1 && editDistance(kw, w) == 1) {
                corrections.put(w);
            }
        }
        o.put("corrections", corrections);
        return o;
    }

    private static JSONObject pois(List<PoiTable.Poi> list, Point at) throws JSONException {
        JSONArray a = new JSONArray();
        for (PoiTable.Poi p : list) {
            WorldManager.Region city = WorldManager.getInstance().getRegion(p.cityId);
            a.put(new JSONObject().put("name", p.name).put("address", p.address)
                    .put("city", city == null ? "" : city.name).put("type", p.type).put("x", p.x).put("y", p.y)
                    .put("dis", NaviCoreUtil.distance(at, new Point(p.x, p.y))).put("phone", p.phone)
                    .put("brand", p.brand).put("p92", p.p92).put("p95", p.p95).put("cp92", p.cp92)
                    .put("cp95", p.cp95));
        }
        return new JSONObject().put("pois", a);
    }

    private static void sortByDistance(List<PoiTable.Poi> list, final Point at) {
        Collections.sort(list, new Comparator<PoiTable.Poi>() {
            @Override
            public int compare(PoiTable.Poi a, PoiTable.Poi b) {
                return NaviCoreUtil.distance(at, new Point(a.x, a.y)) - NaviCoreUtil.distance(at, new Point(b.x, b.y));
            }
        });
    }

    private static <T> List<T> page(List<T> list, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= list.size() ? new ArrayList<T>() : list.subList(from, Math.min(list.size(), from + size));
    }

    private static int cityId(String name) {
        for (WorldManager.Region r : WorldManager.getInstance().getRegions()) {
            if (r.level == 2 && (r.name.equals(name) || simpleName(r.name).equals(name))) {
                return r.id;
            }
        }
        return -1;
    }

    private static String simpleName(String name) {
        return name.length() > 2 && (name.endsWith("市") || name.endsWith("省") || name.endsWith("区"))
                ? name.substring(0, name.length() - 1) : name;
    }

    static int editDistance(String a, String b) {
        int[][] d = new int[a.length() + 1][b.length() + 1];
        for (int i = 0; i <= a.length(); i++) {
            d[i][0] = i;
        }
        for (int j = 0; j <= b.length(); j++) {
            d[0][j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            for (int j = 1; j <= b.length(); j++) {
                d[i][j] = Math.min(Math.min(d[i - 1][j] + 1, d[i][j - 1] + 1),
                        d[i - 1][j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
            }
        }
        return d[a.length()][b.length()];
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null) {
            return q;
        }
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            try {
                q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return q;
    }

    private static String str(Map<String, String> q, String k) {
        String v = q.get(k);
        return v == null ? "" : v;
    }

    private static int num(Map<String, String> q, String k, int def) {
        try {
            return Integer.parseInt(q.get(k));
        } catch (RuntimeException e) {
            return def;
        }
    }
}
