package com.melnodex.duonewslib.util;

import java.util.Locale;

/**
 * Formats durations for display.
 */
public class TimeFormatter {
    private TimeFormatter() {
    }

    /**
     * seconds as "mm:ss", or "h:mm:ss" from one hour on: 95 gives "01:35", 3725 gives "1:02:05".
     */
    public static String format(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }
}
