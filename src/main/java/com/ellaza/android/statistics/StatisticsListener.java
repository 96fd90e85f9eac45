package com.ellaza.android.statistics;

/** The storage side the native adapter reports to. */
public interface StatisticsListener extends StateForwarder {
}
