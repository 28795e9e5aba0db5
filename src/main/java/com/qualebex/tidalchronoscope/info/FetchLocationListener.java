/*
 * Forces a fresh location fix when the user shakes the info screen and shows a toast saying so,
 * but only when the settings are not tracking a fixed station.
 */
package com.qualebex.tidalchronoscope.info;

import android.widget.Toast;

import com.qualebex.tidalchronoscope.R;
import com.qualebex.tidalchronoscope.context.MyContext;
import com.qualebex.tidalchronoscope.shake.ShakeListener;

final class FetchLocationListener implements ShakeListener
{
	final InfoScreenActivity activity;

	FetchLocationListener(InfoScreenActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onShake()
	{
		// With station tracking on, the shown location comes from the tracked station, so a shake
		// does nothing.
		if(!((MyContext)this.activity.getApplicationContext()).getSettings().isStationTracking())
		{
			((MyContext)this.activity.getApplicationContext()).getStore().requestForcedUpdate();
			((MyContext)this.activity.getApplicationContext()).getStore().refresh();

			// requestForcedUpdate runs before refresh so that the refresh already sees the forced
			// request.
			Toast.makeText
				(
					this.activity.getApplicationContext(), 
					R.string.info_dialog_fetching_location, 
					Toast.LENGTH_LONG
				).show();
		}
	}
}
