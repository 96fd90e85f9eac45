package com.ellaza.android.statistics;

/**
 * Checks of the statistics fields: ids, ranges (both bounds excluded) and lengths.
 */
public final class EventValidator {
    private EventValidator() {
    }

    /** P and four digits, e.g. P0001. */
    public static boolean isPageId(String id) {
        return id != null && id.matches("P[0-9]{4}");
    }

    /** E and four digits, e.g. E0001. */
    public static boolean isEventId(String id) {
        return id != null && id.matches("E[0-9]{4}");
    }

    public static boolean isInRange(int min, int max, int value) {
        return value > min && value < max;
    }

    /** A number strictly between min and max; anything that is not a number fails. */
    public static boolean isInRange(int min, int max, String value) {
        try {
            return isInRange(min, max, Integer.parseInt(value));
        } catch (Exception e) {
            return false;
        }
    }

    /** Letters and digits, 1 to 32 characters. */
    public static boolean isValidAppId(String appId) {
        return appId != null && appId.matches("[0-9a-zA-Z]{1,32}");
    }

    /** Empty passes; otherwise at most maxLength characters. */
    public static boolean isWithinLength(String value, int maxLength) {
        return value == null || value.length() <= maxLength;
    }
}
