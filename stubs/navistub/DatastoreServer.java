/*
 * Stand-in for the offline map-data server (127.0.0.1 only).
 *   GET /datastore/catalog   JSON array: base data "cn", cameras "cn/cmr", then the regions of the
 *                            WorldManager stand-in's table (provinces with their cities as children)
 *                            with id, name, size (bytes) and version
 *   GET /datastore/file?id=  the item's data file; a city's file holds its rows of PoiTable. A
 *                            "Range: bytes=N-" header gets the rest from byte N (206).
 */
package navistub;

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
import java.nio.charset.StandardCharsets;

public class DatastoreServer {
    private HttpServer mServer;
    private int mVersion = 1;

    /** Starts on a free port of 127.0.0.1; returns the base URL ("http://127.0.0.1:port"). */
    public String start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/datastore/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                int code = 200;
                byte[] body;
                try {
                    if (path.endsWith("/catalog")) {
                        body = catalog().toString().getBytes(StandardCharsets.UTF_8);
                    } else if (path.endsWith("/file")) {
                        String q = ex.getRequestURI().getRawQuery();
                        String id = q != null && q.startsWith("id=") ? URLDecoder.decode(q.substring(3), "UTF-8") : "";
                        body = content(id);
                        String range = ex.getRequestHeaders().getFirst("Range");
                        if (body != null && range != null && range.startsWith("bytes=")) {
                            int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
                            byte[] rest = new byte[Math.max(0, body.length - from)];
                            System.arraycopy(body, Math.min(from, body.length), rest, 0, rest.length);
                            body = rest;
                            code = 206;
                        }
                    } else {
                        body = null;
                    }
                } catch (JSONException | RuntimeException e) {
                    body = null;
                }
                if (body == null) {
                    code = 404;
                    body = new byte[0];
                }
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

    /** Publishes newer data: every item gets the next version. */
    public void publishUpdate() {
        mVersion++;
    }

    private JSONArray catalog() throws JSONException {
        JSONArray a = new JSONArray();
        a.put(item("cn", "基础数据"));
        a.put(item("cn/cmr", "电子眼数据"));
        WorldManager wm = WorldManager.getInstance();
        for (WorldManager.Region r : wm.getRegions()) {
            if (r.parentId != 0) {
                continue;
            }
            if (r.level == 1) {
                JSONObject p = new JSONObject().put("id", "cn/" + childKey(r.id)).put("name", r.name);
                JSONArray children = new JSONArray();
                for (WorldManager.Region c : wm.getRegions()) {
                    if (c.parentId == r.id && c.dataFile.length() > 0) {
                        children.put(item(c.dataFile, c.name));
                    }
                }
                a.put(p.put("children", children));
            } else {
                a.put(item(r.dataFile, r.name));
            }
        }
        return a;
    }

    private JSONObject item(String id, String name) throws JSONException {
        return new JSONObject().put("id", id).put("name", name).put("size", content(id).length).put("version", mVersion);
    }

    /** A province's id part: the folder its cities' files share ("gd" of "cn/gd/gz"). */
    private static String childKey(int provinceId) {
        for (WorldManager.Region c : WorldManager.getInstance().getRegions()) {
            if (c.parentId == provinceId && c.dataFile.length() > 0) {
                String[] parts = c.dataFile.split("/");
                return parts[1];
            }
        }
        return String.valueOf(provinceId);
    }

    /** The file of an item, or null when there is no such item. */
    private byte[] content(String id) {
        StringBuilder sb = new StringBuilder();
        if (id.equals("cn")) {
            for (WorldManager.Region r : WorldManager.getInstance().getRegions()) {
                sb.append(r.id).append('\t').append(r.name).append('\n');
            }
        } else if (id.equals("cn/cmr")) {
            sb.append("cameras\t0\n");
        } else {
            WorldManager.Region city = null;
            for (WorldManager.Region r : WorldManager.getInstance().getRegions()) {
                if (r.dataFile.equals(id)) {
                    city = r;
                }
            }
            if (city == null) {
                return null;
            }
            for (PoiTable.Poi p : PoiTable.POIS) {
                if (p.cityId == city.id) {
                    sb.append(p.toLine()).append('\n');
                }
            }
        }
        sb.append("# version ").append(mVersion).append('\n');
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }
}
