/*
 * List adapter that builds each station row from the station_item layout and colors the row's
 * background by whether that station is a favorite.
 */
package com.qualebex.tidalchronoscope;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.qualebex.tidalchronoscope.station.Station;

import java.util.List;

final class StationAdapter extends ArrayAdapter
{
	final StationsLoadTask task;
	
	StationAdapter( StationsLoadTask task, Context context, List list  )
	{
		super( context, R.layout.station_item, list );

		this.task = task; 

	}
	
	 @Override
	 public final View getView(int position, View v, ViewGroup parent) {
	        // Favorite stations get a highlighted background
	        View view = super.getView(position,v, parent);
	        
	         // The station is read through the activity's adapter, which onPostExecute in
	         // StationsLoadTask sets to this adapter.
	         Station station = (Station)task.activity.adapter.getItem( position );
	         
	         if ( station.isFavorite() )
	         {
	        	 view.setBackgroundResource( R.color.favoriteStationBackgroud);
	         }
	         else

	         {
	        	 // Both branches set the background, since a recycled row may still carry the
	        	 // other color.
	        	 view.setBackgroundResource(android.R.color.black);
	         }
	         
	         return view;
	         
}

}
