/*
 * Loads the station list through Station.getAll off the UI thread, then on the UI thread installs
 * it in the activity's list, hooks up the search filter and dismisses any loading dialog.
 */
package com.qualebex.tidalchronoscope;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.EditText;

import com.qualebex.tidalchronoscope.station.Station;

import java.util.ArrayList;

final class StationsLoadTask extends AsyncTask {

   StationsLoadTask( StationsActivity activity )
   {

   this.activity = activity;
   }

   final StationsActivity activity;
   
	@Override
	protected final Object doInBackground(Object[] activities) {
		
		// The background step uses the activity passed to execute, not the field.
		Activity activity = ( (Activity[])activities)[0];
		return Station.getAll(activity);
	}
	
	@Override
	protected final void onPostExecute(Object object)
	{
		
		activity.stations = (ArrayList<Station>)object;
		
		// adapter must be set before setListAdapter, since StationAdapter.getView reads rows
		// through activity.adapter.
		activity.adapter = new StationAdapter( this, activity, activity.stations );
		
		activity.setListAdapter(activity.adapter);

		activity.searchBox = (EditText)activity.findViewById(R.id.search_box);
		activity.searchBox.addTextChangedListener(activity.filterWatcher );
		
		activity.stationList.requestFocus();

		
	
		if ( activity.loadingDialog != null )
		{
			activity.loadingDialog.dismiss();
			
		}
	
	}

}
