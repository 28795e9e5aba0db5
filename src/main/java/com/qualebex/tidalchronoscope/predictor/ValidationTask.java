package com.qualebex.tidalchronoscope.predictor;

import android.os.AsyncTask;

import com.qualebex.tidalchronoscope.context.MyContext;
import com.qualebex.tidalchronoscope.exception.TidalDataException;
import com.qualebex.tidalchronoscope.station.Station;

@SuppressWarnings("unchecked")
final class ValidationTask extends AsyncTask {
	final TidePredictor	owner;

	ValidationTask(final TidePredictor predictor) { owner = predictor; }

	private final Boolean validate(final Station...stations) {
		boolean success = true;
		// Only the first station is validated. Callers must pass an actual Station[] array,
		// because doInBackground casts params to it. The fetch writes a Station of its own, loaded
		// from the same row, so it never touches the events the UI thread reads.
		final Station st = new Station(owner.context, stations[0].getRowId());
		try {
			success = TidePredictor.recalculateStation(owner.context, st);
		}
		catch (TidalDataException e) {
			// A data failure is reported the same way as a false result from recalculateStation.
			success = false;
		}
		return Boolean.valueOf(success);
	}

	@Override protected final Object doInBackground(final Object[] params) { return validate((Station[]) params); }

	@Override protected final void onPostExecute(final Object outcome) {
		final Boolean result = (Boolean) outcome;
		// Runs on the UI thread. It clears the busy flag before any listener is notified.
		owner.computing = false;
		// The shared station takes up what the fetch stored before any listener reads it.
		owner.station.setContextAndReload(owner.context);
		if (result.booleanValue()) owner.notifyPredictionChanged();
		else {
			MyContext.isLicenseValid();
			owner.context.broadcast("com.chonglobal.tidalchronoscope2.CONNECTION_ERROR");
			owner.notifyPredictionError();
		}
	}
}
