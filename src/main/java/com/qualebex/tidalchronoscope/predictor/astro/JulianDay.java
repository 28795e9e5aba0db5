/*
 * Converts a year, month, day array to a whole Julian day number. January and February count as
 * months 13 and 14 of the year before, and the Gregorian correction is added from the cutover on.
 */
package com.qualebex.tidalchronoscope.predictor.astro;

public final class JulianDay {
	public static double halfFraction = 0.5;
	public static int gregorianCutover = 588829;

	public static double toJulianDay(int[] ymd) {
		int year = ymd[0];
		int month = ymd[1];
		int day = ymd[2];

		int y = year;
		if (y < 0) y++;

		int m;
		if (month > 2) m = month + 1;
		else {
			y--;
			m = month + 13;
		}

		double jd = Math.floor(365.25 * y) + Math.floor(30.6001 * m) + day + 1720995.0;
		// switch to the Gregorian calendar
		if (((year * 12 + month) * 31 + day) >= gregorianCutover) {
			int gregoreanCorr = (int) (0.01 * y);
			jd = gregoreanCorr * 0.25 + (2 - gregoreanCorr) + jd;
		}
		return Math.floor(jd);
	}
}
