/*
 * Stand-in for the chat web service that com.meldeza.android.welink.wechat talks to (127.0.0.1
 * only). It keeps its own state: QR tickets that a test or the start "scans" and confirms, one
 * account with a few contacts and a group, sessions with their keys and cookie, per-session
 * message queues that the sync check long-polls, what the client sent, and voices.
 *   login root:  GET /jslogin, /qrcode/{uuid}, /cgi-bin/mmwebwx-bin/login?uuid&tip
 *   web base:    GET webwxnewloginpage?ticket (keys), POST webwxinit, webwxstatusnotify,
 *                GET webwxgetcontact, POST webwxbatchgetcontact, GET synccheck, POST webwxsync,
 *                webwxsendmsg, webwxsendlocation, GET webwxgetvoice, POST webwxlogout, images.
 * Both roots are this server: point ApiUrls.LOGIN_ROOT at it with ServerSettings.setBase; the
 * sign-in redirect names this server, so the web base follows.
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
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ChatServer {
    public static final String SELF = "@self";
    private static final String CGI = "/cgi-bin/mmwebwx-bin/";

    /** Scan state of a QR ticket. */
    private enum Qr { WAITING, SCANNED, CONFIRMED, EXPIRED }

    private static final class Session {
        final String sid;
        final String skey;
        final String uin = "1001";
        final String passTicket;
        int syncVal = 1;
        boolean expired;
        final List<JSONObject> queue = new ArrayList<JSONObject>();

        Session(int n) {
            sid = "SID" + n;
            skey = "@crypt_" + n + "abc";
            passTicket = "PT+" + n + "/x";
        }
    }

    private HttpServer server;
    private String base;
    private final AtomicInteger counter = new AtomicInteger(1);
    private final Map<String, Qr> tickets = new ConcurrentHashMap<String, Qr>();
    private volatile String currentUuid;
    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    private volatile Session current;
    private final Map<String, byte[]> voices = new ConcurrentHashMap<String, byte[]>();
    private final List<JSONObject> sent = new ArrayList<JSONObject>();
    private final Map<String, JSONObject> contacts = new LinkedHashMap<String, JSONObject>();
    /** How long a sync check waits for news before it answers "nothing new". */
    public volatile long holdMillis = 1000;

    public ChatServer() {
        contacts.put(SELF, contact(SELF, "Me", 0, 0));
        contacts.put("@a", contact("@a", "Alice", 0, 0));
        contacts.put("@b", contact("@b", "Bob", 0, 0));
        contacts.put("@c", contact("@c", "Carol", 512, 0));
        contacts.put("@svc", contact("@svc", "Daily News", 0, 8));
        JSONObject group = contact("@@g", "Trip", 0, 0);
        try {
            JSONArray members = new JSONArray();
            for (String m : new String[]{SELF, "@a", "@b"}) {
                members.put(new JSONObject().put("UserName", m).put("NickName", contacts.get(m).getString("NickName"))
                        .put("DisplayName", ""));
            }
            group.put("MemberList", members).put("EncryChatRoomId", "@room1")
                    .put("HeadImgUrl", CGI + "webwxgetheadimg?seq=1&username=@@g&skey=");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        contacts.put("@@g", group);
    }

    private static JSONObject contact(String name, String nick, int contactFlag, int verifyFlag) {
        try {
            return new JSONObject().put("UserName", name).put("NickName", nick).put("RemarkName", "")
                    .put("HeadImgUrl", CGI + "webwxgeticon?seq=1&username=" + name + "&skey=")
                    .put("ContactFlag", contactFlag).put("VerifyFlag", verifyFlag).put("Statues", 0)
                    .put("Uin", SELF.equals(name) ? 1001 : 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts on a free port of 127.0.0.1; returns its base URL. */
    public String start() throws IOException {
        System.setProperty("java.awt.headless", "true");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", new HttpHandler() {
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
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    // ---- hooks for a test or the start ----

    /** The QR code the client is showing has been scanned on the phone. */
    public void scan() {
        tickets.put(currentUuid, Qr.SCANNED);
    }

    /** The scan has been confirmed on the phone: the next poll signs the client in. */
    public void confirm() {
        tickets.put(currentUuid, Qr.CONFIRMED);
    }

    public void expireQr() {
        tickets.put(currentUuid, Qr.EXPIRED);
    }

    public String currentUuid() {
        return currentUuid;
    }

    /** The signed-in session ends on the server (signed in elsewhere). */
    public void expireSession() {
        Session s = current;
        if (s != null) {
            synchronized (s) {
                s.expired = true;
                s.notifyAll();
            }
        }
    }

    public boolean signedIn() {
        Session s = current;
        return s != null && !s.expired;
    }

    /** A text from a contact, or from a member of a group ("@@g", member "@a"). */
    public String sendText(String from, String member, String text) throws JSONException {
        String content = member == null ? text : member + ":<br/>" + text;
        return deliver(message(from, SELF, 1, content).put("SubMsgType", 0));
    }

    public String sendVoice(String from, byte[] audio) throws JSONException {
        JSONObject msg = message(from, SELF, 34, "");
        voices.put(msg.getString("MsgId"), audio);
        return deliver(msg);
    }

    /** A location: title and place name, address label and coordinates. */
    public String sendLocation(String from, String member, String poiname, String label, double lat, double lng)
            throws JSONException {
        String image = CGI + "webwxgetpubliclinkimg?url=map" + counter.incrementAndGet();
        String content = (member == null ? "" : member + ":<br/>") + poiname + ":<br/>" + image;
        JSONObject msg = message(from, SELF, 1, content).put("SubMsgType", 48)
                .put("Url", "https://map.example/marker?coord=" + lat + "," + lng)
                .put("OriContent", "<msg><location x=\"" + lat + "\" y=\"" + lng + "\" label=\"" + label
                        + "\" poiname=\"" + poiname + "\"/></msg>");
        return deliver(msg);
    }

    public String sendSystem(String from, String content) throws JSONException {
        return deliver(message(from, SELF, 10000, content));
    }

    /** The messages the client sent (each the "Msg" object of its request). */
    public List<JSONObject> sent() {
        synchronized (sent) {
            return new ArrayList<JSONObject>(sent);
        }
    }

    private JSONObject message(String from, String to, int type, String content) throws JSONException {
        return new JSONObject().put("MsgId", "M" + counter.incrementAndGet()).put("MsgType", type)
                .put("FromUserName", from).put("ToUserName", to).put("Content", content).put("Url", "")
                .put("CreateTime", System.currentTimeMillis() / 1000).put("AppMsgType", 0);
    }

    private String deliver(JSONObject msg) throws JSONException {
        Session s = current;
        if (s == null) {
            throw new IllegalStateException("nobody signed in");
        }
        synchronized (s) {
            s.queue.add(msg);
            s.notifyAll();
        }
        return msg.getString("MsgId");
    }

    // ---- the service ----

    private void route(HttpExchange ex) throws IOException, JSONException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = StubHttp.query(ex);
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.equals("/jslogin")) {
            currentUuid = "U" + counter.incrementAndGet();
            tickets.put(currentUuid, Qr.WAITING);
            StubHttp.text(ex, "window.QRLogin.code = 200; window.QRLogin.uuid = \"" + currentUuid + "\";");
        } else if (path.startsWith("/qrcode/")) {
            currentUuid = name; // the code the client shows, which the phone scans
            StubHttp.reply(ex, 200, "image/png", StubHttp.qr("https://login.chat.example/l/" + name));
        } else if (path.equals(CGI + "login")) {
            loginStatus(ex, q.get("uuid"));
        } else if (name.equals("webwxnewloginpage")) {
            newLoginPage(ex, q.get("ticket"));
        } else if (name.equals("webwxgeticon") || name.equals("webwxgetheadimg")
                || name.equals("webwxgetpubliclinkimg")) {
            StubHttp.reply(ex, 200, "image/png", StubHttp.picture(q.get("username") + q.get("url")));
        } else if (name.equals("synccheck")) {
            syncCheck(ex, q);
        } else if (name.equals("webwxgetcontact") || name.equals("webwxgetvoice")) {
            Session s = bySkey(q.get("skey"));
            if (name.equals("webwxgetvoice")) {
                byte[] voice = s == null ? null : voices.get(q.get("msgid"));
                StubHttp.reply(ex, voice == null ? 404 : 200, "audio/amr", voice == null ? new byte[0] : voice);
            } else {
                JSONArray list = new JSONArray();
                for (JSONObject c : contacts.values()) {
                    list.put(c);
                }
                StubHttp.json(ex, base(s).put("MemberCount", list.length()).put("MemberList", list));
            }
        } else {
            post(ex, name, q);
        }
    }

    private void loginStatus(HttpExchange ex, String uuid) throws IOException {
        Qr state = uuid == null ? null : tickets.get(uuid);
        if (state == null || state == Qr.EXPIRED) {
            StubHttp.text(ex, "window.code=400;");
        } else if (state == Qr.SCANNED) {
            String avatar = Base64.getEncoder().encodeToString(StubHttp.picture(SELF));
            StubHttp.text(ex, "window.code=201;window.userAvatar = 'data:img/jpg;base64," + avatar + "';");
        } else if (state == Qr.CONFIRMED) {
            tickets.remove(uuid);
            StubHttp.text(ex, "window.code=200;\nwindow.redirect_uri=\"" + base + CGI + "webwxnewloginpage?ticket=T"
                    + uuid + "&uuid=" + uuid + "&lang=zh_CN&scan=1\";");
        } else {
            StubHttp.text(ex, "window.code=408;");
        }
    }

    private void newLoginPage(HttpExchange ex, String ticket) throws IOException {
        if (ticket == null || !ticket.startsWith("T")) {
            StubHttp.text(ex, "<error><ret>1</ret></error>");
            return;
        }
        Session s = new Session(counter.incrementAndGet());
        sessions.put(s.sid, s);
        current = s;
        ex.getResponseHeaders().add("Set-Cookie", "wxsid=" + s.sid + "; Path=/; Max-Age=86400");
        StubHttp.text(ex, "<error><ret>0</ret><message></message><skey>" + s.skey + "</skey><wxsid>" + s.sid
                + "</wxsid><wxuin>" + s.uin + "</wxuin><pass_ticket>" + s.passTicket
                + "</pass_ticket><isgrayscale>1</isgrayscale></error>");
    }

    private Session bySkey(String skey) {
        for (Session s : sessions.values()) {
            if (s.skey.equals(skey) && !s.expired) {
                return s;
            }
        }
        return null;
    }

    private static JSONObject base(Session s) throws JSONException {
        return new JSONObject().put("BaseResponse",
                new JSONObject().put("Ret", s == null ? 1101 : 0).put("ErrMsg", ""));
    }

    private JSONObject syncKey(Session s) throws JSONException {
        return new JSONObject().put("Count", 1).put("List",
                new JSONArray().put(new JSONObject().put("Key", 1).put("Val", s.syncVal)));
    }

    private void syncCheck(HttpExchange ex, Map<String, String> q) throws IOException {
        Session s = sessions.get(String.valueOf(q.get("sid")));
        if (s == null || !s.skey.equals(q.get("skey"))) {
            StubHttp.text(ex, "window.synccheck={retcode:\"1101\",selector:\"0\"}");
            return;
        }
        String selector;
        synchronized (s) {
            long end = System.currentTimeMillis() + holdMillis;
            while (s.queue.isEmpty() && !s.expired && System.currentTimeMillis() < end) {
                try {
                    s.wait(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    break;
                }
            }
            selector = s.queue.isEmpty() ? "0" : "2";
        }
        StubHttp.text(ex, "window.synccheck={retcode:\"" + (s.expired ? 1101 : 0) + "\",selector:\"" + selector + "\"}");
    }

    private void post(HttpExchange ex, String name, Map<String, String> q) throws IOException, JSONException {
        String text = new String(StubHttp.body(ex), StandardCharsets.UTF_8);
        JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
        JSONObject request = body.optJSONObject("BaseRequest");
        Session s = request == null ? bySkey(q.get("skey")) : sessions.get(request.optString("Sid"));
        if (s != null && (s.expired || (request != null && !s.skey.equals(request.optString("Skey"))))) {
            s = null;
        }
        if (name.equals("webwxlogout")) {
            if (s != null) {
                s.expired = true;
            }
            StubHttp.text(ex, "");
            return;
        }
        JSONObject reply = base(s);
        if (s == null) {
            if (name.equals("webwxinit")) {
                // an init for an unknown or expired session still carries every field, left empty
                reply.put("Count", 0).put("ContactList", new JSONArray()).put("SyncKey", new JSONObject())
                        .put("User", new JSONObject()).put("SKey", "").put("ChatSet", "");
            }
            StubHttp.json(ex, reply);
            return;
        }
        if (name.equals("webwxinit")) {
            JSONArray recent = new JSONArray().put(contacts.get("@a")).put(contacts.get("@@g"));
            reply.put("Count", recent.length()).put("ContactList", recent).put("SyncKey", syncKey(s))
                    .put("User", contacts.get(SELF)).put("SKey", s.skey).put("ChatSet", "@a,@@g,filehelper");
        } else if (name.equals("webwxstatusnotify")) {
            synchronized (s) {
                s.queue.add(message(SELF, SELF, 51, "").put("StatusNotifyCode", 4)
                        .put("StatusNotifyUserName", "@a,@@g,@b"));
                s.notifyAll();
            }
            reply.put("MsgID", "N" + counter.incrementAndGet());
        } else if (name.equals("webwxbatchgetcontact")) {
            JSONArray list = new JSONArray();
            JSONArray asked = body.optJSONArray("List");
            for (int i = 0; asked != null && i < asked.length(); i++) {
                JSONObject c = contacts.get(asked.getJSONObject(i).optString("UserName"));
                if (c != null) {
                    list.put(c);
                }
            }
            reply.put("Count", list.length()).put("ContactList", list);
        } else if (name.equals("webwxsync")) {
            JSONArray messages = new JSONArray();
            synchronized (s) {
                for (JSONObject m : s.queue) {
                    messages.put(m);
                }
                s.queue.clear();
                s.syncVal++;
            }
            reply.put("SyncKey", syncKey(s)).put("AddMsgCount", messages.length()).put("AddMsgList", messages)
                    .put("ModContactCount", 0).put("ModContactList", new JSONArray())
                    .put("DelContactCount", 0).put("DelContactList", new JSONArray());
        } else if (name.equals("webwxsendmsg") || name.equals("webwxsendlocation")) {
            synchronized (sent) {
                sent.add(body.getJSONObject("Msg"));
            }
            reply.put("MsgID", "S" + counter.incrementAndGet());
        } else {
            StubHttp.reply(ex, 404, "text/plain; charset=UTF-8", new byte[0]);
            return;
        }
        StubHttp.json(ex, reply);
    }
}
