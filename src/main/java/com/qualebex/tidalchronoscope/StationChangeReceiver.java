package com.qualebex.tidalchronoscope;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.qualebex.tidalchronoscope.context.MyContext;

/**
 * Routes app broadcasts for prediction, connection error, location and license events, plus system
 * time changes, to the activity's station.
 */
final class StationChangeReceiver extends BroadcastReceiver {
    StationChangeReceiver(final TidalChronoscopeActivity activity)
    {
        super();
        this.activity = activity;
    }

    final TidalChronoscopeActivity activity;
   
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();

        // Actions are compared exactly, so each literal must match its sender's string character
        // for character.
        if ("com.qualebex.tidalchronoscope2.PREDICTION_CHANGED".equals(action))
        {
        	Log.i("TidalChronoscopeActivity", "Global: Station changed");
                    activity.station.setPrediction( ((MyContext)activity.getApplicationContext()).getPredictor().getPrediction() );
                    activity.station.refresh();
                    
                    // Casts the receiver's own context to MyContext, so this receiver must be
                    // registered through the application context.
                    if ( ((MyContext)context).getSettings().isStationTracking() )
                	{
                		Log.i("TidalChronoscopeActivity", "Tracking is ON. Preparing lunar and solar events");
                		
                		activity.station.clearStationType();
                		activity.station.isFavorite();
                		
                	}
                    
        }
        else if ( "com.chonglobal.tidalchronoscope2.CONNECTION_ERROR".equals( action ))
        {
        	
        	MyContext.isLicenseValid();
        	
        	// Duration 1 is Toast.LENGTH_LONG.
        	Toast toast = Toast.makeText( context, activity.getString( R.string.station_error ), 1 );
            
        	toast.show();
        	
            
        }
        else if ( "com.chonglobal.tidalchronoscope2.LOCATION_CHANGED".equals( action ) )
        {
        	Log.i("TidalChronoscopeActivity", "Global: Location changed!");
        	
        	activity.station.isFavorite();
        	activity.station.clearStationType();
        }
        else if ( "com.qualebex.tidalchronoscope2.LICENSE_CHECK_FAILED".equals( action ) )
        {
        	// A failed license check resets the activity.
        	activity.reset();
        }
        else if ( action.equals(android.content.Intent.ACTION_TIME_CHANGED)
        		|| action.equals(android.content.Intent.ACTION_TIME_TICK ) )
        {
        	// Time tick and time change broadcasts matter only while station time mode is on.
        	if ( activity.stationTimeMode )
        	{
        		activity.station.isReference();
        	}
        	
        }
        
        
    }
}
