package com.qualebex.tidalchronoscope.info;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.qualebex.tidalchronoscope.AppPreferences;
import com.qualebex.tidalchronoscope.R;
import com.qualebex.tidalchronoscope.context.MyContext;
import com.qualebex.tidalchronoscope.predictor.TidePredictor;
import com.qualebex.tidalchronoscope.shake.ShakeDetector;
import com.qualebex.tidalchronoscope.station.Station;
import com.qualebex.tidalchronoscope.util.TimeClock;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * Info Screen Activity
 * 
 * Pages through the daily station information.
 */
public class InfoScreenActivity extends Activity {
	
	/** Screen Container Page View */
	private ViewPager viewPager;

	/** Options Menu */
	private Menu optionsMenu;

	/** Shake Detector */
	private ShakeDetector shakeDetector;
	
	/** Registration Flag */
	private boolean receiverRegistered;

	/** Page Adapter */
	PortraitAdapter portraitAdapter;

    /** Process Progress Dialog */
    ProgressDialog progressDialog;
		
	/** Internal Local Station Tracking Receiver */
	private final BroadcastReceiver stationReceiver = new InfoScreenReceiver(InfoScreenActivity.this);

	/**
	 * Unregister Station Tracking Receiver
	 */
	private void unregisterStationReceiver() {
		
		// The flag guards against unregistering twice, because an unregistered receiver makes
		// unregisterReceiver throw IllegalArgumentException.
		if (receiverRegistered) {
			
			receiverRegistered = false;
			((MyContext) getApplicationContext()).unregisterReceiver(stationReceiver);
		}
	}

	/**
	 * Update Adapter Station
	 * 
	 * Hands the station to the activity's adapter, if there is one.
	 */
	static void updateAdapterStation(InfoScreenActivity activity, Station station) {
		// Static so the receiver can reach the adapter. The adapter is still null until onCreate
		// builds it.
		if (activity.portraitAdapter != null) {

			activity.portraitAdapter.setStation(station);
		}
	}

