/*
 * Provides "now" in a chosen timezone, shifted by a saved offset in seconds. setOffset computes
 * that offset from a reference time and stores it in the app settings, and resetOffset zeroes it.
 * The constructor reloads it, so the offset survives restarts. The static helpers work on plain
 * Times without the offset.
 */
package com.qualebex.tidalchronoscope.util;

import android.text.format.Time;

import com.qualebex.tidalchronoscope.context.MyContext;

public final class TimeClock {
    private long offsetSeconds = 0L;
    private MyContext context;
    private String timezone;

    public TimeClock(MyContext context) {
        timezone = Time.getCurrentTimezone();
        offsetSeconds = 0L;
        this.context = context;
        // Requires the settings to exist already, so MyContext creates them before this clock.
        offsetSeconds = context.getSettings().getTimeOffset();
    }

    public final void setTimezone(String timezoneId) {
        timezone = timezoneId;
    }

    public final String getTimezone() {
        return timezone;
    }

    public final Time nowInTimezone() {
        Time time = new Time(timezone);
        time.setToNow();
        return time;
    }

    public final Time getServerTime() {
        Time serverTime = nowInTimezone();
        // Adds the offset to the seconds field and lets normalize carry the excess. For example,
        // second 50 with offset 90 becomes second 140, which normalizes to 2 minutes 20 seconds
        // later.
        serverTime.second = (int) (offsetSeconds + serverTime.second);
        serverTime.normalize(true);
        return serverTime;
    }

    public final Time timeAfterDays(int days) {
        // The days are converted with int arithmetic before the offset is added. For example, 2
        // days gives 172800 seconds plus the offset.
        long seconds = days * 24 * 60 * 60 + offsetSeconds;
        Time time = nowInTimezone();
        time.second = (int) (seconds + time.second);
        time.normalize(true);
        return time;
    }

    public final void resetOffset() {
        offsetSeconds = 0L;
        context.getSettings().setTimeOffset(offsetSeconds);
    }

    public final void setOffset(Time startTime) {
        Time time = new Time(startTime.timezone);
        time.setToNow();
        long serverTime = startTime.toMillis(true);
        long localTime = time.toMillis(true);
        // The offset is the difference in whole seconds, truncated toward zero. For example, a
        // reference time 5500 ms ahead of the device gives 5.
        offsetSeconds = (serverTime - localTime) / 1000L;
        context.getSettings().setTimeOffset(offsetSeconds);
    }

    public final void setToServerTime(Time time) {
        // Mutates the caller's Time in place. Its previous value is discarded by setToNow.
        time.switchTimezone(timezone);
        time.setToNow();
        time.second = (int) (offsetSeconds + time.second);
        time.normalize(true);
    }

    public static Time now() {
        Time time = new Time();
        time.setToNow();
        return time;
    }

    public static Time addDays(Time time, int daysToAdd) {
        // A null time is returned unchanged.
        if (time != null) {
            time.monthDay += daysToAdd;
            time.normalize(true);
        }

        return time;
    }
}
