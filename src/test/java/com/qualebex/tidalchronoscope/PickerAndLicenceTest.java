package com.qualebex.tidalchronoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.Time;
import android.view.MotionEvent;

import com.qualebex.tidalchronoscope.context.MyContext;
import com.qualebex.tidalchronoscope.watch.WatchRenderer;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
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
        Settings.System.putString(app().getContentResolver(), Settings.System.TIME_12_24, hourFormat);
        app().getSettings().agreeToTerms();
        controller = Robolectric.buildActivity(TidalChronoscopeActivity.class).setup();
        TidalChronoscopeActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A tap on the watch's date, below the centre of a 320 x 480 surface. */
    private void tapDate(TidalChronoscopeActivity activity) {
        WatchRenderer renderer = ReflectionHelpers.getField(activity, "renderer");
        renderer.onSurfaceChanged(new RecordingGL10().gl, 320, 480);
        MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 152, 314, 0);
        assertEquals(1, activity.watchSurface.pickElement(tap));
        assertTrue(activity.onSingleTapUp(tap));
    }

    /** Turns the wheels to the given items, presses Set and returns the time the watch shows. */
    private Time set(TidalChronoscopeActivity activity, int day, int hour, int minute, int amPm) {
        tapDate(activity);
        ((WheelView) activity.findViewById(R.id.wheelday)).a(day);
        ((WheelView) activity.findViewById(R.id.wheelhour)).a(hour);
        ((WheelView) activity.findViewById(R.id.wheelmins)).a(minute);
        if (amPm >= 0) {
            ((WheelView) activity.findViewById(R.id.wheelampm)).a(amPm);
        }
        activity.findViewById(R.id.datepicker_set_time).performClick();
        return app().getClock().getServerTime();
    }

    private static Time now() {
        Time now = new Time();
        now.setToNow();
        return now;
    }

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
        assertShows(set(activity, 3, 17, 45, -1), 3, 17, 45);

        tapDate(activity);
        activity.findViewById(R.id.datepicker_reset_time).performClick();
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
    public void launchEndsInTheUnlicensedDialogWhoseOkLeavesTheAppRunning() {
        TidalChronoscopeActivity activity = launch("24");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.license_check_unlicensed_dialog_title),
                shadowOf(dialog).getTitle().toString());

        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }
}
