/*
 * Stand-in for the map engine's licence module (com.ellaza.mapdal.Auth). There is no licence issuer
 * here: every licence call refuses, whatever is on disk. Nothing in this stand-in can pass it.
 */
package com.ellaza.mapdal;

public class Auth {
    private static final Auth INSTANCE = new Auth();
    private int enabledMask;

    public static Auth getInstance() {
        return INSTANCE;
    }

    /** Selects the licence types to check (bit mask); checking stays on. */
    public void enable(int mask) {
        enabledMask = mask;
    }

    /** Refuses: no licence server or key exists for this stand-in. */
    public void init(String appKey, String packageName) {
        throw new IllegalStateException("licence refused: no licence for app key " + appKey
                + " (mask " + enabledMask + ")");
    }

    /** Refuses: a licence file is never accepted. */
    public void reloadLicense(String fileName) {
        throw new IllegalStateException("licence refused: " + fileName + " not accepted");
    }
}
