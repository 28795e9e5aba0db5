/*
 * Robolectric tests that drive the app's station chooser and tide predictor against local HTTP
 * servers from NoaaTideServer and UkhoTideServer, then check what is stored and shown. Before each
 * test, launch starts both servers, moves SystemClock to the real time and reports Wi-Fi as
 * connected. It also turns station tracking on, sets up the main screen, and registers a receiver
 * that copies the action of each changed or error broadcast into outcome. Most tests call track,
 * which taps a row in a new chooser and spins the main looper through waitFor until outcome is no
 * longer null. The outcome field is therefore cleared before every wait.
 */
package com.qualebex.tidalchronoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.Time;

import com.qualebex.tidalchronoscope.context.MyContext;
import com.qualebex.tidalchronoscope.predictor.TidePredictor;
import com.qualebex.tidalchronoscope.station.Prediction;
import com.qualebex.tidalchronoscope.station.Station;
import com.qualebex.tidalchronoscope.station.Substation;
import com.qualebex.tidalchronoscope.validation.FieldValidator;
import com.qualebex.tidalchronoscope.validation.RequiredField;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.tides.NoaaTideServer;
import standin.tides.UkhoTideServer;

/**
 * Job 14: a station picked in the chooser gets its tides from the NOAA or UKHO stand-in server
 * through the predictor, stored in the station database installed from the assets.
 */
@RunWith(RobolectricTestRunner.class)
public class PredictionFetchTest {
	/**
	 * Action the predictor broadcasts after a station's predictions change; track returns it when
	 * a fetch succeeds.
	 */
	static final String CHANGED = "com.qualebex.tidalchronoscope2.PREDICTION_CHANGED";
	/**
	 * Action broadcast when a fetch fails; the receiver records this one or CHANGED, whichever
	 * arrives.
	 */
	static final String ERROR = "com.chonglobal.tidalchronoscope2.CONNECTION_ERROR";
	// Row ids in the shipped database
	static final long BATTERY = 1, BOSTON = 2, KEY_WEST = 3, SAN_FRANCISCO = 4, SAUSALITO = 7, LONDON_BRIDGE = 8, DOVER = 9;

	/**
	 * Both servers are started anew for every test; the failure test stops and restarts noaa
	 * partway, so stop() shuts whichever instance the field holds at the end.
	 */
	private HttpServer noaa, ukho;
	private MyContext app;
	/**
	 * Set only by the receiver and read by the conditions given to waitFor; null means no
	 * broadcast yet.
	 */
	private volatile String outcome;

