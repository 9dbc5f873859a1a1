/*
 * Formats with Locale.US so digits stay ASCII whatever the device language, and reads the clock in
 * the default time zone.
 */
package com.telvevel.xiaoying.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Dates as the server wants them. */
public class DateUtils {

    /** For example 1990, 3, 7 gives "19900307" (month counted from 1). */
    public static String generateBirthday(int year, int month, int day) {
        return String.format(Locale.US, "%04d%02d%02d", year, month, day);
    }

    /** Today as a day of the week: 1 Monday to 7 Sunday. */
    public static int getDayOfWeek() {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Calendar counts Sunday as 1 and Monday as 2, so Monday's 2 becomes 1, Saturday's 7
        // becomes 6, and Sunday maps to 7.
        return day == Calendar.SUNDAY ? 7 : day - 1;
    }

    /** Today as "yyyyMMdd". */
    public static String getDateYYYYMMDD() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
