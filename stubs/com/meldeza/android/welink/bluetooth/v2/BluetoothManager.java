/*
 * Stand-in for the link SDK's Bluetooth helper (a device, pairing the phone with the car). It
 * checks the car's address and the phone's adapter: a malformed address throws
 * IllegalArgumentException, a known adapter that is on reports 1 (connected), else 2 (failed).
 */
package com.meldeza.android.welink.bluetooth.v2;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

public class BluetoothManager {

    private final WLBluetoothMuListener listener;

    public BluetoothManager(Context context, WLBluetoothMuListener listener) {
        this.listener = listener;
    }

    public void connect(String mac, Context context, String platform, int type) {
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            throw new IllegalArgumentException(mac + " is not a valid Bluetooth address");
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        boolean on;
        try {
            on = adapter != null && adapter.isEnabled() && adapter.getRemoteDevice(mac) != null;
        } catch (SecurityException e) {
            on = false;
        }
        listener.onStateBTChanged(on ? 1 : 2);
    }

    public void unregisterReceivers() {
    }
}
