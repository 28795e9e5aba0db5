/*
 * Edits the app preferences from the XML screen and keeps the station-tracking and distance-unit
 * items in step with the stored values. onCreate reads the tracking state through the app settings
 * object, onResume reads it again from the shared preferences and starts listening, and onPause
 * stops listening, so changes are handled only while the screen is in front. Every change,
 * whatever its key, is announced with a broadcast. Leaving with Back is refused while tracking is
 * on and the station ID is negative.
 */
package com.qualebex.tidalchronoscope;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import com.qualebex.tidalchronoscope.context.MyContext;
import com.qualebex.tidalchronoscope.station.Station;

public class SettingsActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener
{
	boolean trackingEnabled;
	/**
	 * A negative value means tracking has no station yet; the shared-preference reads below return
	 * -1 when no ID is stored.
	 */
	long trackedStationId = 0;
	String stationSummary = null;

	@Override
	public void onBackPressed()
	{
		// Example: tracking is switched on but no station was stored, so the ID read is -1; Back
		// then shows the toast and the screen stays open until a station is stored or tracking is
		// turned off.
		if (trackingEnabled && trackedStationId < 0)
		{
			// Show error
			Toast.makeText(this.getApplicationContext(),
					R.string.tracking_invalid, Toast.LENGTH_LONG).show();
		} else
		{
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.addPreferencesFromResource(R.xml.preferences);

		Preference trackingPref = this.findPreference("station");
		trackingEnabled = ((MyContext) this.getApplicationContext())
				.getSettings().isStationTracking();

		trackedStationId = ((MyContext) this.getApplicationContext())
				.getSettings().getTrackedStationId();

		if (trackingEnabled)
		{
			trackingPref.setEnabled(true);

			// Only a positive ID names a station; zero or a negative ID falls back to the generic
			// enabled summary.
			if (trackedStationId > 0)
			{
				stationSummary = Station.getNameById(this, trackedStationId);
				trackingPref.setSummary(stationSummary);
			} else
			{
				trackingPref
						.setSummary(R.string.pref_item_summary_station_tracking_enabled);
			}
		} else
		{
			trackingPref.setEnabled(false);
			trackingPref
					.setSummary(R.string.pref_item_summary_station_tracking_disabled);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		((MyContext) this.getApplicationContext()).pause();
		// Removed here and added again in onResume, so the listener is registered at most once
		// while the screen is visible.
		this.getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		((MyContext) this.getApplicationContext()).resume();

		this.getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);

		// Configure location station preference
		if (this.getPreferenceScreen().getSharedPreferences()
				.getBoolean("stationTracking", false) == true)
		{
			Preference trackingPref = this.findPreference("station");
			trackingPref.setEnabled(true);

			// Read again on each resume, so a station stored while this screen was away shows in
			// the summary and counts for the Back check.
			trackedStationId = this
					.getPreferenceScreen()
					.getSharedPreferences()
					.getLong("trackedStationId", -1L);

			if (trackedStationId > 0)
			{
				stationSummary = Station.getNameById(this, trackedStationId);
				trackingPref.setSummary(stationSummary);
			} else
			{
				trackingPref
						.setSummary(R.string.pref_item_summary_station_tracking_enabled);
			}
		}

		// Configure location units preference
		if (this.getPreferenceScreen().getSharedPreferences()
				.getBoolean("metricUnits", false) == true)
		{
			// setEntries changes only the visible titles of the threshold choices; the stored
			// entry values are untouched.
			ListPreference updateThresholdPref = (ListPreference) this
					.findPreference("locationUpdateThreshold");

			if (this.getPreferenceScreen().getSharedPreferences()
					.getBoolean("metricUnits", false) == true)
			{
				updateThresholdPref
						.setEntries(R.array.pref_location_update_treshold_titles_metric);
			} else
			{
				updateThresholdPref
						.setEntries(R.array.pref_location_update_treshold_titles_imperial);
			}
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key)
	{

		// Update preferences
		if (key.equals("stationTracking"))
		{
			Preference trackingPref = this.findPreference("station");

			// The callback also fires when a key is removed; contains skips that case and leaves
			// the item as it was.
			if (sharedPreferences.contains("stationTracking"))
			{
				trackingEnabled = sharedPreferences.getBoolean(
						"stationTracking", false);

				if (trackingEnabled)
				{
					// Read again on each toggle, so switching tracking on picks up whatever
					// station ID is stored at that moment.
					trackedStationId = sharedPreferences.getLong(
							"trackedStationId", -1L);

					trackingPref.setEnabled(true);

					if (trackedStationId > 0)
					{
						stationSummary = Station.getNameById(this,
								trackedStationId);
						trackingPref.setSummary(stationSummary);
					} else
					{
						trackingPref
								.setSummary(R.string.pref_item_summary_station_tracking_enabled);
					}
				} else
				{
					trackingPref.setEnabled(false);
					trackingPref
							.setSummary(R.string.pref_item_summary_station_tracking_disabled);
				}
			}
		} else if (key.equals("metricUnits"))
		{
			ListPreference updateThresholdPref = (ListPreference) this
					.findPreference("locationUpdateThreshold");

			if (sharedPreferences.getBoolean("metricUnits", false) == true)
			{
				updateThresholdPref
						.setEntries(R.array.pref_location_update_treshold_titles_metric);
			} else
			{
				updateThresholdPref
						.setEntries(R.array.pref_location_update_treshold_titles_imperial);
			}
		}

		// Inform that the tracking preference has changed
		((MyContext) this.getApplicationContext())
				.broadcast("com.qualebex.tidalchronoscope2.TRACKING_PREFERENCE_CHANGED");
	}

}
