/*
 * Robolectric tests for the screens opened from the main menu. menu builds the main screen, picks
 * an item and returns the intent it started, and openSettings builds SettingsActivity from that
 * intent. click and choose tap preference rows and dialog entries, then run the main looper so
 * their effects land before the test asserts. Background tasks are held back before each test. The
 * tests check stored values through AppPreferences, unit-based labels, theme images, where the
 * entries lead, the tracking broadcast with its Back rule, and the about screen.
 */
package com.qualebex.tidalchronoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.qualebex.tidalchronoscope.context.MyContext;
import com.qualebex.tidalchronoscope.database.StationDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The main menu's screens: settings (and the screens its entries open) and about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final MyContext app = (MyContext) RuntimeEnvironment.getApplication();
	/**
	 * Reads the same preferences the settings screen writes, so each assertion sees the value a
	 * tap stored.
	 */
	private final AppPreferences prefs = app.getSettings();

	@Before
	public void holdBackgroundTasks() {
		// The predictor's loads and fetches that a broadcast starts are not this test's business.
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks the item in the main screen's menu and returns the intent it starts. */
	private static Intent menu(int item) {
		ActivityController<TidalChronoscopeActivity> main = Robolectric.buildActivity(TidalChronoscopeActivity.class).setup();
		shadowOf(main.get()).clickMenuItem(item);
		// The main screen is paused and stopped as if covered by the started screen; the intent is
		// read afterwards.
		main.pause().stop();
		return shadowOf(main.get()).getNextStartedActivity();
	}

	private static ActivityController<SettingsActivity> openSettings() {
		Intent intent = menu(R.id.app_preferences);
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SettingsActivity.class, intent).setup();
	}

	/** Taps the preference's row in the settings list. */
	private static void click(SettingsActivity settings, String key) {
		ListView list = settings.getListView();
		ListAdapter rows = list.getAdapter();
		// Rows are matched to the Preference object by identity, so only that preference's row is
		// tapped.
		for (int i = 0; i < rows.getCount(); i++)
			if (rows.getItem(i) == settings.findPreference(key))
				list.performItemClick(rows.getView(i, null, list), i, i);
		idle();
	}

	/** Opens a list preference's dialog and picks an entry; returns the dialog's rows. */
	private static ListView choose(SettingsActivity settings, String key, int entry) {
		click(settings, key);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The rows are taken before the entry is clicked, since the click closes the dialog; the
		// caller then checks them.
		ListView rows = dialog.getListView();
		shadowOf(dialog).clickOnItem(entry);
		idle();
		return rows;
	}

	@Test
	public void everyPreferenceStoresWhatTheAppReads() {
		SettingsActivity settings = openSettings().get();
		ListPreference threshold = (ListPreference) settings.findPreference("locationUpdateThreshold");
		// The first threshold label follows the units setting: 330 ft in imperial and 100 m in
		// metric, then back again after the second toggle.
		assertEquals("330 ft", threshold.getEntries()[0]);
		click(settings, "metricUnits");
		assertTrue(prefs.isMetricUnits());
		assertEquals("100 m", threshold.getEntries()[0]);
		click(settings, "metricUnits");
		assertEquals("330 ft", threshold.getEntries()[0]);
		click(settings, "decimalLocationFormat");
		assertTrue(prefs.isDecimalLocationFormat());
		click(settings, "trainingWheels");
		// One tap turns this off, so it must start on.
		assertFalse(prefs.isTrainingWheels());
		choose(settings, "locationUpdateThreshold", 0);
		// Units are imperial again here and entry 0 reads 330 ft, yet the stored value is 100.
		assertEquals(100, prefs.getLocationUpdateThreshold());
		choose(settings, "locationUpdateInterval", 4);
		assertEquals(120, prefs.getLocationUpdateInterval());
		choose(settings, "internetPrompt", 2);
		assertEquals(2, prefs.getInternetPrompt());
		String[] dials = {"tidal", "solar", "lunar"};
		for (String dial : dials) {
			ListView rows = choose(settings, dial + "Theme", 2);
			for (int i = 0; i < rows.getAdapter().getCount(); i++)
				assertNotNull(((ImageView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.image)).getDrawable());
			// The stored theme is the entry value of the third entry, the one picked.
			assertEquals(((ListPreference) settings.findPreference(dial + "Theme")).getEntryValues()[2], prefs.getTheme(dial));
		}
		// The station, wallpaper and website entries open the chooser, the grid and the website.
		String[][] entries = {{"station", "TabsActivity"}, {"wallpapers", "WallpapersActivity"}, {"website", "WebsiteActivity"}};
		for (String[] entry : entries)
			assertEquals(RuntimeEnvironment.getApplication().getPackageName() + "." + entry[1], settings.getPackageManager()
					.resolveActivity(settings.findPreference(entry[0]).getIntent(), 0).activityInfo.name);
		WebsiteActivity website = Robolectric.buildActivity(WebsiteActivity.class, settings.findPreference("website").getIntent()).setup().get();
		// Opening the website screen with that intent loads a page into its web view.
		assertEquals("http://www.watchmaker.example", shadowOf((WebView) website.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	/** Asserts that the tracking change was broadcast since the last call. */
	private void assertAnnounced() {
		// Searches every broadcast made since the last clear, then clears the list so the next
		// call counts only new ones.
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(
				i -> "com.qualebex.tidalchronoscope2.TRACKING_PREFERENCE_CHANGED".equals(i.getAction())));
		shadowOf(app).clearBroadcastIntents();
	}

	@Test
	public void trackingIsAnnouncedShowsItsStationAndNeedsOne() throws Exception {
		// The database is installed first, since the station summary below shows a station's name.
		new StationDatabase(app).createDatabase();
		ActivityController<SettingsActivity> controller = openSettings();
		SettingsActivity settings = controller.get();
		Preference station = settings.findPreference("station");
		// Cleared so that only the broadcast from the tracking tap is counted.
		shadowOf(app).clearBroadcastIntents();
		click(settings, "stationTracking");
		assertTrue(prefs.isStationTracking());
		assertAnnounced();
		assertTrue(station.isEnabled());
		assertEquals(app.getString(R.string.pref_item_summary_station_tracking_enabled), station.getSummary());
		// No station yet: Back is refused with the toast.
		settings.onBackPressed();
		assertFalse(settings.isFinishing());
		assertEquals(app.getString(R.string.tracking_invalid), ShadowToast.getTextOfLatestToast());
		// Back from the chooser, where San Francisco (row 4) was tapped.
		controller.pause();
		prefs.setTrackedStationId(4);
		controller.resume();
		// Cleared so that the next check counts only the broadcast from switching tracking off.
		shadowOf(app).clearBroadcastIntents();
		assertEquals("San Francisco, CA", station.getSummary());
		click(settings, "stationTracking");
		assertFalse(prefs.isStationTracking());
		assertAnnounced();
		assertFalse(station.isEnabled());
		// With tracking off, no station is needed and Back closes the screen.
		settings.onBackPressed();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void aboutOpensTheLegalScreen() {
		Intent intent = menu(R.id.app_about);
		assertEquals(LegalActivity.class.getName(), intent.getComponent().getClassName());
		// The test passes if the legal screen builds without throwing.
		Robolectric.buildActivity(LegalActivity.class, intent).setup();
	}
}
