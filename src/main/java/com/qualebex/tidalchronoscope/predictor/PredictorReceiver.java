/*
 * Turns app broadcasts into work for its TidePredictor. Location and tracking-preference changes
 * start station lookups, connectivity changes recheck the license and refresh the store, and a GPS
 * timeout shows a toast. The owner's computing flag is checked before each lookup starts here, and
 * updatePending hands a late location change to the task already running.
 */
package com.qualebex.tidalchronoscope.predictor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.widget.Toast;

import com.qualebex.tidalchronoscope.R;
import com.qualebex.tidalchronoscope.context.MyContext;
import com.qualebex.tidalchronoscope.predictor.communicator.ConnectionHelper;

@SuppressWarnings("deprecation")
final class PredictorReceiver extends BroadcastReceiver {
	final TidePredictor	owner;

	PredictorReceiver(final TidePredictor predictor) { owner = predictor; }

	@Override public final void onReceive(final Context context, final Intent intent) {
		// The receiving context may be the ContextImpl, so the app is taken from it.
		final MyContext c = (MyContext) context.getApplicationContext();
		final String act = intent.getAction();
		if ("com.chonglobal.tidalchronoscope2.LOCATION_CHANGED".equals(act)) {
			// While a lookup runs, the change is only flagged, and the running task restarts
			// itself when it finishes.
			if (!owner.computing) {
				owner.computing = true;
				owner.updatePending = false;
				new LocationLoadTask(owner).execute(c, c.getStore().getLastLocation());
			}
			else owner.updatePending = true;
			owner.computeExtremes();
			owner.computeRange();
		}
		else if ("com.qualebex.tidalchronoscope2.TRACKING_PREFERENCE_CHANGED".equals(act)) {
			if (c.getSettings().isStationTracking()) {
				final long id = c.getSettings().getTrackedStationId();
				// An id of 0, or the station already held, starts nothing. If a task is already
				// running, this request is not queued.
				if (id != 0 && (owner.station == null || owner.station.getRowId() != id)) {
					owner.station = null;
					if (!owner.computing) {
						owner.computing = true;
						new LocationLoadTask(owner).execute(c, id);
					}
				}
			}
			else {
				owner.station = null;
				final Location loc = c.getStore().getLastLocation();
				if (loc != null) {
					owner.computeExtremes();
					owner.computeRange();
					if (!owner.computing) {
						owner.computing = true;
						new LocationLoadTask(owner).execute(c, loc);
					}
				}
			}
		}
		else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(act)) {
			// The license is rechecked only when it was marked licensed and a network is
			// reachable.
			if (c.isLicensed() && ConnectionHelper.isNetworkAvailable(context)) {
				c.clearLicensed();
				c.checkLicense();
			}
			c.getStore().refresh();
			owner.resumeIfPending();
		}
		else if ("com.chonglobal.tidalchronoscope2.GPS_TIMEOUT".equals(act)) {
			Toast.makeText(context, R.string.info_positioning_disabled, Toast.LENGTH_LONG).show();
		}
	}

}
