/*
 * Checks the info screen that the main screen's details button opens. Before each test, the
 * device's zone and wall clock are fixed and three stations are given the same tide table. The
 * main screen then picks a station, either from a simulated location or from a tracked station set
 * through preferences and a broadcast. The station is picked asynchronously, so `waitFor` polls
 * `stationRow()` before the info screen is opened and its shown page is read. The default zone is
 * saved when the test object is built and put back after each test.
 */
package com.qualebex.tidalchronoscope.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.view.View;
import android.widget.TextView;

import com.qualebex.tidalchronoscope.R;
import com.qualebex.tidalchronoscope.TidalChronoscopeActivity;
import com.qualebex.tidalchronoscope.context.MyContext;
import com.qualebex.tidalchronoscope.predictor.TidePredictor;
import com.qualebex.tidalchronoscope.station.Prediction;
import com.qualebex.tidalchronoscope.station.Station;
import com.qualebex.tidalchronoscope.watch.WatchEngine;
import com.qualebex.tidalchronoscope.watch.WatchSurfaceView;

import java.util.ArrayList;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

/** Job 13: the info screen the main screen's details button opens. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreenTest {
	// 2026-06-22 12:00 in New York, the device's zone here; a first-quarter moon
	static final long NOON = 1782144000000L;
	/**
	 * Station row ids, passed to `Station(app, row)` and compared with `getRowId()`.
	 */
	static final long BATTERY = 1, BOSTON = 2, HONOLULU = 6;
	/**
	 * Read when the test object is built, which is before `launch` changes the default zone, so
	 * `restoreZone` can put the real zone back.
	 */
	private final TimeZone deviceZone = TimeZone.getDefault();
	private MyContext app;
	private ActivityController<TidalChronoscopeActivity> main;

	@Before
	public void launch() {
		// Zone and clock are set before the activity is built, so everything it computes starts at
		// NOON in New York.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		SystemClock.setCurrentTimeMillis(NOON);
		app = (MyContext) RuntimeEnvironment.getApplication();
		app.getSettings().agreeToTerms();
		app.getSettings().setStartedCount(5);
		main = Robolectric.buildActivity(TidalChronoscopeActivity.class).setup();
		for (long row : new long[] { BATTERY, BOSTON, HONOLULU }) {
			// Highs of 3 m and lows of 0.2 m every 6 h 12 min from the day before
			Station station = new Station(app, row);
			ArrayList<Prediction> tides = new ArrayList<>();
			for (int i = 0; i < 40; i++) {
				Prediction p = new Prediction(app);
				p.setStation(station);
				Time at = new Time("UTC");
				// Each prediction comes 372 min (6 h 12 min) after the last, starting at noon the
				// day before. The 40 of them span about 10 days: even i are highs of 3 m, odd i
				// are lows of 0.2 m.
				at.set(NOON - 86400000L + i * 372 * 60000L);
				p.setTime(at);
				p.setHigh(i % 2 == 0);
				p.setValue(i % 2 == 0 ? 3 : 0.2);
				tides.add(p);
			}
			station.savePredictions(tides);
		}
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(deviceZone);
	}

	private void locate(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// The shadow hands the fix to the location listeners registered on the app's
		// `LocationManager`.
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
	}

	private static void waitFor(BooleanSupplier done) {
		// The main looper is idled on each pass, so handlers posted by worker threads run. The
		// loop gives up after 1000 passes of 10 ms, about 10 s.
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue("timed out", i < 1000);
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
		}
	}

	private long stationRow() {
		Station station = app.getPredictor().getStation();
		// 0 stands for no station picked yet.
		return station == null ? 0 : station.getRowId();
	}

	/** Taps the details button and opens what it starts, as the main screen goes to the back. */
	private InfoScreenActivity openInfo() {
		main.get().findViewById(R.id.details).performClick();
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(InfoScreenActivity.class.getName(), intent.getComponent().getClassName());
		// The main screen is paused after it starts the info screen. The same intent is passed on,
		// so its extras reach the new screen.
		main.pause();
		return Robolectric.buildActivity(InfoScreenActivity.class, intent).setup().get();
	}

	/** The page the pager shows. */
	private static View shown(InfoScreenActivity info) {
		// Idling first applies pending adapter and layout work. The pager also keeps neighbouring
		// pages as children, so the shown one is the child whose holder tag equals the current
		// item.
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = info.findViewById(R.id.myAdapter);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (((ViewHolder) pager.getChildAt(i).getTag()).tag.equals(pager.getCurrentItem())) return pager.getChildAt(i);
		}
		throw new AssertionError("page not shown");
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static String station(View page) {
		return ((ViewHolder) page.getTag()).subtitle.getText().toString();
	}

	/** The tide rows: time, height, * on the marked one. */
	private static String tides(View page) {
		PredictionAdapter adapter = (PredictionAdapter) ((ViewHolder) page.getTag()).listView.getAdapter();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A fresh row is built for each item (no view to recycle). It counts as marked when
			// its background was made from the marked drawable, and each entry ends with a space.
			PredictionListItemView row = (PredictionListItemView) adapter.getView(i, null, null);
			boolean marked = shadowOf(row.getBackgroundLayout().getBackground()).getCreatedFromResId() == R.drawable.info_bar_background_marked;
			rows.append(row.getTimeView().getText()).append(' ').append(row.getTideView().getText()).append(marked ? "* " : " ");
		}
		return rows.toString();
	}

	@Test
	public void detailsShowTodayAtTheNearestStation() {
		// Of the three stations, this point's nearest is Boston.
		locate(42.25, -71.00);
		waitFor(() -> stationRow() == BOSTON);
		InfoScreenActivity info = openInfo();
		ViewPager pager = info.findViewById(R.id.myAdapter);
		assertEquals(7, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		View page = shown(info);
		assertEquals("6/22/26", text(page, R.id.info_date));
		assertEquals("Boston, MA", station(page));
		assertEquals("N42˚ 15‘ 00.0“, W71˚ 00‘ 00.0“ @ 12:00 PM", text(page, R.id.info_position));
		assertEquals("Distance: 7.73 mi", text(page, R.id.info_station_distance));
		// Day 6/22 holds i = 2..5: noon the day before plus 2 × 6 h 12 min is 12:24 AM (high),
		// then 6:36 AM, 12:48 PM and 7:00 PM. With feet as the unit, 3 m shows as 9.84 ft and 0.2
		// m as 0.66 ft. The mark falls on 12:48 PM, the first tide after noon.
		assertEquals("12:24 AM 9.84 ft 6:36 AM 0.66 ft 12:48 PM 9.84 ft* 7:00 PM 0.66 ft ", tides(page));
		// The sun and moon times are matched loosely, to the hour and at most the tens of minutes.
		assertTrue(text(page, R.id.info_station_sunrise).matches("5:0\\d AM"));
		assertTrue(text(page, R.id.info_station_sunset).matches("8:2\\d PM"));
		assertTrue(text(page, R.id.info_station_moonrise).matches("1:\\d\\d PM"));
		assertTrue(text(page, R.id.info_station_moonset).matches("12:\\d\\d AM"));
		assertNotNull(((ViewHolder) page.getTag()).icon.getDrawable());
	}

	@Test
	public void lunarWindowHoldsAtTheMoonsetOfADayWithoutMoonrise() throws InterruptedException {
		locate(42.25, -71.00);
		waitFor(() -> stationRow() == BOSTON);
		// The info page's moonrise and moonset: a coming day on which the moon sets but never rises
		TidePredictor predictor = app.getPredictor();
		// Days are counted from 1, and the search stops at the first day with no moonrise.
		int day = 1;
		while (predictor.getMoonriseTime(day) != null) day++;
		Time moonset = predictor.getMoonsetTime(day);
		// The watch's engine thread resets the clock's offset as it runs: it ends before the jump
		WatchEngine engine = ((WatchSurfaceView) main.get().findViewById(R.id.WatchSurfaceView)).getEngine();
		main.pause().stop().destroy();
		engine.join(5000);
		SystemClock.setCurrentTimeMillis(moonset.toMillis(true));
		// The extremes are recomputed with the clock at that moonset. The window must start
		// exactly there, yet the time is not counted as near an extreme.
		predictor.computeExtremes();
		assertEquals(moonset.toMillis(true), predictor.getExtremeStart().toMillis(true));
		assertFalse(predictor.isNearExtreme());
	}

	@Test
	public void menuSwitchesLocalAndStationTime() {
		// Tracking on means the station comes from the tracked id rather than a location. Metric
		// units makes heights show in metres.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("stationTracking", true).putBoolean("metricUnits", true).commit();
		app.getSettings().setTrackedStationId(HONOLULU);
		app.broadcast("com.qualebex.tidalchronoscope2.TRACKING_PREFERENCE_CHANGED");
		waitFor(() -> stationRow() == HONOLULU);
		InfoScreenActivity info = openInfo();
		View page = shown(info);
		assertEquals("Honolulu, HI", station(page));
		// A tracked station has no distance to show.
		assertEquals("", text(page, R.id.info_station_distance));
		String local = "12:24 AM 3.00 m 6:36 AM 0.20 m 12:48 PM 3.00 m* 7:00 PM 0.20 m ";
		assertEquals(local, tides(page));

		shadowOf(info).clickMenuItem(R.id.station_time_menu_item);
		assertTrue(app.getSettings().isStationTime());
		// Station time shifts each tide by the zone difference, here six hours earlier. For
		// example, the 6:36 AM low becomes 12:36 AM, and the day now ends with the 1:12 AM high,
		// shown as 7:12 PM. The mark stays on the same tide: 12:48 PM becomes 6:48 AM.
		assertEquals("12:36 AM 0.20 m 6:48 AM 3.00 m* 1:00 PM 0.20 m 7:12 PM 3.00 m ", tides(shown(info)));

		shadowOf(info).clickMenuItem(R.id.local_time_menu_item);
		assertFalse(app.getSettings().isStationTime());
		assertEquals(local, tides(shown(info)));
	}

	@Test
	public void shakeFetchesTheLocationAgain() {
		// The accelerometer is added before the info screen opens, so the screen's shake listener
		// finds a sensor to register on.
		ShadowSensorManager sensors = Shadow.extract(app.getSystemService(SensorManager.class));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		InfoScreenActivity info = openInfo();
		// No location yet, so no station.
		assertEquals(app.getString(R.string.info_no_station), station(shown(info)));
		locate(42.25, -71.00);
		waitFor(() -> stationRow() == BOSTON);
		assertEquals("Boston, MA", station(shown(info)));

		// Once found, the location is not asked again until the interval is over...
		locate(40.70, -74.02);
		shadowOf(Looper.getMainLooper()).idle();
		// The new fix, nearer The Battery, is not taken up: the station stays Boston.
		assertEquals(BOSTON, stationRow());
		// ...unless the phone is shaken: the detector reads the wall clock, so samples go 250 ms
		// apart, swinging by 40 m/s2, until it fires.
		for (int i = 0; ShadowToast.shownToastCount() == 0; i++) {
			assertTrue("no shake", i < 20);
			try { Thread.sleep(250); } catch (InterruptedException e) { throw new AssertionError(e); }
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { i % 2 == 0 ? 40 : 0, 0, 9.8f }).build());
		}
		// The shake shows this toast as it asks for the location again.
		assertEquals(app.getString(R.string.info_dialog_fetching_location), ShadowToast.getTextOfLatestToast());
		// The fix is sent again now that the screen is listening for one, and this time it moves
		// the station to The Battery.
		locate(40.70, -74.02);
		waitFor(() -> stationRow() == BATTERY);
		assertEquals("The Battery, NY", station(shown(info)));
	}
}
