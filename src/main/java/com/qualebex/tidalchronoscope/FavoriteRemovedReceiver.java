package com.qualebex.tidalchronoscope;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qualebex.tidalchronoscope.station.Station;

/**
 * When a stations update broadcast arrives, clears the favorite flag on the matching row of the
 * full list.
 */
public class FavoriteRemovedReceiver extends BroadcastReceiver
{    			
	final StationsActivity activity;
	
	public FavoriteRemovedReceiver(StationsActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Get station ID and find station by ID in the full list, which a search does not narrow
		String stationId = intent.getStringExtra("stationId");
		
		if (stationId.length() > 0)
		{
			Station removedStation = new Station(activity.getApplicationContext(), stationId);
			// indexOf finds the row equal to the temporary station and returns -1 when none
			// matches.
			Station station = (Station)activity.stations.get(activity.stations.indexOf(removedStation));
			
			// Clear the favorites setting and repaint the list
			station.setFavorite(false);			
			// Repaints the list so the cleared flag shows at once.
			activity.adapter.notifyDataSetChanged();
		}
	}
}
