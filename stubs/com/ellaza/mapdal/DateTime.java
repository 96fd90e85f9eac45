/* Stand-in for the map engine's time value (com.ellaza.mapdal.DateTime): UTC date and time. */
package com.ellaza.mapdal;

import java.util.Calendar;
import java.util.TimeZone;

public class DateTime {
    public int year, month, day, hours, minutes, seconds;

    /** Now, in UTC. */
    public DateTime() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
        hours = c.get(Calendar.HOUR_OF_DAY);
        minutes = c.get(Calendar.MINUTE);
        seconds = c.get(Calendar.SECOND);
    }
}
