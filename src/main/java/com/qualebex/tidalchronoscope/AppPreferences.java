package com.qualebex.tidalchronoscope;

import android.preference.PreferenceManager;
import android.text.format.Time;

import com.qualebex.tidalchronoscope.context.MyContext;

/**
 * The Class AppPreferences.
 */
public final class AppPreferences {

    /**
     * Every value lives in the app's default SharedPreferences. Each setter writes with commit,
     * which returns only after the value is stored.
     */
    private MyContext app = null;

    public AppPreferences(MyContext app) {
        this.app = app;
    }

	/**
	 * Gets the time offset.
	 * 
	 * @return the time offset
	 */
    final public long getTimeOffset() {
		return PreferenceManager.getDefaultSharedPreferences(
				app.getApplicationContext()).getLong("timeOffset", 0);
	}

	/**
	 * Gets the theme.
	 * 
	 * @param component
	 *            the component
	 * @return the theme
	 */
    final public String getTheme(String component) {
		// The key is the component name plus "Theme", so "clock" reads "clockTheme". The fallback
		// is "default".
		return PreferenceManager.getDefaultSharedPreferences(
				app.getApplicationContext()).getString(component + "Theme",
				"default");
	}

	/**
	 * Sets the wallpaper.
	 * 
	 * @param drawable
	 *            the new wallpaper
	 */
    final public void setWallpaper(int drawable) {
		PreferenceManager.getDefaultSharedPreferences(
				app.getApplicationContext()).edit()
				.putInt("wallpaper", drawable).commit();
	}

	/**
	 * Sets the time offset.
	 * 
	 * @param timeOffset
	 *            the new time offset
	 */
    final public void setTimeOffset(long timeOffset) {
		PreferenceManager.getDefaultSharedPreferences(
				app.getApplicationContext()).edit()
				.putLong("timeOffset", timeOffset).commit();
	}

    final public void setLastLocationUpdate(Time update) {
        // Stored as RFC 3339 text so that getLastLocationUpdate can parse it back.
        String timestamp = update.format3339(false);
        PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext()).edit()
                .putString("lastLocationUpdate", timestamp).commit();
    }

	/**
	 * Sets the station time.
	 * 
	 * @param useStationTime
	 *            the new station time
	 */
    final public void setStationTime(boolean useStationTime) {
		PreferenceManager.getDefaultSharedPreferences(
				app.getApplicationContext()).edit()
				.putBoolean("stationTime", useStationTime).commit();
	}

	/**
	 * Sets the started count.
	 * 
	 * @param count
	 *            the new started count
	 */
    final public void setStartedCount(int count) {
		PreferenceManager.getDefaultSharedPreferences(
				app.getApplicationContext()).edit()
				.putInt("startedCount", count).commit();
	}

	/**
	 * Sets the tracking station.
	 * 
	 * @param stationId
	 *            the new tracking station
	 */
    final public void setTrackedStationId(long stationId) {
        // getTrackedStationId returns 0 until this has been called.
        PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext()).edit()
                .putLong("trackedStationId", stationId).commit();
	}

	/**
	 * Checks if is station time.
	 * 
	 * @return true, if is station time
	 */
    final public boolean isStationTime() {
		return PreferenceManager.getDefaultSharedPreferences(
				app.getApplicationContext()).getBoolean("stationTime", false);
	}

    final public boolean isStationTracking() {
        return PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext())
                .getBoolean("stationTracking", false);
    }

    /**
     * This class only ever writes false for stationTracking.
     */
    final public void clearStationTracking() {
        PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext()).edit()
                .putBoolean("stationTracking", false).commit();
    }

	/**
	 * Gets the tracking station.
	 * 
	 * @return the tracking station
	 */
    final public long getTrackedStationId() {
        return PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext())
                .getLong("trackedStationId", 0L);
	}

    final public int getInternetPrompt() {
        // Stored as a string and parsed on each read. The default is 1, disableInternetPrompt
        // writes 0, and a non-numeric value throws NumberFormatException.
        return Integer.parseInt(PreferenceManager
                .getDefaultSharedPreferences(app.getApplicationContext()).getString(
                        "internetPrompt", Integer.toString(1)));
    }

    final public void disableInternetPrompt() {
        PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext()).edit()
                .putString("internetPrompt", Integer.toString(0)).commit();
    }

	/**
	 * Gets the wallpaper.
	 * 
	 * @return the wallpaper
	 */
    final public int getWallpaper() {
        // The stored value is a drawable resource id. The fallback is the first wallpaper.
        return PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext())
                .getInt("wallpaper", R.drawable.wallpaper_00);
    }

    final public Time getLastLocationUpdate() {
        Time update = new Time();
        // A missing value parses to the 1901 default, so callers see a very old update. The result
        // is then moved into the clock's timezone.
        update.parse3339(PreferenceManager
                .getDefaultSharedPreferences(app.getApplicationContext()).getString(
                        "lastLocationUpdate", "1901-01-01T00:00:00.000Z"));
        update.switchTimezone(app.getClock().getTimezone());
        return update;
    }

    final public int getLocationUpdateThreshold() {
        // Kept as a string and parsed on each read, with a default of 1000. A non-numeric value
        // throws NumberFormatException.
        return Integer.parseInt(PreferenceManager
                .getDefaultSharedPreferences(app.getApplicationContext())
                .getString("locationUpdateThreshold", "1000"));
    }

    final public int getLocationUpdateInterval() {
        // Same string storage as the threshold, with a default of 10.
        return Integer.parseInt(PreferenceManager
                .getDefaultSharedPreferences(app.getApplicationContext()).getString(
                        "locationUpdateInterval", "10"));
    }

	/**
	 * Checks if is metric units.
	 * 
	 * @return true, if is metric units
	 */
    final public boolean isMetricUnits() {
		return PreferenceManager.getDefaultSharedPreferences(
				app.getApplicationContext()).getBoolean("metricUnits", false);
	}

	/**
	 * Checks if is agreed to terms.
	 * 
	 * @return true, if is agreed to terms
	 */
    final public boolean hasAgreedToTerms() {
		return PreferenceManager.getDefaultSharedPreferences(
				app.getApplicationContext()).getBoolean("agreedToTerms", false);
	}

	/**
	 * Agree to terms.
	 */
    final public void agreeToTerms() {
		PreferenceManager.getDefaultSharedPreferences(
				app.getApplicationContext()).edit()
				.putBoolean("agreedToTerms", true).commit();
	}

	/**
	 * Checks if is training wheels.
	 * 
	 * @return true, if is training wheels
	 */
    final public boolean isTrainingWheels() {
		// Unlike the other flags, this defaults to true, so it stays on until set off.
		return PreferenceManager.getDefaultSharedPreferences(
				app.getApplicationContext()).getBoolean("trainingWheels", true);
	}

	/**
	 * Gets the started count.
	 * 
	 * @return the started count
	 */
    final public int getStartedCount() {
		return PreferenceManager.getDefaultSharedPreferences(
				app.getApplicationContext()).getInt("startedCount", 0);
	}

	/**
	 * Sets the started count to max.
	 */
    final public void setStartedCountToMax() {
		// Writes 5 as the maximum started count.
		PreferenceManager.getDefaultSharedPreferences(
				app.getApplicationContext()).edit()
				.putInt("startedCount", 5).commit();
	}

    final public boolean isDecimalLocationFormat() {
        return PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext())
                .getBoolean("decimalLocationFormat", false);
    }
}
