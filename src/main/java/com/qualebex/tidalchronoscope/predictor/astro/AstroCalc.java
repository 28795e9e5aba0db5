/*
 * Computes sun and moon event times from day numbers and calendar dates with static trigonometric
 * series. Sunrise and sunset take a day number, turn it into centuries from 2451545.0, get an hour
 * angle from the sun's declination, estimate a time in minutes, then refine once at that estimated
 * moment. Moonrise and moonset take altitudes from moonPosition's equatorial coordinates passed
 * through horizontalPosition. They narrow the horizon crossing by bisection and an hourly scan,
 * then interpolate a fractional local hour. No state is kept between calls apart from constant
 * coefficient tables.
 */
package com.qualebex.tidalchronoscope.predictor.astro;

public final class AstroCalc {

    /**
     * Multiplier tables read in parallel by index in moonPosition's first loop: entry i multiplies
     * the mean elongation, the sun's and moon's mean anomalies and the latitude argument, and
     * their sum is the angle of one periodic term.
     */
    private static final int[] elongationCoeffs = new int[]{0, 2, 2, 0, 0, 0, 2, 2, 2, 2, 0, 1, 0, 2, 0, 0, 4, 0, 4, 2, 2, 1, 1, 2, 2, 4, 2, 0, 2, 2, 1, 2, 0, 0, 2, 2, 2, 4, 0, 3, 2, 4, 0, 2, 2, 2, 4, 0, 4, 1, 2, 0, 1, 3, 4, 2, 0, 1, 2, 2};
    private static final int[] sunAnomalyCoeffs = new int[]{0, 0, 0, 0, 1, 0, 0, -1, 0, -1, 1, 0, 1, 0, 0, 0, 0, 0, 0, 1, 1, 0, 1, -1, 0, 0, 0, 1, 0, -1, 0, -2, 1, 2, -2, 0, 0, -1, 0, 0, 1, -1, 2, 2, 1, -1, 0, 0, -1, 0, 1, 0, 1, 0, 0, -1, 2, 1, 0, 0};
    private static final int[] moonAnomalyCoeffs = new int[]{1, -1, 0, 2, 0, 0, -2, -1, 1, 0, -1, 0, 1, 0, 1, 1, -1, 3, -2, -1, 0, -1, 0, 1, 2, 0, -3, -2, -1, -2, 1, 0, 2, 0, -1, 1, 0, -1, 2, -1, 1, -2, -1, -1, -2, 0, 1, 4, 0, -2, 0, 2, 1, -2, -3, 2, 1, -1, 3, -1};
    private static final int[] latitudeArgCoeffs = new int[]{0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, -2, 2, -2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, -2, 2, 0, 2, 0, 0, 0, 0, 0, 0, -2, 0, 0, 0, 0, -2, -2, 0, 0, 0, 0, 0, 0, 0, -2};
    /**
     * Longitude amplitudes, each multiplied by the sine of its term's angle; the total is divided
     * by 1,000,000 to give degrees, so a zero entry drops that term from longitude while its
     * distance term still counts.
     */
    private static final int[] longitudeAmplitudes = new int[]{6288774, 1274027, 658314, 213618, -185116, -114332, 58793, 57066, 53322, 45758, -40923, -34720, -30383, 15327, -12528, 10980, 10675, 10034, 8548, -7888, -6766, -5163, 4987, 4036, 3994, 3861, 3665, -2689, -2602, 2390, -2348, 2236, -2120, -2069, 2048, -1773, -1595, 1215, -1110, -892, -810, 759, -713, -700, 691, 596, 549, 537, 520, -487, -399, -381, 351, -340, 330, 327, -323, 299, 294, 0};
    /**
     * Distance amplitudes, each multiplied by the cosine of the same angles; the total is divided
     * by 1000 and added to 385000.56.
     */
    private static final int[] distanceAmplitudes = new int[]{-20905355, -3699111, -2955968, -569925, 48888, -3149, 246158, -152138, -170733, -204586, -129620, 108743, 104755, 10321, 0, 79661, -34782, -23210, -21636, 24208, 30824, -8379, -16675, -12831, -10445, -11650, 14403, -7003, 0, 10056, 6322, -9884, 5751, 0, -4950, 4130, 0, -3958, 0, 3258, 2616, -1897, -2117, 2354, 0, 0, -1423, -1117, -1571, -1739, 0, -4421, 0, 0, 0, 0, 1165, 0, 0, 8752};
    /**
     * Second set of parallel multiplier tables, giving the latitude terms their own angles, read
     * only by moonPosition's latitude loop.
     */
    private static final int[] latElongationCoeffs = new int[]{0, 0, 0, 2, 2, 2, 2, 0, 2, 0, 2, 2, 2, 2, 2, 2, 2, 0, 4, 0, 0, 0, 1, 0, 0, 0, 1, 0, 4, 4, 0, 4, 2, 2, 2, 2, 0, 2, 2, 2, 2, 4, 2, 2, 0, 2, 1, 1, 0, 2, 1, 2, 0, 4, 4, 1, 4, 1, 4, 2};
    private static final int[] latSunAnomalyCoeffs = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 1, -1, -1, -1, 1, 0, 1, 0, 1, 0, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 1, 1, 0, -1, -2, 0, 1, 1, 1, 1, 1, 0, -1, 1, 0, -1, 0, 0, 0, -1, -2};
    private static final int[] latMoonAnomalyCoeffs = new int[]{0, 1, 1, 0, -1, -1, 0, 2, 1, 2, 0, -2, 1, 0, -1, 0, -1, -1, -1, 0, 0, -1, 0, 1, 1, 0, 0, 3, 0, -1, 1, -2, 0, 2, 1, -2, 3, 2, -3, -1, 0, 0, 1, 0, 1, 1, 0, 0, -2, -1, 1, -2, 2, -2, -1, 1, 1, -1, 0, 0};
    private static final int[] latArgCoeffs = new int[]{1, 1, -1, -1, 1, -1, 1, 1, -1, -1, -1, -1, 1, -1, 1, 1, -1, -1, -1, 1, 3, 1, 1, 1, -1, -1, -1, 1, -1, 1, -3, 1, -3, -1, -1, 1, -1, 1, -1, 1, 1, 1, 1, -1, 3, -1, -1, 1, -1, -1, 1, -1, 1, -1, -1, -1, -1, -1, -1, 1};
    /**
     * Latitude amplitudes, each multiplied by the sine of its angle; the total is divided by
     * 1,000,000 to give degrees.
     */
    private static final int[] latitudeAmplitudes = new int[]{5128122, 280602, 277693, 173237, 55413, 46271, 32573, 17198, 9266, 8822, 8216, 4324, 4200, -3359, 2463, 2211, 2065, -1870, 1828, -1794, -1749, -1565, -1491, -1475, -1410, -1344, -1335, 1107, 1021, 833, 777, 671, 607, 596, 491, -451, 439, 422, 421, -366, -351, 331, 315, 302, -283, -229, 223, 223, -220, -220, -185, 181, -177, 176, 166, -164, 132, -119, 115, 107};

    /**
     * Wraps any angle into [0, 360) by subtracting whole turns: -30 becomes -30 - 360 *
     * floor(-0.083) = 330, and 725 becomes 5.
     */
    private static double normalizeDegrees(double degrees) {
        return degrees - (360.0d * Math.floor(degrees / 360.0d));
    }

    /**
     * Full-circle arctangent in degrees built from atan of y/x, which alone spans only (-90, 90):
     * for negative x it subtracts 180, giving (-270, -90). Example y = 1, x = -1: atan gives -45,
     * minus 180 is -225, which callers wrap to 135.
     */
    private static double atan2Degrees(double y, double x) {
        int i = 0;
        double atan = Math.atan(y / x) * 57.29577951308232d;
        if (x < 0.0d) {
            i = 1;
        }
        return atan - (i * 180.0d);
    }

    /**
     * Returns sunrise in minutes of a 1440-minute day for day number jy, at 4 minutes per degree
     * around 720, shifted by longitude minus the hour angle and by the equation of time. Example:
     * longitude 0, hour angle 90 degrees and equation of time 0 give (0 - 90) * 4 + 720 = 360.
     * When sunriseHourAngle returns -1 or -2 the result is instead -86400 or -172800.
     */
    public static double sunriseMinutes(double jy, double latitude, double longitude) {
        double jc = julianCenturies(jy);
        double equationOfTime = equationOfTime(jc);
        double H = sunriseHourAngle(latitude, sunDeclination(jc));
        double minutes;
        if (H >= 0.0d) {
            // First estimate, then recompute with the sun's position at that time
            double firstGuess = (longitude - toDegrees(H)) * 4.0d + 720.0d - equationOfTime;
            // Turns the centuries back into a day number and advances it by the estimate as a
            // fraction of 1440 minutes.
            double refinedJc = julianCenturies(julianDayFromCenturies(jc) + firstGuess / 1440.0d);
            double refinedEquationOfTime = equationOfTime(refinedJc);
            minutes = (longitude - toDegrees(sunriseHourAngle(latitude, sunDeclination(refinedJc)))) * 4.0d + 720.0d - refinedEquationOfTime;
        } else {
            minutes = 24.0d * H * 60.0d * 60.0d;
        }
        return minutes;
    }

    /**
     * Returns an angle in [0, 360) for noon of the date. The mean elongation and the moon's mean
     * anomaly come from the same polynomials as in moonPosition. They give 180 minus the
     * elongation plus sine corrections, one of them in the sun's mean anomaly written inline.
     * Example: 2000-01-01 gives julianDay 1.5, and 1.5 + 2451543.5 - 2451545.0 = 0, so jc is 0.
     */
    public static double moonPhaseAngle(int y, int m, int d) {
        double jc = (julianDay(y, m, d, 12.0d) + 2451543.5d - 2451545.0d) / 36525.0d;
        double jc2 = jc * jc;
        double jc3 = jc2 * jc;
        double jc4 = jc3 * jc;
        double elongation = 297.8501921d + 445267.1114034d * jc - 0.0018819d * jc2 + jc3 / 545868.0d - jc4 / 113065000.0d;
        double mPrime = 134.9633964d + 477198.8675055d * jc + 0.0087414d * jc2 + jc3 / 69699.0d - jc4 / 14712000.0d;
        double phaseAngle = 180.0d - elongation - 6.289d * sinDegrees(mPrime);
        return normalizeDegrees(sinDegrees(jc * 35999.0502909d + 357.5291092d - jc2 * 0.0001536d + jc3 / 24490000.0d) * 2.1d + phaseAngle
                - 1.274d * sinDegrees(2.0d * elongation - mPrime) - 0.658d * sinDegrees(2.0d * elongation) - 0.214d * sinDegrees(2.0d * mPrime) - 0.11d * sinDegrees(elongation));
    }

    /**
     * Returns a whole day count from integer floors of year and month, plus the hour as a fraction
     * of a day. Example 2000-01-01 at hour 0: 734000 - 3500 + 30 + 1 - 730530 = 1, so callers that
     * add 2451543.5 get 2451544.5. Negative hours or hours past 24 just shift the result.
     */
    private static double julianDay(int y, int m, int d, double h) {
        return (((((367.0d * y) - Math.floor((7.0d * (y + Math.floor((9.0d + m) / 12.0d))) / 4.0d)) + Math.floor((275.0d * m) / 9.0d)) + d) - 730530.0d) + (h / 24.0d);
    }

    /**
     * Returns the local hour in [0, 24] at which the moon's altitude goes from below to above
     * zero, or -1 or -2 when no crossing is found. Local hour h is sampled at UT h -
     * timezoneHours. results caches altitudes for hours 0 to 24 and done marks filled slots, so no
     * hour is computed twice.
     */
    public static double moonriseHour(int y, int m, int d, double timezoneHours, double mlat, double mlng) {
        double[] results = new double[25];
        boolean[] done = new boolean[25];
        for (int i = 0; i < 25; i++) {
            done[i] = false;
            results[i] = 0.0d;
        }
        // Both ends of the day are sampled first because bisection compares against them.
        LunarPosition pos = moonPosition(y, m, d, 0.0d - timezoneHours);
        HorizontalCoords hc = horizontalPosition(pos.rightAscension, pos.declination, y, m, d, 0.0d - timezoneHours, mlat, mlng);
        results[0] = hc.altitude;
        done[0] = true;
        // -2 when the moon is already up at the start of the day, -1 otherwise; both mean no rise was found
        double result = -1.0d;
        if (results[0] > 0.0d) {
            result = -2.0d;
        }
        pos = moonPosition(y, m, d, 24.0d - timezoneHours);
        hc = horizontalPosition(pos.rightAscension, pos.declination, y, m, d, 24.0d - timezoneHours, mlat, mlng);
        results[24] = hc.altitude;
        done[24] = true;
        boolean found = false;
        int high = 24;
        int low = 0;
        // Bisect the day for an hour in which the altitude goes from below to above the horizon
        while (Math.ceil((high - low) / 2.0d) > 1.0d) {
            // The loop runs while the interval is wider than 2 hours; from 0 to 24 the midpoints
            // are 12, then 6 or 18, then a 3-hour step, then low + 2, ending at a width of 1 or 2.
            int mid = (int) (low + Math.round((high - low) / 2.0d));
            if (!done[mid]) {
                pos = moonPosition(y, m, d, mid - timezoneHours);
                hc = horizontalPosition(pos.rightAscension, pos.declination, y, m, d, mid - timezoneHours, mlat, mlng);
                results[mid] = hc.altitude;
                done[mid] = true;
            }
            if (results[low] <= 0.0d && results[mid] >= 0.0d) {
                found = true;
                high = mid;
                continue;
            }
            // When neither half runs from non-positive to non-negative, as when both ends are
            // above zero, bisection stops and the hourly scan covers the whole remaining interval.
            if (!(results[mid] <= 0.0d) || !(results[high] >= 0.0d)) {
                break;
            }
            found = true;
            low = mid;
        }
        int start;
        scan: {
            // found is reset for each hour, so a scan that ends without a crossing leaves it
            // false. A width of 1 skips the scan, keeping the bisection's result with start = low.
            if (high - low > 1) {
                // Step hour by hour through the remaining interval
                for (start = low; start < high; start++) {
                    found = false;
                    if (!done[start + 1]) {
                        int next = start + 1;
                        pos = moonPosition(y, m, d, next - timezoneHours);
                        hc = horizontalPosition(pos.rightAscension, pos.declination, y, m, d, next - timezoneHours, mlat, mlng);
                        results[next] = hc.altitude;
                        done[next] = true;
                    }
                    if (results[start] <= 0.0d && results[start + 1] >= 0.0d) {
                        found = true;
                        high = start + 1;
                        break scan;
                    }
                }
            }
            start = low;
        }
        if (found) {
            double az = results[start];
            double bz = results[high];
            // Samples the half hour to pick which half holds the rise; a non-positive altitude
            // there puts it in the second half.
            pos = moonPosition(y, m, d, start + 0.5d - timezoneHours);
            hc = horizontalPosition(pos.rightAscension, pos.declination, y, m, d, start + 0.5d - timezoneHours, mlat, mlng);
            double x1;
            double x2;
            // Interpolate linearly within the half hour that contains the crossing
            if (hc.altitude <= 0.0d) {
                x1 = 0.5d + start;
                x2 = high;
                az = hc.altitude;
            } else {
                x2 = 0.0d;
                x1 = 0.0d;
            }
            if (hc.altitude > 0.0d) {
                x1 = start;
                x2 = start + 0.5d;
                bz = hc.altitude;
            }
            double azm = Math.abs(az);
            double sum = Math.abs(bz) + azm;
            // Interpolates by the first altitude's share of the total span. Example: start 5,
            // altitudes -2 at 5, -0.5 at 5.5 and 1.5 at 6 give x1 = 5.5, x2 = 6 and 5.5 + 0.5 *
            // 0.5 / 2.0 = 5.625.
            result = x1 + (x2 - x1) * Math.abs(az) / sum;
        }
        return result;
    }

    /**
     * Converts right ascension in hours and declination in degrees into altitude and azimuth in
     * degrees for latitude mlat and longitude mlcon at UT hour zoneHours. The sidereal angle is
     * linear in the day count plus 15 degrees per UT hour plus the longitude, wrapped to [0, 360).
     */
    private static HorizontalCoords horizontalPosition(double rightAscension, double declination, int y, int m, int d, double zoneHours, double mlat, double mlcon) {
        double utDecimalHours = 15.0d * zoneHours;
        double gst = ((98.9818d + (0.985647352d * julianDay(y, m, d, zoneHours))) + utDecimalHours) + mlcon;
        gst = normalizeDegrees(gst);
        // Hour angle in hours, since moonPosition returns right ascension in hours.
        double hourAngle = (gst / 15.0d) - rightAscension;
        double rectasc = cosDegrees(hourAngle * 15.0d) * cosDegrees(declination);
        double deycl = sinDegrees(hourAngle * 15.0d) * cosDegrees(declination);
        double decsin = sinDegrees(declination);
        // Rotates the equatorial direction by the observer's latitude: a and deycl are the
        // horizontal components and z the vertical one.
        double a = (sinDegrees(mlat) * rectasc) - (cosDegrees(mlat) * decsin);
        double z = (cosDegrees(mlat) * rectasc) + (sinDegrees(mlat) * decsin);
        double azimuth = normalizeDegrees(atan2Degrees(deycl, a) + 180.0d);
        // The second argument is a non-negative length, so atan2Degrees subtracts nothing and
        // altitude stays within [-90, 90].
        double altitude = atan2Degrees(z, Math.sqrt((deycl * deycl) + (a * a)));
        HorizontalCoords struct = new HorizontalCoords();
        struct.altitude = altitude;
        struct.azimuth = azimuth;
        return struct;
    }

    private static double sinDegrees(double degrees) {
        return Math.sin((Math.PI * degrees) / 180.0d);
    }

    /**
     * Returns the hour angle in radians, in [0, pi], from latitude, declination and cos(90.833
     * degrees). A cosine of -1 or less returns -1 and one of 1 or more returns -2, both outside
     * that range, so sunriseMinutes can tell them from real angles.
     */
    private static double sunriseHourAngle(double latitude, double decl) {
        double l = toRadians(latitude);
        double d = toRadians(decl);
        double cosH = (Math.cos(toRadians(90.833d)) / (Math.cos(l) * Math.cos(d))) - (Math.tan(l) * Math.tan(d));
        if (cosH <= -1.0d) {
            return -1.0d;
        }
        if (cosH >= 1.0d) {
            return -2.0d;
        }
        return Math.acos(cosH);
    }

    /**
     * Mirror of sunriseMinutes with a negated hour angle. Example: longitude 0, H = -90 degrees
     * and equation of time 0 give (0 + 90) * 4 + 720 = 1080. Sentinels 1 and 2 give -86400 and
     * -172800, as in sunriseMinutes.
     */
    public static double sunsetMinutes(double jy, double latitude, double longitude) {
        double jc = julianCenturies(jy);
        double equationOfTime = equationOfTime(jc);
        double H = sunsetHourAngle(latitude, sunDeclination(jc));
        double minutes;
        if (H <= 0.0d) {
            // First estimate, then recompute with the sun's position at that time
            double firstGuess = (longitude - toDegrees(H)) * 4.0d + 720.0d - equationOfTime;
            double refinedJc = julianCenturies(julianDayFromCenturies(jc) + firstGuess / 1440.0d);
            double refinedEquationOfTime = equationOfTime(refinedJc);
            minutes = (longitude - toDegrees(sunsetHourAngle(latitude, sunDeclination(refinedJc)))) * 4.0d + 720.0d - refinedEquationOfTime;
        } else {
            minutes = -(24.0d * H * 60.0d * 60.0d);
        }
        return minutes;
    }

    /**
     * Same search as moonriseHour with each altitude test reversed, seeking a change from at or
     * above zero to at or below zero, with the same -1 and -2 results.
     */
    public static double moonsetHour(int y, int m, int d, double timezoneHours, double mlat, double mlng) {
        double[] results = new double[25];
        boolean[] done = new boolean[25];
        for (int i = 0; i < 25; i++) {
            done[i] = false;
            results[i] = 0.0d;
        }
        LunarPosition pos = moonPosition(y, m, d, 0.0d - timezoneHours);
        HorizontalCoords hc = horizontalPosition(pos.rightAscension, pos.declination, y, m, d, 0.0d - timezoneHours, mlat, mlng);
        results[0] = hc.altitude;
        done[0] = true;
        // -2 when the moon is already up at the start of the day, -1 otherwise; both mean no set was found
        double result = -1.0d;
        if (results[0] > 0.0d) {
            result = -2.0d;
        }
        pos = moonPosition(y, m, d, 24.0d - timezoneHours);
        hc = horizontalPosition(pos.rightAscension, pos.declination, y, m, d, 24.0d - timezoneHours, mlat, mlng);
        results[24] = hc.altitude;
        done[24] = true;
        boolean found = false;
        int high = 24;
        int low = 0;
        // Bisect the day for an hour in which the altitude goes from above to below the horizon
        while (Math.ceil((high - low) / 2.0d) > 1.0d) {
            int mid = (int) (low + Math.round((high - low) / 2.0d));
            if (!done[mid]) {
                pos = moonPosition(y, m, d, mid - timezoneHours);
                hc = horizontalPosition(pos.rightAscension, pos.declination, y, m, d, mid - timezoneHours, mlat, mlng);
                results[mid] = hc.altitude;
                done[mid] = true;
            }
            if (results[low] >= 0.0d && results[mid] <= 0.0d) {
                found = true;
                high = mid;
                continue;
            }
            // Stops bisecting when neither half runs from non-negative to non-positive, leaving
            // the hourly scan the whole remaining interval.
            if (!(results[mid] >= 0.0d) || !(results[high] <= 0.0d)) {
                break;
            }
            found = true;
            low = mid;
        }
        int start;
        scan: {
            if (high - low > 1) {
                // Step hour by hour through the remaining interval
                for (start = low; start < high; start++) {
                    found = false;
                    if (!done[start + 1]) {
                        int next = start + 1;
                        pos = moonPosition(y, m, d, next - timezoneHours);
                        hc = horizontalPosition(pos.rightAscension, pos.declination, y, m, d, next - timezoneHours, mlat, mlng);
                        results[next] = hc.altitude;
                        done[next] = true;
                    }
                    if (results[start] >= 0.0d && results[start + 1] <= 0.0d) {
                        found = true;
                        high = start + 1;
                        break scan;
                    }
                }
            }
            start = low;
        }
        if (found) {
            double az = results[start];
            double bz = results[high];
            pos = moonPosition(y, m, d, start + 0.5d - timezoneHours);
            hc = horizontalPosition(pos.rightAscension, pos.declination, y, m, d, start + 0.5d - timezoneHours, mlat, mlng);
            double x1;
            double x2;
            // Interpolate linearly within the half hour that contains the crossing
            if (hc.altitude <= 0.0d) {
                x1 = start;
                x2 = start + 0.5d;
                bz = hc.altitude;
            } else {
                x2 = 0.0d;
                x1 = 0.0d;
            }
            if (hc.altitude > 0.0d) {
                x1 = 0.5d + start;
                x2 = high;
                az = hc.altitude;
            }
            double azm = Math.abs(az);
            double sum = Math.abs(bz) + azm;
            // Example: start 20, altitudes 3 at 20, 1 at 20.5 and -1 at 21 give x1 = 20.5, x2 = 21
            // and 20.5 + 0.5 * 1 / 2 = 20.75.
            result = x1 + (x2 - x1) * Math.abs(az) / sum;
        }
        return result;
    }

    /**
     * Computes the moon's right ascension in hours, declination in degrees and a rounded distance
     * for UT hour t of the date. Five mean angles are polynomials in centuries from 2451545.0.
     * Table terms are added to the mean longitude and to a zero latitude, and the result is
     * rotated into equatorial coordinates.
     */
    private static LunarPosition moonPosition(int y, int m, int d, double t) {
        int i;
        double jd = julianDay(y, m, d, t) + 2451543.5d;
        double jc = (jd - 2451545.0d) / 36525.0d;
        double jc2 = jc * jc;
        double jc3 = jc2 * jc;
        double jc4 = jc3 * jc;
        double meanLongitudeOfMoon = 218.3164477d + 481267.88123421d * jc - 0.0015786d * jc2 + jc3 / 538841.0d - jc4 / 65194000.0d;
        double meanElongationOfMoon = 297.8501921d + 445267.1114034d * jc - 0.0018819d * jc2 + jc3 / 545868.0d - jc4 / 113065000.0d;
        double meanAnomalyOfSun = 357.5291092d + 35999.0502909d * jc - 0.0001536d * jc2 + jc3 / 24490000.0d;
        double meanAnomalyOfMoon = 134.9633964d + 477198.8675055d * jc + 0.0087414d * jc2 + jc3 / 69699.0d - jc4 / 14712000.0d;
        double argumentOfLatitudeOfMoon = 93.272095d + 483202.0175233d * jc - 0.0036539d * jc2 - jc3 / 3526000.0d + jc4 / 863310000.0d;
        double a1 = 119.75d + (131.849d * jc);
        double a2 = 53.09d + (479264.29d * jc);
        double a3 = 313.45d + (481266.484d * jc);
        // Factor applied once to terms whose sun-anomaly multiplier is 1 or -1 and squared when it
        // is 2 or -2; other terms use 1.
        double eccEarthOrbEllipse = 1.0d - jc * 0.002516d - jc2 * 7.4E-6d;
        double eccEarthOrbEllipseSquared = eccEarthOrbEllipse * eccEarthOrbEllipse;
        double sumLat = 0.0d;
        double sumLong = 0.0d;
        double sumDist = 0.0d;
        for (i = 0; i < 60; i++) {
            double adjustment = 1.0d;
            if (Math.abs(sunAnomalyCoeffs[i]) == 1) {
                adjustment = eccEarthOrbEllipse;
            }
            if (Math.abs(sunAnomalyCoeffs[i]) == 2) {
                adjustment = eccEarthOrbEllipseSquared;
            }
            sumLong = longitudeAmplitudes[i] * adjustment * sinDegrees(normalizeDegrees(elongationCoeffs[i] * meanElongationOfMoon + sunAnomalyCoeffs[i] * meanAnomalyOfSun + moonAnomalyCoeffs[i] * meanAnomalyOfMoon + latitudeArgCoeffs[i] * argumentOfLatitudeOfMoon)) + sumLong;
            sumDist = adjustment * distanceAmplitudes[i] * cosDegrees(normalizeDegrees(elongationCoeffs[i] * meanElongationOfMoon + sunAnomalyCoeffs[i] * meanAnomalyOfSun + moonAnomalyCoeffs[i] * meanAnomalyOfMoon + latitudeArgCoeffs[i] * argumentOfLatitudeOfMoon)) + sumDist;
        }
        for (i = 0; i < 60; i++) {
            double adjustment = 1.0d;
            if (Math.abs(latSunAnomalyCoeffs[i]) == 1) {
                adjustment = eccEarthOrbEllipse;
            }
            if (Math.abs(latSunAnomalyCoeffs[i]) == 2) {
                adjustment = eccEarthOrbEllipseSquared;
            }
            // Latitude terms follow the same factor rule, keyed on the latitude sun-anomaly
            // multipliers.
            sumLat = adjustment * latitudeAmplitudes[i] * sinDegrees(normalizeDegrees(latElongationCoeffs[i] * meanElongationOfMoon + latSunAnomalyCoeffs[i] * meanAnomalyOfSun + latMoonAnomalyCoeffs[i] * meanAnomalyOfMoon + latArgCoeffs[i] * argumentOfLatitudeOfMoon)) + sumLat;
        }
        // Extra terms in a1, a2, a3 and the mean angles, in the same millionths of a degree as the
        // table sums.
        double longitudeTerms = 3958.0d * sinDegrees(normalizeDegrees(a1)) + sumLong + 1962.0d * sinDegrees(normalizeDegrees(meanLongitudeOfMoon - argumentOfLatitudeOfMoon)) + 318.0d * sinDegrees(normalizeDegrees(a2));
        double latitudeTerms = sumLat - 2235.0d * sinDegrees(normalizeDegrees(meanLongitudeOfMoon)) + 382.0d * sinDegrees(normalizeDegrees(a3)) + 175.0d * sinDegrees(normalizeDegrees(a1 - argumentOfLatitudeOfMoon)) + 175.0d * sinDegrees(normalizeDegrees(a1 + argumentOfLatitudeOfMoon))
                + 127.0d * sinDegrees(normalizeDegrees(meanLongitudeOfMoon - meanAnomalyOfMoon)) - 115.0d * sinDegrees(normalizeDegrees(meanLongitudeOfMoon + meanAnomalyOfMoon));
        double longitude = normalizeDegrees(longitudeTerms / 1000000.0d + meanLongitudeOfMoon);
        double latitude = normalizeDegrees(latitudeTerms / 1000000.0d);
        // Latitude was wrapped to [0, 360), so values above 180 map back to negatives: 355 becomes
        // -5.
        if (latitude > 180.0d) {
            latitude -= 360.0d;
        }
        double distance = Math.round(385000.56d + (sumDist / 1000.0d));
        // Obliquity in degrees falling linearly per day; jd - 2451543.5 is the raw julianDay
        // value.
        double obliquityOfEcliptic = 23.4393d - 3.563E-7d * (jd - 2451543.5d);
        // Wrapped to [0, 360), then divided by 15 into hours before return, which
        // horizontalPosition expects.
        double rightAscension = normalizeDegrees(atan2Degrees((sinDegrees(longitude) * cosDegrees(obliquityOfEcliptic)) - (Math.tan((Math.PI * latitude) / 180.0d) * sinDegrees(obliquityOfEcliptic)), cosDegrees(longitude)));
        // asin gives [-90, 90]; wrapping and unwrapping at 180 restores the signed value, as -10
        // goes to 350 and back to -10.
        double declination = normalizeDegrees(Math.asin(cosDegrees(latitude) * sinDegrees(obliquityOfEcliptic) * sinDegrees(longitude) + sinDegrees(latitude) * cosDegrees(obliquityOfEcliptic)) * 57.29577951308232d);
        if (declination > 180.0d) {
            declination -= 360.0d;
        }
        LunarPosition struct = new LunarPosition();
        struct.rightAscension = rightAscension / 15.0d;
        struct.declination = declination;
        struct.distance = distance;
        return struct;
    }

    private static double cosDegrees(double degrees) {
        return Math.cos((Math.PI * degrees) / 180.0d);
    }

    /**
     * Like sunriseHourAngle but negates the acos, so a real result lies in [-pi, 0]. Out-of-range
     * cosines return +1 and +2, which the H <= 0 test in sunsetMinutes separates from real angles.
     */
    private static double sunsetHourAngle(double latitude, double decl) {
        double l = toRadians(latitude);
        double d = toRadians(decl);
        double cosH = (Math.cos(toRadians(90.833d)) / (Math.cos(l) * Math.cos(d))) - (Math.tan(l) * Math.tan(d));
        if (cosH <= -1.0d) {
            return 1.0d;
        }
        if (cosH >= 1.0d) {
            return 2.0d;
        }
        return -Math.acos(cosH);
    }

    private static double toRadians(double degrees) {
        return (Math.PI * degrees) / 180.0d;
    }

    private static double toDegrees(double radians) {
        return (180.0d * radians) / Math.PI;
    }

    /**
     * Mean solar longitude in degrees, quadratic in centuries, moved back toward [0, 360) by whole
     * turns.
     */
    private static double meanSunLongitude(double jCenturies) {
        double l0 = 280.46646d + (36000.76983d + 0.0003032d * jCenturies) * jCenturies;
        while (((int) l0) > 360) {
            l0 -= 360.0d;
        }
        while (l0 < 0.0d) {
            l0 += 360.0d;
        }
        return l0;
    }

    /**
     * Obliquity in degrees built as 23 degrees, 26 minutes and a seconds polynomial, each /60
     * converting up one unit, plus a small cosine in the same moving angle that sunDeclination
     * uses.
     */
    private static double meanObliquity(double jCenturies) {
        double oblc = ((21.448d - (46.815d + (0.00059d - 0.001813d * jCenturies) * jCenturies) * jCenturies) / 60.0d + 26.0d) / 60.0d + 23.0d;
        return oblc + Math.cos(toRadians(125.04d - (1934.136d * jCenturies))) * 0.00256d;
    }

    private static double sunMeanAnomaly(double jCenturies) {
        return 357.52911d + ((35999.05029d - (0.0001537d * jCenturies)) * jCenturies);
    }

    /**
     * Returns minutes: the expression is in radians, toDegrees converts it and the factor 4 gives
     * minutes per degree. y is tan squared of half the obliquity; ec is the orbit eccentricity.
     */
    private static double equationOfTime(double jCenturies) {
        double ml = meanObliquity(jCenturies);
        double e0 = meanSunLongitude(jCenturies);
        double ec = 0.016708634d - ((4.2037E-5d + (1.267E-7d * jCenturies)) * jCenturies);
        double ma = sunMeanAnomaly(jCenturies);
        double tml = Math.tan(toRadians(ml) / 2.0d);
        double y = tml * tml;
        return toDegrees(Math.sin(toRadians(e0) * 2.0d) * y - 2.0d * ec * Math.sin(toRadians(ma))
                + 4.0d * ec * y * Math.sin(toRadians(ma)) * Math.cos(2.0d * toRadians(e0)) - y * (0.5d * y) * Math.sin(toRadians(e0) * 4.0d)
                - 1.25d * ec * ec * Math.sin(2.0d * toRadians(ma))) * 4.0d;
    }

    /**
     * Centuries of 36525 days from 2451545.0: 2451545.0 gives 0 and 2488070.0 gives 1.
     */
    private static double julianCenturies(double jy) {
        return (jy - 2451545.0d) / 36525.0d;
    }

    private static double sunDeclination(double jCenturies) {
        double e = meanObliquity(jCenturies);
        double l0 = meanSunLongitude(jCenturies);
        double ml = sunMeanAnomaly(jCenturies);
        double mlr = toRadians(ml);
        // Correction in the sines of the mean anomaly, twice it and three times it (mlr + (mlr +
        // mlr)).
        double sec = Math.sin(mlr + (mlr + mlr)) * 2.89E-4d + (Math.sin(mlr) * (1.914602d - ((0.004817d + (1.4E-5d * jCenturies)) * jCenturies)) + Math.sin(mlr + mlr) * (0.019993d - (1.01E-4d * jCenturies)));
        double uomeg = 0.00478d * Math.sin(toRadians(125.04d - (1934.136d * jCenturies)));
        double truel = (l0 + sec) - 0.00569d - uomeg;
        // Declination from asin(sin obliquity * sin true longitude), returned in degrees.
        return toDegrees(Math.asin(Math.sin(toRadians(e)) * Math.sin(toRadians(truel))));
    }

    /**
     * Inverse of julianCenturies, so the round trip in sunriseMinutes and sunsetMinutes recovers
     * jy.
     */
    private static double julianDayFromCenturies(double jCenturies) {
        return (36525.0d * jCenturies) + 2451545.0d;
    }
}
