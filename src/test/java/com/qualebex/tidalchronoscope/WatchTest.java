package com.qualebex.tidalchronoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.format.Time;
import android.view.MotionEvent;

import com.qualebex.tidalchronoscope.context.MyContext;
import com.qualebex.tidalchronoscope.station.Prediction;
import com.qualebex.tidalchronoscope.station.Station;
import com.qualebex.tidalchronoscope.util.TimeClock;
import com.qualebex.tidalchronoscope.watch.WatchEngine;
import com.qualebex.tidalchronoscope.watch.WatchRenderer;
import com.qualebex.tidalchronoscope.watch.scene.Tween;

import java.time.Duration;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import standin.gl.RecordingGL10;

/**
 * The watch on the main screen: its engine runs on its own thread against Robolectric's clock,
 * which moves only when a test moves it; frames are drawn on a recording GL10.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {
	private ActivityController<TidalChronoscopeActivity> controller;
	private TidalChronoscopeActivity activity;
	private WatchEngine engine;
	private WatchRenderer renderer;
	private TimeClock clock;
	private final RecordingGL10 recorder = new RecordingGL10();

	@Before
	public void startApp() {
		// Transitions count from uptime 0: start well past their lengths, as a device does.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
		MyContext app = (MyContext) RuntimeEnvironment.getApplication();
		app.getSettings().agreeToTerms();
		clock = app.getClock();
		controller = Robolectric.buildActivity(TidalChronoscopeActivity.class).setup();
		activity = controller.get();
		engine = activity.watchSurface.getEngine();
		renderer = ReflectionHelpers.getField(activity, "renderer");
		// The engine's thread has started when it first waits.
		until(() -> engine.getState() == Thread.State.TIMED_WAITING);
		renderer.onSurfaceCreated(recorder.gl, null);
		renderer.onSurfaceChanged(recorder.gl, activity.watchSurface.getWidth(), activity.watchSurface.getHeight());
		renderer.onDrawFrame(recorder.gl);
	}

	@After
	public void stopApp() {
		if (!activity.isDestroyed())
			controller.pause();
	}

	/** Moves Robolectric's clock, which the engine's transitions and the TimeClock read. */
	private static void advance(long millis) {
		ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
	}

	/** Draws frames while the engine's thread works, until the condition holds (at most 5 s). */
	private void until(BooleanSupplier condition) {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			if (renderer != null)
				renderer.onDrawFrame(recorder.gl);
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		assertTrue(condition.getAsBoolean());
	}

	/** The last clockwise angle drawn for the element at depth z, in 0..360, after a fresh frame. */
	private float angleAt(float z) {
		recorder.calls.clear();
		renderer.onDrawFrame(recorder.gl);
		float lastZ = Float.NaN, angle = Float.NaN;
		for (Object[] call : recorder.calls) {
			if (call[0].equals("glTranslatef"))
				lastZ = (Float) call[3];
			else if (call[0].equals("glRotatef") && lastZ == z)
				angle = ((-(Float) call[1]) % 360f + 360f) % 360f;
		}
		return angle;
	}

	private boolean near(float expected, float actual) {
		return Math.abs(expected - actual) < 0.01f;
	}

	/** The crown at 3 o'clock where the scene draws it, in the surface's pixels. */
	private MotionEvent crown() {
		Tween crown = activity.watchSurface.getScene().getElement(3);
		float[] bounds = ReflectionHelpers.getField(activity.watchSurface, "viewBounds");
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
				(crown.x - bounds[0]) * activity.watchSurface.getWidth() / (bounds[1] - bounds[0]),
				(bounds[2] - crown.y) * activity.watchSurface.getHeight() / (bounds[2] - bounds[3]), 0);
	}

	/** A finger's tap on the crown: down and up through the window, below the action bar. */
	private void tapCrown() {
		int[] origin = new int[2];
		activity.watchSurface.getLocationInWindow(origin);
		MotionEvent up = crown();
		up.offsetLocation(origin[0], origin[1]);
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, up.getX(), up.getY(), 0));
		activity.dispatchTouchEvent(up);
	}

	private static Prediction tide(Time time, boolean high) {
		Prediction prediction = new Prediction();
		prediction.setTime(time);
		prediction.setHigh(high);
		return prediction;
	}

	@Test
	public void handsShowTheClockTime() {
		Time shown = clock.getServerTime();
		shown.hour = 3;
		shown.minute = 30;
		engine.setTime(shown);
		advance(300);
		// The second hand keeps its place; minute 180 plus a tenth of the second, hour 90 plus a twelfth of that.
		final float second = shown.second * 6f, minute = 180f + second / 60f, hour = 90f + minute / 12f;
		until(() -> near(hour, angleAt(0.2f)) && near(minute, angleAt(0.3f)) && near(second, angleAt(0.4f)));
		Time now = clock.getServerTime();
		assertEquals(3, now.hour);
		assertEquals(30, now.minute);
	}

	@Test
	public void tidalDialStandsBetweenThePreviousAndNextTideAndMovesOnWithTheClock() {
		Time shown = clock.getServerTime();
		shown.hour = 3;
		shown.minute = 0;
		Time low = new Time(shown), high = new Time(shown), nextLow = new Time(shown);
		low.hour = 1;
		high.hour = 7;
		nextLow.hour = 13;
		HashSet<Prediction> tides = new HashSet<Prediction>();
		tides.add(tide(low, false));
		tides.add(tide(high, true));
		tides.add(tide(nextLow, false));
		Station station = new Station();
		station.setEvents(tides);
		activity.watchSurface.setProvider(station);
		engine.setTime(shown);
		advance(300);
		// A third of the way from low water to high water: a third of the dial's quarter turn.
		until(() -> near(30f, angleAt(-0.05f)));

		// Local time runs on to 8:00, past high water: a sixth of the way to low water, on the
		// dial's second quarter.
		advance(5 * 3600000L);
		until(() -> { advance(100); return near(105f, angleAt(-0.05f)); });
	}

	@Test
	public void crownTapTogglesDetailsMode() {
		tapCrown();
		assertTrue(engine.isTransitionActive());
		assertFalse(activity.findViewById(R.id.solar).isEnabled());
		// No taps while the hands rise; the engine takes them again when the shadow is out.
		assertFalse(engine.isEnabled());
		advance(300);
		until(() -> engine.isEnabled());
		recorder.calls.clear();
		renderer.onDrawFrame(recorder.gl);
		boolean shadowDrawn = false;
		for (Object[] call : recorder.calls(("glTranslatef")))
			shadowDrawn |= (Float) call[3] == 0.2f && near(0.08f, (Float) call[1]);
		assertTrue(shadowDrawn);

		tapCrown();
		assertFalse(engine.isTransitionActive());
		advance(300);
		until(() -> engine.isEnabled());
		assertTrue(activity.findViewById(R.id.solar).isEnabled());
	}

	@Test
	public void flingOnTheCrownMovesTheTimeOnlyInDetailsMode() {
		// 200 px/s per second of time over the surface's height: this one is an hour.
		float hour = 18f * activity.watchSurface.getHeight();
		long before = clock.getServerTime().toMillis(true);
		assertFalse(activity.onFling(crown(), crown(), 0, hour));
		assertEquals(before, clock.getServerTime().toMillis(true));

		final float hourHand = angleAt(0.2f);
		activity.onSingleTapUp(crown());
		advance(300);
		until(() -> engine.isEnabled());
		long start = clock.getServerTime().toMillis(true);
		assertTrue(activity.onFling(crown(), crown(), 0, hour));
		assertEquals(3600000L, clock.getServerTime().toMillis(true) - start, 1000L);
		advance(300);
		until(() -> near((hourHand + 30f) % 360f, angleAt(0.2f)));
	}

	@Test
	public void projectionKeepsTheSurfaceAspectWhenWide() {
		// Landscape, and just wider than 3:4: x range over y range is width over height.
		for (int[] size : new int[][] { { 480, 320 }, { 301, 400 } }) {
			recorder.calls.clear();
			renderer.onSurfaceChanged(recorder.gl, size[0], size[1]);
			Object[] ortho = recorder.calls("glOrthof").get(0);
			float width = (Float) ortho[2] - (Float) ortho[1], height = (Float) ortho[4] - (Float) ortho[3];
			assertEquals((float) size[0] / size[1], width / height, 0.001f);
		}
	}

	@Test
	public void engineThreadEndsWhenTheScreenIsDestroyed() throws InterruptedException {
		controller.pause().stop().destroy();
		engine.join(5000);
		assertFalse(engine.isAlive());
	}

	@Test
	public void themeButtonSwitchesTheWatchToThatTheme() {
		assertTrue(engine.isDialShown());
		activity.findViewById(R.id.solar).performClick();
		// The dial fades out, the solar theme loads, and the dial fades back in.
		until(() -> !engine.isDialShown());
		advance(700);
		until(() -> activity.watchSurface.getScene().getElement(6).hasTexture(R.drawable.watch_theme_watch_face_solar_blue));
		until(() -> { advance(100); return engine.isDialShown(); });
		assertEquals(1, activity.watchSurface.getCurrentIndex());
	}
}
