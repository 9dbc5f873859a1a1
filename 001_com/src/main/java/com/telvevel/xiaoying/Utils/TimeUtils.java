/*
 * Builds a start-of-day Date by stepping a Calendar back and zeroing its time fields, in the
 * default time zone.
 */
package com.telvevel.xiaoying.Utils;

import java.util.Calendar;
import java.util.Date;

/** Day boundaries for showing message times. */
public class TimeUtils {

    /**
     * The start (00:00) of the day that lies amount units of the Calendar field before today;
     * for example (Calendar.DAY_OF_YEAR, 1) is the start of yesterday.
     */
    public static Date getStartTime(int field, int amount) {
        Calendar c = Calendar.getInstance();
        // Calendar.add clamps the day, so (MONTH, 1) on the 31st can land on the 30th; a negative
        // amount steps forward.
        c.add(field, -amount);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }
}
