/*
 * Stand-in for the app update server and its APK download host (127.0.0.1 only). It answers from
 * its own release table (package name, version code, version name, notes) and builds each
 * release's APK bytes from the release itself, so size and MD5 follow from the file served:
 *   GET /app/checkUpdate?package_name&version_no&type&version_os
 *        {"status":200,"msg","data":{name,developer,update_time,md5,size(MB),version_no,version_name,
 *         package_name,apk_path,icon_path,image_path,language_type,description,brief_desc,update_desc}}
 *        when the table has a higher version for the package; {"status":206,"msg":"latest"} when the
 *        caller has it already; {"status":404,"msg":"unknown package"} otherwise
 *   GET /download/<apk name>   the APK bytes; a "Range: bytes=N-" request gets 206 and the rest
 */
package updatestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class UpdateServer {
    /** The host the app's update URLs name; tests point it here with ServerSettings.setBase. */
    public static final String HOST = "https://update-api.example";

    /** package name -> {version code, version name, notes} of the newest release. */
    private final Map<String, Object[]> releases = new LinkedHashMap<String, Object[]>();
    private HttpServer server;

    /** Adds (or replaces) the newest release of a package. */
    public void addRelease(String packageName, int versionCode, String versionName, String notes) {
        releases.put(packageName, new Object[]{versionCode, versionName, notes});
    }

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    static String apkName(String packageName, int versionCode) {
        return packageName + "-" + versionCode + ".apk";
    }

    /** The release's APK: a header naming it, then bytes that follow from it, 200 KB in all. */
    static byte[] apk(String packageName, int versionCode) {
        byte[] data = new byte[200 * 1024];
        byte[] head = ("PK" + packageName + ":" + versionCode).getBytes(StandardCharsets.UTF_8);
        System.arraycopy(head, 0, data, 0, head.length);
        int seed = (packageName.hashCode() * 31) + versionCode;
        for (int i = head.length; i < data.length; i++) {
            seed = seed * 1103515245 + 12345;
            data[i] = (byte) (seed >>> 16);
        }
        return data;
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/app/checkUpdate")) {
                send(ex, 200, "application/json", check(query(ex.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/download/")) {
                download(ex, path.substring("/download/".length()));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (JSONException e) {
            send(ex, 500, "text/plain", new byte[0]);
        }
    }

    private String check(Map<String, String> q) throws JSONException {
        Object[] release = releases.get(q.get("package_name"));
        JSONObject reply = new JSONObject();
        if (release == null) {
            return reply.put("status", 404).put("msg", "unknown package").toString();
        }
        int have;
        try {
            have = Integer.parseInt(q.get("version_no"));
        } catch (Exception e) {
            have = 0;
        }
        int code = (Integer) release[0];
        if (have >= code) {
            return reply.put("status", 206).put("msg", "latest").toString();
        }
        String pkg = q.get("package_name");
        byte[] apk = apk(pkg, code);
        JSONObject data = new JSONObject()
                .put("name", apkName(pkg, code))
                .put("developer", pkg)
                .put("update_time", "2026-01-01")
                .put("md5", md5(apk))
                .put("size", String.format(Locale.US, "%.2f", apk.length / 1024.0 / 1024.0))
                .put("version_no", String.valueOf(code))
                .put("version_name", release[1])
                .put("package_name", pkg)
                .put("apk_path", HOST + "/download/" + apkName(pkg, code))
                .put("icon_path", "")
                .put("image_path", "")
                .put("language_type", 0)
                .put("description", release[2])
                .put("brief_desc", release[2])
                .put("update_desc", release[2]);
        return reply.put("status", 200).put("msg", "new version").put("data", data).toString();
    }

    private void download(HttpExchange ex, String name) throws IOException {
        for (Map.Entry<String, Object[]> r : releases.entrySet()) {
            int code = (Integer) r.getValue()[0];
            if (apkName(r.getKey(), code).equals(name)) {
                byte[] apk = apk(r.getKey(), code);
                String range = ex.getRequestHeaders().getFirst("Range");
                int from = 0;
                if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
                    from = Integer.parseInt(range.substring(6, range.length() - 1));
                }
                byte[] part = new byte[Math.max(apk.length - from, 0)];
                System.arraycopy(apk, Math.min(from, apk.length), part, 0, part.length);
                send(ex, from > 0 ? 206 : 200, "application/vnd.android.package-archive", part);
                return;
            }
        }
        send(ex, 404, "text/plain", new byte[0]);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new LinkedHashMap<String, String>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
        ex.close();
    }
}
