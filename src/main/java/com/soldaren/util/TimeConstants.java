/*
 * Millisecond durations built from the minute; a month is fixed at 30 days and a year at 360, so
 * YEAR_MS equals 12 × MONTH_MS.
 */
package com.soldaren.util;

public class TimeConstants {
    public static final long MINUTE_MS = 60 * 1000;
    public static final long HOUR_MS = 60 * MINUTE_MS;
    public static final long DAY_MS = 24 * HOUR_MS;
    public static final long WEEK_MS = 7 * DAY_MS;
    public static final long MONTH_MS = 30 * DAY_MS;
    public static final long YEAR_MS = 360 * DAY_MS;
}
