/*
 * Computes sun and moon event times for one local date at a latitude and longitude in a named time
 * zone, from AstroCalc results. Sunrise and sunset start from a minute count after UTC midnight,
 * convert it to the zone and keep it only if it falls on the requested local day. They try the
 * next and previous UTC days before giving null. Moon events are placed after local midnight using
 * the zone's offset at that instant, and they are null when AstroCalc returns a negative hour.
 * earliestEvent and latestEvent call both moon methods and pick between their results.
 */
package com.qualebex.tidalchronoscope.predictor.astro;

import android.text.format.Time;

import java.util.TimeZone;

public final class SunTimes {
	/**
	 * Time.month counts from 0, so each method here adds 1 before calling AstroCalc.
	 */
	public static double moonPhaseAngle(final Time moment) { return AstroCalc.moonPhaseAngle(moment.year, moment.month + 1, moment.monthDay); }

	public static Time sunsetLocal(Time moment, final String timeZone, double latitude, double longitude) {
		int y = moment.year;
		int m = moment.month + 1;
		int d = moment.monthDay;
		double jd = JulianDay.toJulianDay(new int[]{y,m,d});
		// AstroCalc receives the longitude with its sign flipped, and the result is added as
		// minutes after UTC midnight of day d.
		double minOfDay = AstroCalc.sunsetMinutes(jd, latitude, -1 * longitude);
		moment = new Time("UTC");
		moment.isDst = -1;
		moment.year = y;
		moment.month = m - 1;
		moment.monthDay = d;
		moment.hour = 0;
		moment.minute = 0;
		moment.second = 0;
		// The minutes are truncated, so 1125.7 becomes 1125, or 18:45 UTC.
		moment.minute += (int) minOfDay;
		moment.normalize(true);
		moment.switchTimezone(timeZone);
		// The event must land on local day d. A sunset at 02:00 UTC in a UTC-8 zone gives 18:00 on
		// d-1, so the same minutes are retried from the next UTC midnight, which gives 18:00 on d.
		if (moment.monthDay != d) {
			moment = new Time("UTC");
			moment.isDst = -1;
			moment.year = y;
			moment.month = m - 1;
			moment.monthDay = d;
			moment.hour = 0;
			moment.minute = 0;
			moment.second = 0;
			moment.monthDay += 1;
			moment.normalize(true);
			moment.minute += (int) AstroCalc.sunsetMinutes(jd, latitude, -1 * longitude);
			moment.normalize(true);
			moment.switchTimezone(timeZone);
			// The previous UTC day covers events that land on d+1 locally. If that try fails too,
			// the method returns null.
			if (moment.monthDay != d) {
				moment = new Time("UTC");
				moment.isDst = -1;
				moment.year = y;
				moment.month = m - 1;
				moment.monthDay = d;
				moment.hour = 0;
				moment.minute = 0;
				moment.second = 0;
				moment.monthDay -= 1;
				moment.normalize(true);
				moment.minute += (int) AstroCalc.sunsetMinutes(jd, latitude, -1 * longitude);
				moment.normalize(true);
				moment.switchTimezone(timeZone);
				if (moment.monthDay != d) {
					return null;
				}
			}
		}
		return moment;
	}

