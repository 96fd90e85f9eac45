package com.ellaza.meldeza.launcher.views.interfaces;

/** Clock ticks: type 1 time, 2 AM/PM, 3 date, 4 weekday. */
public interface IOnDigitalClockListener {

    void onClockTime(int type, Object value);
}
