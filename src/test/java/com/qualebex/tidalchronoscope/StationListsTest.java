package com.qualebex.tidalchronoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.qualebex.tidalchronoscope.context.MyContext;
import com.qualebex.tidalchronoscope.database.StationDatabase;
import com.qualebex.tidalchronoscope.station.Station;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * The station chooser. Robolectric's TabHost starts no tab activity, so each tab's activity is
 * started from the intent its tab holds, and paused while the other tab shows, as the host does.
 */
@RunWith(RobolectricTestRunner.class)
public class StationListsTest {
	private final MyContext app = (MyContext) RuntimeEnvironment.getApplication();
	private final PausedExecutorService background = new PausedExecutorService();
	private TabHost tabs;

	@Before
	public void openChooser() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(background);
		// What the main screen's onCreate does first: the database from the assets.
		new StationDatabase(app).createDatabase();
		tabs = ReflectionHelpers.getField(Robolectric.buildActivity(TabsActivity.class).setup().get(), "tabHost");
	}

	/** Starts the activity of the tab with that title and lets its stations load. */
	private <T extends Activity> ActivityController<T> tab(Class<T> type, int title) {
		Intent intent = shadowOf(shadowOf(tabs).getSpecByTag(app.getString(title))).getContentAsIntent();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		idle();
		return controller;
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Holds a finger on the row, checks what the dialog offers and takes it; returns the row. */
	private View longPress(ListView list, int position, int offered) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, row.getTop() + 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 10, row.getTop() + 10, 0));
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(app.getString(offered), dialog.getItems()[0]);
		dialog.clickOnItem(0);
		idle();
		return row;
	}

	private static int colour(View row) {
		return ((ColorDrawable) row.getBackground()).getColor();
	}

	@Test
	public void chooserIndexesSearchesAndTracks() {
		StationsActivity all = tab(StationsActivity.class, R.string.stations_tab_title_all).get();
		ListView list = all.getListView();
		assertEquals(14, list.getCount());
		all.onWindowFocusChanged(true);
		LinearLayout index = (LinearLayout) all.findViewById(R.id.sideIndex);
		String letters = "";
		for (int i = 0; i < index.getChildCount(); i++)
			letters += ((TextView) index.getChildAt(i)).getText();
		assertEquals("ABDHKLPST", letters);
		// A touch at the foot of the index scrolls to the last section, T.
		index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, index.getHeight() - 1, 0));
		idle();
		assertEquals("The Battery, NY", list.getSelectedItem().toString());
		assertTrue(list.getFirstVisiblePosition() > 0);
		all.searchBox.setText("Sea");
		idle();
		assertEquals(1, list.getCount());
		assertEquals("Seattle, WA", list.getItemAtPosition(0).toString());
		all.searchBox.setText("");
		idle();
		// Tracking is on (settings); a tap on Honolulu (row 6) tracks it and closes the chooser.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("stationTracking", true).commit();
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
		assertTrue(all.isFinishing());
		assertEquals(6, app.getSettings().getTrackedStationId());
		idle();
		assertEquals("Honolulu, HI", app.getPredictor().getStation().getName());
	}

	@Test
	public void favouritesFollowBetweenTabs() {
		ActivityController<StationsActivity> allTab = tab(StationsActivity.class, R.string.stations_tab_title_all);
		StationsActivity all = allTab.get();
		ListView list = all.getListView();
		int favourite = app.getColor(R.color.favoriteStationBackgroud), plain = app.getColor(android.R.color.black);
		View aberdeen = longPress(list, 0, R.string.stations_dialogue_item_add_to_favorites);
		assertEquals(favourite, colour(aberdeen));
		// Searched, the row's own state picks the offer.
		all.searchBox.setText("Bos");
		idle();
		assertEquals(favourite, colour(longPress(list, 0, R.string.stations_dialogue_item_add_to_favorites)));

		allTab.pause();
		ActivityController<FavoriteStationsActivity> favouritesTab = tab(FavoriteStationsActivity.class, R.string.stations_tab_title_favorites);
		ListView favourites = favouritesTab.get().getListView();
		assertEquals("[Aberdeen, Boston, MA]", favouritesTab.get().stations.toString());
		// Searched on both tabs, Aberdeen leaves the favourites shown and the All tab's hides it
		favouritesTab.get().searchBox.setText("A");
		idle();
		longPress(favourites, 0, R.string.stations_dialogue_item_remove_from_favorites);
		assertEquals(0, favourites.getCount());
		assertEquals("[Boston, MA]", Station.getFavorites(app).toString());
		favouritesTab.pause();
		allTab.resume();
		idle();
		all.searchBox.setText("");
		idle();
		assertEquals(plain, colour(list.getChildAt(0)));
		assertEquals(favourite, colour(list.getChildAt(1)));
		// The All tab listens once across its pauses, and no more once gone
		allTab.pause().resume();
		assertEquals(1, changeListeners());
		allTab.destroy();
		assertEquals(0, changeListeners());
	}

	private int changeListeners() {
		int n = 0;
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers())
			if (wrapper.broadcastReceiver instanceof FavoriteRemovedReceiver) n++;
		return n;
	}

	@Test
	public void listsClosedOrFocusedEarlyStandUp() {
		// Closed before the stations load, as on a turn while loading
		Robolectric.buildActivity(StationsActivity.class).setup().destroy();
		Robolectric.buildActivity(FavoriteStationsActivity.class).setup().destroy();
		idle();
		// Focused before the first layout, the side index has no height for any label
		StationsActivity all = Robolectric.buildActivity(StationsActivity.class).create().start().resume().get();
		idle();
		all.onWindowFocusChanged(true);
		assertEquals(1, changeListeners());
	}
}
