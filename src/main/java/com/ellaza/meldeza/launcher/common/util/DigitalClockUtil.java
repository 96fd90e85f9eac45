/*
 * Keeps a digital clock display current. A singleton holds one Calendar, resets it to the current
 * time, and builds four strings from it: the time, AM/PM, the date and the weekday. It pushes them
 * to one listener under codes 1 to 4. startTask fills the display once, then registers a receiver
 * with the application for minute ticks, clock changes and time zone changes, and every broadcast
 * recomputes all four strings. The listener must be set before startTask because every refresh
 * calls it without a check, and stopTask unregisters the receiver.
 */
package com.ellaza.meldeza.launcher.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateFormat;

import com.ellaza.meldeza.launcher.MainApplication;
import com.ellaza.meldeza.launcher.views.interfaces.IOnDigitalClockListener;

import java.util.Calendar;
import java.util.TimeZone;

public class DigitalClockUtil {
    /**
     * Last strings sent for codes 2 to 4, so unchanged values are not sent again; because these
     * start empty, 24-hour mode never sends code 2.
     */
    private String mAmOrPm = "";
    private String mDayOfWeek = "";
    private String mDayAndMonth = "";
    /**
     * Seven weekday labels in Sunday-first order, matching DAY_OF_WEEK minus one.
     */
    private String[] mWeeks;

    private Calendar mCalendar;
    private BroadcastReceiver receiver;

    public static DigitalClockUtil instance;

    /**
     * Lazily creates the single instance, checking again under the class lock so two threads
     * cannot both construct it.
     */
    public static DigitalClockUtil getInstance() {
        if (instance == null) {
            synchronized (DigitalClockUtil.class) {
                if (instance == null) {
                    instance = new DigitalClockUtil();
                }
            }
        }
        return instance;
    }

    /**
     * The label set is chosen once here, so a later language change keeps the labels picked at
     * first use.
     */
    private DigitalClockUtil() {
        if (CommonUtil.isChinese()) {
            mWeeks = new String[]{"\u5468\u65e5", "\u5468\u4e00", "\u5468\u4e8c", "\u5468\u4e09", "\u5468\u56db",
                    "\u5468\u4e94", "\u5468\u516d"};
        } else {
            mWeeks = new String[]{"Sun.", "Mon.", "Tue.", "Wed.", "Thu.", "Fri.", "Sat."};
        }
        if (mCalendar == null) {
            mCalendar = Calendar.getInstance();
        }
    }

    private IOnDigitalClockListener mIOnDigitalClockListener;

    /**
     * Only one listener is held; a new call replaces the previous one.
     */
    public void setmIOnDigitalClockListener(IOnDigitalClockListener mIOnDigitalClockListener) {
        this.mIOnDigitalClockListener = mIOnDigitalClockListener;
    }

    public void startTask() {
        // Fills the display at once instead of waiting up to a minute for the first tick.
        updateTime();

        intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        receiver = new TimeChangeReceiver();
        MainApplication.getInstance().registerReceiver(receiver, intentFilter);
    }

    private IntentFilter intentFilter;

    private void updateTime() {
        // The Calendar keeps whatever time it was last given, so it must be moved to now before
        // any field is read.
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        refreshTime();
        refreshAmOrPm();
        refreshDayAndMonth();
        refreshDayOfWeek();
    }

    class TimeChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Intent.ACTION_TIMEZONE_CHANGED:
                    // The Calendar keeps its own zone, so it is reset to the new default first;
                    // otherwise the fields would still be computed in the old zone.
                    mCalendar.setTimeZone(TimeZone.getDefault());
                    updateTime();
                    break;
                case Intent.ACTION_TIME_CHANGED:
                case Intent.ACTION_TIME_TICK:
                    updateTime();
                    break;
            }
        }
    }

    /**
     * Zero-pads hour and minute. In 12-hour mode 15:07 becomes "03:07", while hour 0 is left as is
     * and gives "00:05".
     */
    public void refreshTime() {
        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        if (!get24HourMode()) {
            if (hour > 12) {
                hour -= 12;
            }
        }
        int minute = mCalendar.get(Calendar.MINUTE);
        String time = "";
        if (hour < 10) {
            time = time + 0 + hour;
        } else {
            time = time + hour;
        }
        if (minute < 10) {
            time = time + ":0" + minute;
        } else {
            time = time + ":" + minute;
        }
        // The time is sent on every refresh, unlike codes 2 to 4, which are sent only when they
        // change.
        mIOnDigitalClockListener.onClockTime(1, time);
    }

    public void refreshAmOrPm() {
        String amOrPm;
        if (get24HourMode()) {
            amOrPm = "";
        } else {
            if (mCalendar.get(Calendar.AM_PM) == Calendar.AM) {
                amOrPm = "AM";
            } else {
                amOrPm = "PM";
            }
        }
        if (!mAmOrPm.equals(amOrPm)) {
            mAmOrPm = amOrPm;
            mIOnDigitalClockListener.onClockTime(2, mAmOrPm);
        }
    }

    public void refreshDayAndMonth() {
        // Calendar.MONTH counts from 0, hence +1. For example, month index 2 and day 7 give
        // "03.07." followed by the year.
        int month = mCalendar.get(Calendar.MONTH) + 1;
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);
        int year = mCalendar.get(Calendar.YEAR);
        String date = "";
        if (month < 10) {
            date = date + 0 + month;
        } else {
            date = date + month;
        }
        if (day < 10) {
            date = date + ".0" + day;
        } else {
            date = date + "." + day;
        }
        date = date + "." + year;
        if (!mDayAndMonth.equals(date)) {
            mDayAndMonth = date;
            mIOnDigitalClockListener.onClockTime(3, mDayAndMonth);
        }
    }

    public void refreshDayOfWeek() {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one indexes the array 0 to 6.
        String dayOfWeek = mWeeks[mCalendar.get(Calendar.DAY_OF_WEEK) - 1];
        if (!mDayOfWeek.equals(dayOfWeek)) {
            mDayOfWeek = dayOfWeek;
            mIOnDigitalClockListener.onClockTime(4, mDayOfWeek);
        }
    }

    /**
     * Reads the system setting on each call, so switching the format takes effect at the next
     * refresh.
     */
    public static boolean get24HourMode() {
        return DateFormat.is24HourFormat(MainApplication.getInstance());
    }

    public void stopTask() {
        // Only unregisters when startTask has created a receiver.
        if (receiver != null) {
            MainApplication.getInstance().unregisterReceiver(receiver);
        }
    }
}
