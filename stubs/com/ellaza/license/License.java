/*
 * Stand-in for the map engine's licence library (native, not served by any registry). It grants
 * nothing: there is no licence to read on this machine, so every right is refused.
 */
package com.ellaza.license;

public class License {

    /** Non-zero: no right is held. */
    public static int getRightNew(LicenseRightNew right) {
        return -1;
    }

    /** Activation is refused. */
    public static boolean autoActivateNew() {
        return false;
    }

    public static void cleanup() {
    }
}
