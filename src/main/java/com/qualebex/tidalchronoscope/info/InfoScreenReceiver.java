/*
 * Relays app broadcasts to the info screen. A station change pushes the predictor's current
 * station into the screen's adapter. Location, connection-error and prediction changes refresh the
 * adapter. A location-search timeout dismisses the progress dialog. Any other action is ignored.
 */
package com.qualebex.tidalchronoscope.info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qualebex.tidalchronoscope.context.MyContext;
import com.qualebex.tidalchronoscope.station.Station;

final class InfoScreenReceiver extends BroadcastReceiver
{
	final InfoScreenActivity activity;

	InfoScreenReceiver(InfoScreenActivity activity)
	{
		super();

		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		String			action;
		MyContext		applicationContext;

		action = intent.getAction();

		applicationContext = (MyContext)this.activity.getApplicationContext();

		if("com.qualebex.tidalchronoscope2.STATION_CHANGED".equals(action))
		{
			// This may be null when the predictor has not loaded a station yet.
			Station station = applicationContext.getPredictor().getStation();
			
			InfoScreenActivity.updateAdapterStation(this.activity, station);
		}
		else if("com.chonglobal.tidalchronoscope2.LOCATION_CHANGED".equals(action))
		{
			this.activity.refreshAdapter();
		}
		else if("com.chonglobal.tidalchronoscope2.CONNECTION_ERROR".equals(action))
		{
			this.activity.refreshAdapter();
		}
		else if("com.chonglobal.tidalchronoscope2.GPS_TIMEOUT".equals(action))
		{
			// The dialog may never have been created, so it is dismissed only when present.
			if(this.activity.progressDialog != null) this.activity.progressDialog.dismiss();
		}
		else if("com.qualebex.tidalchronoscope2.PREDICTION_CHANGED".equals(action))
		{
			this.activity.refreshAdapter();
		}
	}
}
