package com.ellaza.android.statistics;

/** Keys of the statistics preferences. */
public final class SpKeys {
    public static final String deviceIdKey = "uds_device_id";

    private SpKeys() {
    }
}