	/**
	 * Same three-day retry as sunsetLocal, with the other AstroCalc minutes.
	 */
	public static Time sunriseLocal(Time moment, final String timeZone, double latitude, double longitude) {
		int y = moment.year;
		int m = moment.month + 1;
		int d = moment.monthDay;
		double jd = JulianDay.toJulianDay(new int[]{y,m,d});
		double minOfDay = AstroCalc.sunriseMinutes(jd, latitude, -1 * longitude);
		moment = new Time("UTC");
		moment.isDst = -1;
		moment.year = y;
		moment.month = m - 1;
		moment.monthDay = d;
		moment.hour = 0;
		moment.minute = 0;
		moment.second = 0;
		moment.minute += (int) minOfDay;
		moment.normalize(true);
		moment.switchTimezone(timeZone);
		if (moment.monthDay != d) {
			moment = new Time("UTC");
			moment.isDst = -1;
			moment.year = y;
			moment.month = m - 1;
			moment.monthDay = d;
			moment.hour = 0;
			moment.minute = 0;
			moment.second = 0;
			moment.monthDay += 1;
			moment.normalize(true);
			moment.minute += (int) AstroCalc.sunriseMinutes(jd, latitude, -1 * longitude);
			moment.normalize(true);
			moment.switchTimezone(timeZone);
			// For a 20:00 UTC sunrise in a UTC+10 zone, the first two tries give 06:00 on d+1 and
			// d+2, and starting from the UTC day before gives 06:00 on d.
			if (moment.monthDay != d) {
				moment = new Time("UTC");
				moment.isDst = -1;
				moment.year = y;
				moment.month = m - 1;
				moment.monthDay = d;
				moment.hour = 0;
				moment.minute = 0;
				moment.second = 0;
				moment.monthDay -= 1;
				moment.normalize(true);
				moment.minute += (int) AstroCalc.sunriseMinutes(jd, latitude, -1 * longitude);
				moment.normalize(true);
				moment.switchTimezone(timeZone);
				if (moment.monthDay != d) {
					return null;
				}
			}
		}
		return moment;
	}

	public static Time moonsetAtZone(final Time moment, final String timeZone, double latitude, double longitude) {
		int y = moment.year;
		int m = moment.month + 1;
		int d = moment.monthDay;
		Time result = new Time(timeZone);
		result.isDst = -1;
		result.year = y;
		result.month = m - 1;
		result.monthDay = d;
		result.hour = 0;
		result.minute = 0;
		result.second = 0;
		result.normalize(true);
		// Offset in hours at local midnight, DST included, so 3,600,000 ms gives 1.0.
		double offset = TimeZone.getTimeZone(timeZone).getOffset(result.toMillis(false)) / 3600000.0;
		double moonset = AstroCalc.moonsetHour(y, m, d, offset, latitude, longitude);
		// A negative hour is treated as no moonset and gives null.
		if (moonset >= 0) {
			// Hours become whole seconds after local midnight, so 6.5 gives 23400 s, or 06:30.
			result.second += (int) (moonset * 3600.0);
			result.normalize(true);
		}
		else result = null;
		return result;
	}

	public static Time moonriseAtZone(final Time moment, final String timeZone, double latitude, double longitude) {
		int y = moment.year;
		int m = moment.month + 1;
		int d = moment.monthDay;
		Time result = new Time(timeZone);
		result.isDst = -1;
		result.year = y;
		result.month = m - 1;
		result.monthDay = d;
		result.hour = 0;
		result.minute = 0;
		result.second = 0;
		result.normalize(true);
		double offset = TimeZone.getTimeZone(timeZone).getOffset(result.toMillis(false)) / 3600000.0;
		double moonrise = AstroCalc.moonriseHour(y, m, d, offset, latitude, longitude);
		// Same steps as moonsetAtZone, with the moonrise hour.
		if (moonrise >= 0) {
			result.second += (int) (moonrise * 3600.0);
			result.normalize(true);
		}
		else result = null;
		return result;
	}

	public static Time earliestEvent(final Time moment, final String timeZone, double latitude, double longitude) {
		Time moonrise = moonriseAtZone(moment, timeZone, latitude, longitude);
		Time moonset = moonsetAtZone(moment, timeZone, latitude, longitude);

		// If only one event exists it is returned. If neither exists the result is null. On a tie,
		// moonset wins.
		Time winner = null;
		if (moonrise != null) {
			if (moonset == null) winner = moonrise;
			else {
				if (moonrise.before(moonset)) winner = moonrise;
				else winner = moonset;
			}
		}
		else winner = moonset;

		return winner;
	}

	public static Time latestEvent(final Time moment, final String timeZone, double latitude, double longitude) {
		Time moonrise = moonriseAtZone(moment, timeZone, latitude, longitude);
		Time moonset = moonsetAtZone(moment, timeZone, latitude, longitude);

		// Null handling is the same as earliestEvent. On a tie, moonset wins.
		Time winner = null;
		if (moonrise != null) {
			if (moonset == null) winner = moonrise;
			else {
				if (moonrise.after(moonset)) winner = moonrise;
				else winner = moonset;
			}
		}
		else winner = moonset;

		return winner;
	}
}
