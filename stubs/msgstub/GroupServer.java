/*
 * Stand-in for the group-location server of the chat client's group navigation (127.0.0.1 only).
 * It keeps groups (by hid), their members keyed by guin with a userid each, the last position of
 * each member and the avatars uploaded:
 *   POST /group/login, /group/update, /group/info   -> {status, groupId, userId, group:{nickname, members}}
 *   POST /group/location {groupid,userid,lat,lng}    -> {status, gs, list:[{id,lat,lng}]} (gs 1: members changed)
 *   POST /group/avatar, /group/bind, /group/join; GET /group/head?groupid&userid
 * Point ApiEndpoints.GROUP_URL's host at it with ServerSettings.setBase.
 */
package msgstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class GroupServer {
    private static final class Member {
        String guin;
        String userid;
        String username;
        String nickname;
        byte[] avatar;
        double[] position;
    }

    private static final class Group {
        String groupId;
        String nickname;
        boolean changed;
        final Map<String, Member> members = new LinkedHashMap<String, Member>();
    }

    private HttpServer server;
    private int next = 1;
    private final Map<String, Group> groups = new LinkedHashMap<String, Group>();
    private final List<JSONObject> requests = new ArrayList<JSONObject>();

    public String start() throws IOException {
        System.setProperty("java.awt.headless", "true");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/group/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    route(ex);
                } catch (JSONException | RuntimeException e) {
                    StubHttp.reply(ex, 400, "text/plain; charset=UTF-8",
                            String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Every request body received, with its path under "path". */
    public synchronized List<JSONObject> requests() {
        return new ArrayList<JSONObject>(requests);
    }

    /** A member of every group named username is somewhere else now (as its phone would report). */
    public synchronized void moveMember(String username, double lat, double lng) {
        for (Group g : groups.values()) {
            for (Member m : g.members.values()) {
                if (username.equals(m.username)) {
                    m.position = new double[]{lat, lng};
                }
            }
        }
    }

    private synchronized void route(HttpExchange ex) throws IOException, JSONException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/group/head")) {
            Map<String, String> q = StubHttp.query(ex);
            Member m = find(groupById(q.get("groupid")), q.get("userid"));
            byte[] image = m == null ? null : m.avatar;
            StubHttp.reply(ex, image == null ? 404 : 200, "image/png", image == null ? new byte[0] : image);
            return;
        }
        String text = new String(StubHttp.body(ex), StandardCharsets.UTF_8);
        JSONObject body = new JSONObject(text.isEmpty() ? "{}" : text);
        requests.add(new JSONObject(body.toString()).put("path", path));
        JSONObject reply;
        if (path.equals("/group/login") || path.equals("/group/update")) {
            reply = login(body);
        } else if (path.equals("/group/info")) {
            Group g = groupById(body.optString("groupid"));
            reply = g == null ? status(404) : groupReply(g, body.optString("userid"));
        } else if (path.equals("/group/location")) {
            reply = location(body);
        } else if (path.equals("/group/avatar")) {
            JSONObject group = body.getJSONObject("group");
            Group g = groups.get(group.optString("hid"));
            JSONArray members = group.optJSONArray("members");
            for (int i = 0; g != null && members != null && i < members.length(); i++) {
                Member m = g.members.get(members.getJSONObject(i).optString("guin"));
                if (m != null) {
                    m.avatar = Base64.getMimeDecoder().decode(members.getJSONObject(i).optString("data"));
                }
            }
            reply = status(g == null ? 404 : 200);
        } else if (path.equals("/group/bind")) {
            reply = status(200).put("groupId", body.optString("groupId"));
            JSONArray out = new JSONArray();
            JSONArray members = body.getJSONObject("group").optJSONArray("members");
            for (int i = 0; members != null && i < members.length(); i++) {
                String id = members.getJSONObject(i).optString("userId");
                out.put(new JSONObject().put("userid", id).put("bindid", "B" + id));
            }
            reply.put("members", out);
        } else {
            reply = status(404);
        }
        StubHttp.json(ex, reply);
    }

    private static JSONObject status(int status) throws JSONException {
        return new JSONObject().put("status", status);
    }

    private Group groupById(String groupId) {
        for (Group g : groups.values()) {
            if (g.groupId.equals(groupId)) {
                return g;
            }
        }
        return null;
    }

    private static Member find(Group g, String userid) {
        if (g != null) {
            for (Member m : g.members.values()) {
                if (m.userid.equals(userid)) {
                    return m;
                }
            }
        }
        return null;
    }

    private JSONObject login(JSONObject body) throws JSONException {
        JSONObject group = body.getJSONObject("group");
        JSONObject user = body.getJSONObject("user");
        String hid = group.getString("hid");
        Group g = groups.get(hid);
        if (g == null) {
            g = new Group();
            g.groupId = "G" + next++;
            groups.put(hid, g);
        } else {
            g.changed = true;
        }
        g.nickname = group.optString("nickname");
        JSONArray members = group.optJSONArray("members");
        for (int i = 0; members != null && i < members.length(); i++) {
            JSONObject in = members.getJSONObject(i);
            Member m = g.members.get(in.getString("guin"));
            if (m == null) {
                m = new Member();
                m.guin = in.getString("guin");
                m.userid = "u" + next++;
                g.members.put(m.guin, m);
            }
            m.username = in.optString("username");
            m.nickname = in.optString("nickname");
        }
        String userId = "";
        for (Member m : g.members.values()) {
            if (m.username.equals(user.optString("username"))) {
                userId = m.userid;
            }
        }
        return userId.isEmpty() ? status(403) : groupReply(g, userId);
    }

    private static JSONObject groupReply(Group g, String userId) throws JSONException {
        JSONArray members = new JSONArray();
        for (Member m : g.members.values()) {
            members.put(new JSONObject().put("guin", m.guin).put("userid", m.userid).put("username", m.username)
                    .put("nickname", m.nickname).put("status", m.position == null ? 0 : 1)
                    .put("imgStatus", m.avatar == null ? 0 : 1));
        }
        return status(200).put("groupId", g.groupId).put("userId", userId)
                .put("group", new JSONObject().put("nickname", g.nickname).put("members", members));
    }

    private JSONObject location(JSONObject body) throws JSONException {
        Group g = groupById(body.optString("groupid"));
        Member self = find(g, body.optString("userid"));
        if (self == null) {
            return status(404);
        }
        self.position = new double[]{body.getDouble("lat"), body.getDouble("lng")};
        JSONArray list = new JSONArray();
        for (Member m : g.members.values()) {
            if (m.position != null) {
                list.put(new JSONObject().put("id", m.userid).put("lat", m.position[0]).put("lng", m.position[1]));
            }
        }
        JSONObject reply = status(200).put("gs", g.changed ? 1 : 0).put("list", list);
        g.changed = false;
        return reply;
    }
}
