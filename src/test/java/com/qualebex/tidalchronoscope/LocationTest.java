/*
 * Checks how the predictor uses the device's location in three ways. A simulated fix near Seattle
 * loads that station. Coordinates are rounded to tenths of a second before being split into
 * degrees, minutes and seconds. A search that gets no fix shows the positioning-disabled toast at
 * the next minute tick. Setup agrees to the terms, sets the started count and prompt preference,
 * and launches the main activity, so location tracking is already running when each test begins.
 */
package com.qualebex.tidalchronoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.qualebex.tidalchronoscope.context.MyContext;
import com.qualebex.tidalchronoscope.predictor.LocationTracker;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** Job 15: without tracking, the predictor follows the device's location. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
	private MyContext app;

	@Before
	public void launch() {
		app = (MyContext) RuntimeEnvironment.getApplication();
		app.getSettings().agreeToTerms();
		app.getSettings().setStartedCount(5);
		// Robolectric's network is mobile data: no tide fetch (and so no prompt) here
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("internetPrompt", "2").commit();
		Robolectric.buildActivity(TidalChronoscopeActivity.class).setup();
	}

	@Test
	public void locationLoadsTheNearestStation() {
		Location seattle = new Location(LocationManager.GPS_PROVIDER);
		seattle.setLatitude(47.45);
		seattle.setLongitude(-122.30);
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(seattle);
		// The station arrives asynchronously, so the loop idles and sleeps for up to 1000 rounds
		// of 10 ms until it appears.
		for (int i = 0; app.getPredictor().getStation() == null; i++) {
			assertTrue("timed out", i < 1000);
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
		}
		assertEquals("Seattle, WA", app.getPredictor().getStation().getName());
	}

	@Test
	public void positionsRoundToTenthsOfASecondBeforeSplitting() {
		Location place = new Location("test");
		place.setLatitude(47.55);
		place.setLongitude(-74.05);
		// 0.55 degrees times 60 is exactly 33 minutes, hence 33' 00.0". For 12.3456, 0.3456 × 60 =
		// 20.736 minutes, and 0.736 × 60 = 44.16 seconds, which rounds to 44.2. The 57.15 case is
		// stored as just under 57.15, so splitting before rounding would give 08' 60.0"; rounding
		// first gives 09' 00.0".
		assertEquals("N47˚ 33‘ 00.0“", LocationTracker.formatLatitude(app, place));
		assertEquals("W74˚ 03‘ 00.0“", LocationTracker.formatLongitude(app, place));
		place.setLatitude(57.15);
		place.setLongitude(12.3456);
		assertEquals("N57˚ 09‘ 00.0“", LocationTracker.formatLatitude(app, place));
		assertEquals("E12˚ 20‘ 44.2“", LocationTracker.formatLongitude(app, place));
	}

	@Test
	public void searchThatTimesOutShowsThePositioningToast() {
		// No fix comes; the first minute tick finds the search over its 20 seconds
		assertNull(ShadowToast.getTextOfLatestToast());
		// The jump of a minute puts the search past its limit. The time-tick broadcast makes the
		// tracker check, and the idle delivers it.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.info_positioning_disabled), ShadowToast.getTextOfLatestToast());
		// With no fix, no station is loaded.
		assertNull(app.getPredictor().getStation());
	}
}
