package com.qd.smreader.bookshelf.synchro;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Times as a list shows them: the hour today, the date and hour before today. */
public final class TimeFormatter {
    private TimeFormatter() {
    }

    public static String formatTime(long millis) {
        if (millis <= 0) {
            return "";
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        boolean today = day.format(new Date(millis)).equals(day.format(new Date()));
        return new SimpleDateFormat(today ? "HH:mm" : "MM-dd HH:mm", Locale.US).format(new Date(millis));
    }
}
