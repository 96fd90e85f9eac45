package com.ellaza.android.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * One HTTP GET or POST. {@link #execute()} runs the request on the net ThreadPoolManager and
 * answers the listener on the main thread with the status code (-1 when no answer came), a
 * message and the body. The URL goes through {@link ServerSettings#url(String)} first.
 */
public class HttpHandler {

    public enum HttpRequestType {
        GET, POST
    }

    public interface HttpHandlerListener {
        void onResponse(int responseCode, String message, byte[] data);
    }

    private static final int TIMEOUT_MS = 15000;

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    protected final Context mContext;
    private String mUrl;
    private HttpRequestType mType = HttpRequestType.GET;
    private boolean mGzip;
    private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();
    private volatile HttpHandlerListener mListener;
    private volatile boolean mCancelled;

    public HttpHandler(Context context) {
        mContext = context;
    }

    public void setRequest(String url, HttpRequestType type) {
        mUrl = url;
        mType = type;
    }

    public void setGzip(boolean gzip) {
        mGzip = gzip;
    }

    public void setHeaders(Map<String, String> headers) {
        mHeaders.clear();
        if (headers != null) {
            mHeaders.putAll(headers);
        }
    }

    public void setHttpHandlerListener(HttpHandlerListener listener) {
        mListener = listener;
    }

    public HttpHandlerListener getHttpHandlerListener() {
        return mListener;
    }

    /** No answer is delivered after a cancel. */
    public void cancel() {
        mCancelled = true;
    }

    public void execute() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                String message;
                byte[] body = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(ServerSettings.url(mUrl)).openConnection();
                    conn.setConnectTimeout(TIMEOUT_MS);
                    conn.setReadTimeout(TIMEOUT_MS);
                    conn.setRequestMethod(mType == HttpRequestType.POST ? "POST" : "GET");
                    if (mGzip) {
                        conn.setRequestProperty("Accept-Encoding", "gzip");
                    }
                    for (Map.Entry<String, String> e : mHeaders.entrySet()) {
                        conn.setRequestProperty(e.getKey(), e.getValue());
                    }
                    if (mType == HttpRequestType.POST) {
                        conn.setDoOutput(true);
                        conn.getOutputStream().close();
                    }
                    code = conn.getResponseCode();
                    message = conn.getResponseMessage();
                    InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    if (in != null) {
                        if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                            in = new GZIPInputStream(in);
                        }
                        body = readAll(in);
                    }
                } catch (IOException | RuntimeException e) {
                    code = -1;
                    message = String.valueOf(e.getMessage());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                answer(code, message, body);
            }
        });
    }

    private void answer(final int code, final String message, final byte[] body) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                HttpHandlerListener l = mListener;
                if (!mCancelled && l != null) {
                    l.onResponse(code, message, body);
                }
            }
        });
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
