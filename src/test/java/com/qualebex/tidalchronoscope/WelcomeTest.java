/*
 * Tests what the main screen does when it comes back from a pause, depending on the started count
 * held in the app's settings. `returnAfterAPause` writes that count, sets up the main screen,
 * pauses it, moves Robolectric's clock two seconds and resumes it. With a count of 0, the resume
 * starts a new-version screen, and each of its three answers writes its own count back. With a
 * count of 3, the resume starts no screen, lowers the count to 2 and slides in a banner instead.
 */
package com.qualebex.tidalchronoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;

import com.qualebex.tidalchronoscope.context.MyContext;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

/** Jobs 17 and 18: what the main screen shows on a return after a pause. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
	private MyContext app;

	@Before
	public void launch() {
		app = (MyContext) RuntimeEnvironment.getApplication();
		app.getSettings().agreeToTerms();
	}

	/** Starts the main screen, leaves it and comes back two seconds later. */
	private TidalChronoscopeActivity returnAfterAPause(int startedCount) {
		app.getSettings().setStartedCount(startedCount);
		ActivityController<TidalChronoscopeActivity> main = Robolectric.buildActivity(TidalChronoscopeActivity.class).setup();
		main.pause();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		return main.resume().get();
	}

	private static void tap(Activity activity, int label) {
		ArrayList<View> found = new ArrayList<>();
		// `findViewsWithText` matches views showing the resolved label text, so `label` must be a
		// string resource id; if nothing matches, `get(0)` throws.
		activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(label), View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	@Test
	public void newVersionScreenRecordsTheAnswer() {
		// A count of 0 makes the resume start the new-version screen; the intent it started is
		// reused below for three fresh screens.
		Intent shown = shadowOf(returnAfterAPause(0)).getNextStartedActivity();
		assertEquals(NewVersionActivity.class.getName(), shown.getComponent().getClassName());
		NewVersionActivity screen = Robolectric.buildActivity(NewVersionActivity.class, shown).setup().get();
		tap(screen, R.string.new_version_store);
		assertEquals("market://details?id=com.qualebex.tidalchronoscope2", shadowOf(screen).getNextStartedActivity().getDataString());
		assertEquals(-1, app.getSettings().getStartedCount());
		assertTrue(screen.isFinishing());

		// The count goes back to 0 before each new screen, so each answer's write (−1 for the
		// store, 5 for skip or back) is checked on its own.
		app.getSettings().setStartedCount(0);
		screen = Robolectric.buildActivity(NewVersionActivity.class, shown).setup().get();
		tap(screen, R.string.new_version_skip);
		assertEquals(5, app.getSettings().getStartedCount());
		assertTrue(screen.isFinishing());

		app.getSettings().setStartedCount(0);
		screen = Robolectric.buildActivity(NewVersionActivity.class, shown).setup().get();
		screen.onBackPressed();
		assertEquals(5, app.getSettings().getStartedCount());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void bannerSlidesInAlongAndOut() {
		TidalChronoscopeActivity main = returnAfterAPause(3);
		assertNull(shadowOf(main).getNextStartedActivity());
		// The resume lowered the count by one: 3 becomes 2.
		assertEquals(2, app.getSettings().getStartedCount());
		View banner = main.findViewById(R.id.relativeLayoutInnerTopSlideText);
		assertEquals(View.VISIBLE, banner.getVisibility());
		Animation slideIn = banner.getAnimation();
		assertEquals(400, slideIn.getDuration());
		Animation text = main.findViewById(R.id.main_menu_qualebex_slide_text).getAnimation();
		assertEquals(11000, text.getDuration());
		// When the text has run along, the bar slides up out of sight
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		assertTrue(text.hasEnded());
		assertNotSame(slideIn, banner.getAnimation());
		assertEquals(400, banner.getAnimation().getDuration());
	}
}
