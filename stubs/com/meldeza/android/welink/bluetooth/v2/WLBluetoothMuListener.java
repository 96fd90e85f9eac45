/* Stand-in for the link SDK's Bluetooth helper (a device): its state callback, 1 connected, 2 failed. */
package com.meldeza.android.welink.bluetooth.v2;

public interface WLBluetoothMuListener {
    void onStateBTChanged(int state);
}
