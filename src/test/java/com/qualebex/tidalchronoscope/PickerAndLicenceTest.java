/*
 * Checks the watch's date-time picker and the licence dialog on the main activity. launch sets the
 * system 12/24-hour setting, agrees to the terms, moves uptime forward and builds the activity.
 * tapDate turns the date element's scene position into window pixels, touches there, and waits
 * until the engine starts stepping the hands. set then picks wheel items and presses Set.
 * assertShows compares the watch's time with today plus a day offset, to the minute. stopApp
 * pauses the controller after each test, so every test must launch first.
 */
package com.qualebex.tidalchronoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.qualebex.tidalchronoscope.context.MyContext;
import com.qualebex.tidalchronoscope.watch.Transition;
import com.qualebex.tidalchronoscope.watch.WatchRenderer;
import com.qualebex.tidalchronoscope.watch.WatchSurfaceView;
import com.qualebex.tidalchronoscope.watch.scene.Tween;

import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import standin.gl.RecordingGL10;

@RunWith(RobolectricTestRunner.class)
public class PickerAndLicenceTest {
    private ActivityController<TidalChronoscopeActivity> controller;

    @After
    public void stopApp() {
        // Pausing stops the watch engine's thread.
        controller.pause();
    }

    private MyContext app() {
        return (MyContext) RuntimeEnvironment.getApplication();
    }

    /** Launches with the terms accepted and the device clock in the given "12" / "24" format. */
    private TidalChronoscopeActivity launch(String hourFormat) {
        // Written before the activity is built, so launch sees the chosen hour format.
        Settings.System.putString(app().getContentResolver(), Settings.System.TIME_12_24, hourFormat);
        app().getSettings().agreeToTerms();
        // Transitions count from uptime 0: start well past their lengths, as a device does.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        controller = Robolectric.buildActivity(TidalChronoscopeActivity.class).setup();
        TidalChronoscopeActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * A finger's tap on the watch's date where the scene draws it, down and up through the window
     * below the action bar; then, with the picker open, the clock moves a second and the engine's
     * step of the hands to it starts.
     */
    private void tapDate(TidalChronoscopeActivity activity) {
        WatchSurfaceView surface = activity.watchSurface;
        WatchRenderer renderer = ReflectionHelpers.getField(activity, "renderer");
        renderer.onSurfaceChanged(new RecordingGL10().gl, surface.getWidth(), surface.getHeight());
        Tween date = surface.getScene().getElement(7);
        // viewBounds holds the scene's left, right, top and bottom. For bounds {-1, 1, 1.5, -1.5}
        // on a 320x480 surface, a date at (0.5, 0) maps to x = origin + 1.5 × 320 / 2 = 240 and y
        // = origin + 1.5 × 480 / 3 = 240. The y axis is flipped, because scene y grows upward.
        float[] bounds = ReflectionHelpers.getField(surface, "viewBounds");
        int[] origin = new int[2];
        surface.getLocationInWindow(origin);
        float x = origin[0] + (date.x - bounds[0]) * surface.getWidth() / (bounds[1] - bounds[0]);
        float y = origin[1] + (bounds[2] - date.y) * surface.getHeight() / (bounds[2] - bounds[3]);
        // Dispatched through the activity, as a finger's touch would be, so the activity's own
        // gesture handling sees the down and the up.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(ReflectionHelpers.<Boolean>getField(activity, "pickerShown"));

        // The hands' transition is read by reflection. After the clock moves one second, the loop
        // waits, up to 500 rounds of 10 ms, until the engine thread restarts the transition at the
        // current uptime. Another 50 ms then places the check inside the running step.
        Transition hands = ReflectionHelpers.getField(surface.getEngine(), "handTransition");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        for (int i = 0; i < 500 && ReflectionHelpers.<Long>getField(hands, "startTime") != SystemClock.uptimeMillis(); i++) {
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        ShadowSystemClock.advanceBy(Duration.ofMillis(50));
        assertTrue(hands.isRunning(SystemClock.uptimeMillis()));
    }

    /**
     * Turns the wheels to the given items, presses Set while the hands step, and returns the time
     * the watch shows.
     */
    private Time set(TidalChronoscopeActivity activity, int day, int hour, int minute, int amPm) {
        tapDate(activity);
        ((WheelView) activity.findViewById(R.id.wheelday)).a(day);
        ((WheelView) activity.findViewById(R.id.wheelhour)).a(hour);
        ((WheelView) activity.findViewById(R.id.wheelmins)).a(minute);
        if (amPm >= 0) {
            ((WheelView) activity.findViewById(R.id.wheelampm)).a(amPm);
        }
        activity.findViewById(R.id.datepicker_set_time).performClick();
        // The clock's server time after Set is the time the watch shows.
        return app().getClock().getServerTime();
    }

    private static Time now() {
        Time now = new Time();
        now.setToNow();
        return now;
    }

    /**
     * The expected day is today plus daysAhead, normalized so month and year roll over: the 30th
     * plus 3 in a 31-day month gives the 2nd of the next month. Both sides are compared as one
     * string, so a failure shows both dates.
     */
    private static void assertShows(Time shown, int daysAhead, int hour, int minute) {
        Time day = now();
        day.monthDay += daysAhead;
        day.normalize(true);
        assertEquals(day.year + "-" + day.month + "-" + day.monthDay + " " + hour + ":" + minute,
                shown.year + "-" + shown.month + "-" + shown.monthDay + " " + shown.hour + ":" + shown.minute);
    }

    @Test
    public void setMovesTheWatchToTheChosenDayAndTimeAndResetReturnsToNow() {
        TidalChronoscopeActivity activity = launch("24");
        // With a 24-hour clock, -1 leaves the AM/PM wheel untouched.
        assertShows(set(activity, 3, 17, 45, -1), 3, 17, 45);

        tapDate(activity);
        activity.findViewById(R.id.datepicker_reset_time).performClick();
        // After Reset, the clock must be within 5 seconds of the real time, which allows for how
        // long the test itself took.
        long shownMillis = app().getClock().getServerTime().toMillis(true);
        assertTrue(Math.abs(shownMillis - now().toMillis(true)) < 5000);
    }

    @Test
    public void twelveHourWheelsTakeTheHourLabelAndHalfOfDay() {
        TidalChronoscopeActivity activity = launch("12");
        // The hour wheel lists 1..12: item 11 is 12, and 12 PM is noon.
        assertShows(set(activity, 1, 11, 5, 1), 1, 12, 5);
    }

    @Test
    public void dayWheelRunsOnIntoTheNextYear() {
        TidalChronoscopeActivity activity = launch("24");
        // From 28 December 2024, the wheel's fourth day on is Wednesday 1 January 2025.
        Calendar start = new GregorianCalendar(2024, Calendar.DECEMBER, 28, 12, 0);
        // Item 4 counts days from the start date: 28 December plus 4 days runs past the year's end
        // to 1 January.
        View day = new DayWheelAdapter(activity, activity, start).getItem(4, null, null);
        assertEquals("Wed Jan 1", ((TextView) day.findViewById(R.id.time2_weekday)).getText() + " "
                + ((TextView) day.findViewById(R.id.time2_monthday)).getText());
    }

    @Test
    public void launchEndsInTheUnlicensedDialogWhoseOkLeavesTheAppRunning() {
        TidalChronoscopeActivity activity = launch("24");
        // The latest alert after launch is the unlicensed dialog; its neutral button is the one
        // tapped below.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.license_check_unlicensed_dialog_title),
                shadowOf(dialog).getTitle().toString());

        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Closing the dialog must not finish the activity.
        assertFalse(activity.isFinishing());
    }
}