	/**
	 * Refresh Adapter
	 * 
	 * We don't need to recreate the adapter, just let it know it's data has
	 * been invalidated. This will force the ViewPager to re-inflate the views
	 * so we don't need to do so here.
	 */
	final void refreshAdapter() {
		if (portraitAdapter != null) {

			portraitAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// onPause also unregisters. The flag makes the second call a no-op.
		unregisterStationReceiver();
		finish();
	}

	/**
	 * Create the activity.
	 * 
	 * @param savedInstanceState
	 *            the previous state of the application.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Shake Detector and Listener
		shakeDetector = new ShakeDetector(InfoScreenActivity.this);

		// A shake makes the activity fetch the location again.
		shakeDetector.setListener(new FetchLocationListener(InfoScreenActivity.this));

		MyContext myContext = ((MyContext) getApplicationContext());

		// Info Screen needs current location and station.
		TidePredictor tidePredictor = myContext.getPredictor();

		// Set station if we have one, null if we don't.
		Station station = tidePredictor.getStation();

		setContentView(R.layout.info_activity);

		Window window = getWindow();
		window.setBackgroundDrawable(null);

		// The PageViewer
		viewPager = (ViewPager) findViewById(R.id.myAdapter);

		// The PageIndicator
		CirclePageIndicator titleIndicator = (CirclePageIndicator) findViewById(R.id.titles);

		// Assign the Custom Adapter
		viewPager.setAdapter(((portraitAdapter == null) ? (portraitAdapter = new PortraitAdapter(InfoScreenActivity.this)) : portraitAdapter));
		// setStation notifies the adapter, which reloads settings and rebuilds every page.
		portraitAdapter.setStation(station);

		// Attach the page indicator to the pager
		titleIndicator.setViewPager(viewPager);

		// Initialize the screen only on the first invocation.
		if (savedInstanceState == null) {

			TimeClock timeClock = ((MyContext) getApplicationContext()).getClock();

			// Server time
			Time serverTime = timeClock.getServerTime();

			// Time in the current timezone
			Time worldTime = timeClock.nowInTimezone();

			// Example: the server is on 31 Dec (yearDay 364) and the world on 1 Jan (yearDay 0),
			// giving 364. In a non-leap server year this becomes 364 - 365 = -1, so the world is one
			// day ahead, as yearDays 99 and 100 give on any other day.
			int daysInYear = 0;

			// Day difference between server time and timezone time
			int dayAdjustment = serverTime.yearDay - worldTime.yearDay;

			// Across a year boundary, account for leap year
			if (dayAdjustment > 300) {

				int serverYear = serverTime.year;

				// Gregorian leap rule: 2024 and 2000 are leap years, 1900 is not.
				if (((serverYear % 4) == 0 && (serverYear % 100) != 0) || (serverYear % 400) == 0) {
					daysInYear = 366;
				} else {
					daysInYear = 365;
				}

				dayAdjustment = dayAdjustment - daysInYear;
			}

			// Default page
			int todayPage = 0;

			// The cast holds because setAdapter above was given a PortraitAdapter. adjustForDst(0)
			// returns -dayAdjustByLondon, so the page is dayAdjustment + dayAdjustByLondon. ViewPager
			// clamps any result outside 0..6.
			InfoScreenAdapter adapter = (InfoScreenAdapter) viewPager.getAdapter();

			// Offset the day difference by the adapter's DST adjustment.
			todayPage = dayAdjustment - adapter.adjustForDst(todayPage);

			// Show today...
			viewPager.setCurrentItem(todayPage);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MyContext myContext = ((MyContext) getApplicationContext());

		// Station Tracking Status
		AppPreferences appPreferences = myContext.getSettings();

		getMenuInflater().inflate(R.menu.info_menu, menu);

		// Save it away
		optionsMenu = menu;

		// Tracking or..fixed station determines the iteration of timezone
		if (appPreferences.isStationTracking()) {

			// Items 0 and 1 are taken to be the local-time and station-time entries of info_menu,
			// in that order. The switch cases below rely on the same order.
			optionsMenu.setGroupEnabled(R.id.info_timezone_menu_group, true);
			optionsMenu.setGroupVisible(R.id.info_timezone_menu_group, true);

			if (appPreferences.isStationTime()) { // true = station, false =
													// local

				// Station
				optionsMenu.getItem(0).setIcon(R.drawable.info_menu_mylocation_off);
				optionsMenu.getItem(1).setIcon(R.drawable.info_menu_buoy_on);

			} else {

				// Location
				optionsMenu.getItem(0).setIcon(R.drawable.info_menu_mylocation_on);
				optionsMenu.getItem(1).setIcon(R.drawable.info_menu_buoy_off);
			}

		} else { // Fixed

			optionsMenu.setGroupEnabled(R.id.info_timezone_menu_group, false);
			optionsMenu.setGroupVisible(R.id.info_timezone_menu_group, false);
		}

		// Required.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		MyContext myContext = (MyContext) this.getApplicationContext();

		final int eventId = item.getItemId();

		switch (eventId) {

		case R.id.local_time_menu_item:

			// Change the button icon.
			item.setIcon(R.drawable.info_menu_mylocation_on);

			// Fix the station time.
			optionsMenu.getItem(1).setIcon(R.drawable.info_menu_buoy_off);

			// Set Timezone to the local one
			myContext.getClock().setTimezone(Time.getCurrentTimezone());

			// Station time flag to false
			myContext.getSettings().setStationTime(false);

			break;

		// Without a station, the icons still switch, but neither the setting nor the timezone
		// changes.
		case R.id.station_time_menu_item:

			// Change the button icon
			item.setIcon(R.drawable.info_menu_buoy_on);

			// Fix the mylocation icon.
			optionsMenu.getItem(0).setIcon(R.drawable.info_menu_mylocation_off);

			// Predictor station
			Station station = myContext.getPredictor().getStation();

			// Any station set?
			if (station != null) {

				// Set the station time flag to true.
				myContext.getSettings().setStationTime(true);

				// Set context timezone to the station's
				myContext.getClock().setTimezone(station.getTimezone());
			}
			break;

		// Unknown items return without refreshing the pages.
		default:
			return true;
		}

		// A refresh rebuilds the pages, so they pick up the clock timezone just set.
		refreshAdapter();

		// Required.
		return true;
	}

	@Override
	protected void onPause() {

		// The sensor stays off while paused. onResume registers it again.
		shakeDetector.unregister();

		super.onPause();

		// Always unregister your messenger.
		unregisterStationReceiver();

		// Pause context all resume when needed.
		((MyContext) getApplicationContext()).pause();
	}

	@Override
	protected void onResume() {
		
		super.onResume();

		((MyContext) getApplicationContext()).resume();

		// The flag stops a second registration of the same receiver.
		if (receiverRegistered == false) {

			receiverRegistered = true;

			IntentFilter intentFilter = new IntentFilter();

			// Each action must match its broadcast exactly, character for character.
			intentFilter.addAction("com.qualebex.tidalchronoscope2.STATION_CHANGED");
			intentFilter.addAction("com.qualebex.tidalchronoscope2.PREDICTION_CHANGED");
			intentFilter.addAction("com.chonglobal.tidalchronoscope2.CONNECTION_ERROR");
			intentFilter.addAction("com.chonglobal.tidalchronoscope2.GPS_TIMEOUT");
			intentFilter.addAction("com.chonglobal.tidalchronoscope2.LOCATION_CHANGED");

			((MyContext) getApplicationContext()).registerReceiver(stationReceiver, intentFilter);
		}

		shakeDetector.register();
	}

}
