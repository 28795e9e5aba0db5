/*
 * Checks the prompt that asks before a tide fetch on mobile data, with one test per answer. Setup
 * agrees to the terms, sets the started count, stores "1" as the prompt preference and makes the
 * active network a connected mobile one. It then builds the main activity and registers a receiver
 * that flags the prediction-changed broadcast. answer moves the device to Dover, waits for the
 * prompt activity to start, builds it, taps the chosen button and waits for the broadcast. It
 * returns how many events Dover's station then holds, and each test checks that count and the
 * stored prompt setting.
 */
package com.qualebex.tidalchronoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.qualebex.tidalchronoscope.context.MyContext;
import com.qualebex.tidalchronoscope.predictor.communicator.InternetPrompt;
import com.qualebex.tidalchronoscope.station.Station;
import com.sun.net.httpserver.HttpServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.tides.UkhoTideServer;

/** Job 16: on mobile data, with the prompt set to ask, a fetch asks first and the answer decides. */
@RunWith(RobolectricTestRunner.class)
public class InternetPromptTest {
	/**
	 * Station id under which answer counts the stored events; a count above zero shows that the
	 * fetch stored tides.
	 */
	static final long DOVER = 9;
	private MyContext app;
	private HttpServer ukho;
	/**
	 * Set by the receiver and polled by waitFor; volatile makes every read see the latest write,
	 * whichever thread made it.
	 */
	private volatile boolean fetched;

	@Before
	public void launch() throws Exception {
		// Each test starts its own server here, and stop shuts it down afterwards.
		ukho = UkhoTideServer.start();
		app = (MyContext) RuntimeEnvironment.getApplication();
		app.getSettings().agreeToTerms();
		app.getSettings().setStartedCount(5);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("internetPrompt", "1").commit();
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		Robolectric.buildActivity(TidalChronoscopeActivity.class).setup();
		// The receiver is registered as not exported, so it takes only broadcasts from within the
		// app.
		app.registerReceiver(new BroadcastReceiver() {
			@Override public void onReceive(Context context, Intent intent) { fetched = true; }
		}, new IntentFilter("com.qualebex.tidalchronoscope2.PREDICTION_CHANGED"), Context.RECEIVER_NOT_EXPORTED);
	}

	@After
	public void stop() {
		ukho.stop(0);
	}

	/**
	 * Goes to Dover, whose tides are not stored: the predictor's fetch, on its own thread, opens
	 * the prompt and waits for it; the answer is tapped here. Returns the tides then stored.
	 */
	private int answer(int button) {
		Location dover = new Location(LocationManager.GPS_PROVIDER);
		dover.setLatitude(51.12);
		dover.setLongitude(1.32);
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(dover);
		Intent[] started = new Intent[1];
		// Polled rather than read at once, because the fetch that starts the prompt runs on its
		// own thread. started is a one-slot array because a lambda cannot assign to a local
		// variable.
		waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(InternetPrompt.class.getName(), started[0].getComponent().getClassName());
		// The prompt is built from the very intent the app started, so it receives what the app
		// sent.
		InternetPrompt prompt = Robolectric.buildActivity(InternetPrompt.class, started[0]).setup().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// answer waits for the prediction-changed broadcast after every button, No included, so
		// each answer is expected to end in that broadcast.
		waitFor(() -> fetched);
		assertTrue(prompt.isFinishing());
		return new Station(app, DOVER).getEvents().size();
	}

	/**
	 * Polls at most 1000 times, about 10 seconds. Each round idles the main looper so posted work
	 * runs, then sleeps 10 ms so other threads can progress.
	 */
	private static void waitFor(BooleanSupplier done) {
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue("timed out", i < 1000);
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
		}
	}

	@Test
	public void alwaysFetchesAndStopsAsking() {
		assertTrue(answer(DialogInterface.BUTTON_POSITIVE) > 0);
		// Always both fetches and stores 0, after which the app stops asking.
		assertEquals(0, app.getSettings().getInternetPrompt());
	}

	@Test
	public void onceFetchesAndAsksNextTime() {
		assertTrue(answer(DialogInterface.BUTTON_NEUTRAL) > 0);
		// Once fetches but leaves the setting at 1, so the app asks again next time.
		assertEquals(1, app.getSettings().getInternetPrompt());
	}

	@Test
	public void noRefusesTheFetch() {
		// No stores zero events and leaves the setting at 1.
		assertEquals(0, answer(DialogInterface.BUTTON_NEGATIVE));
		assertEquals(1, app.getSettings().getInternetPrompt());
	}
}
