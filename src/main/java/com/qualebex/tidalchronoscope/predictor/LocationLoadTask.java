/*
 * Looks up a Station off the UI thread and hands it to the owning TidePredictor. The task takes
 * the app context and either a Location, matched to the nearest station, or a Long row id. When it
 * finishes, a stale result is dropped for a fresh lookup; otherwise the clock zone is set and a
 * changed station is passed on.
 */
package com.qualebex.tidalchronoscope.predictor;

import android.location.Location;
import android.os.AsyncTask;
import android.text.format.Time;

import com.qualebex.tidalchronoscope.AppPreferences;
import com.qualebex.tidalchronoscope.context.MyContext;
import com.qualebex.tidalchronoscope.station.Station;

@SuppressWarnings("unchecked")
final class LocationLoadTask extends AsyncTask {
	final TidePredictor	owner;

	LocationLoadTask(final TidePredictor predictor) { owner = predictor; }

	@Override protected final Object doInBackground(final Object[] params) {
		Station result = null;
		// Any params[1] that is not a Location must be a Long, or the cast fails.
		if (params[1] instanceof Location) {
			result = Station.findNearest((MyContext) params[0], (Location) params[1]);
		}
		else {
			final long id = ((Long) params[1]).longValue();
			result = new Station((MyContext) params[0], id);
		}
		return result;
	}
	@Override protected final void onPostExecute(final Object result) {
		final Station station = (Station) result;
		// A location change that came in while this task ran restarts the lookup from the newest
		// stored location, and computing stays true through it.
		if (owner.updatePending) {
			owner.updatePending = false;
			new LocationLoadTask(this.owner).execute(owner.context, this.owner.context.getStore().getLastLocation());
		}
		else if (station != null) {
			final AppPreferences prefs = owner.context.getSettings();
			if (prefs.isStationTracking() && prefs.isStationTime()) owner.context.getClock().setTimezone(station.getTimezone());
			else owner.context.getClock().setTimezone(Time.getCurrentTimezone());
			final Station prevStation = owner.station;
			owner.station = station;
			// An unchanged station just clears the busy flag. A new station goes on to
			// onStationLoaded.
			if (prevStation == null || !station.equals(prevStation)) owner.onStationLoaded();
			else owner.computing = false;
		}
		else owner.computing = false;
	}

}
