package com.ellaza.android.statistics;

/**
 * Kind of a statistics event. MODULE and FUNC are from older protocol versions and are refused.
 */
public enum UdsEventType {
    MODULE, FUNC, PAGE, EVENT
}
