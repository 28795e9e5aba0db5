/*
 * Calls startLocating on its LocationTracker for each broadcast; the tracker registers it for time
 * ticks and for time or timezone changes.
 */
package com.qualebex.tidalchronoscope.predictor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class LocationTickReceiver extends BroadcastReceiver
{
	final LocationTracker tracker;

	LocationTickReceiver(LocationTracker tracker)
	{
		super();

		this.tracker = tracker;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		this.tracker.startLocating();
	}
}
