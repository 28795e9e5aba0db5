/*
 * Drives the main activity under Robolectric to check launch, accepting the terms, the licence
 * recheck, the alert for missing services, the sliding bars and the time-zone buttons. launch
 * builds the activity, idles the main looper and keeps the controller, so stop can pause it after
 * each test; stop also halts the tide server if the test started one. shown finds a showing dialog
 * by its title, and until polls a condition, so tests can wait on work done off the test thread.
 */
package com.qualebex.tidalchronoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.qualebex.tidalchronoscope.context.MyContext;
import com.qualebex.tidalchronoscope.station.Station;
import com.qualebex.tidalchronoscope.watch.WatchRenderer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.gl.RecordingGL10;
import standin.tides.UkhoTideServer;

/** The main screen's own jobs: launch, terms, licence recheck, the bars and the time buttons. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private final MyContext app = (MyContext) RuntimeEnvironment.getApplication();
	private ActivityController<TidalChronoscopeActivity> controller;
	private HttpServer ukho;

	@After
	public void stop() {
		// controller is set only by launch, so every test must call launch, or this line throws.
		controller.pause();
		if (ukho != null)
			ukho.stop(0);
	}

	private TidalChronoscopeActivity launch() {
		controller = Robolectric.buildActivity(TidalChronoscopeActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	private void onWifi() {
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Returns the first shown dialog that is still showing and has this title, or null when none
	 * matches.
	 */
	private static Dialog shown(CharSequence title) {
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing() && title.equals(shadowOf(dialog).getTitle()))
				return dialog;
		return null;
	}

	/**
	 * Makes up to 500 rounds of idling plus a 10 ms sleep, about 5 seconds, then asserts the
	 * condition, so a timeout fails as a plain assertion.
	 */
	private static void until(BooleanSupplier condition) {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void firstLaunchInstallsStationsAndAcceptingTheTermsRunsTheLicenceCheck() {
		TidalChronoscopeActivity activity = launch();
		// More than ten stations means the station database was installed during launch.
		assertTrue(Station.getAll(activity).size() > 10);
		assertTrue(activity.findViewById(R.id.frameLayout).isShown());
		assertTrue(activity.findViewById(R.id.relativeLayoutInnerBottom).isShown());
		assertTrue(activity.termsDialog.isShowing());

		// The unlicensed dialog opens at launch and is dismissed before Accept. Finding it showing
		// again afterwards shows that accepting ran the licence check anew.
		shown(app.getString(R.string.license_check_unlicensed_dialog_title)).dismiss();
		activity.termsDialog.findViewById(R.id.terms_accept).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app.getSettings().hasAgreedToTerms());
		assertFalse(activity.termsDialog.isShowing());
		assertNotNull(shown(app.getString(R.string.license_check_unlicensed_dialog_title)));
	}

	@Test
	public void launchReplacesAnEmptyDatabaseFileWithTheStations() throws Exception {
		// An earlier copy that failed left an empty file
		File file = app.getDatabasePath("QualeBex");
		// createNewFile returns false if a file already existed, so the assert checks that the
		// empty file was made here.
		file.getParentFile().mkdirs();
		assertTrue(file.createNewFile());
		assertTrue(Station.getAll(launch()).size() > 10);
	}

	@Test
	public void launchWithoutNetworkOrPositioningListsEveryMissingService() {
		// A null active network means no connection. With both location providers off as well, all
		// three reasons apply.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		launch();
		Dialog alert = shown(app.getString(R.string.limited_functionality_alert_title));
		String message = ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
		// The message is the three reasons in the order connection, GPS, network positioning,
		// followed by the limitation sentence, joined with no separators.
		assertEquals(app.getString(R.string.limited_functionality_alert_reason_no_connection)
				+ app.getString(R.string.limited_functionality_alert_reason_no_GPS)
				+ app.getString(R.string.limited_functionality_alert_reason_no_network_positioning)
				+ app.getString(R.string.limited_functionality_alert_message_limitiation), message);
	}

	@Test
	public void menuLicenceRecheckAsksTheLicenceServerAgain() {
		app.getSettings().agreeToTerms();
		TidalChronoscopeActivity activity = launch();
		String title = app.getString(R.string.license_check_unlicensed_dialog_title);
		// The launch dialog is dismissed first, so a showing dialog with this title can only come
		// from the menu item.
		shown(title).dismiss();
		shadowOf(activity).clickMenuItem(R.id.app_license_recheck);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(shown(title));
	}

	@Test
	public void tapOutsideTheWatchSlidesTheBarsAwayAndBack() {
		app.getSettings().agreeToTerms();
		TidalChronoscopeActivity activity = launch();
		WatchRenderer renderer = ReflectionHelpers.getField(activity, "renderer");
		// The renderer gets a 320 by 480 size so that touches map to the scene; the corner at (2,
		// 2) then hits no element, which gives -1.
		renderer.onSurfaceChanged(new RecordingGL10().gl, 320, 480);
		MotionEvent corner = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 2, 2, 0);
		assertEquals(-1, activity.watchSurface.pickElement(corner));
		View top = activity.findViewById(R.id.frameLayout), tidal = activity.findViewById(R.id.tidal);

		// The first tap starts the bars' animation and disables the theme buttons, and the second
		// tap enables them again.
		assertTrue(activity.onSingleTapUp(corner));
		assertNotNull(top.getAnimation());
		assertFalse(tidal.isEnabled());
		assertTrue(activity.onSingleTapUp(corner));
		assertTrue(tidal.isEnabled());
	}

	@Test
	public void timeButtonsSwitchTheClockBetweenLocalAndStationZones() throws Exception {
		ukho = UkhoTideServer.start();
		// Moves Robolectric's clock to the real time, so the date is today's.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		onWifi();
		app.getSettings().agreeToTerms();
		TidalChronoscopeActivity activity = launch();
		// Tracking London Bridge, as the settings screen turns it on
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("stationTracking", true).putLong("trackedStationId", 8).commit();
		// The broadcast makes the app read the tracking settings again; until then waits for the
		// watch's provider, which appears once the tracked station is loaded.
		app.broadcast("com.qualebex.tidalchronoscope2.TRACKING_PREFERENCE_CHANGED");
		until(() -> activity.watchSurface.getProvider() != null);

		// Station time sets the clock's zone to London's, and local time restores the device's
		// zone.
		activity.findViewById(R.id.main_menu_station_time).performClick();
		assertTrue(app.getSettings().isStationTime());
		assertEquals("Europe/London", app.getClock().getTimezone());
		activity.findViewById(R.id.main_menu_local_time).performClick();
		assertFalse(app.getSettings().isStationTime());
		assertEquals(Time.getCurrentTimezone(), app.getClock().getTimezone());
	}
}