	@Before
	public void launch() throws Exception {
		noaa = NoaaTideServer.start();
		ukho = UkhoTideServer.start();
		// The framework's clock starts at 1970 under Robolectric; the stand-ins run on the real date
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		app = (MyContext) RuntimeEnvironment.getApplication();
		// On Wi-Fi: mobile data would ask the internet prompt first
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// With tracking on, a tap in the chooser tracks the tapped station, which track relies on
		// to get an outcome.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("stationTracking", true).commit();
		// Setting up the main screen installs the station database from the assets, which the row
		// ids above refer to.
		Robolectric.buildActivity(TidalChronoscopeActivity.class).setup();
		IntentFilter filter = new IntentFilter(CHANGED);
		filter.addAction(ERROR);
		app.registerReceiver(new BroadcastReceiver() {
			@Override public void onReceive(Context context, Intent intent) { outcome = intent.getAction(); }
		}, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	@After
	public void stop() {
		// A delay of 0 closes each server at once, without waiting for exchanges still open.
		noaa.stop(0);
		ukho.stop(0);
	}

	@Test
	public void noaaReferenceStationFetchesStoresAndClearsOldPredictions() {
		Station battery = new Station(app, BATTERY);
		Time old = new Time();
		old.setToNow();
		// normalize rolls a day below 1 into the month before: in a non-leap year, the 2nd of
		// March minus 3 gives day -1, which becomes the 27th of February.
		old.monthDay -= 3;
		old.normalize(true);
		Prediction stale = new Prediction(app);
		stale.setStation(battery);
		stale.setTime(old);
		stale.setValue(1);
		// This row is three days old; after the fetch, nothing older than two days may be left,
		// which shows old predictions are cleared.
		battery.savePredictions(new ArrayList<>(List.of(stale)));

		assertEquals(CHANGED, track(BATTERY));

		Time now = new Time();
		now.setToNow();
		Station shown = app.getPredictor().getStation();
		// Neighbouring events around now must be of opposite kinds, one high and one low.
		Prediction previous = shown.previousEvent(now), next = shown.nextEvent(now);
		assertNotEquals(previous.isHigh(), next.isHigh());
		// The gap is compared in minutes, within a tolerance of 1, so anything from 371.5 to 373.5
		// passes.
		assertEquals(372.5, (millis(next) - millis(previous)) / 60000.0, 1);
		assertTrue((previous.isHigh() ? previous : next).getValue() > (previous.isHigh() ? next : previous).getValue());

		// A new Station reads from the database, so this checks what was stored rather than the
		// predictor's copy.
		Set<?> stored = new Station(app, BATTERY).getEvents();
		// Yesterday to ten days ahead, nearly four tides a day
		assertTrue(stored.size() > 40);
		// The two-day limit catches the three-day-old row while still allowing events from
		// yesterday.
		long twoDaysAgo = now.toMillis(false) - 2 * 86400000L;
		for (Object p : stored) assertTrue(millis((Prediction) p) >= twoDaysAgo);
	}

	@Test
	public void noaaSubordinateStationShowsParentTidesMovedByItsOffsets() {
		assertEquals(CHANGED, track(SAUSALITO));

		Map<Long, Prediction> parent = new HashMap<>();
		// Parent events are keyed by time, so each Sausalito event can be found by shifting its
		// time back by its offset.
		for (Object o : new Station(app, SAN_FRANCISCO).getEvents()) parent.put(millis((Prediction) o), (Prediction) o);
		Set<?> own = new Station(app, SAUSALITO).getEvents();
		assertEquals(parent.size(), own.size());
		// The stored events and the ones the predictor shows must be the same set.
		assertEquals(own, app.getPredictor().getStation().getEvents());
		for (Object o : own) {
			Prediction p = (Prediction) o;
			// High waters 11 min later and 0.96 of the height, low waters 23 min later and 0.98
			Prediction source = parent.get(millis(p) - (p.isHigh() ? 11 : 23) * 60000L);
			assertNotNull(source);
			assertEquals(source.isHigh(), p.isHigh());
			// A parent high of 2.0 must become 1.92, and a low of 0.5 must become 0.49.
			assertEquals(source.getValue() * (p.isHigh() ? 0.96 : 0.98), p.getValue(), 1e-9);
		}
	}

	@Test
	public void recalculationFetchesWhenTheSixthDayFromTodayLacksTides() throws Exception {
		// Two tides today only: the NOAA server is asked, and then the week is covered
		Station battery = new Station(app, BATTERY);
		ArrayList<Prediction> today = new ArrayList<>();
		for (int hour : new int[] { 6, 12 }) {
			Time at = new Time(battery.getTimezone());
			at.setToNow();
			// set takes second, minute, hour, day, month and year, so both rows fall at 06:00 and
			// 12:00 of today in the station's zone.
			at.set(0, 0, hour, at.monthDay, at.month, at.year);
			Prediction p = new Prediction(app);
			p.setStation(battery);
			p.setTime(at);
			today.add(p);
		}
		battery.savePredictions(today);
		// The first call must report work done; the second, with the week now stored, must report
		// nothing.
		assertTrue(TidePredictor.recalculateStation(app, new Station(app, BATTERY)));
		assertFalse(TidePredictor.recalculateStation(app, new Station(app, BATTERY)));

		// A substation whose parent already holds the week takes its tides by its offsets
		assertTrue(TidePredictor.recalculateStation(app, new Station(app, SAN_FRANCISCO)));
		assertTrue(TidePredictor.recalculateStation(app, new Station(app, SAUSALITO)));
		// The substation ends with exactly as many events as its parent.
		assertEquals(new Station(app, SAN_FRANCISCO).getEvents().size(), new Station(app, SAUSALITO).getEvents().size());
	}

	@Test
	public void substationSaveWritesItsStationRowAndKeepsTheFavourite() throws Exception {
		Substation sausalito = new Substation(app, new Station(app, SAUSALITO));
		sausalito.setFavorite(true);
		// save reports one row written.
		assertEquals(1, sausalito.save());
		assertTrue(new Station(app, SAUSALITO).isFavorite());
	}

	/**
	 * Both fields are marked required: the boolean, left false, still counts as having a value, so
	 * only the null name is reported.
	 */
	static class Named {
		@RequiredField(required = true) boolean shown;
		@RequiredField(required = true) String name;
	}

	@Test
	public void validationReadsRequiredBooleans() {
		FieldValidator validator = new FieldValidator();
		Named named = new Named();
		assertFalse(validator.isValid(named));
		// Each missing field's name is followed by a comma and a space, including the last one.
		assertEquals("No values for: name, ", validator.getMessage());
		named.name = "Sausalito";
		assertTrue(validator.isValid(named));
	}

	@Test
	public void ukhoPortShowsTheWeekFromItsPage() {
		assertEquals(CHANGED, track(LONDON_BRIDGE));

		// Days are counted in London time so that they follow the port's own calendar.
		Time today = new Time("Europe/London");
		today.setToNow();
		Set<String> days = new HashSet<>();
		Boolean high = null;
		for (Prediction p : sorted(new Station(app, LONDON_BRIDGE).getEvents())) {
			// high starts as null so the first event passes; after that, each event must differ in
			// kind from the one before.
			assertNotEquals(high, p.isHigh());
			high = p.isHigh();
			Time t = p.getTime();
			t.switchTimezone("Europe/London");
			days.add(t.format("%Y%m%d"));
		}
		// The events cover seven separate local dates, today among them.
		assertEquals(7, days.size());
		assertTrue(days.contains(today.format("%Y%m%d")));
		assertNotNull(app.getPredictor().getStation().nextEvent(today));
	}

	@Test
	public void failedFetchShowsStationErrorAndIsRetriedWhenTheNetworkIsBack() throws Exception {
		// A station the NOAA server doesn't know answers with a SOAP fault
		Station keyWest = new Station(app, KEY_WEST);
		// The station id is changed and saved so that the NOAA server answers the fetch with a
		// fault.
		keyWest.setStationId("KWST");
		keyWest.save();
		assertEquals(ERROR, track(KEY_WEST));
		assertEquals(app.getString(R.string.station_error), ShadowToast.getTextOfLatestToast());

		// With the server down, Boston's fetch fails at the connection instead.
		noaa.stop(0);
		ShadowToast.reset();
		assertEquals(ERROR, track(BOSTON));
		assertEquals(app.getString(R.string.station_error), ShadowToast.getTextOfLatestToast());
		assertTrue(new Station(app, BOSTON).getEvents().isEmpty());

		// This keeps the very Set the predictor showed; it must still be empty after the retry.
		Set<?> shown = app.getPredictor().getStation().getEvents();
		// The server is back before the broadcast, so the retried fetch can succeed.
		noaa = NoaaTideServer.start();
		outcome = null;
		// A connectivity broadcast is what makes the failed fetch run again.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> outcome != null);
		assertEquals(CHANGED, outcome);
		// The fetch wrote a station of its own, never the events the screens read on the UI thread
		assertTrue(shown.isEmpty());
		assertFalse(new Station(app, BOSTON).getEvents().isEmpty());
	}

	@Test
	public void nearestStationComesFromTheInstalledDatabase() {
		Location folkestone = new Location("test");
		folkestone.setLatitude(51.08);
		folkestone.setLongitude(1.17);
		// Of all the stations in the database, Dover is the nearest to these coordinates.
		assertEquals(DOVER, Station.findNearest(app, folkestone).getRowId());
	}

	/** Taps the station of that row in the chooser and waits for the predictor's outcome. */
	private String track(long rowId) {
		StationsActivity chooser = Robolectric.buildActivity(StationsActivity.class).setup().get();
		// The chooser fills its adapter later, so the test waits until the adapter exists before
		// searching its rows.
		waitFor(() -> chooser.adapter != null);
		// Cleared only now, so a broadcast left from earlier work cannot count as this tap's
		// outcome.
		outcome = null;
		// Every row with that id is clicked; if none matches, nothing is clicked and waitFor fails
		// after 30 seconds.
		for (int i = 0; i < chooser.adapter.getCount(); i++) {
			if (((Station) chooser.adapter.getItem(i)).getRowId() == rowId) {
				chooser.stationList.performItemClick(chooser.adapter.getView(i, null, chooser.stationList), i, i);
			}
		}
		waitFor(() -> outcome != null);
		return outcome;
	}

	private static void waitFor(BooleanSupplier done) {
		// Gives up after 30000 ms; between checks it runs the main looper's pending work and
		// sleeps 20 ms.
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the test as a failure instead of being ignored.
				throw new AssertionError(e);
			}
		}
	}

	private static long millis(Prediction p) {
		// Passing true makes toMillis ignore the daylight-saving flag stored in the Time.
		return p.getTime().toMillis(true);
	}

	private static List<Prediction> sorted(Set<?> events) {
		List<Prediction> list = new ArrayList<>();
		for (Object o : events) list.add((Prediction) o);
		// Sorted from earliest to latest, so neighbours in the list are events next to each other
		// in time.
		list.sort((a, b) -> Long.compare(millis(a), millis(b)));
		return list;
	}
}
