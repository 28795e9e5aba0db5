/*
 * Time arithmetic helper that measures whole minutes between two Times.
 */
package com.qualebex.tidalchronoscope.util;

import android.text.format.Time;

import java.util.Date;

public final class TimeUtils {
    private static Date startupDate = new Date();

    public static int minutesBetween(Time to, Time from) {
        // The result truncates toward zero and is negative when to is earlier than from. For
        // example, a 90-second difference gives 1.
        return (int) ((to.toMillis(false) - from.toMillis(false)) / 60000L);
    }
}
