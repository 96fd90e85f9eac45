package com.ellaza.meldeza.launcher.common.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/** Turns the phone-state broadcast (ringing, off hook, idle) into the listener's three calls. */
public class PhoneReceiver extends BroadcastReceiver {
    private DoTelePhonyWorkListener listener;

    public interface DoTelePhonyWorkListener {
        void callStateRinging();

        void callStateOffHook();

        void callStateIdle();
    }

    public void setTelePhonyWorkListener(DoTelePhonyWorkListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null || intent == null) {
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            listener.callStateRinging();
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            listener.callStateOffHook();
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            listener.callStateIdle();
        }
    }
}
