package com.meldeza.android.welink.muapi;

import android.content.Context;

/** What LicenseActivator reports to: the verdict, the message for the car, and log lines. */
public interface ActivationListener {
    void onLicenseVerified();

    void onActivated(boolean activated);

    void sendMessage(String message);

    Context getContext();

    void onLog(String text);
}
