package com.ellaza.android.statistics;

import java.util.List;

/**
 * The data kinds the app is not allowed to report.
 */
public class NoPermissionInfo {
    public List<String> names;

    @Override
    public String toString() {
        return "NoPermissionInfo{names=" + names + "}";
    }
}
