/*
 * Stand-in for the voice-message server of the chat screens (127.0.0.1 only): it stores the voice
 * recordings uploaded by FileUploader and serves them back as stream audio.
 *   POST /welink/upload (multipart/form-data, fields plus "file") -> {status:200, data:key,
 *        url:link, msg:link}; the link is https://voice.example/welink/v/{key}
 *   GET  /welink/getInfor_stream?shortUrl=link -> the stored audio
 *   GET  /welink/v/{key} -> the stored audio
 * Point the hosts voice.example and api.example at it with ServerSettings.setBase.
 */
package msgstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VoiceServer {
    public static final String LINK = "https://voice.example/welink/v/";
    private HttpServer server;
    private int next = 1;
    private final Map<String, byte[]> voices = new ConcurrentHashMap<String, byte[]>();
    private final Map<String, Map<String, String>> fields = new ConcurrentHashMap<String, Map<String, String>>();

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/welink/", new HttpHandler() {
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

    /** Stores a voice as if it had been uploaded; returns its link. */
    public synchronized String put(byte[] audio) {
        String key = "K" + next++;
        voices.put(key, audio);
        return LINK + key;
    }

    public byte[] voice(String link) {
        return voices.get(link.substring(link.lastIndexOf('/') + 1));
    }

    /** The form fields sent with the upload of a link. */
    public Map<String, String> fields(String link) {
        return fields.get(link.substring(link.lastIndexOf('/') + 1));
    }

    private void route(HttpExchange ex) throws IOException, JSONException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/welink/upload")) {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            Map<String, String> form = new LinkedHashMap<String, String>();
            byte[] file = parse(StubHttp.body(ex), boundary, form);
            if (file == null) {
                StubHttp.json(ex, new JSONObject().put("status", 400));
                return;
            }
            String link = put(file);
            fields.put(link.substring(link.lastIndexOf('/') + 1), form);
            StubHttp.json(ex, new JSONObject().put("status", 200).put("data", link.substring(LINK.length()))
                    .put("url", link).put("msg", link));
            return;
        }
        String link = path.startsWith("/welink/v/") ? path : StubHttp.query(ex).get("shortUrl");
        byte[] audio = link == null ? null : voice(link);
        StubHttp.reply(ex, audio == null ? 404 : 200, "audio/amr", audio == null ? new byte[0] : audio);
    }

    /** Splits a multipart body: form fields into form, the "file" part's bytes returned. */
    private static byte[] parse(byte[] body, String boundary, Map<String, String> form) {
        byte[] marker = boundary.getBytes(StandardCharsets.ISO_8859_1);
        byte[] file = null;
        int start = indexOf(body, marker, 0);
        while (start >= 0) {
            int headerStart = start + marker.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int end = indexOf(body, marker, headerStart);
            if (headerEnd < 0 || end < 0) {
                break;
            }
            String header = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, end - 2);
            String name = header.replaceAll("(?s).*?name=\"([^\"]*)\".*", "$1");
            if ("file".equals(name)) {
                file = content;
            } else {
                form.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = end;
        }
        return file;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
