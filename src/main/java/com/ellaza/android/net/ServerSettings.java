package com.ellaza.android.net;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The one settings place for the remote servers' addresses. The code keeps the hosts it names;
 * every HTTP client passes its URL through {@link #url(String)} before it connects, so that a
 * test or the start can point a host at another address (for instance a stand-in on 127.0.0.1).
 */
public final class ServerSettings {

    private static final Map<String, String> sBases = new ConcurrentHashMap<String, String>();

    private ServerSettings() {
    }

    /** Sends every URL that starts with {@code base} (scheme, host and port) to {@code target} instead. */
    public static void setBase(String base, String target) {
        sBases.put(base, target);
    }

    /** Forgets every address that was set. */
    public static void reset() {
        sBases.clear();
    }

    /** The URL as it is to be called: its base replaced where one was set for it. */
    public static String url(String url) {
        if (url == null) {
            return null;
        }
        for (Map.Entry<String, String> e : sBases.entrySet()) {
            if (url.startsWith(e.getKey())) {
                return e.getValue() + url.substring(e.getKey().length());
            }
        }
        return url;
    }
}
