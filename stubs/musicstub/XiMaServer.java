package musicstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the audio-book open platform (a remote server): a small HTTP server on 127.0.0.1
 * with the sign-in page (/oauth2/authorize: a form for account and password; a user who signs in
 * is sent on to the redirect_uri with "?code=..." added), which turns those authorization codes
 * into tokens, refreshes tokens, answers user info, keeps each user's subscribed albums, and
 * serves track media (MP3 bytes a test or the start registers). Errors as the platform gives
 * them: {"error_no":n,...} for a bad request, {"detail":...} for a bad refresh token.
 */
public class XiMaServer {
    private final HttpServer server;
    private final Map<String, Integer> accounts = new HashMap<String, Integer>();
    private final Map<String, Integer> codes = new HashMap<String, Integer>();
    private final Map<Integer, String> nicknames = new HashMap<Integer, String>();
    private final Map<String, Integer> accessTokens = new HashMap<String, Integer>();
    private final Map<String, Integer> refreshTokens = new HashMap<String, Integer>();
    private final Map<Integer, TreeSet<Integer>> albums = new HashMap<Integer, TreeSet<Integer>>();
    private final Map<String, byte[]> media = new LinkedHashMap<String, byte[]>();
    private final AtomicInteger serial = new AtomicInteger();

    public XiMaServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Base to hand to ServerSettings.setBase for the platform's host. */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A user of the platform, who signs in on its sign-in page with account and password. */
    public synchronized void addUser(String account, String password, int uid, String nickname, int... subscribedAlbums) {
        accounts.put(account + "\n" + password, uid);
        nicknames.put(uid, nickname);
        TreeSet<Integer> set = new TreeSet<Integer>();
        for (int id : subscribedAlbums) {
            set.add(id);
        }
        albums.put(uid, set);
    }

    /** Serves {@code data} at base() + "/media/" + name. */
    public synchronized void addMedia(String name, byte[] data) {
        media.put(name, data);
    }

    public synchronized TreeSet<Integer> albumsOf(int uid) {
        return new TreeSet<Integer>(albums.get(uid));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(readBody(exchange.getRequestBody())));
        byte[] body;
        String type = "application/json";
        synchronized (this) {
            try {
                if (path.equals("/oauth2/authorize")) {
                    signIn(exchange, params);
                    return;
                } else if (path.startsWith("/media/")) {
                    body = media.get(path.substring(7));
                    type = "audio/mpeg";
                    if (body == null) {
                        send(exchange, 404, type, new byte[0]);
                        return;
                    }
                } else {
                    body = answer(path, params).toString().getBytes("UTF-8");
                }
            } catch (JSONException e) {
                body = new byte[0];
            }
        }
        send(exchange, 200, type, body);
    }

    private JSONObject answer(String path, Map<String, String> p) throws JSONException {
        switch (path) {
            case "/oauth2/access_token": {
                Integer uid = codes.remove(p.get("code"));
                if (uid == null) {
                    return error(206, "invalid authorization code");
                }
                return tokens(uid).put("uid", uid).put("expires_in", 3600);
            }
            case "/oauth2/refresh_token": {
                Integer uid = refreshTokens.remove(p.get("refresh_token"));
                if (uid == null) {
                    return new JSONObject().put("detail", "invalid refresh token");
                }
                return tokens(uid);
            }
            case "/profile/user_info": {
                Integer uid = accessTokens.get(p.get("access_token"));
                if (uid == null) {
                    return error(206, "invalid access token");
                }
                return new JSONObject().put("id", uid).put("nickname", nicknames.get(uid))
                        .put("avatar_url", base() + "/media/avatar" + uid);
            }
            case "/subscribe/get_albums_by_uid": {
                Integer uid = accessTokens.get(p.get("access_token"));
                if (uid == null) {
                    return error(206, "invalid access token");
                }
                JSONArray list = new JSONArray();
                for (int id : albums.get(uid)) {
                    list.put(new JSONObject().put("id", id));
                }
                return new JSONObject().put("subscribe_albums", list);
            }
            case "/subscribe/add_or_delete": {
                Integer uid = accessTokens.get(p.get("access_token"));
                if (uid == null) {
                    return error(206, "invalid access token");
                }
                int album = Integer.parseInt(p.get("album_id"));
                int operation = Integer.parseInt(p.get("operation_type"));
                if (operation == 1) {
                    albums.get(uid).add(album);
                } else {
                    albums.get(uid).remove(album);
                }
                return new JSONObject().put("album_id", album).put("operation_type", operation);
            }
            default:
                return error(404, "no such API");
        }
    }

    /** The sign-in page: the form, or, for a known account and password, on to the redirect with a new code. */
    private void signIn(HttpExchange exchange, Map<String, String> p) throws IOException {
        String redirect = p.containsKey("redirect_uri") ? p.get("redirect_uri") : "";
        Integer uid = accounts.get(p.get("account") + "\n" + p.get("password"));
        if (uid != null && !redirect.isEmpty()) {
            String code = "c" + serial.incrementAndGet();
            codes.put(code, uid);
            exchange.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
            send(exchange, 302, "text/html", new byte[0]);
            return;
        }
        String form = "<html><body><form method=\"post\" action=\"/oauth2/authorize\">"
                + (p.containsKey("account") ? "<p>Wrong account or password</p>" : "")
                + "<input name=\"account\"><input name=\"password\" type=\"password\">"
                + "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + redirect.replace("&", "&amp;").replace("\"", "&quot;")
                + "\"><button type=\"submit\">Sign in</button></form></body></html>";
        send(exchange, 200, "text/html; charset=utf-8", form.getBytes("UTF-8"));
    }

    private JSONObject tokens(int uid) throws JSONException {
        String access = "a" + uid + "-" + serial.incrementAndGet();
        String refresh = "r" + uid + "-" + serial.incrementAndGet();
        accessTokens.put(access, uid);
        refreshTokens.put(refresh, uid);
        return new JSONObject().put("access_token", access).put("refresh_token", refresh);
    }

    private static JSONObject error(int no, String desc) throws JSONException {
        return new JSONObject().put("error_no", no).put("error_desc", desc);
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (query == null) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.size() == 0 ? null : out.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
